package es.rentador.congresoaecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import data.DatabaseHelper;
import es.rentador.congresoaecc.model.Evento;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.testing.ServerTest;

public class DataLoadTest extends ServerTest {

    @Test
    public void startupLoadFillsTheDatabaseFromTheServices() {
        MainActivity activity = startMain();
        DatabaseHelper database = new DatabaseHelper(activity);
        List<Expositor> exhibitors = database.query(Expositor.class, "", "");
        assertEquals(server.list("Expositor").size(), exhibitors.size());
        assertEquals(server.list("Evento").size(), database.query(Evento.class, "", "").size());
        assertTrue(database.query(es.rentador.congresoaecc.model.AppString.class, "", "").size() > 0);
    }
}
