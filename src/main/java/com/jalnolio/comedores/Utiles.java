package com.jalnolio.comedores;

public class Utiles {
	
	/**
	 * Every 0.0065 of distance lowers the zoom by one step. Example: 0.013 rounds to index 2,
	 * which gives zoom 16. Distances beyond index 15 or negative fall back to zoom 2.
	 */
	public static int estableceZoom(double distanciaEntrePuntos){
		int zooms[] = new int[]{18,17,16,15,14,13,12,11,10,9,8,7,6,5,4,3};

		//cada 0.0065 de distancia baja un nivel de zoom
		int i = (int) Math.round(distanciaEntrePuntos / 0.0065);
		int nZoom;
		if (i >= 0 && i < zooms.length)
		{
			nZoom = zooms[i];
		}
		else
		{
			nZoom = 2;
		}
		
		return nZoom;
	}

	public static int estableceZoomBus(double distanciaEntrePuntos){
		// A distance of about 16.5 or more, or a negative one, falls back to zoom 2 as in estableceZoom.
		int i = (int) Math.round(distanciaEntrePuntos / 1.1);
		int zooms[] = new int[]{18,17,16,15,14,13,12,11,10,9,8,7,6,5,4};
		return (i >= 0 && i < zooms.length) ? zooms[i] : 2;
	}


	/**
	 * Straight-line distance in degrees, treating latitude and longitude as flat coordinates.
	 */
	public static double calcularDistancia (double latOrigen, double lonOrigen, double latDestino, double lonDestino){
		return (Math.sqrt(Math.pow(Math.abs(latOrigen-latDestino),2) + Math.pow(Math.abs(lonOrigen-lonDestino),2)));
	}
}
