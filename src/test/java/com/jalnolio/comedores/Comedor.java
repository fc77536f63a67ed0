package com.jalnolio.comedores;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Lo que las pruebas comparten: la página del menú servida en localhost y la app arrancada. */
abstract class Comedor {
	static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
			"Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
	/**
	 * Starts on Sunday because Calendar.DAY_OF_WEEK is 1 for Sunday. Accents are written as the
	 * web writes them.
	 */
	static final String[] DIAS = {"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};

	/**
	 * AsyncTasks queue here until espera runs them, so a test can look at the app while it is
	 * still loading.
	 */
	final PausedExecutorService tareas = new PausedExecutorService();
	HttpServer servidor;
	String pagina;
	int peticiones;

	@Before
	public void pausaTareas() {
		// Runs before any activity is built, so every AsyncTask the app starts uses the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(tareas);
	}

	@After
	public void paraServidor() {
		if (servidor != null) {
			servidor.stop(0);
		}
		// Cleared so a later test does not fetch from a stopped server.
		System.clearProperty("comedores.url");
	}

	/** Sirve html en localhost y apunta comedores.url a él. */
	void sirve(String html) throws Exception {
		pagina = html;
		// Port 0 takes any free port. A backlog of 0 means the system default.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Reads pagina on every request, so a test can change it after sirve and the next request
		// gets the new page. peticiones counts the requests.
		servidor.createContext("/", intercambio -> {
			peticiones++;
			byte[] cuerpo = pagina.getBytes(StandardCharsets.UTF_8);
			intercambio.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// The length is in bytes, not characters: an accented letter takes two bytes in UTF-8.
			intercambio.sendResponseHeaders(200, cuerpo.length);
			intercambio.getResponseBody().write(cuerpo);
			intercambio.close();
		});
		servidor.start();
		System.setProperty("comedores.url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/menu");
	}

	/** La fecha a tantos días de hoy, como la escribe la web: "Lunes 14 de Diciembre". */
	static String fecha(int dias) {
		Calendar c = Calendar.getInstance();
		// The result has no year, and adding days can cross into another month or year.
		c.add(Calendar.DAY_OF_MONTH, dias);
		return DIAS[c.get(Calendar.DAY_OF_WEEK) - 1] + " " + c.get(Calendar.DAY_OF_MONTH) + " de " + MESES[c.get(Calendar.MONTH)];
	}

	/** Hoy como página del pager: 0 el lunes ... 6 el domingo. */
	static int hoy() {
		// Sunday (1) gives (1 + 5) % 7 = 6. Monday (2) gives 0.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	static String fila(String fecha, String primero, String segundo, String postre) {
		return "<tr><td>" + fecha + "</td><td>" + primero + "</td><td>" + segundo + "</td><td>" + postre + "</td></tr>";
	}

	/** De lunes a sábado de esta semana, con platos "Primero n", "Segundo n", "Postre n". */
	static String semana(String prefijo) {
		StringBuilder html = new StringBuilder("<html><body><table>");
		for (int i = 0; i < 6; i++) {
			// fecha(i - hoy()) is this week's Monday plus i. Sunday is never served, so it stays
			// without data.
			html.append(fila(fecha(i - hoy()), prefijo + "Primero " + i, prefijo + "Segundo " + i, prefijo + "Postre " + i));
		}
		return html.append("</table></body></html>").toString();
	}

	/** Guarda en la base de datos una semana que empieza tantos días después de este lunes. */
	static void guarda(int desdeEsteLunes, String prefijo) {
		int[] ids = {0, 1, 2, 3, 4, 5, 6};
		// Rows in order: fechas, primeros, segundos, postres.
		String[][] campos = new String[4][7];
		for (int i = 0; i < 7; i++) {
			campos[0][i] = fecha(desdeEsteLunes + i - hoy());
			campos[1][i] = prefijo + "Primero " + i;
			campos[2][i] = prefijo + "Segundo " + i;
			campos[3][i] = prefijo + "Postre " + i;
		}
		BDComedores bd = new BDComedores(RuntimeEnvironment.getApplication()).abrir();
		bd.crearMenus(ids, campos[0], campos[1], campos[2], campos[3]);
		bd.cerrar();
	}

	/** Cambia la fecha guardada del lunes, la que se mira para saber de qué semana es lo guardado. */
	static void fechaGuardada(String fecha) {
		BDComedores bd = new BDComedores(RuntimeEnvironment.getApplication()).abrir();
		String[] menus = bd.recibirTodosLosMenus();
		// recibirTodosLosMenus gives four entries per day (fecha, primero, segundo, postre), so
		// 1..3 are Monday's dishes, kept as they are.
		bd.editarMenus(0, fecha, menus[1], menus[2], menus[3]);
		bd.cerrar();
	}

	static String[] guardado() {
		BDComedores bd = new BDComedores(RuntimeEnvironment.getApplication()).abrir();
		String[] menus = bd.recibirTodosLosMenus();
		bd.cerrar();
		return menus;
	}

	/** Corre las tareas de fondo y lo que dejan en el hilo principal. */
	void espera() {
		// The tasks run first, then the main looper delivers what they posted.
		tareas.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	ActivityController<UGRcomedoresActivity> arranca() {
		// setup runs create, start and resume. The background loads stay queued until espera.
		ActivityController<UGRcomedoresActivity> app = Robolectric.buildActivity(UGRcomedoresActivity.class).setup();
		espera();
		return app;
	}

	/** Lleva el pager a la página n y devuelve su vista. */
	static View pagina(UGRcomedoresActivity app, int n) {
		((ViewPager) app.findViewById(R.id.pager)).setCurrentItem(n);
		shadowOf(Looper.getMainLooper()).idle();
		return app.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n).getView();
	}

	/** Los mensajes de las alertas mostradas hasta ahora. */
	static List<String> mensajes() {
		List<String> mensajes = new ArrayList<String>();
		// Every dialog shown so far in this test, in order. Other kinds of dialog are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) {
				mensajes.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
			}
		}
		return mensajes;
	}

	static String texto(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
