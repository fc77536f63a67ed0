package com.jalnolio.comedores;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** Lo que las pruebas comparten: la página del menú servida en localhost y la app arrancada. */
abstract class Comedor {
	static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
			"Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
	static final String[] DIAS = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};

	final PausedExecutorService tareas = new PausedExecutorService();
	HttpServer servidor;
	int peticiones;

	@Before
	public void pausaTareas() {
		ShadowPausedAsyncTask.overrideExecutor(tareas);
	}

	@After
	public void paraServidor() {
		if (servidor != null) {
			servidor.stop(0);
		}
		System.clearProperty("comedores.url");
	}

	/** Sirve html en localhost y apunta comedores.url a él. */
	void sirve(final String html) throws Exception {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", intercambio -> {
			peticiones++;
			byte[] cuerpo = html.getBytes(StandardCharsets.UTF_8);
			intercambio.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			intercambio.sendResponseHeaders(200, cuerpo.length);
			intercambio.getResponseBody().write(cuerpo);
			intercambio.close();
		});
		servidor.start();
		System.setProperty("comedores.url", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/menu");
	}

	/** La fecha del día (0 = lunes) de la semana de hoy, como la escribe la web: "Lunes 14 de Diciembre". */
	static String fecha(int dia) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + dia);
		return DIAS[dia] + " " + c.get(Calendar.DAY_OF_MONTH) + " de " + MESES[c.get(Calendar.MONTH)];
	}

	/** Una semana de esta semana en la tabla de la web, con platos "Primero n", "Segundo n", "Postre n". */
	static String semana(String prefijo) {
		StringBuilder html = new StringBuilder("<html><body><table>");
		for (int i = 0; i < 6; i++) {
			html.append("<tr><td>").append(fecha(i)).append("</td><td>").append(prefijo).append("Primero ").append(i)
					.append("</td><td>").append(prefijo).append("Segundo ").append(i)
					.append("</td><td>").append(prefijo).append("Postre ").append(i).append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	/** Corre las tareas de fondo y lo que dejan en el hilo principal. */
	void espera() {
		tareas.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	ActivityController<UGRcomedoresActivity> arranca() {
		ActivityController<UGRcomedoresActivity> app = Robolectric.buildActivity(UGRcomedoresActivity.class).setup();
		espera();
		return app;
	}
}
