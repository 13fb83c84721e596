/*
 * Checks DatabaseHelper on a Robolectric application, and each test instance builds its own helper
 * from it. The tests cover a table for every entity in DatabaseHelper.tasks, nulls read back as
 * empty strings, and a save on a key field that updates instead of inserting. They also cover JSON
 * dates taken as GMT whatever the device zone, and the URL a fetch task picks.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

import es.rentador.congresoaecc.Config;
import es.rentador.congresoaecc.model.Evento;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.MiAgenda;
import es.rentador.congresoaecc.testing.AppTest;

public class DatabaseHelperTest extends AppTest {

    private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void everyRegisteredEntityHasItsTableLocalOnesToo() {
        // sqlite_master lists every table, and lower() lets a table named Expositor match the
        // class name expositor.
        List<String> tables = database.rawQueryScalars(String.class, "select lower(name) from sqlite_master where type='table'");
        for (DatabaseHelper.CitaFetchTask task : DatabaseHelper.tasks) {
            // The message names the class whose table is missing.
            assertTrue(task.entity.getClass().getSimpleName(),
                    tables.contains(task.entity.getClass().getSimpleName().toLowerCase()));
        }
        // Asserted on its own as well as through the loop over the tasks.
        assertTrue(tables.contains("miagenda"));
    }

    @Test
    public void rowsComeBackWithEmptyTextsForNulls() {
        // NombreComercial is left out of the insert, so it is null as well as Stand.
        database.getDatabase().execSQL("insert into Expositor (IdExpositor, Stand) values (7, null)");
        // query takes a where clause and then an order clause, here left empty.
        Expositor e = database.query(Expositor.class, " where idexpositor=7", "").get(0);
        assertEquals("", e.Stand);
        assertEquals("", e.NombreComercial);
    }

    /**
     * Two saves on IdExpositor 3 must leave one row holding the second name.
     */
    @Test
    public void savingOnAKeyUpdatesTheRowInsteadOfAddingOne() throws Exception {
        Expositor e = new Expositor();
        e.IdExpositor = 3;
        e.NombreComercial = "Antes";
        database.save(e, Expositor.class.getField("IdExpositor"));
        e.NombreComercial = "Después";
        database.save(e, Expositor.class.getField("IdExpositor"));

        List<Expositor> rows = database.query(Expositor.class, " where idexpositor=3", "");
        assertEquals(1, rows.size());
        assertEquals("Después", rows.get(0).NombreComercial);
    }

    @Test
    public void servicesDatesAreReadAsGmtWhateverTheZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The JSON date has no zone, and the default is moved to New York to prove it is read as
        // GMT: 09:30 GMT on 8 June 2022 is 1654680600000, while a local reading in New York, four
        // hours behind in June, would give 1654695000000.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Evento e = DatabaseHelper.fromJson(Evento.class,
                    new JSONObject("{\"IdEvent\":5,\"FechaInicio\":\"2022-06-08T09:30:00\",\"Nombre\":null}"));
            assertEquals(1654680600000L, e.FechaInicio.getTime());
            assertEquals(5, e.IdEvent);
            // A JSON null in a string field becomes an empty string.
            assertEquals("", e.Nombre);
        } finally {
            // Restored so that later tests run in the machine's own zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTaskWithoutUrlsUsesTheEntitysService() {
        // With the last URL argument empty, the task takes the entity's own service,
        // Config.WS_EXPOSITOR for Expositor; a non-empty URL is used as given.
        assertEquals(Config.WS_EXPOSITOR, new DatabaseHelper.CitaFetchTask(new Expositor(), "", "", "", true).url(Expositor.class));
        assertEquals("https://x.example/b", new DatabaseHelper.CitaFetchTask(new MiAgenda(), "", "", "https://x.example/b", true).url(MiAgenda.class));
    }
}
