/*
 * Opens MapaActivity with hand-built extras and checks its markers, zoom and centre in both modes.
 */
package com.jalnolio.comedores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

	static MapaActivity abre(Intent extras) {
		// The intent needs MapaActivity as its component before it is passed to buildActivity.
		extras.setClass(RuntimeEnvironment.getApplication(), MapaActivity.class);
		MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class, extras).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return mapa;
	}

	static String titulo(MapaActivity mapa, int i) {
		// Overlays are markers in the order they were added: the diner at 0, then the halls.
		return ((Marker) mapa.mapa.getOverlays().get(i)).getTitle();
	}

	@Test
	public void marcaAlComensalYSuComedorOLosCuatroConElZoomDeSuDistancia() {
		// Modo 1: a 0.013 del comedor de Cartuja, zoom 16.
		MapaActivity mapa = abre(new Intent().putExtra("modo", 1).putExtra("comedorElegido", 3)
				.putExtra("lat_comedor", 37.19188).putExtra("lon_comedor", -3.59798)
				.putExtra("lat_comensal", 37.19188 + 0.013).putExtra("lon_comensal", -3.59798));
		assertEquals(2, mapa.mapa.getOverlays().size());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txtComCartuja), titulo(mapa, 1));
		// Zoom 16 for a distance of 0.013 degrees comes from Utiles.estableceZoom.
		assertEquals(16, mapa.mapa.getZoomLevelDouble(), 0);
		IGeoPoint centro = mapa.mapa.getMapCenter();
		// The centre lies halfway: 0.013 / 2 = 0.0065 north of Cartuja.
		assertEquals(37.19188 + 0.0065, centro.getLatitude(), 1e-4);

		// Modo 0: a 0.0065 del PTS, el más cercano de los cuatro, zoom 17.
		mapa = abre(new Intent().putExtra("modo", 0)
				.putExtra("lat_comensal", 37.1478454 - 0.0065).putExtra("lon_comensal", -3.6026845));
		// Five markers are the diner plus the four halls; index 2 is the second hall, Aynadamar.
		assertEquals(5, mapa.mapa.getOverlays().size());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txtComAynadamar), titulo(mapa, 2));
		// At 0.0065 from PTS the diner is nearer to it than to any other hall, so PTS sets zoom 17
		// and the centre: the longitude stays the same and the latitude is 0.00325 below PTS.
		assertEquals(17, mapa.mapa.getZoomLevelDouble(), 0);
		assertEquals(-3.6026845, mapa.mapa.getMapCenter().getLongitude(), 1e-4);
		assertEquals(37.1478454 - 0.00325, mapa.mapa.getMapCenter().getLatitude(), 1e-4);
	}
}
