/*
 * Builds the ObjectBox store configuration for two entities. getModel encodes a schema of entity,
 * property and index ids with their uids into a byte array. builder wraps that model in a
 * BoxStoreBuilder and registers each entity's info object, leaving the final build to its caller.
 * The ids here must agree with those in the entity info classes: O_Biglietto is entity 1 here,
 * matching O_Biglietto_.__ENTITY_ID, and its property ids 1 to 11 match the Property constants
 * there.
 */
package ixtavel.dibepoma.oggetti;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // Each registered info object supplies the class, properties and cursor factory for one
        // entity named in the model.
        builder.entity(O_Biglietto_.__INSTANCE);
        builder.entity(O_Biglietto_Acquistato_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id is 2, with the same uid given to O_Biglietto_Acquistato below. The
        // last index id is 1, the id_biglietto index. lastRelationId is zero because no entity
        // here declares a relation.
        modelBuilder.lastEntityId(2, 2263214303367854670L);
        modelBuilder.lastIndexId(1, 8979814863705280243L);
        modelBuilder.lastRelationId(0, 0L);
        // Each helper closes its entity with entityDone before the next one opens, and build is
        // called only after both.
        buildEntityO_Biglietto(modelBuilder);
        buildEntityO_Biglietto_Acquistato(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityO_Biglietto(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("O_Biglietto");
        // lastPropertyId repeats the id and uid of data_disdetta, the highest property id in this
        // entity.
        entityBuilder.id(1, 2700750467103238605L).lastPropertyId(11, 1869299247691897416L);
        entityBuilder.flags(1);
        // The Long id property is the key; every other property of both entities is stored as type
        // 9 string, including dates and times.
        entityBuilder.property("id", 6 /*PropertyType.Long*/)
                .id(1, 3793205546886312946L).flags(1);
        entityBuilder.property("partenza", 9 /*PropertyType.String*/)
                .id(2, 7661855732284935654L);
        entityBuilder.property("arrivo", 9 /*PropertyType.String*/)
                .id(3, 6038224578855623017L);
        entityBuilder.property("stato", 9 /*PropertyType.String*/)
                .id(4, 1157400187279966542L);
        entityBuilder.property("codice", 9 /*PropertyType.String*/)
                .id(5, 423516852145952087L);
        entityBuilder.property("pnr", 9 /*PropertyType.String*/)
                .id(6, 2251159973322220650L);
        entityBuilder.property("data_partenza", 9 /*PropertyType.String*/)
                .id(7, 3902658401865314706L);
        entityBuilder.property("orario_partenza", 9 /*PropertyType.String*/)
                .id(8, 7215542317596861232L);
        entityBuilder.property("orario_arrivo", 9 /*PropertyType.String*/)
                .id(9, 7696854203294656322L);
        entityBuilder.property("data_prenotazione", 9 /*PropertyType.String*/)
                .id(10, 3047425846355055162L);
        entityBuilder.property("data_disdetta", 9 /*PropertyType.String*/)
                .id(11, 1869299247691897416L);
        entityBuilder.entityDone();
    }

    private static void buildEntityO_Biglietto_Acquistato(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("O_Biglietto_Acquistato");
        // lastPropertyId repeats the id and uid of n_posti_rich, the highest property id below.
        entityBuilder.id(2, 2263214303367854670L).lastPropertyId(28, 5561647416798979101L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6 /*PropertyType.Long*/)
                .id(1, 8732468253247758922L).flags(1);
        // id_biglietto is the only indexed property. Its indexId repeats the pair passed to
        // lastIndexId in getModel.
        entityBuilder.property("id_biglietto", 9 /*PropertyType.String*/)
                .id(2, 6997864804052420074L).flags(2048).indexId(1, 8979814863705280243L);
        entityBuilder.property("id_gest", 9 /*PropertyType.String*/)
                .id(3, 4906209278627548473L);
        entityBuilder.property("cod_biglietto", 9 /*PropertyType.String*/)
                .id(4, 2563548643476153468L);
        // Cost, like every other field of this entity except id, is stored as text.
        entityBuilder.property("costo_biglietto", 9 /*PropertyType.String*/)
                .id(5, 4371414024151398819L);
        entityBuilder.property("stato_biglietto", 9 /*PropertyType.String*/)
                .id(6, 2098147200261319038L);
        entityBuilder.property("id_pren", 9 /*PropertyType.String*/)
                .id(7, 3258403214478792231L);
        entityBuilder.property("cod_prov", 9 /*PropertyType.String*/)
                .id(8, 9064880871731759174L);
        entityBuilder.property("id_vend_abb", 9 /*PropertyType.String*/)
                .id(9, 6277117367430741080L);
        entityBuilder.property("sw_aerop", 9 /*PropertyType.String*/)
                .id(10, 181993203286397290L);
        entityBuilder.property("pnr_biglietto", 9 /*PropertyType.String*/)
                .id(11, 6013216449900630849L);
        entityBuilder.property("data_emissione_str", 9 /*PropertyType.String*/)
                .id(12, 3200228804672560398L);
        entityBuilder.property("descr_gest", 9 /*PropertyType.String*/)
                .id(13, 4754165381005251258L);
        entityBuilder.property("cognome_pren", 9 /*PropertyType.String*/)
                .id(14, 1296542752927894754L);
        entityBuilder.property("nome_pren", 9 /*PropertyType.String*/)
                .id(15, 4390988391568138893L);
        entityBuilder.property("email_pren", 9 /*PropertyType.String*/)
                .id(16, 4425768871641138840L);
        entityBuilder.property("cell_pren", 9 /*PropertyType.String*/)
                .id(17, 1885006784103099955L);
        entityBuilder.property("descr_utente", 9 /*PropertyType.String*/)
                .id(18, 7139123821730677587L);
        entityBuilder.property("id_tipout", 9 /*PropertyType.String*/)
                .id(19, 2505144259258536554L);
        entityBuilder.property("data_pren_str", 9 /*PropertyType.String*/)
                .id(20, 7211988949113400875L);
        entityBuilder.property("data_part_str", 9 /*PropertyType.String*/)
                .id(21, 2654424712756323460L);
        // Property ids go from 21 straight to 24. Ids 22 and 23 belong to no property of this
        // entity.
        entityBuilder.property("ora_part", 9 /*PropertyType.String*/)
                .id(24, 4812110694575494226L);
        entityBuilder.property("ora_part_str", 9 /*PropertyType.String*/)
                .id(25, 7020578711742515905L);
        entityBuilder.property("descr_fermata_part", 9 /*PropertyType.String*/)
                .id(26, 4229381631503561044L);
        entityBuilder.property("descr_fermata_arr", 9 /*PropertyType.String*/)
                .id(27, 2902308079583938749L);
        entityBuilder.property("n_posti_rich", 9 /*PropertyType.String*/)
                .id(28, 5561647416798979101L);
        entityBuilder.entityDone();
    }
}
