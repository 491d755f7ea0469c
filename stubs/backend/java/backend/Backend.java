/*
 * Replacement of the app's backend, for runs and tests (not the real service): a JDK HTTP server
 * on 127.0.0.1 that answers the operations the app calls at service.asmx/<Op>, the banner feed
 * (/banner), the banner images, the PDFs (/pdf/...), the web payment page (/pagaNavetta) and the
 * taxi payment page (/pagaTaxi). Every answer is computed from the state in Dati, seeded from
 * stubs/backend/dati.json (or the file named by the system property backend.dati).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The server. For tests: {@link #dati} is the live state (change it between calls):
 * {@code dati.parametri.get(idGest)} the 13 parameters per operator ("0" general, "1" pays through
 * Drop-in, "2" through its web page; "{base}" in a value stands for {@link #base}), {@code
 * dati.utenti}, {@code dati.prenotazioni}, {@code dati.biglietti}, {@code dati.festivi}, {@code
 * dati.orariDal/orariAl}, {@code dati.banner}; {@code dati.pagamenti} and {@code dati.invii}
 * record the payment and sending requests. {@link #paga(String, String)} does what the web
 * payment page's "OK" button does.
 */
public class Backend {

    public final Dati dati;
    /** http://127.0.0.1:PORT/ */
    public final String base;
    private final HttpServer server;

    private Backend(Dati dati, HttpServer server) {
        this.dati = dati;
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh state from the data file. */
    public static Backend start(int port) throws IOException {
        Dati d;
        try {
            d = Dati.carica(System.getProperty("backend.dati", "stubs/backend/dati.json"));
        } catch (Exception e) {
            throw new IOException("dati del backend illeggibili", e);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final Backend b = new Backend(d, s);
        s.createContext("/", b::gestisci);
        s.start();
        return b;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println(b.base);
    }

    /** The web payment page's "OK": issues the tickets of the token's bookings; null when paid, else the reason. */
    public String paga(String ctoken, String idAnd) {
        synchronized (dati) {
            String[] t = dati.token.get(ctoken);
            if (t == null || !t[0].equals(idAnd)) return "Richiesta di pagamento non valida";
            List<Dati.Prenotazione> l = prenotazioni(t[0], t[1]);
            if (l == null) return "Prenotazione non piu' in attesa di pagamento";
            for (Dati.Prenotazione p : l) dati.emetti(p, "WEB", null);
            dati.token.remove(ctoken);
            Map<String, String> r = new LinkedHashMap<>();
            r.put("tipo", "web"); r.put("id_and", t[0]); r.put("id_rit", t[1]);
            dati.pagamenti.add(r);
            return null;
        }
    }

    private void gestisci(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = parametri(ex);
            String path = ex.getRequestURI().getPath();
            Object r;
            synchronized (dati) {
                if (path.startsWith("/service.asmx/")) r = operazione(path.substring(14), p);
                else if (path.equals("/banner")) r = banner();
                else if (path.startsWith("/banner/img/")) r = Documenti.png(640, 240, Integer.parseInt(
                        (String) dati.banner.get(Integer.parseInt(path.replaceAll("\\D", ""))).get("colore"), 16));
                else if (path.startsWith("/pdf/")) r = pdf(path.substring(5), p);
                else if (path.equals("/pagaNavetta")) r = Documenti.paginaPagamento(this, p);
                else if (path.equals("/pagaTaxi")) r = Documenti.paginaTaxi(this, p);
                else if (path.equals("/pagaTaxi/conferma")) r = Documenti.confermaTaxi(this, p);
                else if (path.equals("/pagaNavetta/conferma")) {
                    String motivo = paga(p.getOrDefault("ctoken", ""), p.getOrDefault("id_and", ""));
                    r = motivo == null ? "OK" : motivo;
                } else r = null;
            }
            if (r == null) rispondi(ex, 404, "text/plain", "non trovato".getBytes(StandardCharsets.UTF_8));
            else if (r instanceof byte[]) rispondi(ex, 200, path.endsWith(".png") ? "image/png" : "application/pdf", (byte[]) r);
            else if (r instanceof Documenti.Pagina) rispondi(ex, 200, "text/html; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            else if (r instanceof Errore) rispondi(ex, 400, "text/plain; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
            else rispondi(ex, 200, r instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                    r.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            rispondi(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void rispondi(HttpExchange ex, int stato, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(stato, corpo.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(corpo); }
    }

    /** Query string and form body (application/x-www-form-urlencoded, UTF-8) together. */
    private static Map<String, String> parametri(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        String q = ex.getRequestURI().getRawQuery();
        for (String s : ((q == null ? "" : q) + "&" + b.toString("UTF-8")).split("&")) {
            if (s.isEmpty()) continue;
            int i = s.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? s : s.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** A 400 answer (plain text), for the token request the app reads as text. */
    static class Errore {
        final String testo;
        Errore(String testo) { this.testo = testo; }
        public String toString() { return testo; }
    }

    static JSONObject ko(String motivo) throws Exception {
        return new JSONObject().put("esito", "KO").put("motivo_errore", motivo);
    }

    String url(String s) {
        return s.replace("{base}", base);
    }

    String ricevuta(String idAnd, String idRit) {
        return base + "pdf/ricevuta.pdf?id_and=" + idAnd + "&id_rit=" + idRit;
    }

    /** The bookings id_and and id_rit ("0" = none) if all are still held, else null. */
    List<Dati.Prenotazione> prenotazioni(String idAnd, String idRit) {
        List<Dati.Prenotazione> l = new ArrayList<>();
        for (String id : new String[]{idAnd, idRit}) {
            if (id == null || id.isEmpty() || id.equals("0")) continue;
            Dati.Prenotazione p = dati.prenotazioni.get(id);
            if (p == null || !p.stato.equals(Dati.RISERVATA)) return null;
            l.add(p);
        }
        return l.isEmpty() ? null : l;
    }

    private Object operazione(String op, Map<String, String> p) throws Exception {
        switch (op) {
            case "DiBeParametriUTEL": {
                Map<String, Object> m = dati.parametri.get(p.getOrDefault("id_gest", "0"));
                if (m == null) m = dati.parametri.get("0");
                JSONObject o = new JSONObject();
                for (Map.Entry<String, Object> e : m.entrySet())
                    o.put(e.getKey(), e.getValue() instanceof String ? url((String) e.getValue()) : e.getValue());
                return o;
            }
            case "DiBeLoginL": {
                Dati.Utente u = dati.utenti.get(p.getOrDefault("login", ""));
                if (u == null || !u.pwd.equals(p.get("pwd"))) return ko("Utente o password non validi");
                return new JSONObject().put("esito", "OK").put("suppl_info", "Benvenuto, " + u.descr)
                        .put("id_utente", u.idUtente).put("descr_utente", u.descr).put("id_tipout", u.idTipout)
                        .put("email_ute", u.email).put("id_profilo", u.idProfilo).put("sw_test_pag", u.swTestPag)
                        .put("sw_paga_cont", u.swPagaCont);
            }
            case "DiBeFermatePerDataL": return fermatePerData(p);
            case "DiBeDataFestivaL": {
                String f = dati.festivo(Dati.data(p.get("data_viaggio")));
                if (f == null) return new JSONObject().put("esito", "NO");
                return new JSONObject().put("esito", "SI").put("motivo_errore", "Nessuna corsa nei giorni festivi").put("suppl_info", f);
            }
            case "DiBeCercaCorseL": return cercaCorse(p);
            case "DiBeTratteL": {
                List<Map<String, String>> l = new ArrayList<>(dati.tratte);
                l.sort(Comparator.comparingInt(t -> Integer.parseInt(t.get("ord_vis"))));
                JSONArray a = new JSONArray();
                for (Map<String, String> t : l)
                    a.put(new JSONObject().put("cod_tratta", t.get("cod")).put("descr_tratta", t.get("descr"))
                            .put("direzione", t.get("direzione")).put("ord_vis", t.get("ord_vis"))
                            .put("descr_da", t.get("da")).put("descr_a", t.get("a"))
                            .put("sottotitolo_da", t.get("sotto_da")).put("sottotitolo_a", t.get("sotto_a")));
                return a;
            }
            case "DiBePianificaViaggioL": return pianifica(p);
            case "DiBeAcquistaCorsaRiservaPostiL": return riserva(p);
            case "DiBePulisciPrenotazioneL": {
                Dati.Prenotazione pr = dati.prenotazioni.get(p.getOrDefault("id_pren", ""));
                if (pr == null) return ko("Prenotazione inesistente");
                String info = "Nessun posto da liberare";
                if (pr.stato.equals(Dati.RISERVATA)) { pr.stato = Dati.ANNULLATA; info = "Posti liberati: " + pr.posti; }
                return new JSONObject().put("esito", "OK").put("suppl_info", info);
            }
            case "DiBeBRAINTREE_getClientToken": {
                if (prenotazioni(p.get("id_pren"), "0") == null) return ko("Prenotazione non piu' in attesa di pagamento");
                return new JSONObject().put("esito", "OK")
                        .put("suppl_info", "ct_" + p.get("id_gest") + "_" + p.get("id_pren") + "_" + UUID.randomUUID().toString().replace("-", ""));
            }
            case "DiBeTokenPrenotazioni": {
                if (prenotazioni(p.get("id_pren_andata"), p.get("id_pren_ritorno")) == null)
                    return new Errore("Prenotazione non piu' in attesa di pagamento");
                String t = UUID.randomUUID().toString().replace("-", "");
                dati.token.put(t, new String[]{p.get("id_pren_andata"), p.getOrDefault("id_pren_ritorno", "0")});
                return t;
            }
            case "DiBeElencoBiglietti": {
                if (!dati.prenotazioni.containsKey(p.getOrDefault("id_and", ""))) return ko("Prenotazione inesistente");
                JSONArray a = new JSONArray();
                for (String id : new String[]{p.get("id_and"), p.get("id_rit")}) {
                    if (id == null || id.isEmpty() || id.equals("0")) continue;
                    Dati.Prenotazione pr = dati.prenotazioni.get(id);
                    if (pr == null) return ko("Prenotazione inesistente");
                    if (!pr.stato.equals(Dati.PAGATA)) return ko("Pagamento non ancora ricevuto");
                    for (Dati.Biglietto b : dati.bigliettiDi(pr)) a.put(dati.bigliettoJson(b));
                }
                return new JSONObject().put("esito", "OK").put("url_ricevuta", ricevuta(p.get("id_and"), p.getOrDefault("id_rit", "0"))).put("biglietti", a);
            }
            case "DiBeAcquistaCorsaPagaBigliettiUTEL":
            case "DiBeAcquistaCorsaVendeBigliettiL": {
                boolean contanti = op.equals("DiBeAcquistaCorsaVendeBigliettiL");
                Map<String, String> r = new LinkedHashMap<>(p);
                r.put("tipo", contanti ? "contanti" : "carta");
                dati.pagamenti.add(r);
                List<Dati.Prenotazione> l = prenotazioni(p.get("id_pren_andata"), p.get("id_pren_ritorno"));
                if (l == null) return ko("Prenotazione non piu' in attesa di pagamento");
                Dati.Utente u = dati.utenteId(p.getOrDefault("id_utente", "0"));
                if (contanti && (u == null || !u.swPagaCont.equals("S"))) return ko("Utente non abilitato alla vendita in contanti");
                if (!contanti && p.getOrDefault("nonceClient_andata", "").isEmpty()) return ko("Pagamento non autorizzato");
                return emessi(l, contanti ? "CONTANTI" : "CARTA", u, p);
            }
            case "DiBeAcquistaCorsaInviaBigliettiUTEL": {
                dati.invii.add(new LinkedHashMap<>(p));
                Dati.Prenotazione pr = dati.prenotazioni.get(p.getOrDefault("id_pren_andata", ""));
                if (pr == null || !pr.stato.equals(Dati.PAGATA)) return ko("Nessun biglietto da inviare");
                return new JSONObject().put("esito", "OK").put("suppl_info", "Biglietti inviati a " + pr.email);
            }
            case "DiBeVerificaBigliettiSTRL": {
                Dati.Prenotazione pr = dati.prenotazioni.get(p.getOrDefault("id_pren_andata", ""));
                Set<String> visti = new HashSet<>();
                JSONArray a = new JSONArray();
                for (String[] c : codici(p.get("elle_biglietti"))) {
                    String m = pr == null ? "Prenotazione inesistente" : dati.motivoRiuso(c[0], c[1], dati.swAerop(dati.corse.get(pr.idCorsa)), visti);
                    a.put(m == null ? new JSONObject().put("esito", "OK")
                            : ko(m).put("suppl_info", c[0] + "/" + c[1]));
                }
                return a;
            }
            case "DiBeAcquistaCorsaRiciclaBigliettiSTRL": return ricicla(p);
            case "DiBeBigliettoL": {
                Dati.Biglietto b = dati.trova(p.get("id_biglietto"), p.getOrDefault("cod_biglietto", ""), p.getOrDefault("pnr_biglietto", ""));
                return b == null ? Dati.bigliettoVuoto("Biglietto inesistente: controllare codice e PNR") : dati.bigliettoJson(b);
            }
            case "DiBeDisdiciBigliettoL": {
                Dati.Biglietto b = dati.trova(p.get("id_biglietto"), p.getOrDefault("cod_biglietto", ""), p.getOrDefault("pnr_biglietto", ""));
                if (b == null) return ko("Biglietto inesistente: controllare codice e PNR");
                if (!b.stato.equals("PREN")) return ko("Biglietto gia' disdetto");
                b.stato = "";
                return new JSONObject().put("esito", "OK").put("suppl_info", "Biglietto disdetto: riutilizzabile con codice e PNR");
            }
            case "DiBeVerificaBigliettoTAXI": {
                Dati.Biglietto b = dati.trova(null, p.getOrDefault("num_biglietto", ""), p.getOrDefault("pnr_biglietto", ""));
                JSONObject o = new JSONObject().put("esito", "OK");
                if (b == null || !b.stato.equals("PREN")) {
                    return o.put("dati_corsa", new JSONObject().put("n_posti_rich", "0")).put("dati_biglietto",
                            Dati.bigliettoVuoto(b == null ? "Biglietto inesistente: controllare codice e PNR" : "Biglietto disdetto: non vale per il taxi"));
                }
                int posti = 0;
                for (Dati.Biglietto x : dati.bigliettiDi(b.pren)) if (x.stato.equals("PREN")) posti++;
                return o.put("dati_corsa", new JSONObject().put("n_posti_rich", String.valueOf(posti))).put("dati_biglietto", dati.bigliettoJson(b));
            }
            default: return null;
        }
    }

    private JSONArray fermatePerData(Map<String, String> p) throws Exception {
        LocalDate d = Dati.data(p.get("data_viaggio"));
        JSONArray a = new JSONArray();
        if (!dati.orariDisponibili(d))
            return a.put(new JSONObject().put("id_fermata", "-1").put("descr_fermata", "Orari non ancora disponibili"));
        String part = p.getOrDefault("id_fermata_partenza", "0"), tipi = p.getOrDefault("tipi_fermata", "");
        Set<String> ids = new HashSet<>();
        for (Dati.Corsa c : dati.corse.values()) {
            if (!dati.circola(c, d)) continue;
            int i = c.fermate.indexOf(part);
            if (part.equals("0")) ids.addAll(c.fermate.subList(0, c.fermate.size() - 1));
            else if (i >= 0) ids.addAll(c.fermate.subList(i + 1, c.fermate.size()));
        }
        for (Dati.Fermata f : dati.fermate.values())
            if (ids.contains(f.id) && (tipi.isEmpty() || tipi.contains(f.tipo)))
                a.put(new JSONObject().put("id_fermata", f.id).put("descr_fermata", f.descr));
        return a;
    }

    private JSONObject cercaCorse(Map<String, String> p) throws Exception {
        String s = p.get("data_ora_part");
        LocalDate d = Dati.data(s);
        LocalTime t = Dati.ora(s) == null ? LocalTime.MIDNIGHT : Dati.ora(s);
        if (!dati.orariDisponibili(d)) return ko("Orari non ancora disponibili per la data scelta");
        String part = p.getOrDefault("id_fermata_part", ""), arr = p.getOrDefault("id_fermata_arrivo", "");
        List<Dati.Corsa> l = new ArrayList<>();
        for (Dati.Corsa c : dati.corse.values()) {
            int i = c.fermate.indexOf(part), j = c.fermate.indexOf(arr);
            if (dati.circola(c, d) && i >= 0 && j > i && !c.orari.get(i).isBefore(t)) l.add(c);
        }
        l.sort(Comparator.comparing(c -> c.orari.get(c.fermate.indexOf(part))));
        JSONArray a = new JSONArray();
        for (Dati.Corsa c : l) a.put(dati.corsaJson(c, d, c.fermate.indexOf(part), c.fermate.indexOf(arr)));
        return new JSONObject().put("esito", "OK").put("num_corse", String.valueOf(l.size())).put("ele_corse", a);
    }

    /** Rides of the route; the ferry leaves the port after the ride arrives there, or reaches it before the ride leaves. */
    private JSONObject pianifica(Map<String, String> p) throws Exception {
        LocalDate d = Dati.data(p.get("data_viaggio"));
        if (!dati.orariDisponibili(d)) return ko("Orari non ancora disponibili per la data scelta");
        String cod = p.getOrDefault("cod_tratta", "");
        LocalTime dalle = Dati.ora(p.get("ora_part")), entro = Dati.ora(p.get("ora_max_arrivo"));
        if (dalle == null) dalle = LocalTime.MIDNIGHT;
        if (entro == null) entro = LocalTime.of(23, 59);
        JSONArray a = new JSONArray();
        for (Dati.Corsa c : dati.corse.values()) {
            int j = c.fermate.size() - 1;
            if (!c.direzione.equals(cod) || !dati.circola(c, d) || c.orari.get(0).isBefore(dalle) || c.orari.get(j).isAfter(entro)) continue;
            LocalTime traghetto = null;
            for (LocalTime x = dati.tragPrimo; !x.isAfter(dati.tragUltimo) && !x.isBefore(dati.tragPrimo); x = x.plusMinutes(dati.tragOgni)) {
                if (cod.endsWith("P") && !x.isBefore(c.orari.get(j).plusMinutes(dati.tragMargine))) { traghetto = x; break; }
                if (cod.startsWith("P") && !x.plusMinutes(dati.tragDurata + dati.tragMargine).isAfter(c.orari.get(0))) traghetto = x;
            }
            if (traghetto == null) continue;
            a.put(dati.corsaJson(c, d, 0, j).put("ora_part_CF_str", traghetto.format(Dati.HM))
                    .put("ora_arrivo_CF_str", traghetto.plusMinutes(dati.tragDurata).format(Dati.HM)));
        }
        JSONObject o = new JSONObject().put("esito", "OK").put("num_corse", String.valueOf(a.length())).put("ele_corse", a);
        return a.length() > 0 ? o : o.put("motivo_errore", "Nessuna soluzione per la data e l'ora scelte");
    }

    private JSONObject riserva(Map<String, String> p) throws Exception {
        Dati.Corsa c = dati.corse.get(p.getOrDefault("id_corsa", ""));
        LocalDate d = Dati.data(p.get("data_partenza"));
        if (c == null) return ko("Corsa inesistente");
        if (!dati.circola(c, d)) return ko("La corsa non circola nella data scelta");
        int i = c.fermate.indexOf(p.get("id_ferm_part")), j = c.fermate.indexOf(p.get("id_ferm_arr"));
        if (i < 0 || j <= i) return ko("Fermate non valide per la corsa");
        int n;
        try { n = Integer.parseInt(p.getOrDefault("n_posti", "")); } catch (NumberFormatException e) { n = 0; }
        if (n < 1) return ko("Numero di posti non valido");
        int liberi = c.posti - dati.occupati(c.id, d);
        if (n > liberi) return ko("Posti non disponibili: ne restano " + Math.max(liberi, 0));
        Dati.Prenotazione pr = dati.nuovaPrenotazione();
        pr.idCorsa = c.id; pr.data = d; pr.idPart = c.fermate.get(i); pr.idArr = c.fermate.get(j); pr.posti = n;
        pr.nome = p.getOrDefault("cli_nome", ""); pr.cognome = p.getOrDefault("cli_cognome", "");
        pr.email = p.getOrDefault("cli_email", ""); pr.cell = p.getOrDefault("cli_cell", "");
        pr.tipoCli = p.getOrDefault("id_tipo_cli", ""); pr.note = p.getOrDefault("note_pren", "");
        return new JSONObject().put("esito", "OK").put("suppl_info", "Posti riservati in attesa di pagamento")
                .put("id_pren", pr.id).put("costo_totale", Dati.euro(n * c.costo)).put("sw_aerop", dati.swAerop(c))
                .put("num_posti", String.valueOf(n)).put("biglietti", "");
    }

    private JSONObject emessi(List<Dati.Prenotazione> l, String prov, Dati.Utente u, Map<String, String> p) throws Exception {
        JSONArray a = new JSONArray();
        for (Dati.Prenotazione pr : l) {
            dati.emetti(pr, prov, u);
            for (Dati.Biglietto b : dati.bigliettiDi(pr)) a.put(dati.bigliettoJson(b));
        }
        return new JSONObject().put("esito", "OK")
                .put("url_ricevuta", ricevuta(p.get("id_pren_andata"), p.getOrDefault("id_pren_ritorno", "0"))).put("biglietti", a);
    }

    /** "COD/PNR#COD/PNR" as {code, PNR} pairs. */
    private static List<String[]> codici(String elle) {
        List<String[]> l = new ArrayList<>();
        for (String s : (elle == null ? "" : elle).split("#")) {
            if (s.isEmpty()) continue;
            int i = s.indexOf('/');
            l.add(i < 0 ? new String[]{s, ""} : new String[]{s.substring(0, i), s.substring(i + 1)});
        }
        return l;
    }

    /** The codes go to the outbound booking's seats first, then to the return's; all must be reusable. */
    private JSONObject ricicla(Map<String, String> p) throws Exception {
        List<Dati.Prenotazione> l = prenotazioni(p.get("id_pren_andata"), p.get("id_pren_ritorno"));
        if (l == null) return ko("Prenotazione non piu' in attesa di pagamento");
        List<String[]> cc = codici(p.get("elle_biglietti"));
        int servono = 0;
        for (Dati.Prenotazione pr : l) servono += pr.posti;
        if (cc.size() != servono) return ko("Servono " + servono + " biglietti, ne sono arrivati " + cc.size());
        Set<String> visti = new HashSet<>();
        List<Dati.Prenotazione> dove = new ArrayList<>();
        for (Dati.Prenotazione pr : l) for (int k = 0; k < pr.posti; k++) dove.add(pr);
        for (int k = 0; k < cc.size(); k++) {
            String m = dati.motivoRiuso(cc.get(k)[0], cc.get(k)[1], dati.swAerop(dati.corse.get(dove.get(k).idCorsa)), visti);
            if (m != null) return ko(cc.get(k)[0] + ": " + m);
        }
        JSONArray a = new JSONArray();
        for (int k = 0; k < cc.size(); k++) {
            Dati.Biglietto b = dati.trova(null, cc.get(k)[0], cc.get(k)[1]);
            b.pren = dove.get(k);
            b.stato = "PREN";
            b.prov = "RICICLO";
        }
        for (Dati.Prenotazione pr : l) {
            pr.stato = Dati.PAGATA;
            for (Dati.Biglietto b : dati.bigliettiDi(pr)) a.put(dati.bigliettoJson(b));
        }
        return new JSONObject().put("esito", "OK")
                .put("url_ricevuta", ricevuta(p.get("id_pren_andata"), p.getOrDefault("id_pren_ritorno", "0"))).put("biglietti", a);
    }

    private JSONArray banner() throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < dati.banner.size(); i++) {
            Map<String, Object> b = dati.banner.get(i);
            a.put(new JSONObject().put("acf", new JSONObject().put("attivo", b.get("attivo"))
                    .put("immagine", base + "banner/img/" + i + ".png").put("link", b.get("link")).put("ord_vis", b.get("ord_vis"))));
        }
        return a;
    }

    private byte[] pdf(String nome, Map<String, String> p) {
        List<String> r = new ArrayList<>();
        switch (nome) {
            case "condizioni.pdf": return Documenti.pdf("Condizioni di utilizzo", dati.condizioni);
            case "privacy.pdf": return Documenti.pdf("Privacy", dati.privacy);
            case "orari_navette.pdf":
                for (Map<String, String> t : dati.tratte) {
                    r.add(""); r.add(t.get("cod") + " - " + t.get("descr"));
                    for (Dati.Corsa c : dati.corse.values()) {
                        if (!c.direzione.equals(t.get("cod"))) continue;
                        r.add("  " + dati.gestori.get(c.idGest) + ", giorni " + c.giorni + ", euro " + Dati.euro(c.costo));
                        StringBuilder s = new StringBuilder("   ");
                        for (int i = 0; i < c.fermate.size(); i++)
                            s.append(i > 0 ? " > " : " ").append(dati.fermate.get(c.fermate.get(i)).descr).append(' ').append(c.orari.get(i).format(Dati.HM));
                        r.add(s.toString());
                    }
                }
                r.add(""); r.add("Giorni: 1 = lunedi' ... 7 = domenica.");
                r.add("Nessuna corsa nei giorni festivi: " + dati.festivi.keySet());
                return Documenti.pdf("Orari delle navette", r);
            case "orari_traghetti.pdf":
                r.add(dati.traghetto + ": durata " + dati.tragDurata + " minuti, partenze da entrambe le sponde");
                StringBuilder s = new StringBuilder();
                for (LocalTime x = dati.tragPrimo; !x.isAfter(dati.tragUltimo) && !x.isBefore(dati.tragPrimo); x = x.plusMinutes(dati.tragOgni)) {
                    s.append(x.format(Dati.HM)).append("   ");
                    if (s.length() > 70) { r.add(s.toString()); s.setLength(0); }
                }
                if (s.length() > 0) r.add(s.toString());
                return Documenti.pdf("Orari dei traghetti", r);
            case "ricevuta.pdf":
                double totale = 0;
                for (String id : new String[]{p.get("id_and"), p.get("id_rit")}) {
                    Dati.Prenotazione pr = dati.prenotazioni.get(id == null ? "" : id);
                    if (pr == null) continue;
                    r.add("Prenotazione " + pr.id + " - " + pr.nome + " " + pr.cognome + " - " + pr.email);
                    for (Dati.Biglietto b : dati.bigliettiDi(pr)) {
                        Dati.Corsa c = dati.corse.get(pr.idCorsa);
                        r.add("  Biglietto " + b.cod + "  PNR " + b.pnr + "  euro " + Dati.euro(b.costo)
                                + (b.stato.equals("PREN") ? "" : "  (disdetto)"));
                        r.add("    " + pr.data.format(Dati.GG) + " " + c.orari.get(c.fermate.indexOf(pr.idPart)).format(Dati.HM)
                                + "  " + dati.fermate.get(pr.idPart).descr + " > " + dati.fermate.get(pr.idArr).descr);
                        totale += b.costo;
                    }
                }
                if (r.isEmpty()) return null;
                r.add(""); r.add("Totale euro " + Dati.euro(totale));
                return Documenti.pdf("Ricevuta", r);
            default: return null;
        }
    }
}
