/*
 * Tests the MiWidget home-screen widget, placed through Robolectric's AppWidgetManager shadow. It
 * must show today's date and the first two plates, taken from the web or from a week saved in the
 * database, and hide its progress bar. Its button must trigger a refresh, and a tap must open the
 * app.
 */
package com.jalnolio.comedores;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiWidgetTest extends Comedor {

	AppWidgetManager escritorio = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
	int id;

	/** Coloca el widget como lo haría la pantalla de inicio y espera a que se rellene. */
	View coloca() {
		id = shadowOf(escritorio).createWidget(MiWidget.class, R.layout.widgetlayout);
		// espera runs the paused background tasks and the main looper, so the widget is filled
		// before its view is read.
		espera();
		return shadowOf(escritorio).getViewFor(id);
	}

	/** Lo que el widget debe mostrar hoy de una semana con platos "prefijo Primero n". */
	static void muestraHoy(View widget, String prefijo) {
		// On Sunday (page 6) the widget shows fixed texts. On other days each of the first two
		// plates ends with a full stop on its own line, so Wednesday shows Primero 2. and then
		// Segundo 2.
		String fecha = hoy() == 6 ? texto(R.string.domingo) : fecha(0);
		String platos = hoy() == 6 ? texto(R.string.txtNoMenuDomingo)
				: prefijo + "Primero " + hoy() + ".\n" + prefijo + "Segundo " + hoy() + ".";
		assertEquals(fecha, ((TextView) widget.findViewById(R.id.textfechawidget)).getText().toString());
		assertEquals(platos, ((TextView) widget.findViewById(R.id.textwidget)).getText().toString());
	}

	@Test
	public void laPrimeraVezCadaWidgetMuestraElMenuDeHoyDeLaWeb() throws Exception {
		sirve(semana(""));
		int[] ids = shadowOf(escritorio).createWidgets(MiWidget.class, R.layout.widgetlayout, 2);
		espera();
		View widget = null;
		for (int widgetId : ids) {
			widget = shadowOf(escritorio).getViewFor(widgetId);
			muestraHoy(widget, "");
			assertEquals(View.GONE, widget.findViewById(R.id.progresBar).getVisibility());
		}

		// The refresh button broadcasts APPWIDGET_UPDATE carrying the ids of both widgets.
		widget.findViewById(R.id.btnWidActualiza).performClick();
		List<Intent> avisos = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent actualiza = avisos.get(avisos.size() - 1);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, actualiza.getAction());
		assertArrayEquals(ids, actualiza.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		widget.findViewById(R.id.textwidget).performClick();
		assertEquals(UGRcomedoresActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void conLaSemanaGuardadaMuestraElDiaDeHoyDeLaBaseDeDatos() throws Exception {
		sirve(semana("Web "));
		// A week saved from this Monday takes precedence over the web's plates that start with
		// "Web ".
		guarda(0, "Guardado ");
		muestraHoy(coloca(), "Guardado ");
	}

	@Test
	public void conUnaFechaGuardadaIlegibleOSinDatosSeRellenaIgual() throws Exception {
		sirve(semana("Web "));
		guarda(0, "Guardado ");
		// An unreadable saved Monday date still leaves the saved plates shown. A Festivo-Sindatos
		// date makes the widget take the web week. A date with the day number in words still ends
		// with the progress bar hidden.
		fechaGuardada("Lunes 7 Diciembre");
		muestraHoy(coloca(), "Guardado ");
		fechaGuardada("Festivo-Sindatos");
		muestraHoy(coloca(), "Web ");
		fechaGuardada("Lunes siete de Diciembre");
		assertEquals(View.GONE, coloca().findViewById(R.id.progresBar).getVisibility());
	}
}
