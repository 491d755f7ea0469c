/*
 * Describes the O_Biglietto entity to ObjectBox. Static Property constants give each field's
 * ordinal, property id, Java type and name, and the EntityInfo methods return these together with
 * the entity class, id getter and cursor factory. The ids must match the model in MyObjectBox:
 * entity 1 with properties 1 to 11. O_BigliettoCursor reads its property ids from these constants.
 */
package ixtavel.dibepoma.oggetti;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class O_Biglietto_ implements EntityInfo<O_Biglietto> {

    public static final int __ENTITY_ID = 1;
    public static final String __DB_NAME = "O_Biglietto";
    public static final String __ENTITY_NAME = "O_Biglietto";

    public static final Class<O_Biglietto> __ENTITY_CLASS = O_Biglietto.class;

    public static final CursorFactory<O_Biglietto> __CURSOR_FACTORY = new O_BigliettoCursor.Factory();

    static final O_BigliettoIdGetter __ID_GETTER = new O_BigliettoIdGetter();

    /**
     * __INSTANCE must stay above the Property fields. Static fields initialize in textual order,
     * and each Property is built with __INSTANCE, which would still be null if it were declared
     * later.
     */
    public final static O_Biglietto_ __INSTANCE = new O_Biglietto_();

    /**
     * The arguments are the owning info, the ordinal (the position in __ALL_PROPERTIES), the model
     * property id, the Java type and the name. The extra true and "id" mark this as the key
     * property, with database name id.
     */
    public final static Property<O_Biglietto> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<O_Biglietto> partenza = new Property<>(__INSTANCE, 1, 2, String.class, "partenza");

    public final static Property<O_Biglietto> arrivo = new Property<>(__INSTANCE, 2, 3, String.class, "arrivo");

    public final static Property<O_Biglietto> stato = new Property<>(__INSTANCE, 3, 4, String.class, "stato");

    public final static Property<O_Biglietto> codice = new Property<>(__INSTANCE, 4, 5, String.class, "codice");

    public final static Property<O_Biglietto> pnr = new Property<>(__INSTANCE, 5, 6, String.class, "pnr");

    public final static Property<O_Biglietto> data_partenza = new Property<>(__INSTANCE, 6, 7, String.class, "data_partenza");

    public final static Property<O_Biglietto> orario_partenza = new Property<>(__INSTANCE, 7, 8, String.class, "orario_partenza");

    public final static Property<O_Biglietto> orario_arrivo = new Property<>(__INSTANCE, 8, 9, String.class, "orario_arrivo");

    public final static Property<O_Biglietto> data_prenotazione = new Property<>(__INSTANCE, 9, 10, String.class, "data_prenotazione");

    public final static Property<O_Biglietto> data_disdetta = new Property<>(__INSTANCE, 10, 11, String.class, "data_disdetta");

    /**
     * Array order follows the ordinals 0 to 10 given to each Property above.
     */
    public final static Property<O_Biglietto>[] __ALL_PROPERTIES = new Property[]{
            id,
            partenza,
            arrivo,
            stato,
            codice,
            pnr,
            data_partenza,
            orario_partenza,
            orario_arrivo,
            data_prenotazione,
            data_disdetta
    };

    public final static Property<O_Biglietto> __ID_PROPERTY = id;

    @Override
    public Class<O_Biglietto> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Property<O_Biglietto>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<O_Biglietto> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<O_Biglietto> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<O_Biglietto> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    static final class O_BigliettoIdGetter implements IdGetter<O_Biglietto> {
        @Override
        public long getId(O_Biglietto object) {
            // Reads the public id field directly; O_BigliettoCursor.put writes the assigned id
            // back into this field.
            return object.id;
        }
    }

}
