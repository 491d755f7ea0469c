/*
 * Replacement of the app's backend, for runs and tests (not the real service): the state of the
 * stand-in server and the rules every answer is computed from. It is seeded from one data file,
 * stubs/backend/dati.json: operators, parameters per operator, stops, routes, a weekly timetable
 * of rides, the connecting ferry, holidays, users, bookings with their tickets and banners.
 * Seats: free = seats of the ride - booked tickets ("PREN") - seats held by unpaid bookings.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds the whole in-memory state from one JSON file through carica, keeping stops, rides,
 * bookings and tickets keyed by id and users keyed by login. Each operator's parameters start as a
 * copy of set "0", with that operator's own keys laid over it. Bookings loaded from the file
 * become PAGATA, hold one seat per ticket and raise the counters, so nuovaPrenotazione and emetti
 * number on from the highest loaded id. circola checks the published date window, the holidays and
 * the weekday digits. bigliettoJson fills CHIAVI_BIGLIETTO by position, so the key array and the
 * value array must stay in the same order.
 */
public class Dati {

    public static final DateTimeFormatter GG = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    public static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /** Booking states. */
    public static final String RISERVATA = "RISERVATA", PAGATA = "PAGATA", ANNULLATA = "ANNULLATA";

    public static class Fermata { public String id, descr, tipo; }

    /** A ride of the weekly timetable: runs on the ISO weekdays in giorni ("1" = Monday). */
    public static class Corsa {
        public String id, idGest, direzione, giorni;
        public double costo;
        public int posti;
        public final List<String> fermate = new ArrayList<>();
        public final List<LocalTime> orari = new ArrayList<>();
    }

    public static class Utente {
        public String login, pwd, idUtente, descr, idTipout, email, idProfilo, swTestPag, swPagaCont;
    }

    /** Seats held on one ride and date; PAGATA once its tickets are issued. */
    public static class Prenotazione {
        public String id, idCorsa, idPart, idArr, nome, cognome, email, cell, tipoCli, note = "", stato;
        public LocalDate data, dataPren;
        public int posti;
    }

    /** A ticket; its ride, date and passenger are those of its booking pren. */
    public static class Biglietto {
        public String id, cod, pnr, stato, prov, idVend = "0", descrUtente = "";
        public Prenotazione pren;
        public LocalDate emissione;
        public double costo;
    }

    public final Map<String, String> gestori = new LinkedHashMap<>();
    /** Parameters per operator id_gest; "0" is the general set MainActivity reads. */
    public final Map<String, Map<String, Object>> parametri = new LinkedHashMap<>();
    public final Map<String, Fermata> fermate = new LinkedHashMap<>();
    public final List<Map<String, String>> tratte = new ArrayList<>();
    public final Map<String, Corsa> corse = new LinkedHashMap<>();
    /** Timetables are published from orariDal to orariAl; other dates have none yet. */
    public LocalDate orariDal, orariAl;
    /** Holidays "dd/MM" with their name: no ride runs on them. */
    public final Map<String, String> festivi = new LinkedHashMap<>();
    public final Map<String, Utente> utenti = new LinkedHashMap<>();
    public final Map<String, Prenotazione> prenotazioni = new LinkedHashMap<>();
    public final Map<String, Biglietto> biglietti = new LinkedHashMap<>();
    /** Banners: attivo, ord_vis, colore (RGB hex of the generated image), link. */
    public final List<Map<String, Object>> banner = new ArrayList<>();
    public String traghetto;
    public LocalTime tragPrimo, tragUltimo;
    public int tragOgni, tragDurata, tragMargine;
    public final List<String> condizioni = new ArrayList<>(), privacy = new ArrayList<>();
    /** Recorded requests: payments (card, cash, web, taxi) and ticket sending. */
    public final List<Map<String, String>> pagamenti = new ArrayList<>(), invii = new ArrayList<>();
    /** Web payment tokens: token -> {id_and, id_rit}. */
    public final Map<String, String[]> token = new LinkedHashMap<>();
    int ultimaPren = 5000, ultimoBiglietto = 1000;

    public static Dati carica(String file) throws Exception {
        JSONObject j = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        Dati d = new Dati();
        JSONObject g = j.getJSONObject("gestori");
        for (Iterator<String> it = g.keys(); it.hasNext(); ) { String k = it.next(); d.gestori.put(k, g.getString(k)); }
        JSONObject par = j.getJSONObject("parametri");
        Map<String, Object> generali = mappa(par.getJSONObject("0"));
        for (Iterator<String> it = par.keys(); it.hasNext(); ) {
            String k = it.next();
            Map<String, Object> m = new LinkedHashMap<>(generali);
            m.putAll(mappa(par.getJSONObject(k)));
            d.parametri.put(k, m);
        }
        JSONArray a = j.getJSONArray("fermate");
        for (int i = 0; i < a.length(); i++) {
            Fermata f = new Fermata();
            f.id = a.getJSONObject(i).getString("id");
            f.descr = a.getJSONObject(i).getString("descr");
            f.tipo = a.getJSONObject(i).getString("tipo");
            d.fermate.put(f.id, f);
        }
        a = j.getJSONArray("tratte");
        for (int i = 0; i < a.length(); i++) {
            Map<String, String> t = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : mappa(a.getJSONObject(i)).entrySet()) t.put(e.getKey(), e.getValue().toString());
            d.tratte.add(t);
        }
        a = j.getJSONArray("corse");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Corsa c = new Corsa();
            c.id = o.getString("id");
            c.idGest = o.getString("gest");
            c.direzione = o.getString("dir");
            c.giorni = o.getString("giorni");
            c.costo = Double.parseDouble(o.getString("costo"));
            c.posti = o.getInt("posti");
            JSONArray fe = o.getJSONArray("fermate");
            for (int k = 0; k < fe.length(); k++) {
                c.fermate.add(fe.getJSONArray(k).getString(0));
                c.orari.add(LocalTime.parse(fe.getJSONArray(k).getString(1), HM));
            }
            d.corse.put(c.id, c);
        }
        d.orariDal = LocalDate.parse(j.getString("orari_dal"), GG);
        d.orariAl = LocalDate.parse(j.getString("orari_al"), GG);
        JSONObject t = j.getJSONObject("traghetto");
        d.traghetto = t.getString("descr");
        d.tragPrimo = LocalTime.parse(t.getString("primo"), HM);
        d.tragUltimo = LocalTime.parse(t.getString("ultimo"), HM);
        d.tragOgni = t.getInt("ogni_minuti");
        d.tragDurata = t.getInt("durata_minuti");
        d.tragMargine = t.getInt("margine_minuti");
        JSONObject fe = j.getJSONObject("festivi");
        for (Iterator<String> it = fe.keys(); it.hasNext(); ) { String k = it.next(); d.festivi.put(k, fe.getString(k)); }
        a = j.getJSONArray("utenti");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Utente u = new Utente();
            u.login = o.getString("login"); u.pwd = o.getString("pwd"); u.idUtente = o.getString("id_utente");
            u.descr = o.getString("descr"); u.idTipout = o.getString("id_tipout"); u.email = o.getString("email");
            u.idProfilo = o.getString("id_profilo"); u.swTestPag = o.getString("sw_test_pag");
            u.swPagaCont = o.getString("sw_paga_cont");
            d.utenti.put(u.login, u);
        }
        a = j.getJSONArray("prenotazioni");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Prenotazione p = new Prenotazione();
            p.id = o.getString("id"); p.idCorsa = o.getString("corsa");
            p.data = LocalDate.parse(o.getString("data"), GG); p.dataPren = LocalDate.parse(o.getString("data_pren"), GG);
            p.idPart = o.getString("part"); p.idArr = o.getString("arr");
            p.nome = o.getString("nome"); p.cognome = o.getString("cognome"); p.email = o.getString("email");
            p.cell = o.getString("cell"); p.tipoCli = o.getString("tipo_cli"); p.stato = PAGATA;
            JSONArray bb = o.getJSONArray("biglietti");
            p.posti = bb.length();
            d.prenotazioni.put(p.id, p);
            d.ultimaPren = Math.max(d.ultimaPren, Integer.parseInt(p.id));
            for (int k = 0; k < bb.length(); k++) {
                Biglietto b = new Biglietto();
                b.id = bb.getJSONArray(k).getString(0); b.cod = bb.getJSONArray(k).getString(1);
                b.pnr = bb.getJSONArray(k).getString(2); b.stato = bb.getJSONArray(k).getString(3);
                b.pren = p; b.prov = o.getString("prov"); b.emissione = p.dataPren; b.costo = d.corse.get(p.idCorsa).costo;
                d.biglietti.put(b.id, b);
                d.ultimoBiglietto = Math.max(d.ultimoBiglietto, Integer.parseInt(b.id));
            }
        }
        a = j.getJSONArray("banner");
        for (int i = 0; i < a.length(); i++) d.banner.add(mappa(a.getJSONObject(i)));
        a = j.getJSONArray("condizioni");
        for (int i = 0; i < a.length(); i++) d.condizioni.add(a.getString(i));
        a = j.getJSONArray("privacy");
        for (int i = 0; i < a.length(); i++) d.privacy.add(a.getString(i));
        return d;
    }

    static Map<String, Object> mappa(JSONObject o) throws JSONException {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); m.put(k, o.get(k)); }
        return m;
    }

    /** Takes yyyy-MM-dd or dd/MM/yyyy, with or without a time after a space or 'T'; null if neither. */
    public static LocalDate data(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String g = s.trim().split("[ T]")[0];
        try {
            return g.contains("/") ? LocalDate.parse(g, DateTimeFormatter.ofPattern("d/M/yyyy")) : LocalDate.parse(g);
        } catch (Exception e) {
            return null;
        }
    }

    /** The time after the date (or the whole text when it is only H:mm); null if none. */
    public static LocalTime ora(String s) {
        if (s == null) return null;
        String[] p = s.trim().split("[ T]");
        try {
            return LocalTime.parse(p[p.length - 1].length() > 5 ? p[p.length - 1].substring(0, 5) : p[p.length - 1],
                    DateTimeFormatter.ofPattern("H:mm"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Date-time in the "/Date(ms)/" form of the ride's raw fields. */
    static String msData(LocalDate d, LocalTime t) {
        return "/Date(" + LocalDateTime.of(d, t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/";
    }

    static String euro(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    public String festivo(LocalDate d) {
        return d == null ? null : festivi.get(d.format(DateTimeFormatter.ofPattern("dd/MM")));
    }

    public boolean orariDisponibili(LocalDate d) {
        return d != null && !d.isBefore(orariDal) && !d.isAfter(orariAl);
    }

    public boolean circola(Corsa c, LocalDate d) {
        return orariDisponibili(d) && festivo(d) == null && c.giorni.contains(String.valueOf(d.getDayOfWeek().getValue()));
    }

    public String swAerop(Corsa c) {
        for (String f : c.fermate) if (fermate.get(f).tipo.equals("A")) return "S";
        return "N";
    }

    /** Seats taken on a ride and date: booked tickets plus seats held by unpaid bookings. */
    public int occupati(String idCorsa, LocalDate d) {
        int n = 0;
        for (Biglietto b : biglietti.values())
            if (b.stato.equals("PREN") && b.pren.idCorsa.equals(idCorsa) && b.pren.data.equals(d)) n++;
        for (Prenotazione p : prenotazioni.values())
            if (p.stato.equals(RISERVATA) && p.idCorsa.equals(idCorsa) && p.data.equals(d)) n += p.posti;
        return n;
    }

    /** The ride keys for the leg from stop index i to stop index j on date d. */
    public JSONObject corsaJson(Corsa c, LocalDate d, int i, int j) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("data_partenza", msData(d, LocalTime.MIDNIGHT));
        o.put("ora_partenza", msData(d, c.orari.get(i)));
        o.put("id_fermata_partenza", c.fermate.get(i));
        o.put("descr_fermata_partenza", fermate.get(c.fermate.get(i)).descr);
        o.put("ora_arrivo", msData(d, c.orari.get(j)));
        o.put("id_fermata_arrivo", c.fermate.get(j));
        o.put("descr_fermata_arrivo", fermate.get(c.fermate.get(j)).descr);
        o.put("direzione", c.direzione);
        o.put("costo_biglietto", euro(c.costo));
        o.put("num_posti_totali", String.valueOf(c.posti));
        o.put("num_posti_prenotati", String.valueOf(occupati(c.id, d)));
        o.put("id_corsa", c.id);
        o.put("id_gest", c.idGest);
        o.put("sw_aerop", swAerop(c));
        o.put("data_part_str", d.format(GG));
        o.put("ora_part_str", c.orari.get(i).format(HM));
        o.put("ora_arr_str", c.orari.get(j).format(HM));
        return o;
    }

    static final String[] CHIAVI_BIGLIETTO = {"id_biglietto", "id_gest", "cod_biglietto", "costo_biglietto",
            "stato_biglietto", "id_pren", "cod_prov", "id_vend_abb", "sw_aerop", "pnr_biglietto", "data_emissione_str",
            "descr_gest", "cognome_pren", "nome_pren", "email_pren", "cell_pren", "descr_utente", "id_tipout",
            "data_pren_str", "data_part_str", "ora_part", "ora_part_str", "descr_fermata_part", "descr_fermata_arr"};

    public JSONObject bigliettoJson(Biglietto b) throws JSONException {
        Prenotazione p = b.pren;
        Corsa c = corse.get(p.idCorsa);
        LocalTime t = c.orari.get(c.fermate.indexOf(p.idPart));
        String[] v = {b.id, c.idGest, b.cod, euro(b.costo), b.stato, p.id, b.prov, b.idVend, swAerop(c), b.pnr,
                b.emissione.format(GG), gestori.get(c.idGest), p.cognome, p.nome, p.email, p.cell, b.descrUtente,
                p.tipoCli, p.dataPren.format(GG), p.data.format(GG), msData(p.data, t), t.format(HM),
                fermate.get(p.idPart).descr, fermate.get(p.idArr).descr};
        JSONObject o = new JSONObject();
        for (int i = 0; i < v.length; i++) o.put(CHIAVI_BIGLIETTO[i], v[i]);
        return o;
    }

    /** "No ticket": id_biglietto "-1", the reason in cod_biglietto, every other key empty. */
    public static JSONObject bigliettoVuoto(String motivo) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : CHIAVI_BIGLIETTO) o.put(k, "");
        o.put("id_biglietto", "-1");
        o.put("cod_biglietto", motivo);
        return o;
    }

    /** By id when it is given (not "" or "0"), otherwise by code and PNR (case ignored). */
    public Biglietto trova(String id, String cod, String pnr) {
        if (id != null && !id.isEmpty() && !id.equals("0")) return biglietti.get(id);
        for (Biglietto b : biglietti.values())
            if (b.cod.equalsIgnoreCase(cod.trim()) && b.pnr.equalsIgnoreCase(pnr.trim())) return b;
        return null;
    }

    public List<Biglietto> bigliettiDi(Prenotazione p) {
        List<Biglietto> l = new ArrayList<>();
        for (Biglietto b : biglietti.values()) if (b.pren == p) l.add(b);
        return l;
    }

    public Utente utenteId(String idUtente) {
        for (Utente u : utenti.values()) if (u.idUtente.equals(idUtente)) return u;
        return null;
    }

    /** Issues one ticket per held seat and marks the booking paid. */
    public void emetti(Prenotazione p, String prov, Utente venditore) {
        for (int i = 0; i < p.posti; i++) {
            Biglietto b = new Biglietto();
            b.id = String.valueOf(++ultimoBiglietto);
            b.cod = "NV" + (100000 + ultimoBiglietto);
            b.pnr = pnr(ultimoBiglietto);
            b.stato = "PREN";
            b.pren = p;
            b.prov = prov;
            b.emissione = LocalDate.now();
            b.costo = corse.get(p.idCorsa).costo;
            if (venditore != null) { b.idVend = venditore.idUtente; b.descrUtente = venditore.descr; }
            biglietti.put(b.id, b);
        }
        p.stato = PAGATA;
    }

    static String pnr(long n) {
        String alfabeto = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        long x = n * 2654435761L + 97531L;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 6; i++) { s.append(alfabeto.charAt((int) (x % 32))); x /= 32; }
        return s.toString();
    }

    /** Why a code/PNR cannot be reused on a booking with that sw_aerop (null when it can). */
    public String motivoRiuso(String cod, String pnr, String swAerop, Set<String> visti) {
        if (cod.trim().isEmpty() || pnr.trim().isEmpty()) return "Codice o PNR mancante";
        Biglietto b = trova(null, cod, pnr);
        if (b == null) return "Biglietto inesistente: controllare codice e PNR";
        if (!visti.add(b.id)) return "Biglietto inserito piu' volte";
        if (!b.stato.equals("")) return "Biglietto ancora prenotato: va disdetto prima di riutilizzarlo";
        if (!swAerop(corse.get(b.pren.idCorsa)).equals(swAerop))
            return swAerop.equals("S") ? "Biglietto non valido per le corse dell'aeroporto" : "Biglietto valido solo per le corse dell'aeroporto";
        return null;
    }

    public synchronized Prenotazione nuovaPrenotazione() {
        Prenotazione p = new Prenotazione();
        p.id = String.valueOf(++ultimaPren);
        p.stato = RISERVATA;
        p.dataPren = LocalDate.now();
        prenotazioni.put(p.id, p);
        return p;
    }
}
