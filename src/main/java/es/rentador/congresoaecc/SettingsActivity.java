/*
 * Lists the sectors as check boxes in the device language and keeps SectorFavorito in step with
 * them. The chosen ids are read once at start to set the boxes, then each box writes its own
 * change straight to the table. Nothing is kept in memory beyond the boxes themselves, so the
 * table is the only record of the choice.
 */
package es.rentador.congresoaecc;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import es.rentador.congresoaecc.model.Sector;
import es.rentador.congresoaecc.model.SectorFavorito;

import java.util.List;

import agenda.ui.NetworkUtils;
import data.DatabaseHelper;

/**
 * The sectors whose notifications the user wants: a box per sector, read from and written to
 * SectorFavorito. MainActivity's onResume registers for push with them.
 */
public class SettingsActivity extends AppCompatActivity {

	DatabaseHelper database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		getSupportActionBar().setTitle(R.string.opcion_configuracion);

		database=new DatabaseHelper(this);
		// Opened before the queries below and used by the box listeners for the life of the
		// screen.
		database.open();
		// Read once, so boxes show what was stored when the screen opened.
		List<Integer> chosen=database.rawQueryScalars(Integer.class, "select idsector from sectorfavorito");

		// Names and order in the device language, as MainActivity's sector dropdown.
		String lang= NetworkUtils.getLanguage(this);
		List<Sector> sectors=database.query(Sector.class,"  "," order by descripcion"+lang);
		LinearLayout container=(LinearLayout) findViewById(R.id.llSectores);
		for (final Sector sector:sectors){
			CheckBox box=new CheckBox(this);
			if(lang.equals("ca")){
				box.setText(sector.DescripcionCa);
			}else if(lang.equals("en")){
				box.setText(sector.DescripcionEn);
			}else{
				box.setText(sector.DescripcionEs);
			}
			// Set before the listener is attached, so this initial state writes nothing back.
			box.setChecked(chosen.contains(sector.IdSector));
			// A check inserts a row for the sector; an uncheck deletes every row with that sector
			// id.
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					if(checked){
						SectorFavorito favorito=new SectorFavorito();
						favorito.IdSector=sector.IdSector;
						database.save(favorito);
					}else database.getDatabase().delete("SectorFavorito", "idsector=?", new String[]{Integer.toString(sector.IdSector)});
				}
			});
			container.addView(box);
		}
	}
}
