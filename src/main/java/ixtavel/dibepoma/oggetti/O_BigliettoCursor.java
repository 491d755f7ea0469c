/*
 * Writes O_Biglietto objects into ObjectBox. put reads the ten string fields through the entity's
 * getters and sends them to the native store in three collect calls. The first call opens the
 * write with PUT_FLAG_FIRST, and the last closes it with PUT_FLAG_COMPLETE and returns the id. The
 * property ids come from O_Biglietto_, whose __CURSOR_FACTORY is the nested Factory that creates
 * these cursors per transaction.
 */
package ixtavel.dibepoma.oggetti;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class O_BigliettoCursor extends Cursor<O_Biglietto> {
    private static final O_Biglietto_.O_BigliettoIdGetter ID_GETTER = O_Biglietto_.__ID_GETTER;

    /**
     * Property ids 2 to 11 are cached from O_Biglietto_ at class load, so they follow whatever ids
     * O_Biglietto_ declares.
     */
    private static final int __ID_partenza = O_Biglietto_.partenza.id;
    private static final int __ID_arrivo = O_Biglietto_.arrivo.id;
    private static final int __ID_stato = O_Biglietto_.stato.id;
    private static final int __ID_codice = O_Biglietto_.codice.id;
    private static final int __ID_pnr = O_Biglietto_.pnr.id;
    private static final int __ID_data_partenza = O_Biglietto_.data_partenza.id;
    private static final int __ID_orario_partenza = O_Biglietto_.orario_partenza.id;
    private static final int __ID_orario_arrivo = O_Biglietto_.orario_arrivo.id;
    private static final int __ID_data_prenotazione = O_Biglietto_.data_prenotazione.id;
    private static final int __ID_data_disdetta = O_Biglietto_.data_disdetta.id;

    public O_BigliettoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, O_Biglietto_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(O_Biglietto entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(O_Biglietto entity) {
        String partenza = entity.getPartenza();
        // A null field is sent with id 0 instead of its property id, so that slot carries no
        // value. For example, a null arrivo gives __id3 = 0.
        int __id2 = partenza != null ? __ID_partenza : 0;
        String arrivo = entity.getArrivo();
        int __id3 = arrivo != null ? __ID_arrivo : 0;
        String stato = entity.getStato();
        int __id4 = stato != null ? __ID_stato : 0;
        String codice = entity.getCodice();
        int __id5 = codice != null ? __ID_codice : 0;
        // Each call sends up to four strings. The order must stay first, middle, complete, since
        // only the last call carries the entity id and finishes the put.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST,__id2, partenza, __id3, arrivo, __id4, stato, __id5, codice);

        String pnr = entity.getPnr();
        int __id6 = pnr != null ? __ID_pnr : 0;
        String data_partenza = entity.getData_partenza();
        int __id7 = data_partenza != null ? __ID_data_partenza : 0;
        String orario_partenza = entity.getOrario_partenza();
        int __id8 = orario_partenza != null ? __ID_orario_partenza : 0;
        String orario_arrivo = entity.getOrario_arrivo();
        int __id9 = orario_arrivo != null ? __ID_orario_arrivo : 0;
        collect400000(this.cursor, 0, 0,__id6, pnr, __id7, data_partenza, __id8, orario_partenza, __id9, orario_arrivo);

        String data_prenotazione = entity.getData_prenotazione();
        int __id10 = data_prenotazione != null ? __ID_data_prenotazione : 0;
        String data_disdetta = entity.getData_disdetta();
        int __id11 = data_disdetta != null ? __ID_data_disdetta : 0;
        // The last call fills two string slots and pads the other string, long, int, float and
        // double slots with id 0. It returns the id the object was stored under.
        long __assignedId_id = collect313311(this.cursor, entity.id, PUT_FLAG_COMPLETE,__id10, data_prenotazione, __id11, data_disdetta,0, null,0, null,0, 0L,0, 0L,0, 0L,0, 0,0, 0,0, 0,0, 0.0F,0, 0.0);

        // Writing the id back makes a later put of the same object target the same record.
        entity.id = __assignedId_id;
        return __assignedId_id;
    }

    static final class Factory implements CursorFactory<O_Biglietto> {
        @Override
        public Cursor<O_Biglietto> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new O_BigliettoCursor(tx, cursor, boxStore);
        }
    }
}
