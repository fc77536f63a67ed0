/*
 * Tests the Instalaciones page, pager page 7. Each campus row opens a dialog for locating the hall
 * on the map or calling it. The locate and nearest-hall actions check Wi-Fi, GPS and location
 * permissions, wait for a position, check its city through Geocoder, and open MapaActivity. Each
 * test starts the app against a served week and sets network, permission and provider state before
 * clicking. The position is fed only after the click, because a simulated fix reaches only
 * listeners that are already registered.
 */
package com.jalnolio.comedores;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadow replaces Geocoder inside the app for every test in the class, so no geocoding service
 * is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentContactoTest.GeocoderDelDispositivo.class)
public class FragmentContactoTest extends Comedor {

	/** El geocodificador del dispositivo: cada Geocoder que crea la app sitúa el punto en ciudad. */
	@Implements(Geocoder.class)
	public static class GeocoderDelDispositivo {
		/**
		 * The field is static, so every Geocoder instance shares it; posicion sets it before
		 * simulating the fix that the app will geocode.
		 */
		static String ciudad;

		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
			Address direccion = new Address(new Locale("es"));
			direccion.setLocality(ciudad);
			return Collections.singletonList(direccion);
		}
	}

	ActivityController<UGRcomedoresActivity> controlador;
	UGRcomedoresActivity app;
	View contactos;
	LocationManager gps;

	@Before
	public void abreContactos() throws Exception {
		sirve(semana(""));
		controlador = arranca();
		app = controlador.get();
		// Page 7 is Instalaciones, and its view is where the rows and buttons are looked up.
		contactos = pagina(app, 7);
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	void wifi(boolean conectada) {
		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets only the Wi-Fi network info, to connected or disconnected; the other network types
		// keep Robolectric's defaults.
		shadowOf(red).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, conectada ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	void permisos() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** El dispositivo se encuentra en (lat, lon), y el geocodificador lo sitúa en ciudad. */
	void posicion(String proveedor, double lat, double lon, String ciudad) {
		GeocoderDelDispositivo.ciudad = ciudad;
		Location fijo = new Location(proveedor);
		fijo.setLatitude(lat);
		fijo.setLongitude(lon);
		// simulateLocation reaches only listeners registered on the shadow LocationManager, and
		// idling the looper lets the app handle the fix.
		shadowOf(gps).simulateLocation(fijo);
		shadowOf(Looper.getMainLooper()).idle();
	}

	AlertDialog dialogo(int fila) {
		contactos.findViewById(fila).performClick();
		// This returns the latest dialog, so the click has to come first.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void cadaCampusAbreSuDialogoYLasImagenesSeAjustan() {
		// Each entry holds the address row id, the phone row id and the expected dialog title.
		int[][] filas = {{R.id.rowDireccionCampusFuentenueva, R.id.rowTelefonoCampusFuentenueva, R.string.txtComFuentenueva},
				{R.id.rowDireccionCampusAynadamar, R.id.rowTelefonoCampusAynadamar, R.string.txtComAynadamar},
				{R.id.rowDireccionCampusCartuja, R.id.rowTelefonoCampusCartuja, R.string.txtComCartuja},
				{R.id.rowDireccionCampusPTS, R.id.rowTelefonoCampusPTS, R.string.txtComPTS}};
		for (int[] campus : filas) {
			// Both rows of a campus open the same three-item dialog: item 0 locates the hall on
			// the map, item 1 calls it, and item 2 goes back.
			for (int i = 0; i < 2; i++) {
				AlertDialog d = dialogo(campus[i]);
				assertEquals(texto(campus[2]), shadowOf(d).getTitle());
				assertArrayEquals(new CharSequence[] {texto(R.string.txtLocalizarEnMapa), texto(R.string.txtLlamarComedor),
						texto(R.string.txtVolver)}, shadowOf(d).getItems());
			}
		}
		// The expected size is 50 dp in pixels: 50 at the default density of 1, or 100 at density
		// 2.
		int lado = Math.round(50 * app.getResources().getDisplayMetrics().density);
		assertEquals(lado, ((ImageButton) contactos.findViewById(R.id.image_box3)).getLayoutParams().width);
		assertEquals(lado, ((ImageButton) contactos.findViewById(R.id.image_box3)).getDrawable().getIntrinsicHeight());
	}

	@Test
	public void llamarMarcaElTelefonoDelCampusTrasPedirElPermiso() {
		// The first call attempt, made without CALL_PHONE, asks for that permission, and the
		// request shows up as the permission-request activity.
		shadowOf(dialogo(R.id.rowTelefonoCampusAynadamar)).clickOnItem(1);
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Once the permission is granted, the same click starts ACTION_CALL on the campus number.
		shadowOf(dialogo(R.id.rowTelefonoCampusAynadamar)).clickOnItem(1);
		Intent llamada = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:" + texto(R.string.txtTelefonoAynadamar), llamada.getDataString());
	}

	@Test
	public void localizarEnElMapaConWifiAbreElMapaDelComedor() {
		wifi(true);
		permisos();
		// The click registers for updates first; the position is fed afterwards.
		shadowOf(dialogo(R.id.rowDireccionCampusCartuja)).clickOnItem(0);
		posicion(LocationManager.NETWORK_PROVIDER, 37.18, -3.6, "Granada");
		Intent mapa = shadowOf(app).getNextStartedActivity();
		assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
		assertEquals(1, mapa.getIntExtra("modo", -1));
		// Cartuja is hall code 3, matching the coordinates MapaActivity holds for that index.
		assertEquals(3, mapa.getIntExtra("comedorElegido", -1));
		assertEquals(37.19188, mapa.getDoubleExtra("lat_comedor", 0), 0);
		assertEquals(-3.59798, mapa.getDoubleExtra("lon_comedor", 0), 0);
		assertEquals(37.18, mapa.getDoubleExtra("lat_comensal", 0), 0);
		assertEquals(-3.6, mapa.getDoubleExtra("lon_comensal", 0), 0);
	}

	@Test
	public void elMasCercanoConGpsAbreElMapaDeTodos() {
		// With no Wi-Fi but GPS enabled, the nearest-hall button takes the GPS path and opens the
		// map in modo 0 with all the halls.
		wifi(false);
		permisos();
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		contactos.findViewById(R.id.masCercano).performClick();
		posicion(LocationManager.GPS_PROVIDER, 37.15, -3.61, "Granada");
		Intent mapa = shadowOf(app).getNextStartedActivity();
		assertEquals(MapaActivity.class.getName(), mapa.getComponent().getClassName());
		assertEquals(0, mapa.getIntExtra("modo", -1));
		assertEquals(37.15, mapa.getDoubleExtra("lat_comensal", 0), 0);
	}

	@Test
	public void fueraDeGranadaAvisaYNoAbreNada() {
		wifi(true);
		permisos();
		shadowOf(dialogo(R.id.rowDireccionCampusPTS)).clickOnItem(0);
		// A fix whose geocoded city is not Granada gives the wrong-location warning and opens
		// nothing.
		posicion(LocationManager.NETWORK_PROVIDER, 40.4, -3.7, "Madrid");
		assertTrue(mensajes().contains(texto(R.string.txtUbicacionIncorrecta)));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sinWifiNiGpsAvisa() {
		wifi(false);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(dialogo(R.id.rowDireccionCampusFuentenueva)).clickOnItem(0);
		contactos.findViewById(R.id.masCercano).performClick();
		// Each of the two actions shows the no-GPS-no-Wi-Fi warning once, and neither registers
		// for updates.
		assertEquals(2, Collections.frequency(mensajes(), texto(R.string.txtErrorGPSWifi)));
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void sinPermisosLosPideYNoSeRegistra() {
		wifi(true);
		// Without granted location permissions, each attempt, with Wi-Fi or with GPS, asks for
		// ACCESS_FINE_LOCATION and registers no listener.
		contactos.findViewById(R.id.masCercano).performClick();
		shadowOf(dialogo(R.id.rowDireccionCampusCartuja)).clickOnItem(0);
		wifi(false);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(dialogo(R.id.rowDireccionCampusPTS)).clickOnItem(0);
		assertTrue(shadowOf(app).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void alCerrarLaAppDejaDeEscucharLaUbicacion() {
		wifi(true);
		permisos();
		shadowOf(dialogo(R.id.rowDireccionCampusCartuja)).clickOnItem(0);
		// Pausing, stopping and destroying the activity after a pending locate must leave no
		// location listener registered.
		controlador.pause().stop().destroy();
		assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
	}
}
