/*
 * Shows one day's menu text as a page. The date is split off the top and its weekday name removed,
 * the dish lines are set under first and second course headings, and a price line is added unless
 * the text marks the day closed, a holiday or without data. The text lives in mContent, which
 * newInstance sets and the saved-state bundle carries across recreation.
 */
package com.jalnolio.comedores;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class MyFragment extends SherlockFragment {
	private static String TAG = "MyFragment UGRComedores";
	private static String KEY_CONTENT = "myfragment:content";

	private String mContent;

	/**
	 * Puts the text in a field, not in fragment arguments, so after recreation it comes back only
	 * through onSaveInstanceState and onCreate.
	 */
	public static MyFragment newInstance(String content) {
		MyFragment fragment = new MyFragment();
		
		fragment.mContent = content;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_page, null);
		TextView tv = (TextView) myView.findViewById(R.id.textFecha);
		tv.setText(eliminaDiaSemana(extraeFecha(mContent)));
		// Reads the size in pixels and sets it back in pixels, so the date ends up 1.2 times the
		// layout size; for example, 20px becomes 24px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * 1.2));
		TextView tv1 = (TextView) myView.findViewById(R.id.text1);
		tv1.setText(formateaPlatos(extraePlatos(mContent)) + getPrecio(mContent));
		
		return myView;
	}
	private String getPrecio(String menu){
		String cadenaPrecio = "";
		if(!menu.contains("Festivo") && !menu.contains("CERRADO") && !menu.contains("Cerrado") && !menu.contains("Sin datos")){
			cadenaPrecio += "\n" +getResources().getString(R.string.txtPrecio)+" "+ "3'5" + " " +getResources().getString(R.string.euros);	
		}
		return cadenaPrecio;
	}

	String extraeFecha(String menu) {
		String fechaSalida = null;
		String[] fecha;
		// The date ends at the first "*", or at the first line break if there is no "*". For
		// example, "Lunes 5 de Marzo**Sopa" gives "Lunes 5 de Marzo".
		if(menu.contains("*"))
		{
			fecha = menu.split("\\*");
		}else{
			fecha = menu.split("\\n");
		}
		if(fecha != null)
		{
			//le quita los saltos de linea
			fechaSalida = fecha[0].trim().replace("\n", "");
		}
		return fechaSalida;		
	}
	String eliminaDiaSemana(String fechaCompleta){
		
		fechaCompleta = fechaCompleta.replace("Lunes ", "");
		// Only the first weekday match is removed, in each case style, so "Martes 6 de Marzo"
		// becomes " 6 de Marzo".
		fechaCompleta = fechaCompleta.replaceFirst("Lunes|Martes|Miércoles|Miercoles|Jueves|Viernes|Sábado|Sabado|Domingo", "");
		return fechaCompleta.replaceFirst("LUNES|MARTES|MIÉRCOLES|MIERCOLES|JUEVES|VIERNES|SÁBADO|SABADO|DOMINGO", "");
		
		
	}
	
	String extraePlatos(String menu) {
		String[] platos = null;
		String platoSalida = null;
		if(menu.contains("**"))
		{
			platos = menu.split("\\*\\*");
		}else if(menu.contains("\n")){
			// Math.max keeps the end index from falling below the start when the line break is the
			// last character, which yields an empty string.
			platoSalida = menu.substring(menu.indexOf("\n")+1, Math.max(menu.indexOf("\n")+1, menu.length() -1));
		}
		if(platos != null && platos.length > 1)
		{
			platoSalida = platos[1];
		}
		return platoSalida;		
	}
	
	String formateaPlatos(String platos)
	{
		String platosFormateados = "";
		String s = (platos == null) ? "" : platos.replace("\n---", "");
		// A leading line break gives an empty first element, which is why four lines are read from
		// index 1. For example, "\nSopa\nPollo\nFruta" splits into four elements.
		String[] todos = s.split("\\n");
		if(todos.length > 1){
			if(todos[1].contains("CERRADO") || todos[1].contains("Festivo") || todos[1].contains("Sin datos") || todos[1].contains("Cerrado")){
				 platosFormateados = todos[1] ;
			}else {
			if(todos.length == 3){
				
				platosFormateados =  getResources().getString(R.string.txtPrimero)+"\n"
						 + todos[0] 
						 + "\n\n"
								+getResources().getString(R.string.txtSegundo)+"\n"
								+ todos[1] + "\n\n"+todos[2];
		
			}else if (todos.length == 4){
			
				platosFormateados = getResources().getString(R.string.txtPrimero)+"\n"
						+ todos[1] 
						+ "\n\n"
								+getResources().getString(R.string.txtSegundo)+"\n"
								+ todos[2] + "\n\n"+todos[3];
			}
			else{
				Log.d(TAG, "Error al formatear platos: ");
			}
			}
		}else{
			 if(s.contains("CERRADO")){
				 platosFormateados = s ;
			}
		}
		
		return platosFormateados;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	
	
}
