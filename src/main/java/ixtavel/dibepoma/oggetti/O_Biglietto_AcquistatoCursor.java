/*
 * Writes O_Biglietto_Acquistato objects into ObjectBox: put reads all 25 text properties through
 * the entity's getters and hands them to the native cursor in batches, and getId reads the key
 * through the shared id getter. Property ids are copied once into static fields from
 * O_Biglietto_Acquistato_, so this class and that metadata must agree on every id. The batches run
 * in a fixed order: the first call carries PUT_FLAG_FIRST, the middle calls carry no flag, and
 * only the last carries PUT_FLAG_COMPLETE and returns the key, which put stores in the entity.
 * Factory is how O_Biglietto_Acquistato_.__CURSOR_FACTORY creates instances.
 */
package ixtavel.dibepoma.oggetti;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox Cursor class for O_Biglietto_Acquistato.
 */
public final class O_Biglietto_AcquistatoCursor extends Cursor<O_Biglietto_Acquistato> {

    /**
     * Same getter instance as O_Biglietto_Acquistato_.__ID_GETTER; it reads the entity's
     * package-private id field directly.
     */
    private final static O_Biglietto_Acquistato_.O_Biglietto_AcquistatoIdGetter ID_GETTER = O_Biglietto_Acquistato_.__ID_GETTER;
    /**
     * These hold property ids, not ordinals, taken from the Property objects in
     * O_Biglietto_Acquistato_ when the class is initialized.
     */
    private final static int __ID_id_biglietto = O_Biglietto_Acquistato_.id_biglietto.id;
    private final static int __ID_id_gest = O_Biglietto_Acquistato_.id_gest.id;
    private final static int __ID_cod_biglietto = O_Biglietto_Acquistato_.cod_biglietto.id;
    private final static int __ID_costo_biglietto = O_Biglietto_Acquistato_.costo_biglietto.id;
    private final static int __ID_stato_biglietto = O_Biglietto_Acquistato_.stato_biglietto.id;
    private final static int __ID_id_pren = O_Biglietto_Acquistato_.id_pren.id;
    private final static int __ID_cod_prov = O_Biglietto_Acquistato_.cod_prov.id;
    private final static int __ID_id_vend_abb = O_Biglietto_Acquistato_.id_vend_abb.id;
    private final static int __ID_sw_aerop = O_Biglietto_Acquistato_.sw_aerop.id;
    private final static int __ID_pnr_biglietto = O_Biglietto_Acquistato_.pnr_biglietto.id;
    private final static int __ID_data_emissione_str = O_Biglietto_Acquistato_.data_emissione_str.id;
    private final static int __ID_descr_gest = O_Biglietto_Acquistato_.descr_gest.id;
    private final static int __ID_cognome_pren = O_Biglietto_Acquistato_.cognome_pren.id;
    private final static int __ID_nome_pren = O_Biglietto_Acquistato_.nome_pren.id;
    private final static int __ID_email_pren = O_Biglietto_Acquistato_.email_pren.id;
    private final static int __ID_cell_pren = O_Biglietto_Acquistato_.cell_pren.id;
    private final static int __ID_descr_utente = O_Biglietto_Acquistato_.descr_utente.id;
    private final static int __ID_id_tipout = O_Biglietto_Acquistato_.id_tipout.id;
    private final static int __ID_data_pren_str = O_Biglietto_Acquistato_.data_pren_str.id;
    private final static int __ID_data_part_str = O_Biglietto_Acquistato_.data_part_str.id;
    /**
     * For example this resolves to 24 although ora_part has ordinal 21, because the ids in
     * O_Biglietto_Acquistato_ skip 22 and 23.
     */
    private final static int __ID_ora_part = O_Biglietto_Acquistato_.ora_part.id;
    private final static int __ID_ora_part_str = O_Biglietto_Acquistato_.ora_part_str.id;
    private final static int __ID_descr_fermata_part = O_Biglietto_Acquistato_.descr_fermata_part.id;
    private final static int __ID_descr_fermata_arr = O_Biglietto_Acquistato_.descr_fermata_arr.id;
    private final static int __ID_n_posti_rich = O_Biglietto_Acquistato_.n_posti_rich.id;

    @Override
    public final long getId(O_Biglietto_Acquistato entity) {
        // Delegates to ID_GETTER, so reading the key here and through the entity metadata go
        // through the same accessor.
        return ID_GETTER.getId(entity);
    }

    public O_Biglietto_AcquistatoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Binds the transaction and native cursor handle to the entity description in
        // O_Biglietto_Acquistato_.__INSTANCE.
        super(tx, cursor, O_Biglietto_Acquistato_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(O_Biglietto_Acquistato entity) {
        String id_biglietto = entity.getId_biglietto();
        int __id_id_biglietto = id_biglietto != null ? __ID_id_biglietto : 0;
        String id_gest = entity.getId_gest();
        int __id_id_gest = id_gest != null ? __ID_id_gest : 0;
        String cod_biglietto = entity.getCod_biglietto();
        int __id_cod_biglietto = cod_biglietto != null ? __ID_cod_biglietto : 0;
        String costo_biglietto = entity.getCosto_biglietto();
        int __id_costo_biglietto = costo_biglietto != null ? __ID_costo_biglietto : 0;

        // Opens the write with PUT_FLAG_FIRST and the first four strings; the key argument is 0
        // because only the completing call passes the real key.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id_id_biglietto, id_biglietto, __id_id_gest, id_gest, __id_cod_biglietto, cod_biglietto, __id_costo_biglietto, costo_biglietto);

        String stato_biglietto = entity.getStato_biglietto();
        int __id_stato_biglietto = stato_biglietto != null ? __ID_stato_biglietto : 0;
        String id_pren = entity.getId_pren();
        int __id_id_pren = id_pren != null ? __ID_id_pren : 0;
        String cod_prov = entity.getCod_prov();
        int __id_cod_prov = cod_prov != null ? __ID_cod_prov : 0;
        String id_vend_abb = entity.getId_vend_abb();
        int __id_id_vend_abb = id_vend_abb != null ? __ID_id_vend_abb : 0;
        String sw_aerop = entity.getSw_aerop();
        int __id_sw_aerop = sw_aerop != null ? __ID_sw_aerop : 0;
        String pnr_biglietto = entity.getPnr_biglietto();
        int __id_pnr_biglietto = pnr_biglietto != null ? __ID_pnr_biglietto : 0;
        String data_emissione_str = entity.getData_emissione_str();
        int __id_data_emissione_str = data_emissione_str != null ? __ID_data_emissione_str : 0;
        String descr_gest = entity.getDescr_gest();
        int __id_descr_gest = descr_gest != null ? __ID_descr_gest : 0;
        String cognome_pren = entity.getCognome_pren();
        int __id_cognome_pren = cognome_pren != null ? __ID_cognome_pren : 0;
        String nome_pren = entity.getNome_pren();
        int __id_nome_pren = nome_pren != null ? __ID_nome_pren : 0;
        String email_pren = entity.getEmail_pren();
        int __id_email_pren = email_pren != null ? __ID_email_pren : 0;
        String cell_pren = entity.getCell_pren();
        int __id_cell_pren = cell_pren != null ? __ID_cell_pren : 0;
        String descr_utente = entity.getDescr_utente();
        int __id_descr_utente = descr_utente != null ? __ID_descr_utente : 0;
        String id_tipout = entity.getId_tipout();
        int __id_id_tipout = id_tipout != null ? __ID_id_tipout : 0;
        String data_pren_str = entity.getData_pren_str();
        int __id_data_pren_str = data_pren_str != null ? __ID_data_pren_str : 0;
        String data_part_str = entity.getData_part_str();
        int __id_data_part_str = data_part_str != null ? __ID_data_part_str : 0;

        // Middle batches pass flag 0 and key 0 and carry four strings each.
        collect400000(cursor, 0, 0,
                __id_stato_biglietto, stato_biglietto, __id_id_pren, id_pren, __id_cod_prov, cod_prov, __id_id_vend_abb, id_vend_abb);
        collect400000(cursor, 0, 0,
                __id_sw_aerop, sw_aerop, __id_pnr_biglietto, pnr_biglietto, __id_data_emissione_str, data_emissione_str, __id_descr_gest, descr_gest);
        collect400000(cursor, 0, 0,
                __id_cognome_pren, cognome_pren, __id_nome_pren, nome_pren, __id_email_pren, email_pren, __id_cell_pren, cell_pren);
        collect400000(cursor, 0, 0,
                __id_descr_utente, descr_utente, __id_id_tipout, id_tipout, __id_data_pren_str, data_pren_str, __id_data_part_str, data_part_str);

        String ora_part = entity.getOra_part();
        int __id_ora_part = ora_part != null ? __ID_ora_part : 0;
        String ora_part_str = entity.getOra_part_str();
        int __id_ora_part_str = ora_part_str != null ? __ID_ora_part_str : 0;
        String descr_fermata_part = entity.getDescr_fermata_part();
        int __id_descr_fermata_part = descr_fermata_part != null ? __ID_descr_fermata_part : 0;
        String descr_fermata_arr = entity.getDescr_fermata_arr();
        int __id_descr_fermata_arr = descr_fermata_arr != null ? __ID_descr_fermata_arr : 0;
        String n_posti_rich = entity.getN_posti_rich();
        int __id_n_posti_rich = n_posti_rich != null ? __ID_n_posti_rich : 0;

        // Last middle batch: with the opening call and the four before it, 24 of the 25 strings
        // have now been sent, leaving n_posti_rich for the completing call.
        collect400000(cursor, 0, 0,
                __id_ora_part, ora_part, __id_ora_part_str, ora_part_str, __id_descr_fermata_part, descr_fermata_part, __id_descr_fermata_arr, descr_fermata_arr);
        // Completes the put with entity.id, so 0 creates a new record and a nonzero id targets
        // that key; only n_posti_rich carries data, and every other string, long, int, float and
        // double slot gets id 0 so it writes nothing. The returned key is assigned to entity.id
        // before it is returned, which is how a new object learns its key.
        return entity.id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id_n_posti_rich, n_posti_rich, 0, null, 0, null, 0, null,
                0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
    }

    /**
     * Holds no state; each createCursor call builds a fresh cursor over the transaction and native
     * handle it is given.
     */
    static final class Factory implements CursorFactory<O_Biglietto_Acquistato> {
        @Override
        public Cursor<O_Biglietto_Acquistato> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new O_Biglietto_AcquistatoCursor(tx, cursor, boxStore);
        }
    }
}
