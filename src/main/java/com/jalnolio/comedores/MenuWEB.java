package com.jalnolio.comedores;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Menú semanal de los comedores: siete días, de lunes a domingo, con su fecha ("Lunes 14 de
 * Diciembre"), primer plato, segundo plato y postre. Se descarga de la web de comedores o se
 * compone con lo guardado en la base de datos.
 */
public class MenuWEB {

	/* La dirección de la página del menú se puede cambiar con la propiedad comedores.url. */
	private static final String URL_MENU = "https://scu.ugr.es/pages/menu/comedor";
	/**
	 * Shown as the date of a day with no data. A day the page does not bring keeps it.
	 */
	private static final String SIN_DATOS = "Festivo-Sindatos";
	private static final String[] DIAS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};

	/**
	 * Index 0 is Monday, 6 is Sunday. All four arrays always have seven entries.
	 */
	private String[] fechas = new String[7];
	private String[] primeros = new String[7];
	private String[] segundos = new String[7];
	private String[] postres = new String[7];
	private String precio;

	/** Una semana sin datos: cada día es "Festivo-Sindatos", sin platos. */
	public MenuWEB() {
		for (int i = 0; i < 7; i++) {
			fechas[i] = SIN_DATOS;
			primeros[i] = "";
			segundos[i] = "";
			postres[i] = "";
		}
	}

	/** La semana guardada en la base de datos; el índice 0 es el lunes. */
	public MenuWEB(String[] primeros, String[] segundos, String[] fechas, String[] postres) {
		// The caller's arrays are held, not copied. They must have seven entries, Monday first.
		this.primeros = primeros;
		this.segundos = segundos;
		this.fechas = fechas;
		this.postres = postres;
	}

	/**
	 * Descarga la página del menú (una tabla, una fila por día: fecha, primer plato, segundo plato
	 * y postre) y rellena los días que trae. Si no se puede obtener, los días quedan como estaban.
	 */
	public void cargarMenu() {
		try {
			// The comedores.url property lets the tests point the download at a local server.
			Document pagina = Jsoup.connect(System.getProperty("comedores.url", URL_MENU)).get();
			for (Element fila : pagina.select("tr")) {
				Elements celdas = fila.select("td");
				// Rows without td cells and rows not starting with a day name are skipped. If a
				// day repeats, its last row wins.
				int dia = celdas.isEmpty() ? -1 : numeroDeDia(celdas.get(0).text());
				if (dia >= 0) {
					fechas[dia] = celdas.get(0).text().trim();
					// Missing cells become "" so no day is left with null dishes.
					primeros[dia] = celdas.size() > 1 ? celdas.get(1).text().trim() : "";
					segundos[dia] = celdas.size() > 2 ? celdas.get(2).text().trim() : "";
					postres[dia] = celdas.size() > 3 ? celdas.get(3).text().trim() : "";
				}
			}
		} catch (IOException e) {
			// The page is only read after get succeeds, so on failure no day changes.
			e.printStackTrace();
		}
	}

	/* 0 para el lunes ... 6 para el domingo, según la primera palabra de la fecha; -1 si no es un día. */
	private int numeroDeDia(String fecha) {
		// Example: "Miércoles 16 de Diciembre" gives "Miércoles", NFD plus removing marks gives
		// "Miercoles", lowercase gives "miercoles", which is 2. Locale.ROOT keeps the lowercasing
		// independent of the device language.
		String dia = Normalizer.normalize(fecha.trim().split(" ")[0], Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
		for (int i = 0; i < DIAS.length; i++) {
			if (DIAS[i].equals(dia)) {
				return i;
			}
		}
		return -1;
	}

	/* Los días van de 1 (lunes) a 7 (domingo). */
	public String getFecha(int dia) {
		// A day of 0 or 8 throws ArrayIndexOutOfBoundsException.
		return fechas[dia - 1];
	}

	public String getPrimerPlato(int dia) {
		return primeros[dia - 1];
	}

	public String getSegundoPlato(int dia) {
		return segundos[dia - 1];
	}

	public String getPostre(int dia) {
		return postres[dia - 1];
	}

	/** El texto de un día, con el día como página del pager: 0 es el lunes. */
	public String getStringDia(int dia) {
		// Indexed from 0, unlike the getters above. Example: "Lunes 14 de
		// Diciembre**\nSopa\nPollo\nFruta\n**\n".
		return fechas[dia] + "**\n" + primeros[dia] + "\n" + segundos[dia] + "\n" + postres[dia] + "\n**\n";
	}

	public String getPrecio() {
		return precio;
	}

	public void setPrecio(String precio) {
		this.precio = precio;
	}

	/** Los siete días, empezando por el lunes, separados por "----\n". */
	@Override
	public String toString() {
		StringBuilder semana = new StringBuilder(getStringDia(0));
		for (int i = 1; i < 7; i++) {
			semana.append("----\n").append(getStringDia(i));
		}
		return semana.toString();
	}
}
