/*
 * Binds a list of runs to RecyclerView rows. Each card shows departure and arrival times and
 * stops, a seat-availability message measured against the number of seats requested, the ticket
 * price, and a car icon tinted by the value of getId_gest. A row whose departure date is the
 * literal "FINE" shows only a text block instead of the card. Taps reach one listener held in a
 * static field that all instances share.
 */
package ixtavel.dibepoma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ixtavel.dibepoma.R;
import ixtavel.dibepoma.oggetti.O_corsa;
import ixtavel.dibepoma.utilita.ChangeColor;

public class A_Corse extends RecyclerView.Adapter<A_Corse.DataObjectHolder> {
	private ArrayList<O_corsa> mDataset;
	/**
	 * Static, so there is one listener for all A_Corse instances; if none is set, a tap throws
	 * NullPointerException.
	 */
	private static MyClickListener myClickListener;
	private Context context;
	/**
	 * Kept as a string and parsed on every bind, so it must hold an integer or binding throws
	 * NumberFormatException.
	 */
	private String postiRichiesti;


	public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public LinearLayout relativeTesto;
		public RelativeLayout relativeCard;
		public ImageView imageCar;
		public TextView textOraPartenza;
		public TextView textLuogoPartenza;
		public TextView textOraArrivo;
		public TextView textLuogoArrivo;
		public TextView textPostiTitolo;
		public TextView textPostiRimanenti;
		public TextView textPrezzo;


		public DataObjectHolder(View itemView) {
			super(itemView);
			relativeTesto = itemView.findViewById(R.id.relativeTesto);
			relativeCard = itemView.findViewById(R.id.relativeCard);
			imageCar = itemView.findViewById(R.id.imageCar);
			textOraPartenza = itemView.findViewById(R.id.textOraPartenza);
			textLuogoPartenza = itemView.findViewById(R.id.textLuogoPartenza);
			textOraArrivo = itemView.findViewById(R.id.textOraArrivo);
			textLuogoArrivo = itemView.findViewById(R.id.textLuogoArrivo);
			textPostiTitolo = itemView.findViewById(R.id.textPostiTitolo);
			textPostiRimanenti = itemView.findViewById(R.id.textPostiRimanenti);
			textPrezzo = itemView.findViewById(R.id.textPrezzo);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			myClickListener.onItemClick(getAdapterPosition(), v);
		}
	}

	public void setOnItemClickListener(MyClickListener myClickListener) {
		this.myClickListener = myClickListener;
	}

	public A_Corse(Context context, String postiR, ArrayList<O_corsa> myDataset) {
		this.context = context;
		this.postiRichiesti = postiR;
		// The list is stored by reference, so addItem and deleteItem change the caller's list
		// until setFilter replaces it with a copy.
		this.mDataset = myDataset;
	}

	@Override
	public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.layout_corse, parent, false);
		return new DataObjectHolder(view);
	}

	@Override
	public void onBindViewHolder(DataObjectHolder holder, final int position) {

		O_corsa corsa = mDataset.get(position);
		String stampa = "";

		// Both branches set the visibility of both layouts because holders are recycled. INVISIBLE
		// keeps the hidden layout's space, unlike GONE.
		if (corsa.getData_partenza().equals("FINE")) {
			holder.relativeTesto.setVisibility(View.VISIBLE);
			holder.relativeCard.setVisibility(View.INVISIBLE);

		} else {
			holder.relativeTesto.setVisibility(View.INVISIBLE);
			holder.relativeCard.setVisibility(View.VISIBLE);

			final String time = corsa.getOra_partenza();
			final String timePulito = time.replaceAll("\\D", "");
			Long datetime = Long.parseLong(timePulito);
			Date d = new Date(datetime);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

			holder.textOraPartenza.setText(corsa.getOra_part_str());
			holder.textLuogoPartenza.setText(corsa.getDescr_fermata_partenza());
			holder.textOraArrivo.setText(corsa.getOra_arr_str());
			holder.textLuogoArrivo.setText(corsa.getDescr_fermata_arrivo());


			// Free seats are total minus booked, both parsed from strings, and the first matching
			// branch wins. With 2 requested, 10 total and 8 booked leaves 2: not below 2, not
			// above 3 and not zero, so the running-low message shows. With 9 booked it shows the
			// not-enough-seats message, and with 5 booked the 5 free seats give the ample message.
			if ((Integer.valueOf(corsa.getNum_posti_totali()) - Integer.valueOf(corsa.getNum_posti_prenotati())) < Integer.valueOf(postiRichiesti)) {
				stampa = context.getResources().getString(R.string.non_ce_disponibilita_per_il_numero_di_posti_richiesto);
			} else if ((Integer.valueOf(corsa.getNum_posti_totali()) - Integer.valueOf(corsa.getNum_posti_prenotati())) > 3) {
				stampa = context.getResources().getString(R.string.disponibilita_ampia);
			} else if ((Integer.valueOf(corsa.getNum_posti_totali()) - Integer.valueOf(corsa.getNum_posti_prenotati())) == 0) {
				stampa = context.getResources().getString(R.string.disponibilita_esaurita_riprova_in_seguito_per_verificare_eventuali_disdette);
			} else if ((Integer.valueOf(corsa.getNum_posti_totali()) - Integer.valueOf(corsa.getNum_posti_prenotati())) <= 3) {
				stampa = context.getResources().getString(R.string.disponibilita_in_esaurimento);
			}


			holder.textPostiTitolo.setText(stampa);
			DecimalFormat df = new DecimalFormat("0.00");
			// The cost is parsed with Double.parseDouble, which needs a dot as separator, then
			// formatted with two decimals using the default locale. So "12.5" becomes "12.50", or
			// "12,50" under an Italian locale.
			String formateDouble = df.format(Double.parseDouble(corsa.getCosto_biglietto()));
			holder.textPrezzo.setText(formateDouble + " €");


			// Only an id of exactly "1" tints the icon neon blue; any other value gets orange, and
			// a null id throws.
			if (corsa.getId_gest().equals("1")) {
				ChangeColor.colorFilterImageView(context, holder.imageCar, R.color.nero, R.color.neon_blue);
			} else {
				ChangeColor.colorFilterImageView(context, holder.imageCar, R.color.nero, R.color.arancione);
			}

		}

	}


	public void addItem(O_corsa corsa, int index) {

		mDataset.add(index, corsa);
		notifyItemInserted(index);
	}

	public void deleteItem(int index) {
		mDataset.remove(index);
		notifyItemRemoved(index);
	}


	/**
	 * Copies into a new list so later changes to arCorse don't show up here, then redraws every
	 * row.
	 */
	public void setFilter(ArrayList<O_corsa> arCorse) {
		mDataset = new ArrayList<O_corsa>();
		mDataset.addAll(arCorse);
		notifyDataSetChanged();
	}


	public O_corsa getmDataset(int position) {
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
