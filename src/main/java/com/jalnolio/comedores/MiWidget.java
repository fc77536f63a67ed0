package com.jalnolio.comedores;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Home-screen widget that shows today's first and second course, fetched in the background and
 * redrawn with a refresh button and taps that open the main activity.
 */
public class MiWidget extends AppWidgetProvider {

	private static String TAG = "Widget UGRComedores";
    private Context contexto = null;
    String[] d = new String[7];
    private MenuWEB menuSemana;
    AppWidgetManager appWidMan = null;
    int wId = 0;
    int[] appWidIds = null;
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

    // Fields are overwritten on every pass of the loop; each background task keeps the widget id
    // stored when it was created.
    appWidIds =	appWidgetIds;		
        
        for (int appWidgetId : appWidgetIds) {
        	
           contexto = context;Log.d(TAG, "Update IN");
           appWidMan = appWidgetManager;
           wId = appWidgetId;
           // The task reads contexto and appWidMan from this provider instance and copies wId, so
           // they must be set before it is created.
           new getInetData().execute(context);
       
        }
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	super.onDeleted(context, appWidgetIds);
    }
    @Override
    public void onDisabled(Context context) {
    	super.onDisabled(context);
    }
    @Override
    public void onEnabled(Context context) {
    	super.onEnabled(context);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    }
    
    /**
     * Runs compruebaMenuEnBD off the main thread, then fills the widget layout with the result on
     * the main thread.
     */
    public class getInetData extends AsyncTask<Context, Void, Context>
    {
		private final int wId = MiWidget.this.wId;
		
		@Override
		protected void onPreExecute() {
			// Shows the progress bar before the download starts; onPostExecute hides it again.
			try {
				RemoteViews remoteViews = new RemoteViews(contexto.getPackageName(),
				        R.layout.widgetlayout);
				remoteViews.setViewVisibility(R.id.progresBar, View.VISIBLE);
				appWidMan.updateAppWidget(wId, remoteViews);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} 
			
		}
		@Override
		protected Context doInBackground(Context... params) {
			// Any failure here is only printed, so onPostExecute still runs; compruebaMenuEnBD
			// leaves an empty week when it fails.
			try{
				contexto = params[0];
				compruebaMenuEnBD(contexto);
				Log.d(TAG, menuSemana.toString());
				
			    d[0] = contexto.getResources().getString(R.string.lunes);
			    d[1] = contexto.getResources().getString(R.string.martes);
			    d[2] = contexto.getResources().getString(R.string.miercoles);
			    d[3] = contexto.getResources().getString(R.string.jueves);
			    d[4] = contexto.getResources().getString(R.string.viernes);
			    d[5] = contexto.getResources().getString(R.string.sabado);
			    d[6] = contexto.getResources().getString(R.string.domingo);
			    
			}
			catch(Exception e){
				
				e.printStackTrace();
			}
			finally{
				// Returning from finally discards any exception not caught above, so the task
				// always reaches onPostExecute.
				return contexto;
			}
			
		}
		@Override
		protected void onPostExecute(Context cPost) {
			
			Calendar fechaActual = Calendar.getInstance();
            Log.d(TAG, fechaActual.toString());
            // Calendar numbers Sunday as 1 through Saturday as 7.
            int dia_pre = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            Log.d(TAG, "PRECONVE-Dia numero: "+dia_pre);
            
            //Coloca el dia actual (numero) al mismo formato del Menu.
            //De la clase Calendar a la clase del Menu.
            //Dom = 1, lun = 2...sab = 7 pasa a dom = 0, lun = 1, mar = 2...
            int dia = (dia_pre + 6) % 7;
            Log.d(TAG, "POSTCONVE-Dia numero: "+dia);
            String fechaDelWidget;
            String textoDelWidget;
            // Sunday has no menu, so fixed strings are shown instead of indexing menuSemana.
            if(dia_pre != Calendar.SUNDAY) //Si no es domingo, carga el menu del dia actual
            {
            	// Example: on a Wednesday dia_pre is 4, so dia is (4 + 6) % 7 = 3, the index
            	// passed to the menu getters.
            	fechaDelWidget = menuSemana.getFecha(dia).replace("*", "");
    			// The trailing period after the second course is added only when that course is
    			// not empty.
    			textoDelWidget = menuSemana.getPrimerPlato(dia)+".\n"+menuSemana.getSegundoPlato(dia)+ ((menuSemana.getSegundoPlato(dia).isEmpty())?"":".");
    			
            }
            else //Si es domingo
            {
            	fechaDelWidget = contexto.getResources().getString(R.string.domingo);
            	textoDelWidget = contexto.getResources().getString(R.string.txtNoMenuDomingo);
            }
			RemoteViews remoteViews = new RemoteViews(contexto.getPackageName(),
			        R.layout.widgetlayout);
			remoteViews.setTextViewText(R.id.textfechawidget, fechaDelWidget);
			remoteViews.setTextViewText(R.id.textwidget, textoDelWidget);
            Log.d(TAG, "Se esta actualizando el menu del widget");
            
			// Tapping the refresh button broadcasts an update for the stored widget ids, which
			// runs onUpdate again.
			Intent intent = new Intent(contexto, MiWidget.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidIds);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
			// code 0, so the id list stays current.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(contexto, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.btnWidActualiza, pendingIntent);
			
			Intent intent3 = new Intent(contexto, UGRcomedoresActivity.class);
			pendingIntent = PendingIntent.getActivity(contexto, 0, intent3, 0);
			remoteViews.setOnClickPendingIntent(R.id.textwidget, pendingIntent);
	
			Intent intent4 = new Intent(contexto, UGRcomedoresActivity.class);
			pendingIntent = PendingIntent.getActivity(contexto, 0, intent4, 0);
			remoteViews.setOnClickPendingIntent(R.id.imageView1, pendingIntent);
			
            remoteViews.setTextViewText(R.id.textfechawidget, fechaDelWidget);
            remoteViews.setViewVisibility(R.id.progresBar, View.GONE);
            appWidMan.updateAppWidget(wId, remoteViews);
    		
			
		}    	
    };
    /**
     * Chooses where the week's menu comes from: the web when the database count is -1, the
     * database when its first date is within six days of today or when there is no network, and
     * the web otherwise. Returns 1, 3 or 2 for these paths, or the database count plus one on an
     * exception.
     */
    private int compruebaMenuEnBD (Context c){
     Integer ejecuciones = -1;

    Log.d(TAG, "Comprobando menu en bd...");
      int i;
      try{
            BDComedores basedatos = new BDComedores(c);
            basedatos.abrir();

            Integer temp = basedatos.recibirdatosMenus();
            basedatos.cerrar();
            ejecuciones = temp;
            ejecuciones++;
            int[] ids = new int[] { 0, 1, 2, 3, 4, 5, 6 };
            String fechas[] = new String[7];
            String platos1[] = new String[7];
            String platos2[] = new String[7];
            String postres[] = new String[7];
            String todosLosMenusSinFormato[];

            System.out.println("In1");

              if (temp == -1)
              {
                  System.out.println("In2");
                  menuSemana = new MenuWEB();
                  menuSemana.cargarMenu();
                  // Menu getters here are read with indexes 1 to 7 and stored at positions 0 to 6.
                  for(i=1; i<=7;i++)
                  {
                        fechas[i-1] = menuSemana.getFecha(i);
                        platos1[i-1] = menuSemana.getPrimerPlato(i);
                        platos2[i-1] = menuSemana.getSegundoPlato(i);
                        postres[i-1] = menuSemana.getPostre(i);
                  }
                  basedatos.abrir();
                  // formatearFechas strips "**" from every date in place, so a null date here
                  // throws and falls into the catch.
                  basedatos.crearMenus(ids, formatearFechas(fechas), platos1, platos2, postres);
                  basedatos.cerrar();
                  i=1;
              }
              else
              {
                  System.out.println("In3");
                  //Obten la fecha del primer dia de la BD.
                  basedatos.abrir();
                  String fechaEnLaBD = basedatos.recibirFechaPrimerDiaGuardado();
                  System.out.println("Date in DB: "+fechaEnLaBD);
                  basedatos.cerrar();
                  //Calcula si el menu en la BD es de la semana actual, pasada o futura.
                  if(semanaActual(fechaEnLaBD))
                  {
                        System.out.println("In4");
                        //Obten el menu de la BD
                        System.out.println("Menu DIDN'T load from internet*****");

                        basedatos.abrir();
                        todosLosMenusSinFormato = basedatos.recibirTodosLosMenus();
                        basedatos.cerrar();
                        //Convierte el menu, que va a estar en un solo array String, a menu.
                        menuSemana = formatearMenusDeBD(todosLosMenusSinFormato);
                        menuSemana.setPrecio("3'5");
                        i=2;
                  }
                  else
                  {
                    System.out.println("In5");
                    //Obten el menu de internet
                    //Comprueba si hay conexion a internet
                    if(checkInternetConnection(c))
                    {
                         Log.d(TAG, "INICIO.Si hay internet, se carga menu.");
                         menuSemana = new MenuWEB();
                         menuSemana.cargarMenu();
                         // Only six days are copied here; index 6 stays null and is saved as empty
                         // strings below.
                         for(i=1; i<=6;i++)
                         {
                           fechas[i-1] = menuSemana.getFecha(i);
                           platos1[i-1] = menuSemana.getPrimerPlato(i);
                           platos2[i-1] = menuSemana.getSegundoPlato(i);
                           postres[i-1] = menuSemana.getPostre(i);
                         }

                        //Comprueba que el menu obtenido de internet tiene datos.
                        if(!noHayDatos(menuSemana.toString()))
                        {
                            //Guarda el menu obtenido en la BD, si tiene datos
                            Log.d(TAG, "Se guarda el menu en la BD");
                            basedatos.abrir();
                            for (i = 0; i < ids.length; i++) {
                                // Null entries become empty strings so editarMenus always receives
                                // seven complete rows.
                                String fechaSalva = fechas[i] != null ? fechas[i].replace("**", "") : "";
                                String t1 = platos1[i] != null ? platos1[i] : "";
                                String t2 = platos2[i] != null ? platos2[i] : "";
                                String postre = postres[i] != null ? postres[i] : "";
                                basedatos.editarMenus(ids[i], fechaSalva, t1, t2, postre);
                            }
                        basedatos.cerrar();
                        }
                    else
                         Log.d(TAG, "Inicio. El menu NO se ha guardado en la BD porque no han venido datos de internet");
                    i=3;
                    }
                    else
                    {
                        Log.d(TAG,"In4.2");
                        //Obten el menu de la BD
                        Log.d(TAG, "Menu DIDN'T load from internet because NO internet connection available*****");
                        basedatos.abrir();
                        todosLosMenusSinFormato = basedatos.recibirTodosLosMenus();
                        basedatos.cerrar();
                        //Convierte el menu, que va a estar en un solo array String, a menu.
                        menuSemana = formatearMenusDeBD(todosLosMenusSinFormato);
                        menuSemana.setPrecio("3'5");
                        i=2;
                    }
                  }

              }
              return i;
      }
      catch (Exception error) {
            System.out.println(error.toString());
            error.printStackTrace();
            if (menuSemana == null)
                  menuSemana = new MenuWEB();
            return ejecuciones;
      }
  }

    private String formatearFechas(String[] fechas, int pos){
        return fechas[pos].replace("**", "");
    }
private String[] formatearFechas(String[] fechas){
                for (int i = 0; i < fechas.length; i++) {
                    fechas[i] = fechas[i].replace("**", "");
                }
                return fechas;
}
    /**
     * Reads the flat database array in steps of four per day: date, first course, second course,
     * dessert.
     */
    private MenuWEB formatearMenusDeBD(String[] todosLosMenusSinFormato){
        String f[] = new String[7];
        String p1[] = new String[7];
        String p2[] = new String[7];
        String postres[] = new String[7];
        int i;
        for(i=0;i<f.length;i++)
        {
            f[i] = todosLosMenusSinFormato[i*4];
            p1[i] = todosLosMenusSinFormato[i*4+1];
            p2[i] = todosLosMenusSinFormato[i*4+2];
            postres[i] = todosLosMenusSinFormato[i*4+3];
        }

        return new MenuWEB(p1,p2,f,postres);
    }

    /**
     * Expects a date string whose second token is the day number and whose fourth is the month
     * name, as in "Lunes 5 de Marzo". A single word starting with "Festivo" returns false so the
     * menu is fetched again, and any other shape returns true.
     */
    boolean semanaActual(String f)
    {
			//Comprueba si la fecha guardada esta a menos de 7 dias de la fecha actual.
			boolean esSemanaActual = true;
			
			String[] fechaSplitted =f.split(" ");
			if(fechaSplitted.length >= 4)
			{
					//fechaSplitted[1] -> Dia. 
					//fechaSplitted[3] -> Mes. 
			
					Integer dia = Integer.parseInt(fechaSplitted[1].trim());
					String mes = fechaSplitted[3];
					
					Calendar fechaMenu = Calendar.getInstance();
					//como mes se usan los valores de las constantes de la clase Calendar, Calendar.JULY por ejemplo.
					fechaMenu.set(Calendar.getInstance().getTime().getYear()+1900,cambiaAMes(mes), dia);
					System.out.println("Menu date: "+fechaMenu.toString());
					
					Calendar fechaActual = Calendar.getInstance();
					System.out.println("Today date: "+fechaActual.toString());
					
					//diferencia de fechas en dias: divide los milis de cada
					//fecha entre los milis de un dia y los resta.
					long diasHoy = fechaActual.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
					long diasMenu = fechaMenu.getTimeInMillis() / DateUtils.DAY_IN_MILLIS ;
					long dias = diasHoy - diasMenu;
										
					Log.d("UGRComedores Widget", "milishoy: "+diasHoy+"\nmilismenu:"+diasMenu);
					if(dias > 6 || dias < -6)
					{
						esSemanaActual = false;
					}
			}
			//Si es festivo, indica que no es la semana actual para que pueda actualizarlo.
			else if( fechaSplitted.length == 1 && (fechaSplitted[0].startsWith("Festivo")))
			{
				esSemanaActual = false;
			}
			
			return esSemanaActual;
	}
    /**
     * Accepts Spanish month names written capitalised or all upper case and returns the Calendar
     * month constant from 0 to 11, or -1 for anything else.
     */
    int cambiaAMes(String m)
    {
    	int mesEntero=-1;
    	if(m.equals("Enero") || m.equals("ENERO"))
    	{
    		mesEntero =  Calendar.JANUARY ;
    	}
    	else if(m.equals("Febrero") || m.equals("FEBRERO"))
    	{
    		mesEntero =  Calendar.FEBRUARY ;
    	}
    	else if(m.equals("Marzo") || m.equals("MARZO"))
    	{
    		mesEntero =  Calendar.MARCH ;
    	}
    	else if(m.equals("Abril") || m.equals("ABRIL"))
    	{
    		mesEntero =  Calendar.APRIL ;
    	}
    	else if(m.equals("Mayo") || m.equals("MAYO"))
    	{
    		mesEntero =  Calendar.MAY ;
    	}
    	else if(m.equals("Junio") || m.equals("JUNIO"))
    	{
    		mesEntero =  Calendar.JUNE ;
    	}
    	else if(m.equals("Julio") || m.equals("JULIO"))
    	{
    		mesEntero =  Calendar.JULY ;
    	}
    	else if(m.equals("Agosto") || m.equals("AGOSTO"))
    	{
    		mesEntero =  Calendar.AUGUST ;
    	}
    	else if(m.equals("Septiembre") || m.equals("SEPTIEMBRE"))
    	{
    		mesEntero =  Calendar.SEPTEMBER ;
    	}
    	else if(m.equals("Octubre") || m.equals("OCTUBRE"))
    	{
    		mesEntero =  Calendar.OCTOBER ;
    	}
    	else if(m.equals("Noviembre") || m.equals("NOVIEMBRE"))
    	{
    		mesEntero =  Calendar.NOVEMBER ;
    	}
    	else if(m.equals("Diciembre") || m.equals("DICIEMBRE"))
    	{
    		mesEntero =  Calendar.DECEMBER ;
    	}
    	
		return mesEntero;
    }
    
  
    
    /**
     * 
     * @param ctx 
     * @return True if there is an active, available network connection
     */
    public boolean checkInternetConnection(Context ctx) {
     
    	 ConnectivityManager conMgr 
    	 = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
     
    	 if (netInfo != null
    			 && netInfo.isConnected()
    			 && netInfo.isAvailable()
    			 ){
    		 return true;
     } else {
    	 return false;
     }
     
    }

    /**
     * Comprueba si el menu de la semana viene vacio, a base
     * de la fecha.
     * 
     * @param menuSemana toString() del menu de la semana
     */
	private boolean noHayDatos(String menuSemana) {
		boolean sinDatos = true;

		if (menuSemana != null) {
			for (int i = 1; i < 7; i++) {
				if (!this.menuSemana.getFecha(i).contains("Festivo-Sindatos"))
					sinDatos = false;
			}
		}
		return sinDatos;
	}
}
