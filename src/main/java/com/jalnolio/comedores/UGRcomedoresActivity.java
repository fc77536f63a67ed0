package com.jalnolio.comedores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * Clase principal de la aplicación.
 */
public class UGRcomedoresActivity extends SherlockFragmentActivity implements View.OnClickListener {
	
	private static String TAG = "UGRComedoresActivity";
	
	AdView anuncio;
	//Adapter general
    private FragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;


    //Clases a la que llaman
    LocationManager locationManager;
	
	//Comensales: Almacenan el menu
	private MenuWEB menuSemana;
    
    /* Localizador que movilizará al usuario hacia su comedor */
    miLocalizador localiza = new miLocalizador(1);
	Context c = null;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugrcomedores);
        c = this;
        
        // Fuerza a mostrar el menú de opciones en la barra aunque el dispositivo tenga tecla de menú
        try {
            // Clears the platform's hidden permanent-menu-key flag by reflection. Any failure,
            // such as the field not existing, is ignored and the default behaviour stays.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
        
        // A missing button only logs the error; the rest of onCreate still runs.
        try{
	        ImageButton botonContacto = (ImageButton)findViewById(R.id.btnContacto);
	        ImageButton botonLlevar = (ImageButton)findViewById(R.id.btnLlevar);
	        ImageButton botonCompartir = (ImageButton)findViewById(R.id.btnCompartir);
	        botonLlevar.setOnClickListener(this);
	        botonCompartir.setOnClickListener(this);
	        botonContacto.setOnClickListener(this);
        }catch(Exception e){
        	e.printStackTrace();
        	System.out.println(e.getMessage());
        }
        
        // Runs before the menu load. It may show a dialog while the progress dialog also appears.
        incrementaVisita();
        
        getInetData obtenerDatosDeInternet = new getInetData();
		obtenerDatosDeInternet.execute();
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ugrcomedores, menu);
		return true;
	}
    
	@Override
	/**
	 *  Método que se invoca para lanzar el cuadro de diálogo que mostrará esta información. En caso de que una pulsación que no corresponda a estas
	 *  sea pulsada se invocará a la llamada al método de la superclase, que se encargará de distintas situaciones que genéricamente puedan ocurrir en 
	 *  cualquier aplicación Android.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado = true;
		AlertDialog.Builder adb;
		switch (item.getItemId()){
			// Stops the banner and location updates before finishing, so neither outlives the
			// activity.
			case R.id.salir:
				//Apaga el banner.
				if(anuncio!=null){
					anuncio.destroy();
				}
				//apaga el gps.
				if(locationManager!=null)
					locationManager.removeUpdates(localiza);
				//cierra definitivamente la aplicacion.
				finish();
				break;
			case R.id.compartir:
				//solo en los dias de la semana. Verifica que este cargado un menu primero
				if ((menuSemana!=null) && (mPager!=null) && (mPager.getCurrentItem()<6)) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, menuSemana.getStringDia(mPager.getCurrentItem()) + "\n" + getResources().getString(R.string.txtPromo));
					try {
						startActivity(Intent.createChooser(intent, getResources().getString(R.string.txtEligeAccion)));
					}catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				break;
			case R.id.informacion:
				String strTemporal;
				// No menu yet, or a null price, falls back to the static price text.
				if(menuSemana==null || menuSemana.getPrecio()==null){
					strTemporal = "* "+getResources().getString(R.string.txtPrecio)+" "+
						getResources().getString(R.string.txtPrecioEstatico)+" "+
						getResources().getString(R.string.euros)+"\n\n";
				}else{
					strTemporal = "* "+getResources().getString(R.string.txtPrecio)+" "+menuSemana.getPrecio()+" "+
						getResources().getString(R.string.euros)+"\n\n";
				}
				strTemporal = strTemporal+"* "+
					getResources().getString(R.string.txtHorario)+" "+
					getResources().getString(R.string.txtFranjaHoraria)+"\n\n";
				strTemporal = strTemporal+"* "+
					getResources().getString(R.string.txtRequisitosComedores);
				adb = creaAlerta(getResources().getString(R.string.info), strTemporal);
				adb.show();
				break;
			case R.id.contacto:
				String contactoTotal = getResources().getString(R.string.txtDesarrollado)+"\n"
					+getResources().getString(R.string.txtAutor1)+"\n"
					+getResources().getString(R.string.txtAutor2)+"\n\n"
					+getResources().getString(R.string.txtContacto)+"\n"
					+getResources().getString(R.string.cuentaCorreo)+"\n"
					+getResources().getString(R.string.txtEnTwitter)+"\n"
					+getResources().getString(R.string.txtCuentaTwitter);
				adb = creaAlerta(getResources().getString(R.string.contacto), contactoTotal);
				adb.show();
				break;
			case R.id.ayuda:
				adb = creaAlerta(getResources().getString(R.string.ayuda), getResources().getString(R.string.txtAyudaUso));
				adb.show();
				break;
			case R.id.web:
				Intent actividadWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.txtDireccionWebComedores)));
				startActivity(actividadWeb);
				break;
			default:
				resultado = super.onOptionsItemSelected(item);
				break;
		}
		return resultado;
	}
	
	

    /**
     * Carga el menú semanal desde la base de datos o, si no está o no es de la semana actual, desde la web, y lo guarda en la base de datos.
     * @return 1 si se ha creado el menú en la BD, 2 si se ha cargado de la BD, 3 si se ha cargado de internet, o el número de ejecuciones si hubo un error.
     */
	private int compruebaMenuEnBD(){
		// Stays -1 if the database read fails. Otherwise it becomes the stored value plus one, and
		// it is returned only when an exception is caught.
		Integer ejecuciones = -1;
		Log.d(TAG, "Comprobando menu en bd...");
		int resultado;
		try {
			BDComedores basedatos = new BDComedores(this);
			basedatos.abrir();
			Integer temp = basedatos.recibirdatosMenus();
			basedatos.cerrar();
			ejecuciones = temp;
			ejecuciones++;
			
        	int[] ids = {0,1,2,3,4,5,6};
        	String[] fechas = new String[7];
        	String[] platos1 = new String[7];
        	String[] platos2 = new String[7];
        	String[] postres = new String[7];
        	System.out.println("In1");
			// -1 from recibirdatosMenus means no menu has been stored yet.
			if (temp == -1) {//crearlo en la BD.
				System.out.println("In2");
	        	menuSemana = new MenuWEB();
	        	menuSemana.cargarMenu();
	        	//se guarda en BD
	        	for(int i = 1; i <= 7; i++) {
					fechas[i-1] = menuSemana.getFecha(i);
					platos1[i-1] = menuSemana.getPrimerPlato(i);
					platos2[i-1] = menuSemana.getSegundoPlato(i);
					postres[i-1] = menuSemana.getPostre(i);
	        	}
	        	basedatos.abrir();
	        	basedatos.crearMenus(ids, formatearFechas(fechas), platos1, platos2, postres);
	        	basedatos.cerrar();
				resultado = 1;
			} else {//si ya tienes menu guardado en la BDD
				Log.d(TAG, "In3");
				
				basedatos.abrir();
				String fechaEnLaBD = basedatos.recibirFechaPrimerDiaGuardado();
				
				Log.d(TAG, "Date in DB: "+fechaEnLaBD);
				
				basedatos.cerrar();
				// A stored menu from this week is reused without any network access.
				if(semanaActual(fechaEnLaBD)){
					Log.d(TAG, "In4");
					Log.d(TAG, "Menu DIDN'T load from internet*****");
					basedatos.abrir();
			    	String[] todosLosMenusSinFormato = basedatos.recibirTodosLosMenus();
			    	basedatos.cerrar();
			    	/* El menu guardado es de la semana actual: se carga desde la BD */
		        	menuSemana = formatearMenusDeBD( todosLosMenusSinFormato );
		        	// The price is fixed whenever the menu comes from the database.
		        	menuSemana.setPrecio("3'5");
					resultado = 2;
				}
				else{
					//Updates del menu en la BD (si hay)
		        	if(checkInternetConnection(c)){
		        		Log.d(TAG, "INICIO.Si hay internet, se carga menu.");
			        	menuSemana = new MenuWEB();
			        	menuSemana.cargarMenu();
			        	int j;
			        	// Only days 1 to 6 are copied. Slot 6 of each array stays null and is
			        	// stored as an empty string by the ternaries below.
			        	for(j=1; j<=6; j++){
							fechas[j-1] = menuSemana.getFecha(j);
							platos1[j-1] = menuSemana.getPrimerPlato(j);
							platos2[j-1] = menuSemana.getSegundoPlato(j);
							postres[j-1] = menuSemana.getPostre(j);
			        	}
			        	// Data is saved only when at least one of days 1 to 6 is not marked
			        	// "Festivo-Sindatos". resultado is 3 even when nothing was saved.
			        	if(!noHayDatos(menuSemana.toString())){
				        	Log.d(TAG, "Se guarda el menu en la BD");
							basedatos.abrir();
							for(int i=0; i<ids.length; i++){
								// A null value is written as an empty string, and "**" markers are
								// removed from dates before saving.
								basedatos.editarMenus(ids[i], fechas[i]!=null?fechas[i].replace("**", ""):"", 
										platos1[i]!=null?platos1[i]:"",
										platos2[i]!=null?platos2[i]:"",
										postres[i]!=null?postres[i]:"");
							}
							basedatos.cerrar();
			        	}
			        	else
			        		Log.d(TAG, "Inicio. El menu NO se ha guardado en la BD porque no han venido datos de internet");
						resultado = 3;
		        	}
		        	else{
		        		Log.d(TAG, "Menu DIDN'T load from internet because NO internet connection available*****");
		        		basedatos.abrir();
				    	String[] todosLosMenusSinFormato2 = basedatos.recibirTodosLosMenus();
				    	basedatos.cerrar();
			        	/* EXTRA: en caso de que no tenga internet y no  se actualice, compone el menu con lo que hay en la BD*/
			        	menuSemana = formatearMenusDeBD( todosLosMenusSinFormato2 );
			        	menuSemana.setPrecio("3'5");
						resultado = 2;
		        	}
				}
        	}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Without a menu, the pager shows an empty week instead of failing.
			if(menuSemana==null)
				menuSemana = new MenuWEB();
			resultado = ejecuciones;
		}
		return resultado;
	}


	private String[] formatearFechas( String[] fechas ){
		for(int i=0; i<fechas.length;i++){
			// Strips "**" in place and returns the same array. A null date throws, and the
			// caller's catch then returns the run count.
			fechas[i] = fechas[i].replace("**", "");			
		}
		return fechas;
	}
	
	/**
	 * Like compruebaMenuEnBD, but always tries the web first, whatever week is stored. Without a
	 * connection it rebuilds the menu from the database.
	 */
	private int actualizaMenuDesdeInternet(){
		Integer ejecuciones = -1;
		Log.d(TAG, "actualiza.comprobando menu en bd...");
		int resultado;
		try {
			BDComedores basedatos = new BDComedores(this);
			basedatos.abrir();
			basedatos.cerrar();
			int[] ids = {0,1,2,3,4,5,6};
        	String[] fechas = new String[7];
        	String[] platos1 = new String[7];
        	String[] platos2 = new String[7];
        	String[] postres = new String[7];
        	Log.d(TAG, "In5. actualiza");
        	if(checkInternetConnection(c)){
        		/*Si tiene Internet*/
        		Log.d(TAG, "actualiza.Si hay internet, se carga menu.");
	        	menuSemana = new MenuWEB();
	        	menuSemana.cargarMenu();
	        	int j;
	        	for(j=1; j<=6; j++){
					fechas[j-1] = menuSemana.getFecha(j);
					platos1[j-1] = menuSemana.getPrimerPlato(j);
					platos2[j-1] = menuSemana.getSegundoPlato(j);
					postres[j-1] = menuSemana.getPostre(j);
	        	}
	        	if(!noHayDatos(menuSemana.toString())){
		        	Log.d(TAG, "Se guarda el menu en la BD");
					basedatos.abrir();
					for(int i=0; i<ids.length; i++){
						basedatos.editarMenus(ids[i], fechas[i]!=null?fechas[i].replace("**", ""):"", 
								platos1[i]!=null?platos1[i]:"",
								platos2[i]!=null?platos2[i]:"",
								postres[i]!=null?postres[i]:"");
					}
					basedatos.cerrar();
	        	}
	        	else
	        		Log.d(TAG, "Inicio. El menu NO se ha guardado en la BD porque no han venido datos de internet");
				resultado = 3;
        	}
        	else{
        		/* No tiene Internet */
        		Log.d(TAG, "In4.2. actualiza");
        		Log.d(TAG, "Menu DIDN'T load from internet because NO internet connection available*****");
        		basedatos.abrir();
		    	String[] todosLosMenusSinFormato2 = basedatos.recibirTodosLosMenus();
		    	basedatos.cerrar();
		    	menuSemana = formatearMenusDeBD( todosLosMenusSinFormato2 );
	        	menuSemana.setPrecio("3'5");
				resultado = 2;
        	}
		}
		catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
			resultado = ejecuciones;
		}
		return resultado;
	}
	
	private boolean checkInternetConnection(Context ctx) {
		
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      
        // ARE WE CONNECTED TO THE NET
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        // All three conditions are required. getActiveNetworkInfo returns null when there is no
        // active network.
        return info != null && info.isConnected() && info.isAvailable();
    }
	
	/**
	 * Comprueba si ningún día del menu cargado tiene datos (todas las fechas contienen "Festivo-Sindatos").
	 * @param menuSemana texto del menu; si es nulo se considera que no hay datos
	 * @return true si no hay datos
	 */
	private  boolean noHayDatos(String menuSemana){
		boolean sinDatos = true;
		if(menuSemana==null)
			return sinDatos;
		else{
			// Only days 1 to 6 are checked, through the 1-based getFecha. The argument is tested
			// only for null; the dates are read from the field menuSemana.
			for(int i=1; i<7; i++)
				if(!(this.menuSemana.getFecha(i).contains("Festivo-Sindatos")))
						sinDatos=false;
			return sinDatos;
		}
	}
	
	private int cambiaAMes(String m){
		int mesEntero = -1;
		// Accepts only capitalised or all-uppercase Spanish month names, returning 0 to 11 as
		// Calendar expects. Anything else returns -1.
		if(m.equals("Enero") || m.equals("ENERO")){
			mesEntero = Calendar.JANUARY;
		}
		else if(m.equals("Febrero") || m.equals("FEBRERO")){
			mesEntero = Calendar.FEBRUARY;
		}
		else if(m.equals("Marzo") || m.equals("MARZO")){
			mesEntero = Calendar.MARCH;
		}
		else if(m.equals("Abril") || m.equals("ABRIL")){
			mesEntero = Calendar.APRIL;
		}
		else if(m.equals("Mayo") || m.equals("MAYO")){
			mesEntero = Calendar.MAY;
		}
		else if(m.equals("Junio") || m.equals("JUNIO")){
			mesEntero = Calendar.JUNE;
		}
		else if(m.equals("Julio") || m.equals("JULIO")){
			mesEntero = Calendar.JULY;
		}
		else if(m.equals("Agosto") || m.equals("AGOSTO")){
			mesEntero = Calendar.AUGUST;
		}
		else if(m.equals("Septiembre") || m.equals("SEPTIEMBRE")){
			mesEntero = Calendar.SEPTEMBER;
		}
		else if(m.equals("Octubre") || m.equals("OCTUBRE")){
			mesEntero = Calendar.OCTOBER;
		}
		else if(m.equals("Noviembre") || m.equals("NOVIEMBRE")){
			mesEntero = Calendar.NOVEMBER;
		}
		else if(m.equals("Diciembre") || m.equals("DICIEMBRE")){
			mesEntero = Calendar.DECEMBER;
		}
		return mesEntero;
	}
	
	private boolean estaEnCiudad(double latitud, double longitud, String ciudad){
		boolean esta=false;
	    Geocoder gc = new Geocoder(this);
	    try {
			// Asks for at most one address. An IOException or an empty result leaves the answer
			// false.
			List<Address> listaCalles = gc.getFromLocation(latitud, longitud, 1);
			if(listaCalles != null && !listaCalles.isEmpty()){
				String ciudadObtenida = listaCalles.get(0).getLocality();
				// An exact, case-sensitive match on the locality name.
				if( ciudadObtenida != null && ciudadObtenida.equals(ciudad) )
					esta=true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return esta;
	}

	/**
	 * Constructor de una forma más ágil para un AlertDialog.Builder con un final sencillo.
	 * @param titulo El título del cuadro de texto a crear.
	 * @param mensaje El mensaje del cuadro de texto.
	 * @return Un objeto AlertDialog.Builder al cual hay que especificarle si se quiere realmente invocar a su método: show().
	 */
	private AlertDialog.Builder creaAlerta(String titulo, String mensaje){
	     AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	     dialog.setTitle(titulo);
	     dialog.setMessage(mensaje);
	     dialog.setCancelable(true);
	     dialog.setPositiveButton(getResources().getString(R.string.Ok),
	    		 new DialogInterface.OnClickListener() {
	    	         @Override
	    	         public void onClick(DialogInterface dialog, int id) {
	    	                  dialog.cancel();
	    	         }
	    	     });
		return dialog;
	}	

	/**
	 * Crea un objeto {@link AlertDialog.Builder} a partir de los parámetros pasados como param. Unicamente faltaría llamar a su método para mostrar
	 * dicho dialog.
	 * 
	 * @param titulo {@code String} que contiene el título que lucirá el cuadro de diálogo.
	 * @param mensaje {@code String} con el mensaje a mostrar para que el despistado usuario no quede desinformado.
	 * @param mensajeOK {@code String} con el mensaje a mostrar en el botón para poder cancelar el dialog
	 * @param cancelable {@code boolean} que especifica si queremos que el usuario pueda cancelar el dialog mediante el botón de atrás
	 * @return {@code AlertDialog.Builder} el cual deberemos de crear con su método Show() o volcarlo en un fragmento.
	 */
	private AlertDialog.Builder creaAlerta(String titulo, String mensaje, String mensajeOK, boolean cancelable){
	     AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	     dialog.setTitle(titulo);
	     dialog.setMessage(mensaje);
	     dialog.setCancelable(cancelable);//si se puede cancelar
	     dialog.setPositiveButton(mensajeOK,
	    		 new DialogInterface.OnClickListener() {
	    	         @Override
	    	         public void onClick(DialogInterface dialog, int id) {
	    	                  dialog.cancel();
	    	         }
	    	     });
		return dialog;
	}
	
	/**
	 * Crea un {@code Dialog} que muestra el mensaje en un {@code TextView}.
	 * @param titulo {@code String} con el mensaje que lucirá el título.
	 * @param mensaje {@code String} con el texto a mostrar.
	 * @param cancelable si el diálogo se cancela al apretar atrás.
	 * @param cancelableTocando si el diálogo se cancela al pulsar fuera.
	 * @return Dialog {@code Dialog} con lo que nosotros le digamos.
	 */
	private Dialog creaDialogoTV(String titulo, String mensaje, boolean cancelable, boolean cancelableTocando){
		TextView tv = new TextView(c);
        tv.setText(mensaje);
		Dialog dialog = new Dialog(c);
        dialog.setTitle(titulo);
        dialog.setContentView(tv);
        dialog.setCancelable(cancelable);//se puede cancelar
        dialog.setCanceledOnTouchOutside(cancelableTocando);//se cancela al pulsar fuera
		return dialog;
	}
	
	/**
	 * The negative button is added only when cancela is non-null. The positive button opens a web
	 * link instead of closing the dialog.
	 */
	private AlertDialog.Builder creaAlertaAyuda(String titulo, String mensaje, String ok, String cancela){
	     AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	     dialog.setTitle(titulo);
	     dialog.setMessage(mensaje);
	     dialog.setCancelable(true);
	     
	     if(cancela!=null){
	    	 dialog.setNegativeButton(cancela,
		    		 new DialogInterface.OnClickListener() {
		    	         @Override
		    	         public void onClick(DialogInterface dialog, int which) {
		    	                 dialog.cancel();
		    	         }
		    	     });
	     }
	     
	     dialog.setPositiveButton(ok,
	    	     new DialogInterface.OnClickListener() {
		    	         @Override
		    	         public void onClick(DialogInterface dialog, int id) {
		    	        	 //Abre el enlace indicado.
		    	        	 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/lA2rV"));
		    	        	 startActivity(intent);
		    	         }
	    	     });
		return dialog;
	}
	
	/**
	 * Un proceso asíncrono que ejecutará una llamada a la consulta de datos que expondrá el menú semanal
	 * ,desde un espacio externo donde se encuentre, y mostrara con la información recibida
	 * todo el apartado de Menú Diario.
	 */
	private class actualizaApp extends AsyncTask<String, Void, Void> {

		/* (Dialog). Dialogo que mantendrá al usuario informado del proceso de consulta del menu */
		private ProgressDialog Dialog = new ProgressDialog(UGRcomedoresActivity.this);

		@Override
		protected void onPreExecute() {
			try {
				//Inicializa la barra de carga.
				Dialog.setTitle(getResources().getString(R.string.txtEspere));
				Dialog.setMessage(getResources().getString(R.string.txtProcesando));
				Dialog.show();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... urls) {

			// The outer catch swallows every Throwable, so onPostExecute always runs even if
			// loading failed.
			try {
				try {
					actualizaMenuDesdeInternet();
					
					Log.d(TAG, menuSemana.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();//cierres de las esperas
			// Relies on doInBackground having assigned menuSemana.
			if( noHayDatos(menuSemana.toString()) ){
				//muestra un mensaje de error al no haber datos.
				AlertDialog.Builder adb = creaAlerta(getResources().getString(R.string.ups),
						getResources().getString(R.string.txtFalloInternetOWeb));
				adb.show();
			}
			else{
				Log.d(TAG, "Se va a actualizar el menu mostrado");
				String[] diasDeLaSemana = getDiasSemanaLocalizados();
				/** Nuevo pager: */
				mAdapter = new FragmentAdapter(UGRcomedoresActivity.this.getSupportFragmentManager(),  menuSemana.toString().split("----\\n"), diasDeLaSemana);
	
		        mPager = (ViewPager)findViewById(R.id.pager);
		        mPager.setAdapter(mAdapter);
		        
		        //se muestra el dia de la semana actual
		        mPager.setCurrentItem( getDiaDeLaSemana() );
		        
		        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		        mIndicator.setViewPager(mPager);
		        iniciaBanner();
			}
		}
		
		/**
		 * Order must match the pager pages, with Monday first.
		 */
		private String[] getDiasSemanaLocalizados(){
			String[] d = {getResources().getString(R.string.lunes),
							getResources().getString(R.string.martes),
							getResources().getString(R.string.miercoles),
							getResources().getString(R.string.jueves) ,
							getResources().getString(R.string.viernes) ,
							getResources().getString(R.string.sabado)  ,
							getResources().getString(R.string.domingo)  };
			return d;
		}
	}
    
    /**
     * Tarea asíncrona que carga el {@link MenuWEB} (desde la base de datos o desde la web) sin que repercuta en el rendimiento
     * de la app, y lo muestra en el pager.
     */
	private class getInetData extends AsyncTask<String, Void, Void> {

		/* (Dialog). Dialogo que mantendrá al usuario informado del proceso de consulta del menu */
		private ProgressDialog Dialog = new ProgressDialog(UGRcomedoresActivity.this);

		@Override
		protected void onPreExecute() {
			try {
				//Inicializa la barra de carga.
				Dialog.setTitle(getResources().getString(R.string.txtEspere));
				Dialog.setMessage(getResources().getString(R.string.txtProcesando));
				Dialog.show();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				try {
					compruebaMenuEnBD();
					
					Log.d(TAG, menuSemana.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();//cierres de las esperas
				String[] diasDeLaSemana = getDiasSemanaLocalizados();
				/** Nuevo pager: */
				mAdapter = new FragmentAdapter(UGRcomedoresActivity.this.getSupportFragmentManager(),  menuSemana.toString().split("----\\n"), diasDeLaSemana);
	
		        mPager = (ViewPager)findViewById(R.id.pager);
		        mPager.setAdapter(mAdapter);
		        
		        //se muestra el dia de la semana actual
		        mPager.setCurrentItem( getDiaDeLaSemana() );
		        
		        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		        mIndicator.setViewPager(mPager);
		        iniciaBanner();
		    }
		
		private String[] getDiasSemanaLocalizados(){
			String[] d = {getResources().getString(R.string.lunes),
							getResources().getString(R.string.martes),
							getResources().getString(R.string.miercoles),
							getResources().getString(R.string.jueves) ,
							getResources().getString(R.string.viernes) ,
							getResources().getString(R.string.sabado)  ,
							getResources().getString(R.string.domingo)  };
			return d;
		}
	}


	/**
	 * Builds the menu from database rows for days 0 to 6.
	 */
	private MenuWEB formatearMenusDeBD( String[] todosLosMenusSinFormato ){
		String[] f = new String[7];
		String[] p1 = new String[7];
		String[] p2 = new String[7];
		String[] postres = new String[7];
		int i;
		for(i=0; i<f.length; i++){
			// The database returns one flat array with four entries per day: date, first course,
			// second course, dessert. Day i starts at index i*4, so day 2 starts at 8. At least 28
			// entries are needed.
			f[i] = todosLosMenusSinFormato[i*4];
			p1[i] = todosLosMenusSinFormato[i*4 +1];
			p2[i] = todosLosMenusSinFormato[i*4 +2];
			postres[i] = todosLosMenusSinFormato[i*4 +3];
		}
    	return new MenuWEB( p1, p2, f , postres);
	}


	boolean semanaActual(String f){
		//si la fecha esta vacía o empieza por "Festivo" -> FALSE; si dista más de 6 días de hoy -> FALSE
		boolean semanaActual = true;
		if(f!=null && !f.isEmpty()){
			String[] fecha = f.split(" ");
			if(fecha.length >= 4){
				// Expects a date split on spaces, with the day number in token 1 and the month
				// name in token 3. A non-numeric day throws NumberFormatException, which the
				// caller's catch absorbs.
				Integer dia = Integer.parseInt(fecha[1].trim());
				String mes = fecha[3];
				Calendar menu = Calendar.getInstance();
				// The stored date carries no year, so the current year is always used. getYear()
				// counts from 1900. An unknown month name gives -1 from cambiaAMes.
				menu.set(Calendar.getInstance().getTime().getYear()+1900, cambiaAMes(mes), dia);
				Calendar hoy = Calendar.getInstance();
				// Converts both instants to whole days since the epoch by integer division, so the
				// time of day is dropped. For example, 10 days and 3 hours apart gives 10. A
				// difference above 6 in either direction means the stored menu is not from this
				// week.
				long dias = (hoy.getTimeInMillis()/DateUtils.DAY_IN_MILLIS) - (menu.getTimeInMillis()/DateUtils.DAY_IN_MILLIS);
				if(dias>6 || dias<-6)
					semanaActual = false;
			}
			else if( fecha.length == 1 ){
				if( fecha[0].startsWith("Festivo") )
					semanaActual = false;
			}
		}
		else
			semanaActual = false;
		return semanaActual;
	}


	private void iniciaBanner(){
    	// Look up the AdView as a resource and load a request.
    	anuncio = (AdView) this.findViewById(R.id.adView);
    	  AdRequest adRequest = new AdRequest.Builder()
    	  .addTestDevice("B016BE4AB2EDF18DFB7E326C1E79394B")
    	  .build();
    	anuncio.loadAd(adRequest);
		
	}

	/* Consulta el día de nuestro calendario y devuelve la interpretación pedida por el menú. */
	private int getDiaDeLaSemana(){
		//Devolver en formato ISO:
		// LUN = 0. MAR--MIER--JUEV--VIER--SAB = 1-2-3-4-5. DOM=6.
		int diaFinal = Calendar.getInstance().getTime().getDay();
		// Date.getDay() returns Sunday=0 … Saturday=6. Adding 6 modulo 7 shifts this to Monday=0 …
		// Sunday=6, matching the pager order. For example, Sunday gives (0+6)%7=6 and Monday gives
		// (1+6)%7=0.
		return (diaFinal+6)%7;
	}


	/**
     * Incrementa el número de ejecuciones de la aplicación para poder lanzar el mensaje de valoración llegado el caso.
     * @return Número de ejecuciones de la aplicación.
     */
	private int incrementaVisita(){
		Integer ejecuciones = -1;
		try {
			BDComedores basedatos = new BDComedores(this);
			basedatos.abrir();
			// The stored run count; -1 when none is stored.
			Integer temp = basedatos.recibirdatos();
			basedatos.cerrar();
			
			Log.d(TAG, "Ejecuciones: "+temp);
			ejecuciones = temp;
			
			ejecuciones++;
        	// -1 means no visit counter row exists yet, so one is created with the value 0+...
        	// that is, -1+1=0.
        	if (temp == -1) {//nunca ha sido ejecutado
        		basedatos.abrir();
	        	basedatos.crearVisitas(ejecuciones);
				basedatos.cerrar();
        	} else { // ya tienes veces ejecutada.
        		basedatos.abrir();
        		basedatos.editarVisitas(ejecuciones);
        		basedatos.cerrar();
        	}
		
			//Cada 50 ejecuciones se muestra al usuario un mensaje solicitando su ayuda.
			if(ejecuciones%50==0){
				if(ejecuciones%100==0){
					creaAlerta(getResources().getString(R.string.txtNosAyudas), getResources().getString(R.string.txtMensaje6)).show();
				}else{
					creaAlertaAyuda(getResources().getString(R.string.txtNosAyudas), getResources().getString(R.string.txtMensaje5), 
							getResources().getString(R.string.txtIrGooglePlay), getResources().getString(R.string.EnOtroMomento)).show();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
		return ejecuciones;
	}


	@Override
	public void onClick(View v) {
		AlertDialog.Builder a;
		switch(v.getId()){
			case R.id.btnContacto:
				Log.d(TAG, "Contacto pulsado");
				// Jumps to page 7, beyond the seven day pages, once the pager is built.
				if(mPager!=null)
					mPager.setCurrentItem(7);
				break;
			case R.id.btnLlevar:
				actualizaApp actualizarPantallaMenu = new actualizaApp();
				actualizarPantallaMenu.execute();
				break;
				
			case R.id.btnCompartir:
				Log.d(TAG, "Compartir pulsado");
				//Comparte el menu del día mostrado en la pantalla.
				if ((menuSemana!=null) && (mPager!=null) && (mPager.getCurrentItem()<6)) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Colons and asterisks are removed from the shared text only in this path, not
					// in the menu option.
					intent.putExtra(android.content.Intent.EXTRA_TEXT, menuSemana.getStringDia(mPager.getCurrentItem()).replace(":", "").replace("*", "") + "\n" + 
							getResources().getString(R.string.txtPromo));
					try {
						startActivity(Intent.createChooser(intent, getResources().getString(R.string.txtEligeAccion)));
					}catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}else{
					a = creaAlerta("Ups!", getResources().getString(R.string.txtNoPuedeCompartir), getResources().getString(R.string.Ok), true);
					a.show();
				}
				break;
		}
	}
	
	/**
	 * Clase para localizar al usuario y comprobar la ciudad a la que pertenecen sus coordenadas.
	 */
	private class miLocalizador implements LocationListener{
		
		private int tipoLocalizacion = 0;
		private int latitudText = 0;
		private int longitudText = 0;
		private double ultimaLat = 0;
		private double ultimaLon = 0;
		
		/**
		 * @param tipo tipo de localización a realizar
		 */
		miLocalizador(int tipo){ 
			tipoLocalizacion = tipo; 
			latitudText = 0;
			longitudText = 0;
		}
		
		/**
		 * ltd and lng are view ids of TextViews, not coordinates.
		 */
		miLocalizador(int tipo, int ltd, int lng){
			tipoLocalizacion = tipo; 
			latitudText = ltd;
			longitudText = lng;
		}
		
		public double getLat(){
			return 	ultimaLat;
		}
		
		@Override
		public void onLocationChanged(Location loc) {
			ultimaLat = loc.getLatitude();
			ultimaLon = loc.getLongitude();
			// latitudText 0 selects the one-shot mode. Updates are removed after the first fix,
			// then the city is checked. Otherwise the coordinates are written to the two TextViews
			// on every fix.
			if(latitudText != 0){
				ultimaLat = loc.getLatitude();
				ultimaLon = loc.getLongitude();
				((TextView)findViewById(latitudText)).setText(String.valueOf(ultimaLat));
				((TextView)findViewById(longitudText)).setText(String.valueOf(ultimaLon));
			}
			else{
				ultimaLat = loc.getLatitude();
				ultimaLon = loc.getLongitude();
				locationManager.removeUpdates(this);
				if(estaEnCiudad(ultimaLat, ultimaLon, UGRcomedoresActivity.this.getResources().getString(R.string.Granada))){
					lanzarActividad();
				}
				else{
					AlertDialog.Builder dialogo =  creaAlerta(UGRcomedoresActivity.this.getResources().getString(R.string.Error), 
												UGRcomedoresActivity.this.getResources().getString(R.string.txtUbicacionIncorrecta));
					dialogo.show();
				}
			}
		}
		
		/**
		 * Passes the last fix as doubles under the keys "lat_comensal" and "lon_comensal". A
		 * launch failure is shown as a toast.
		 */
		void lanzarActividad(){
			Intent actividad = new Intent(UGRcomedoresActivity.this, MapaActivity.class);
			actividad.putExtra("lat_comensal", ultimaLat);
			actividad.putExtra("lon_comensal", ultimaLon);
			try{
				startActivity(actividad);
			}catch(Exception e){
				Toast.makeText(getBaseContext(),
	                    e.getMessage(),
	                    Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText( getApplicationContext(),
					UGRcomedoresActivity.this.getResources().getString(R.string.txtGPSinhabilitado),
					Toast.LENGTH_SHORT ).show();					
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText( getApplicationContext(),
					"Gps Habilitado",
					Toast.LENGTH_SHORT ).show();	
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	}

}
