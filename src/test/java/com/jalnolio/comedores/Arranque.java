/*
 * Starts the whole app under Robolectric with native graphics, using Comedor's local server for
 * the menu page. It lays the window out as a 480×800 screen, prints each pager title and the
 * visible page's text, and writes the drawn screen to target/pantalla.png. It asserts nothing; its
 * output is meant for reading.
 */
package com.jalnolio.comedores;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Arranca la app como lo haría Android (README: mvn -q test -Dtest=Arranque): sirve
 * stubs/menu/index.html en localhost, abre UGRcomedoresActivity, imprime las páginas y la
 * mostrada, y guarda la pantalla en target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque extends Comedor {

	@Test
	public void abreLaApp() throws Exception {
		sirve(new String(Files.readAllBytes(Paths.get("stubs/menu/index.html")), StandardCharsets.UTF_8));
		UGRcomedoresActivity app = arranca().get();
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		View pantalla = app.getWindow().getDecorView();
		// The exact measure and layout give the decor view the same size as the bitmap it is later
		// drawn into.
		pantalla.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pantalla.layout(0, 0, 480, 800);
		// Advancing the main looper by one second lets posted work run, and computeScroll then
		// settles the pager on its current page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println(i + ": " + pager.getAdapter().getPageTitle(i));
		}
		// Pager pages carry the tag android:switcher:<pager id>:<position>, which is how the
		// visible page is found.
		View pagina = app.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()).getView();
		TextView fecha = (TextView) pagina.findViewById(R.id.textFecha);
		// Pages that have no textFecha view print only their text1.
		System.out.println("\n" + (fecha != null ? fecha.getText() + "\n" : "") + ((TextView) pagina.findViewById(R.id.text1)).getText());

		Bitmap imagen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}
}
