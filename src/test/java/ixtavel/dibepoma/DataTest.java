/*
 * Checks utilita.Data's string conversions against java.time values. The server strings Data
 * produces are parsed back with the backend's Dati.data and Dati.ora. The cancellation limit must
 * subtract hours across month and year boundaries, and one-digit hours and minutes must parse.
 */
package ixtavel.dibepoma;

import static org.junit.Assert.*;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Calendar;

import backend.Dati;
import ixtavel.dibepoma.utilita.Data;

/** utilita.Data's conversions, and that the backend replacement reads what Data sends. */
public class DataTest {

    @Test
    public void serverFormatsAreReadByBackend() {
        String d = Data.riportaDataPerServer("05/03/2024");
        // The time part is dropped: with or without "14:30", the input gives the same server
        // string.
        assertEquals(d, Data.riportaDataPerServer("05/03/2024 14:30"));
        assertEquals(LocalDate.of(2024, 3, 5), Dati.data(d));
        String o = Data.riportaDataOraPerServer("05/03/2024 07:05");
        assertEquals(LocalDate.of(2024, 3, 5), Dati.data(o));
        assertEquals(LocalTime.of(7, 5), Dati.ora(o));
    }

    @Test
    public void cancellationLimitAndParsing() {
        // 12 hours before 1 March 2024 10:00 is 29 February 22:00, because 2024 is a leap year.
        assertEquals("29/02/2024 22:00", Data.riportaDataOreDisdetta("01/03/2024 10:00", 12));
        assertEquals("31/12/2023 08:15", Data.riportaDataOreDisdetta("01/01/2024 08:15", 24));

        Calendar c = Calendar.getInstance();
        c.setTime(Data.convertiStringToData("05/03/2024 7:5"));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.MINUTE));

        // The month comes without a leading zero, for example "3" for March, as String.valueOf of
        // the int gives.
        assertEquals(String.valueOf(LocalDate.now().getMonthValue()), Data.riportaMeseCorrente());
    }
}
