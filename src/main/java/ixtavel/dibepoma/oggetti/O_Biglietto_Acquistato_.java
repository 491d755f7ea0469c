/*
 * Describes the O_Biglietto_Acquistato entity to ObjectBox: its database name, entity id 2, the
 * Property objects for its 26 stored fields, the id getter and the cursor factory.
 * O_Biglietto_AcquistatoCursor takes its property ids from the static Property fields here, and
 * the EntityInfo methods return these same static values. The literals in getEntityId and
 * getEntityName repeat __ENTITY_ID and __ENTITY_NAME, so each pair must stay equal. __INSTANCE is
 * declared before the properties because each Property constructor receives it and static fields
 * initialize in textual order.
 */
package ixtavel.dibepoma.oggetti;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "O_Biglietto_Acquistato". Can be used for QueryBuilder and for referencing DB names.
 */
public final class O_Biglietto_Acquistato_ implements EntityInfo<O_Biglietto_Acquistato> {

    public final static String __DB_NAME = "O_Biglietto_Acquistato";

    public final static int __ENTITY_ID = 2;

    public final static String __ENTITY_NAME = "O_Biglietto_Acquistato";

    public final static Class<O_Biglietto_Acquistato> __ENTITY_CLASS = O_Biglietto_Acquistato.class;

    public final static CursorFactory<O_Biglietto_Acquistato> __CURSOR_FACTORY = new O_Biglietto_AcquistatoCursor.Factory();

    static final O_Biglietto_AcquistatoIdGetter __ID_GETTER = new O_Biglietto_AcquistatoIdGetter();

    /**
     * Must stay above the Property fields: they are initialized after it and each is built with
     * this instance, which would still be null if it were declared later.
     */
    public final static O_Biglietto_Acquistato_ __INSTANCE = new O_Biglietto_Acquistato_();

    /**
     * Arguments are the entity info, ordinal, property id, Java type and name; the extra true and
     * "id" mark this long as the key property, with database name id.
     */
    public final static Property<O_Biglietto_Acquistato> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinals run from 0 to 25 in declaration order and match the positions in __ALL_PROPERTIES;
     * up to data_part_str (ordinal 20, id 21) each id is the ordinal plus one.
     */
    public final static Property<O_Biglietto_Acquistato> id_biglietto = new Property<>(__INSTANCE, 1, 2, String.class, "id_biglietto");

    public final static Property<O_Biglietto_Acquistato> id_gest = new Property<>(__INSTANCE, 2, 3, String.class, "id_gest");

    public final static Property<O_Biglietto_Acquistato> cod_biglietto = new Property<>(__INSTANCE, 3, 4, String.class, "cod_biglietto");

    public final static Property<O_Biglietto_Acquistato> costo_biglietto = new Property<>(__INSTANCE, 4, 5, String.class, "costo_biglietto");

    public final static Property<O_Biglietto_Acquistato> stato_biglietto = new Property<>(__INSTANCE, 5, 6, String.class, "stato_biglietto");

    public final static Property<O_Biglietto_Acquistato> id_pren = new Property<>(__INSTANCE, 6, 7, String.class, "id_pren");

    public final static Property<O_Biglietto_Acquistato> cod_prov = new Property<>(__INSTANCE, 7, 8, String.class, "cod_prov");

    public final static Property<O_Biglietto_Acquistato> id_vend_abb = new Property<>(__INSTANCE, 8, 9, String.class, "id_vend_abb");

    public final static Property<O_Biglietto_Acquistato> sw_aerop = new Property<>(__INSTANCE, 9, 10, String.class, "sw_aerop");

    public final static Property<O_Biglietto_Acquistato> pnr_biglietto = new Property<>(__INSTANCE, 10, 11, String.class, "pnr_biglietto");

    public final static Property<O_Biglietto_Acquistato> data_emissione_str = new Property<>(__INSTANCE, 11, 12, String.class, "data_emissione_str");

    public final static Property<O_Biglietto_Acquistato> descr_gest = new Property<>(__INSTANCE, 12, 13, String.class, "descr_gest");

    public final static Property<O_Biglietto_Acquistato> cognome_pren = new Property<>(__INSTANCE, 13, 14, String.class, "cognome_pren");

    public final static Property<O_Biglietto_Acquistato> nome_pren = new Property<>(__INSTANCE, 14, 15, String.class, "nome_pren");

    public final static Property<O_Biglietto_Acquistato> email_pren = new Property<>(__INSTANCE, 15, 16, String.class, "email_pren");

    public final static Property<O_Biglietto_Acquistato> cell_pren = new Property<>(__INSTANCE, 16, 17, String.class, "cell_pren");

    public final static Property<O_Biglietto_Acquistato> descr_utente = new Property<>(__INSTANCE, 17, 18, String.class, "descr_utente");

    public final static Property<O_Biglietto_Acquistato> id_tipout = new Property<>(__INSTANCE, 18, 19, String.class, "id_tipout");

    public final static Property<O_Biglietto_Acquistato> data_pren_str = new Property<>(__INSTANCE, 19, 20, String.class, "data_pren_str");

    public final static Property<O_Biglietto_Acquistato> data_part_str = new Property<>(__INSTANCE, 20, 21, String.class, "data_part_str");

    /**
     * Ids jump here from 21 to 24, so from ora_part on each id is the ordinal plus three (ora_part
     * 21 to 24, n_posti_rich 25 to 28); the cursor writes by these ids, so they must not be
     * renumbered.
     */
    public final static Property<O_Biglietto_Acquistato> ora_part = new Property<>(__INSTANCE, 21, 24, String.class, "ora_part");

    public final static Property<O_Biglietto_Acquistato> ora_part_str = new Property<>(__INSTANCE, 22, 25, String.class, "ora_part_str");

    public final static Property<O_Biglietto_Acquistato> descr_fermata_part = new Property<>(__INSTANCE, 23, 26, String.class, "descr_fermata_part");

    public final static Property<O_Biglietto_Acquistato> descr_fermata_arr = new Property<>(__INSTANCE, 24, 27, String.class, "descr_fermata_arr");

    public final static Property<O_Biglietto_Acquistato> n_posti_rich = new Property<>(__INSTANCE, 25, 28, String.class, "n_posti_rich");

    /**
     * Listed in ordinal order, so index i holds the property with ordinal i; the cast is unchecked
     * because Java cannot create a generic array directly.
     */
    @SuppressWarnings("unchecked")
    public final static Property<O_Biglietto_Acquistato>[] __ALL_PROPERTIES = new Property[]{
            id,
            id_biglietto,
            id_gest,
            cod_biglietto,
            costo_biglietto,
            stato_biglietto,
            id_pren,
            cod_prov,
            id_vend_abb,
            sw_aerop,
            pnr_biglietto,
            data_emissione_str,
            descr_gest,
            cognome_pren,
            nome_pren,
            email_pren,
            cell_pren,
            descr_utente,
            id_tipout,
            data_pren_str,
            data_part_str,
            ora_part,
            ora_part_str,
            descr_fermata_part,
            descr_fermata_arr,
            n_posti_rich
    };

    /**
     * Alias of id, returned by getIdProperty.
     */
    public final static Property<O_Biglietto_Acquistato> __ID_PROPERTY = id;

    @Override
    public Class<O_Biglietto_Acquistato> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<O_Biglietto_Acquistato>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<O_Biglietto_Acquistato> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<O_Biglietto_Acquistato> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<O_Biglietto_Acquistato> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Returns the literal 2, the same value as __ENTITY_ID; changing one without the other
        // makes them disagree.
        return 2;
    }

    @Override
    public String getEntityName() {
        return "O_Biglietto_Acquistato";
    }

    /**
     * Reads the id field directly, which works because it shares the package with the entity,
     * whose id field is package-private.
     */
    static final class O_Biglietto_AcquistatoIdGetter implements IdGetter<O_Biglietto_Acquistato> {
        @Override
        public long getId(O_Biglietto_Acquistato object) {
            return object.id;
        }
    }

}
