/*
 * Opens an osmdroid map from intent extras and marks the diner's position. It then marks either
 * the one chosen dining hall (modo 1) or all four (any other modo), zooms by the diner-to-hall
 * distance and centres between the two. With all four halls, the hall used for zoom and centre is
 * the nearest one by Utiles.calcularDistancia.
 */
package com.jalnolio.comedores;

import android.app.Activity;
import android.os.Bundle;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Mapa con el comensal y su comedor. Modo 1: el comedor elegido (lat_comedor, lon_comedor).
 * Modo 0: los cuatro comedores, centrado en el más cercano.
 */
public class MapaActivity extends Activity {

	/* Los comedores en el orden de sus códigos: 1 Fuentenueva, 2 Aynadamar, 3 Cartuja, 4 PTS. */
	private static final double[] LATITUDES = {37.182916, 37.196745, 37.19188, 37.1478454};
	/**
	 * LATITUDES, LONGITUDES and NOMBRES are parallel arrays: index i holds hall code i + 1.
	 */
	private static final double[] LONGITUDES = {-3.60564, -3.62456, -3.59798, -3.6026845};
	private static final int[] NOMBRES = {R.string.txtComFuentenueva, R.string.txtComAynadamar,
			R.string.txtComCartuja, R.string.txtComPTS};

	MapView mapa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configuration.getInstance().setUserAgentValue(getPackageName());
		mapa = new MapView(this);
		mapa.setMultiTouchControls(true);
		setContentView(mapa);

		Bundle extras = getIntent().getExtras();
		// The extras must be present; a missing coordinate reads as 0.0.
		GeoPoint comensal = new GeoPoint(extras.getDouble("lat_comensal"), extras.getDouble("lon_comensal"));
		ponMarcador(comensal, getResources().getString(R.string.txtTuUbicacion));
		GeoPoint comedor = null;
		double distancia;
		if (extras.getInt("modo") == 1) {
			comedor = new GeoPoint(extras.getDouble("lat_comedor"), extras.getDouble("lon_comedor"));
			// comedorElegido runs from 1 to 4, and subtracting 1 gives the NOMBRES index, so 3
			// names Cartuja.
			ponMarcador(comedor, getResources().getString(NOMBRES[extras.getInt("comedorElegido") - 1]));
			distancia = Utiles.calcularDistancia(comensal.getLatitude(), comensal.getLongitude(),
					comedor.getLatitude(), comedor.getLongitude());
		} else {
			// Starting at Double.MAX_VALUE lets any finite first distance win the comparison and
			// set comedor before the centring below uses it.
			distancia = Double.MAX_VALUE;
			for (int i = 0; i < NOMBRES.length; i++) {
				GeoPoint punto = new GeoPoint(LATITUDES[i], LONGITUDES[i]);
				ponMarcador(punto, getResources().getString(NOMBRES[i]));
				double hastaEste = Utiles.calcularDistancia(comensal.getLatitude(), comensal.getLongitude(), LATITUDES[i], LONGITUDES[i]);
				if (hastaEste < distancia) {
					distancia = hastaEste;
					comedor = punto;
				}
			}
		}
		mapa.getController().setZoom((double) Utiles.estableceZoom(distancia));
		// The centre is the coordinate midpoint: a diner 0.013 degrees north of a hall puts it
		// 0.0065 north of the hall.
		mapa.getController().setCenter(new GeoPoint((comensal.getLatitude() + comedor.getLatitude()) / 2,
				(comensal.getLongitude() + comedor.getLongitude()) / 2));
	}

	private void ponMarcador(GeoPoint punto, String titulo) {
		Marker marcador = new Marker(mapa);
		marcador.setPosition(punto);
		marcador.setTitle(titulo);
		mapa.getOverlays().add(marcador);
	}
}
