/*
 * Tests the main activity end to end under Robolectric: the eight-page pager, when the week comes
 * from the web and when from the database, how a day page renders, sharing, the options menu, the
 * launch counter's messages and semanaActual. Each test serves its menu page through Comedor and
 * starts the app with arranca, which runs the paused background load before the assertions.
 */
package com.jalnolio.comedores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UGRcomedoresActivityTest extends Comedor {

	static String platos(View pagina) {
		return ((TextView) pagina.findViewById(R.id.text1)).getText().toString();
	}

	static int visitas() {
		BDComedores bd = new BDComedores(RuntimeEnvironment.getApplication()).abrir();
		// recibirdatos returns the stored launch count.
		int visitas = bd.recibirdatos();
		bd.cerrar();
		return visitas;
	}

	@Test
	public void laPrimeraVezCargaLaSemanaDeLaWebYLaGuarda() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		// There are seven day pages, Monday to Sunday, then Instalaciones at 7; the pager opens on
		// today's page.
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("Miércoles", pager.getAdapter().getPageTitle(2));
		assertEquals("Instalaciones", pager.getAdapter().getPageTitle(7));
		assertEquals(hoy(), pager.getCurrentItem());
		assertNotNull(app.anuncio);
		// The first start leaves the counter at 0, and a second start makes it 1.
		assertEquals(0, visitas());
		assertTrue(platos(pagina(app, 1)).contains("Primero 1"));
		String[] bd = guardado();
		// Saved rows flatten to four fields per day at index 4·day + field (date, first, second,
		// dessert), so Tuesday's date is at 4 and its second plate at 6.
		assertEquals(fecha(1 - hoy()), bd[4]);
		assertEquals("Segundo 1", bd[6]);
	}

	@Test
	public void enLaMismaSemanaSeLeeDeLaBaseDeDatosSinPedirLaWeb() throws Exception {
		sirve(semana(""));
		arranca();
		int pedidas = peticiones;
		// With the server stopped, a second start in the same week must make no request and read
		// the week from the database.
		servidor.stop(0);
		UGRcomedoresActivity app = arranca().get();
		assertEquals(pedidas, peticiones);
		assertEquals(1, visitas());
		assertTrue(platos(pagina(app, 4)).contains("Postre 4"));
	}

	@Test
	public void sinConexionRehaceLaSemanaGuardadaDeLaBaseDeDatos() throws Exception {
		guarda(-14, "Viejo ");
		ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app rebuilds a week saved two weeks earlier instead of
		// fetching one.
		shadowOf(red).setActiveNetworkInfo(null);
		UGRcomedoresActivity app = arranca().get();
		View martes = pagina(app, 1);
		// The page date drops the weekday name, and the plates get labels, blank lines and the
		// price 3'5 euros.
		assertEquals(fecha(-13 - hoy()).replaceFirst("Martes", ""), ((TextView) martes.findViewById(R.id.textFecha)).getText().toString());
		assertEquals("Primer plato:\nViejo Primero 1\n\nSegundo plato:\nViejo Segundo 1\n\nViejo Postre 1\nPrecio: 3'5 euros", platos(martes));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void unDiaMuestraSuFechaSusPlatosYElPrecioSalvoSiEstaCerradoOSinDatos() throws Exception {
		// Monday has plates, Tuesday reads CERRADO, and the rest of the week is absent.
		sirve("<table>" + fila(fecha(-hoy()), "Sopa", "Pollo", "Fruta") + fila(fecha(1 - hoy()), "CERRADO", "", "") + "</table>");
		UGRcomedoresActivity app = arranca().get();
		View lunes = pagina(app, 0);
		TextView fecha = (TextView) lunes.findViewById(R.id.textFecha);
		assertEquals(fecha(-hoy()).substring("Lunes ".length()), fecha.getText().toString());
		TextView original = (TextView) LayoutInflater.from(app).inflate(R.layout.fragment_page, null).findViewById(R.id.textFecha);
		// At xhdpi the date text is 1.2 times the size the layout gives it.
		assertEquals(original.getTextSize() * 1.2, fecha.getTextSize(), 0.01);
		assertEquals("Primer plato:\nSopa\n\nSegundo plato:\nPollo\n\nFruta\nPrecio: 3'5 euros", platos(lunes));
		// A closed day shows its word alone, without labels or price.
		assertEquals("CERRADO", platos(pagina(app, 1)));
		View miercoles = pagina(app, 2);
		// A day the web leaves out keeps Festivo-Sindatos as its date and shows no plates.
		assertEquals("Festivo-Sindatos", ((TextView) miercoles.findViewById(R.id.textFecha)).getText().toString());
		assertEquals("", platos(miercoles));
	}

	@Test
	public void unTextoSinMarcasMuestraSuFecha() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		// A page from a fresh adapter and a MyFragment whose text has no ** marks must both show
		// Sin datos as the date.
		Fragment[] paginas = {new FragmentAdapter(app.getSupportFragmentManager()).getItem(0), MyFragment.newInstance("Sin datos\n")};
		for (Fragment f : paginas) {
			app.getSupportFragmentManager().beginTransaction().add(f, null).commit();
			app.getSupportFragmentManager().executePendingTransactions();
			assertEquals("Sin datos", ((TextView) f.getView().findViewById(R.id.textFecha)).getText().toString());
		}
	}

	@Test
	public void unaFechaGuardadaIlegibleNoDejaLaAppSinMenu() throws Exception {
		sirve(semana("Web "));
		guarda(0, "Guardado ");
		// A saved Monday date without "de" still lets the saved week be shown; one with the day
		// number in words leaves Tuesday as Festivo-Sindatos.
		fechaGuardada("Lunes 7 Diciembre");
		assertTrue(platos(pagina(arranca().get(), 1)).contains("Guardado Primero 1"));

		fechaGuardada("Lunes siete de Diciembre");
		View martes = pagina(arranca().get(), 1);
		assertEquals("Festivo-Sindatos", ((TextView) martes.findViewById(R.id.textFecha)).getText().toString());
	}

	@Test
	public void trasUnPrimerArranqueSinWebElSiguienteLaVuelveAPedir() throws Exception {
		sirve(semana(""));
		// A first start whose web request fails must not stop the next start from fetching again.
		servidor.stop(0);
		arranca();
		sirve(semana(""));
		assertTrue(platos(pagina(arranca().get(), 1)).contains("Primero 1"));
	}

	@Test
	public void mientrasCargaInformacionContactoYCompartirNoFallan() throws Exception {
		sirve(semana(""));
		// setup without espera leaves the background load pending, so the information dialog shows
		// the static price resource.
		UGRcomedoresActivity app = Robolectric.buildActivity(UGRcomedoresActivity.class).setup().get();
		app.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(app));
		shadowOf(app).clickMenuItem(R.id.informacion);
		assertTrue(mensajes().get(mensajes().size() - 1).startsWith("* Precio: " + texto(R.string.txtPrecioEstatico) + " euros"));
		// Only the background part runs here, and the main looper is not idled. Contact and both
		// share actions must not fail in that state, and sharing warns instead of starting an
		// activity.
		tareas.runAll();
		app.findViewById(R.id.btnContacto).performClick();
		app.findViewById(R.id.btnCompartir).performClick();
		shadowOf(app).clickMenuItem(R.id.compartir);
		assertTrue(mensajes().contains(texto(R.string.txtNoPuedeCompartir)));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void actualizarVuelveAPedirLaWebYSinDatosAvisa() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		// Replacing the served page lets the refresh button fetch a different week; index 13 is
		// Thursday's first plate (4·3 + 1).
		pagina = semana("Nuevo ");
		app.findViewById(R.id.btnLlevar).performClick();
		espera();
		assertEquals("Nuevo Primero 3", guardado()[13]);
		assertTrue(platos(pagina(app, 3)).contains("Nuevo Primero 3"));
		assertFalse(mensajes().contains(texto(R.string.txtFalloInternetOWeb)));

		// When the refresh fails, the app warns and the saved week stays as it was.
		servidor.stop(0);
		app.findViewById(R.id.btnLlevar).performClick();
		espera();
		assertTrue(mensajes().contains(texto(R.string.txtFalloInternetOWeb)));
		assertEquals("Nuevo Primero 3", guardado()[13]);
	}

	@Test
	public void elDomingoMuestraSuTextoYBuscaEnTwitter() throws Exception {
		sirve(semana(""));
		// Page 6 is Sunday: a fixed closed notice and a WebView loading txtDireccionTwitter.
		View domingo = pagina(arranca().get(), 6);
		assertTrue(platos(domingo).startsWith("El servicio de comedores no está abierto los domingos"));
		assertEquals(texto(R.string.txtDireccionTwitter), shadowOf((WebView) domingo.findViewById(R.id.webTwitter)).getLastLoadedUrl());
	}

	@Test
	public void contactoLlevaAInstalaciones() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		app.findViewById(R.id.btnContacto).performClick();
		assertEquals(7, ((ViewPager) app.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void compartirEnviaElMenuDelDiaMostrado() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		pagina(app, 2);
		app.findViewById(R.id.btnCompartir).performClick();
		Intent elegir = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		// The share button's text is the date, then the three plates each on its own line, two
		// blank lines, and the txtPromo text.
		assertEquals(fecha(2 - hoy()) + "\nPrimero 2\nSegundo 2\nPostre 2\n\n\n" + texto(R.string.txtPromo),
				enviar.getStringExtra(Intent.EXTRA_TEXT));

		app.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(app));
		shadowOf(app).clickMenuItem(R.id.compartir);
		enviar = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The menu's share item sends the raw day text, with the date followed by **.
		assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).startsWith(fecha(2 - hoy()) + "**\nPrimero 2"));

		pagina(app, 7);
		// On Instalaciones there is no day to share, so the app shows a warning and starts no
		// activity.
		app.findViewById(R.id.btnCompartir).performClick();
		assertTrue(mensajes().contains(texto(R.string.txtNoPuedeCompartir)));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void elMenuDeOpciones() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		// Handing the activity a RoboMenu builds its options menu, so clickMenuItem can find the
		// items.
		app.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(app));
		shadowOf(app).clickMenuItem(R.id.informacion);
		assertTrue(mensajes().get(mensajes().size() - 1).startsWith("* Precio: " + texto(R.string.txtPrecioEstatico) + " euros"));
		shadowOf(app).clickMenuItem(R.id.contacto);
		assertTrue(mensajes().get(mensajes().size() - 1).contains(texto(R.string.cuentaCorreo)));
		shadowOf(app).clickMenuItem(R.id.ayuda);
		assertEquals(texto(R.string.txtAyudaUso), mensajes().get(mensajes().size() - 1));
		shadowOf(app).clickMenuItem(R.id.web);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(texto(R.string.txtDireccionWebComedores), web.getDataString());
		// Salir finishes the activity; the restart that follows shows the price 3'5 once a week is
		// loaded.
		shadowOf(app).clickMenuItem(R.id.salir);
		assertTrue(app.isFinishing());

		app = arranca().get();
		app.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(app));
		shadowOf(app).clickMenuItem(R.id.informacion);
		assertTrue(mensajes().get(mensajes().size() - 1).startsWith("* Precio: 3'5 euros"));
	}

	@Test
	public void cadaCincuentaArranquesPideAyudaYCadaCienDaLasGracias() throws Exception {
		sirve(semana(""));
		BDComedores bd = new BDComedores(RuntimeEnvironment.getApplication()).abrir();
		// With 48 launches stored, the next start counts 49 and shows no message; the one after
		// counts 50 and shows txtMensaje5.
		bd.crearVisitas(48);
		bd.cerrar();
		arranca();
		assertFalse(mensajes().contains(texto(R.string.txtMensaje5)));
		UGRcomedoresActivity app = arranca().get();
		assertEquals(50, visitas());
		AlertDialog ayuda = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && texto(R.string.txtMensaje5).equals(shadowOf((AlertDialog) d).getMessage())) {
				ayuda = (AlertDialog) d;
			}
		}
		// The dialog's positive button opens a web address.
		ayuda.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://goo.gl/lA2rV", shadowOf(app).getNextStartedActivity().getDataString());

		// At 99 the next start counts 100 and shows txtMensaje6.
		bd.abrir().editarVisitas(99);
		bd.cerrar();
		arranca();
		assertTrue(mensajes().contains(texto(R.string.txtMensaje6)));
	}

	@Test
	public void semanaActualAceptaSeisDiasYRechazaSieteFestivoYVacio() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		// Hacia el lado en que no se cambia de año, pues la fecha guardada no lo lleva.
		int sentido = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER ? -1 : 1;
		assertTrue(app.semanaActual(fecha(0)));
		// A date six days from today is accepted and one seven days away is rejected, as are a
		// non-date, an empty string and null.
		assertTrue(app.semanaActual(fecha(6 * sentido)));
		assertFalse(app.semanaActual(fecha(7 * sentido)));
		assertFalse(app.semanaActual("Festivo"));
		assertFalse(app.semanaActual(""));
		assertFalse(app.semanaActual(null));
	}
}
