/*
 * Checks the ObjectBox store returned by ObjectBox.get(). Two purchased tickets are put in one
 * call, and a query on the generated property O_Biglietto_Acquistato_.id_biglietto must return
 * only the matching one with its code and state intact. An id with no ticket gives an empty list.
 * A default O_Biglietto is stored in its own box and read back by the id put returns, and it must
 * have an empty codice.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.objectbox.Box;
import ixtavel.dibepoma.oggetti.O_Biglietto;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato;
import ixtavel.dibepoma.oggetti.O_Biglietto_Acquistato_;
import ixtavel.dibepoma.utilita.ObjectBox;

/** The ticket store the App hands its context to: put tickets and find one by id_biglietto. */
@RunWith(RobolectricTestRunner.class)
public class BigliettiStoreTest {

    private static O_Biglietto_Acquistato biglietto(String id, String cod) {
        O_Biglietto_Acquistato b = new O_Biglietto_Acquistato();
        b.setId_biglietto(id);
        b.setCod_biglietto(cod);
        b.setStato_biglietto("PREN");
        return b;
    }

    @Test
    public void putAndQueryById() {
        Box<O_Biglietto_Acquistato> box = ObjectBox.get().boxFor(O_Biglietto_Acquistato.class);
        box.put(biglietto("1001", "NV101001"), biglietto("1002", "NV101002"));
        List<O_Biglietto_Acquistato> l = box.query().equal(O_Biglietto_Acquistato_.id_biglietto, "1002").build().find();
        assertEquals(1, l.size());
        assertEquals("NV101002", l.get(0).getCod_biglietto());
        assertEquals("PREN", l.get(0).getStato_biglietto());
        assertTrue(box.query().equal(O_Biglietto_Acquistato_.id_biglietto, "9").build().find().isEmpty());

        Box<O_Biglietto> altri = ObjectBox.get().boxFor(O_Biglietto.class);
        long id = altri.put(new O_Biglietto());
        assertEquals("", altri.get(id).getCodice());
    }
}
