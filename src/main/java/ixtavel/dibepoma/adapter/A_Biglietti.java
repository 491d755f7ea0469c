/*
 * Binds a list of purchased tickets to RecyclerView rows, each showing the route from departure
 * stop to arrival stop, a state label and a status icon. Rows in the booked state get highlighted
 * colours and a date and time line; every other state is drawn greyed out as reusable. Taps go
 * from each holder to a single listener kept in a static field, which receives the adapter
 * position.
 */
package ixtavel.dibepoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ixtavel.dibepoma.R;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;

public class A_Biglietti extends RecyclerView.Adapter<A_Biglietti.DataObjectHolder> {
	private ArrayList<O_Biglietto_Acquistato> mDataset;
	/**
	 * Static, so every A_Biglietti instance shares it: the last call to setOnItemClickListener
	 * wins for all of them.
	 */
	private static MyClickListener myClickListener;
	private Context context;

	public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView textLuogo;
		public TextView textStato;
		public TextView textDataOra;
		public ImageView imagePoint;


		public DataObjectHolder(View itemView) {
			super(itemView);

			textLuogo = itemView.findViewById(R.id.textLuogo);
			textStato = itemView.findViewById(R.id.textStato);
			textDataOra = itemView.findViewById(R.id.textDataOra);
			imagePoint = itemView.findViewById(R.id.imagePoint);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Assumes a listener has been set; with none, this call throws NullPointerException.
			// getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is being
			// removed.
			myClickListener.onItemClick(getAdapterPosition(), v);
		}
	}

	public void setOnItemClickListener(MyClickListener myClickListener) {
		this.myClickListener = myClickListener;
	}

	/**
	 * The given list is kept by reference, so addItem and deleteItem change the caller's list
	 * until setFilter swaps in a copy.
	 */
	public A_Biglietti(Context context, ArrayList<O_Biglietto_Acquistato> myDataset) {
		this.context = context;
		this.mDataset = myDataset;
	}

	@Override
	public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.layout_biglietti, parent, false);
		return new DataObjectHolder(view);
	}

	@Override
	public void onBindViewHolder(DataObjectHolder holder, final int position) {

		O_Biglietto_Acquistato biglietto = mDataset.get(position);
		holder.textLuogo.setText(biglietto.getDescr_fermata_part() + " - " + biglietto.getDescr_fermata_arr());
		// One of the two labels set in the branches below always overwrites this raw state.
		holder.textStato.setText(biglietto.getStato_biglietto());

		// The match ignores case, so "pren" or "Pren" also count as booked; a null state throws
		// here.
		if (biglietto.getStato_biglietto().toUpperCase().equals("PREN")) {
			holder.textLuogo.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			holder.textDataOra.setText(biglietto.getData_part_str() + " " + biglietto.getOra_part_str() + " - ");
			holder.textDataOra.setVisibility(View.VISIBLE);
			holder.textStato.setText(context.getResources().getString(R.string.prenotato));
			holder.textStato.setTextColor(context.getResources().getColor(R.color.emerald));
			Picasso.get().load(R.drawable.ic_action_point_attivo).fit().into(holder.imagePoint);
		} else {
			holder.textLuogo.setTextColor(context.getResources().getColor(R.color.grigio2));
			// The text is cleared and the view set to GONE because holders are recycled and may
			// still carry a booked row's date.
			holder.textDataOra.setText("");
			holder.textDataOra.setVisibility(View.GONE);
			holder.textStato.setText(context.getResources().getString(R.string.riutilizzabile));
			holder.textStato.setTextColor(context.getResources().getColor(R.color.grigio2));
			Picasso.get().load(R.drawable.ic_action_point_sospeso).fit().into(holder.imagePoint);
		}

	}


	public void addItem(O_Biglietto_Acquistato biglietto, int index) {

		mDataset.add(index, biglietto);
		notifyItemInserted(index);
	}

	public void deleteItem(int index) {
		mDataset.remove(index);
		notifyItemRemoved(index);
	}


	public void setFilter(ArrayList<O_Biglietto_Acquistato> arBiglietti) {
		mDataset = new ArrayList<O_Biglietto_Acquistato>();
		mDataset.addAll(arBiglietti);
		notifyDataSetChanged();
	}


	public O_Biglietto_Acquistato getmDataset(int position) {
		return mDataset.get(position);
	}


	public interface MyClickListener {
		public void onItemClick(int position, View v);
	}


	@Override
	public int getItemCount() {
		return mDataset.size();
	}
}
