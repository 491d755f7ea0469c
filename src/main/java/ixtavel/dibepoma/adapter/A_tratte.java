/*
 * Shows a list of O_tratta routes in a RecyclerView, one card per route with start and end names,
 * subtitles and an icon for each end chosen from the route code. Taps on a card go to the static
 * MyClickListener with the row position. Callers keep a multi-select state through toggleSelection
 * and clearSelections, which the bind step paints as a light-blue card background. addItem,
 * deleteItem and setFilter change the backing list and notify the RecyclerView of the change.
 */
package ixtavel.dibepoma.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ixtavel.dibepoma.R;
import ixtavel.dibepoma.oggetti.O_tratta;

public class A_tratte extends RecyclerView.Adapter<A_tratte.DataObjectHolder> {
    private ArrayList<O_tratta> mDataset;
    /**
     * Static, so every A_tratte instance shares one listener and the last call to
     * setOnItemClickListener wins. It must be set before any row is tapped, because onClick calls
     * it directly.
     */
    private static MyClickListener myClickListener;
    private Context context;
    /**
     * Selected rows, keyed by adapter position. Only true entries are stored, so size() equals the
     * selected count.
     */
    private SparseBooleanArray selectedItems;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public CardView cardCorsa;
        public ImageView imagePartenza, imageArrivo;
        public TextView textPartenza, textLuogoPartenza, textArrivo, textLuogoArrivo;

        public DataObjectHolder(View itemView) {
            super(itemView);

            cardCorsa = itemView.findViewById(R.id.cardCorsa);
            imagePartenza = itemView.findViewById(R.id.imagePartenza);
            imageArrivo = itemView.findViewById(R.id.imageArrivo);
            textPartenza = itemView.findViewById(R.id.textPartenza);
            textLuogoPartenza = itemView.findViewById(R.id.textLuogoPartenza);
            textArrivo = itemView.findViewById(R.id.textArrivo);
            textLuogoArrivo = itemView.findViewById(R.id.textLuogoArrivo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position after inserts or removals. It
            // can be RecyclerView.NO_POSITION while the row is being removed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        A_tratte.myClickListener = myClickListener;
    }


    public A_tratte(Context context, ArrayList<O_tratta> myDataset) {
        this.context = context;
        // The caller's list is kept, not copied, so addItem and deleteItem change it too until
        // setFilter swaps in a copy.
        this.mDataset = myDataset;
        this.selectedItems = new SparseBooleanArray();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_tratte, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        O_tratta o_tratta = mDataset.get(position);

        holder.textPartenza.setText(o_tratta.getDescr_da());
        holder.textLuogoPartenza.setText(o_tratta.getSottotitolo_da());
        holder.textArrivo.setText(o_tratta.getDescr_a());
        holder.textLuogoArrivo.setText(o_tratta.getSottotitolo_a());

        holder.textPartenza.setTextColor(context.getResources().getColor(R.color.bianco));
        holder.textLuogoPartenza.setTextColor(context.getResources().getColor(R.color.bianco));
        holder.textArrivo.setTextColor(context.getResources().getColor(R.color.bianco));
        holder.textLuogoArrivo.setTextColor(context.getResources().getColor(R.color.bianco));

        // The first character of the route code picks the start icon: A gives a plane, P a
        // lighthouse, C a city. Any other letter leaves the image unchanged. The code needs at
        // least one character, or substring throws.
        if (o_tratta.getCod_tratta().substring(0,1).equals("A")){
            Picasso.get().load(R.drawable.plane_icon).into(holder.imagePartenza);
        } else if (o_tratta.getCod_tratta().substring(0,1).equals("P")){
            Picasso.get().load(R.drawable.lighthouse_icon).into(holder.imagePartenza);
        } else if (o_tratta.getCod_tratta().substring(0,1).equals("C")){
            Picasso.get().load(R.drawable.city_icon).into(holder.imagePartenza);
        }

        // substring(1) is everything after the first character, so an end icon is set only for
        // two-character codes. For example, "AP" gives a plane then a lighthouse, while "APC"
        // yields "PC" and sets no end icon.
        if (o_tratta.getCod_tratta().substring(1).equals("A")){
            Picasso.get().load(R.drawable.plane_icon).into(holder.imageArrivo);
        } else if (o_tratta.getCod_tratta().substring(1).equals("P")){
            Picasso.get().load(R.drawable.lighthouse_icon).into(holder.imageArrivo);
        } else if (o_tratta.getCod_tratta().substring(1).equals("C")){
            Picasso.get().load(R.drawable.city_icon).into(holder.imageArrivo);
        }

        // Both branches set the background, so a recycled card never keeps the previous row's
        // selection colour.
        if (!selectedItems.get(position)) {
            // Item is not selected
            holder.cardCorsa.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }else {
            // Item is selected
            holder.cardCorsa.setBackgroundColor(context.getResources().getColor(R.color.bleu_chiaro));
        }
    }

    public void addItem(O_tratta dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    public void setFilter(ArrayList<O_tratta> newList) {
        // Copies newList into a fresh list, so later edits to newList don't reach the adapter.
        mDataset = new ArrayList<>();
        mDataset.addAll(newList);
        notifyDataSetChanged();
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public void toggleSelection(int pos) {
        // Deleting instead of storing false keeps getSelectedItemCount correct. notifyItemChanged
        // rebinds just this row to repaint its background.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public O_tratta getmDataset(int i) {
        return mDataset.get(i);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
