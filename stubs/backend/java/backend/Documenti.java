/*
 * Replacement of the app's backend, for runs and tests (not the real service): the documents the
 * stand-in server builds from its state: small PDFs (one Helvetica text line per row, written by
 * hand), the PNG images of the banners, the web payment page and the taxi payment page.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Documenti {

    /** An HTML answer. */
    static class Pagina {
        final String html;
        Pagina(String titolo, String corpo) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(titolo) + "</title></head><body style=\"font-family:sans-serif\"><h2>" + esc(titolo) + "</h2>"
                    + corpo + "</body></html>";
        }
        public String toString() { return html; }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A4 pages of 10pt lines, 55 lines a page; the title is the first line. */
    static byte[] pdf(String titolo, List<String> righe) {
        List<String> tutte = new ArrayList<>();
        tutte.add(titolo);
        tutte.add("");
        tutte.addAll(righe);
        int perPagina = 55, pagine = (tutte.size() + perPagina - 1) / perPagina;
        List<byte[]> oggetti = new ArrayList<>();
        StringBuilder figli = new StringBuilder();
        for (int k = 0; k < pagine; k++) figli.append(4 + 2 * k).append(" 0 R ");
        oggetti.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        oggetti.add(ascii("<< /Type /Pages /Kids [" + figli + "] /Count " + pagine + " >>"));
        oggetti.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        Charset cp1252 = Charset.forName("windows-1252");
        for (int k = 0; k < pagine; k++) {
            StringBuilder t = new StringBuilder("BT /F1 10 Tf 13 TL 50 806 Td\n");
            for (String r : tutte.subList(k * perPagina, Math.min(tutte.size(), (k + 1) * perPagina)))
                t.append('(').append(r.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
            byte[] flusso = t.append("ET\n").toString().getBytes(cp1252);
            oggetti.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * k) + " 0 R >>"));
            ByteArrayOutputStream c = new ByteArrayOutputStream();
            byte[] testa = ascii("<< /Length " + flusso.length + " >>\nstream\n"), coda = ascii("\nendstream");
            c.write(testa, 0, testa.length);
            c.write(flusso, 0, flusso.length);
            c.write(coda, 0, coda.length);
            oggetti.add(c.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scrivi(out, ascii("%PDF-1.4\n"));
        List<Integer> posizioni = new ArrayList<>();
        for (int i = 0; i < oggetti.size(); i++) {
            posizioni.add(out.size());
            scrivi(out, ascii((i + 1) + " 0 obj\n"));
            scrivi(out, oggetti.get(i));
            scrivi(out, ascii("\nendobj\n"));
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (oggetti.size() + 1) + "\n0000000000 65535 f \n");
        for (int pos : posizioni) x.append(String.format("%010d 00000 n \n", pos));
        x.append("trailer\n<< /Size ").append(oggetti.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        scrivi(out, ascii(x.toString()));
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void scrivi(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    /** A w x h PNG in the colour rgb with a white band across the middle. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream grezzo = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(grezzo)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                boolean banda = y > h * 2 / 5 && y < h * 3 / 5;
                for (int x = 0; x < w; x++) {
                    int c = banda && x > w / 10 && x < w * 9 / 10 ? 0xFFFFFF : rgb;
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        blocco(out, "IHDR", ihdr.toByteArray());
        blocco(out, "IDAT", grezzo.toByteArray());
        blocco(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void blocco(ByteArrayOutputStream out, String tipo, byte[] dati) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(dati.length);
        byte[] t = ascii(tipo);
        d.write(t);
        d.write(dati);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(dati);
        d.writeInt((int) crc.getValue());
    }

    private static String corsa(Dati dati, Dati.Prenotazione p) {
        Dati.Corsa c = dati.corse.get(p.idCorsa);
        return esc(dati.fermate.get(p.idPart).descr + " > " + dati.fermate.get(p.idArr).descr + ", "
                + p.data.format(Dati.GG) + " " + c.orari.get(c.fermate.indexOf(p.idPart)).format(Dati.HM));
    }

    /** url_pagaNavetta?id_and=&id_rit=&lingua=&sys=&ctoken=: its buttons answer through handler.handleMessage. */
    static Pagina paginaPagamento(Backend b, Map<String, String> p) {
        StringBuilder s = new StringBuilder();
        double totale = 0;
        for (String id : new String[]{p.get("id_and"), p.get("id_rit")}) {
            Dati.Prenotazione pr = b.dati.prenotazioni.get(id == null ? "" : id);
            if (pr == null) continue;
            double importo = pr.posti * b.dati.corse.get(pr.idCorsa).costo;
            totale += importo;
            s.append("<p>Prenotazione ").append(pr.id).append(": ").append(corsa(b.dati, pr)).append(", posti ")
                    .append(pr.posti).append(", euro ").append(Dati.euro(importo)).append("</p>");
        }
        String dati = "id_and=" + enc(p.get("id_and")) + "&id_rit=" + enc(p.get("id_rit")) + "&ctoken=" + enc(p.get("ctoken"));
        s.append("<p><b>Totale euro ").append(Dati.euro(totale)).append("</b></p>")
                .append("<button id=\"paga\" onclick=\"paga()\">Paga</button> ")
                .append("<button id=\"rinuncia\" onclick=\"invia('RINUNCIA')\">Rinuncia</button> ")
                .append("<button id=\"rifiuta\" onclick=\"invia('KO=Pagamento rifiutato dal circuito della carta')\">Carta rifiutata</button>")
                .append("<p id=\"esito\"></p><script>")
                .append("function invia(m){if(window.handler)handler.handleMessage(m);else document.getElementById('esito').textContent=m;}")
                .append("function paga(){var x=new XMLHttpRequest();x.open('POST','/pagaNavetta/conferma',false);")
                .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.send('").append(dati).append("');")
                .append("invia(x.responseText=='OK'?'OK':'KO='+x.responseText);}</script>");
        return new Pagina("Pagamento navetta", s.toString());
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Dati.Biglietto bigliettoTaxi(Backend b, Map<String, String> p) {
        String cod = p.containsKey("cod_biglietto") ? p.get("cod_biglietto") : p.getOrDefault("num_biglietto", "");
        return b.dati.trova(p.get("id_biglietto"), cod, p.getOrDefault("pnr_biglietto", ""));
    }

    /** url_pagaTaxi?id_biglietto=&cod_biglietto=&pnr_biglietto=&lingua=&sys=: shows that ticket. */
    static Pagina paginaTaxi(Backend b, Map<String, String> p) {
        Dati.Biglietto t = bigliettoTaxi(b, p);
        if (t == null || !t.stato.equals("PREN")) return new Pagina("Pagamento taxi", "<p id=\"esito\">Biglietto non valido per il taxi</p>");
        int posti = 0;
        for (Dati.Biglietto x : b.dati.bigliettiDi(t.pren)) if (x.stato.equals("PREN")) posti++;
        return new Pagina("Pagamento taxi", "<p>Biglietto <b id=\"codice\">" + esc(t.cod) + "</b>, PNR " + esc(t.pnr) + "</p><p>"
                + corsa(b.dati, t.pren) + "</p><p>Posti: " + posti + " - " + esc(t.pren.nome + " " + t.pren.cognome) + "</p>"
                + "<form method=\"post\" action=\"/pagaTaxi/conferma\"><input type=\"hidden\" name=\"id_biglietto\" value=\""
                + t.id + "\"><button type=\"submit\">Paga il taxi</button></form>");
    }

    /** The taxi page's button: records the request. */
    static Pagina confermaTaxi(Backend b, Map<String, String> p) {
        Dati.Biglietto t = bigliettoTaxi(b, p);
        if (t == null || !t.stato.equals("PREN")) return new Pagina("Pagamento taxi", "<p id=\"esito\">Biglietto non valido per il taxi</p>");
        Map<String, String> r = new java.util.LinkedHashMap<>();
        r.put("tipo", "taxi");
        r.put("id_biglietto", t.id);
        r.put("cod_biglietto", t.cod);
        b.dati.pagamenti.add(r);
        return new Pagina("Pagamento taxi", "<p id=\"esito\">Richiesta di pagamento registrata per il biglietto " + esc(t.cod) + "</p>");
    }
}
