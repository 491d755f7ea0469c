/*
 * Gives static date helpers built on Calendar and SimpleDateFormat. Each riporta...Corrente method
 * reads its own Calendar, so values from separate calls come from separate instants. Every
 * conversion parses with leggi, which is strict and turns a ParseException into an
 * IllegalArgumentException, then writes with formatta. Both use Locale.ITALY and make a new
 * SimpleDateFormat on every call.
 */
package ixtavel.dibepoma.utilita;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Classe per data e ora correnti e per le conversioni di formato delle date.
 * Le date dell'app sono dd/MM/yyyy (con o senza " HH:mm"), quelle per il server yyyy-MM-dd.
 */
public class Data {

    public static String riportaAnnoCorrente() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Mese da 1 a 12.
     */
    public static String riportaMeseCorrente() {
        // Calendar.MONTH counts from 0, hence the +1; the result has no zero padding, so March
        // gives "3".
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static String riportaGiornoCorrente() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public static String riportaOraCorrente() {
        // HOUR_OF_DAY is the 24-hour field, 0 to 23, returned without a leading zero.
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    public static String riportaMinutiCorrenti() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
    }

    /**
     * "dd/MM/yyyy" o "dd/MM/yyyy HH:mm" -> "yyyy-MM-dd".
     */
    public static String riportaDataPerServer(String data) {
        // Only the first ten characters are parsed, which drops any " HH:mm" part; an input
        // shorter than ten characters makes substring throw StringIndexOutOfBoundsException.
        return formatta(leggi(data.substring(0, 10), "dd/MM/yyyy"), "yyyy-MM-dd");
    }

    /**
     * "dd/MM/yyyy HH:mm" -> "yyyy-MM-dd HH:mm".
     */
    public static String riportaDataOraPerServer(String dataOra) {
        return formatta(leggi(dataOra, "dd/MM/yyyy HH:mm"), "yyyy-MM-dd HH:mm");
    }

    /**
     * Il momento "dd/MM/yyyy HH:mm" meno le ore date, nello stesso formato.
     */
    public static String riportaDataOreDisdetta(String dataOra, int ore) {
        Calendar c = Calendar.getInstance();
        c.setTime(leggi(dataOra, "dd/MM/yyyy HH:mm"));
        // Calendar.add carries into the day, month and year as needed, so 01:00 minus 3 hours
        // gives 22:00 of the previous day; a negative ore moves the time forward.
        c.add(Calendar.HOUR_OF_DAY, -ore);
        return formatta(c.getTime(), "dd/MM/yyyy HH:mm");
    }

    /**
     * "dd/MM/yyyy H:m" (ore e minuti anche senza zero iniziale) -> Date.
     */
    public static Date convertiStringToData(String dataOra) {
        // When parsing, the pattern letters H and m accept one or two digits, so "9:5" and "09:05"
        // give the same time.
        return leggi(dataOra, "dd/MM/yyyy H:m");
    }

    private static Date leggi(String testo, String formato) {
        SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.ITALY);
        // Strict parsing rejects values out of range, such as day 32 or month 13, instead of
        // rolling them into the next month or year.
        sdf.setLenient(false);
        try {
            return sdf.parse(testo);
        } catch (ParseException e) {
            // The exception is unchecked, so callers need no try/catch, and the ParseException is
            // kept as its cause.
            throw new IllegalArgumentException("data non valida: " + testo, e);
        }
    }

    private static String formatta(Date data, String formato) {
        return new SimpleDateFormat(formato, Locale.ITALY).format(data);
    }
}
