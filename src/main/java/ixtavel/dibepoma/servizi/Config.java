/*
 * Holds the backend endpoint URLs as static constants. Each one is built once, at class
 * initialization, by appending a service.asmx method path to the base returned by selectIP. A
 * separate banner feed URL and two fixed codes sit alongside them.
 */
package ixtavel.dibepoma.servizi;

public class Config {

    /**
     * Last base read by selectIP. It has no initializer and is declared before the URL fields, so
     * the value written while those fields initialize is not reset afterwards.
     */
    private static String ip;

    public static final String codiceCliente = "";
    public static final String codiceVersioneApp = "4";

    /**
     * Read from the dibepoma.banner property once, when the class loads. It does not go through
     * selectIP, so dibepoma.server does not affect it.
     */
    public static final String servizio_elenco_banner_commerciali = System.getProperty("dibepoma.banner", "https://app-content.example/wp-json/wp/v2/bannercommerciali");

    /**
     * Static initializers run top to bottom and call selectIP once per field. Each URL is the base
     * plus "service.asmx/" plus the method name, so with base B this field becomes B followed by
     * service.asmx/DiBeFermate.
     */
    public static final String servizio_elenco_fermate = selectIP() + "service.asmx/DiBeFermate";
    public static final String servizio_elenco_cerca_corse = selectIP() + "service.asmx/DiBeCercaCorseL";
    public static final String servizio_acquista_corsa_riserva_posti = selectIP() + "service.asmx/DiBeAcquistaCorsaRiservaPostiL";
    public static final String servizio_pagamento_braintree = selectIP() + "service.asmx/DiBeAcquistaCorsaPagaBigliettiUTEL";
    public static final String servizio_pulisci_prenotazione = selectIP() + "service.asmx/DiBePulisciPrenotazioneL";
    public static final String servizio_disdici_biglietto = selectIP() + "service.asmx/DiBeDisdiciBigliettoL";
    public static final String servizio_dati_biglietto = selectIP() + "service.asmx/DiBeBigliettoL";
    public static final String servizio_parametri = selectIP() + "service.asmx/DiBeParametriUTEL";
    public static final String servizio_ricicla_biglietti = selectIP() + "service.asmx/DiBeAcquistaCorsaRiciclaBigliettiSTRL";
    public static final String servizio_verifica_biglietti = selectIP() + "service.asmx/DiBeVerificaBigliettiSTRL";
    public static final String servizio_elenco_tratte = selectIP() + "service.asmx/DiBeTratteL";
    public static final String servizio_elenco_pianifica_viaggio = selectIP() + "service.asmx/DiBePianificaViaggioL";
    public static final String servizio_data_festiva = selectIP() + "service.asmx/DiBeDataFestivaL";
    public static final String servizio_elenco_fermate_per_data = selectIP() + "service.asmx/DiBeFermatePerDataL";
    public static final String servizio_login_user_servizio = selectIP() + "service.asmx/DiBeLoginL";
    public static final String servizio_pagamento_contanti = selectIP() + "service.asmx/DiBeAcquistaCorsaVendeBigliettiL";
    public static final String servizio_richiesta_invio_sms_email = selectIP() + "service.asmx/DiBeAcquistaCorsaInviaBigliettiUTEL";
    public static final String servizio_client_token   = selectIP() + "service.asmx/DiBeBRAINTREE_getClientToken";
    public static final String servizio_elenco_biglietti = selectIP() + "service.asmx/DiBeElencoBiglietti";
    public static final String servizio_richiesta_token = selectIP() + "service.asmx/DiBeTokenPrenotazioni";
    public static final String servizio_verifica_biglietto_taxi = selectIP() + "service.asmx/DiBeVerificaBigliettoTAXI";

    /**
     * Stores the base in ip as well as returning it. Every service URL below depends on it, so it
     * must end with a slash. The system property dibepoma.server (and dibepoma.banner for the
     * banner feed) points them at another backend, such as the replacement in stubs/backend.
     */
    private static String selectIP() {
        // The property is read again on every call, but the fields are final, so setting
        // dibepoma.server after Config has loaded changes none of them.
        ip = System.getProperty("dibepoma.server", "https://ws-backend.example/wsipad/");
        return ip;
    }

}
