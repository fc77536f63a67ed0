/*
 * Shows a contact screen for four campuses. Each address or phone row opens a dialog that either
 * locates that campus on a map or calls it, and a separate button maps all locations from the
 * user's position. A map request creates a miLocalizador and registers it with LocationManager,
 * through the network provider when Wi-Fi reports CONNECTED and otherwise through GPS if GPS is
 * enabled. The first fix is checked against the Granada string resource by reverse geocoding, and
 * then MapaActivity starts with the user's coordinates and, for a single campus, that campus's
 * coordinates. The click handlers, the listener and onDestroy share the localiza and
 * locationManager fields, and campus codes 1 to 4 tie together the dialog title, the phone number
 * and the map coordinates.
 */
package com.jalnolio.comedores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.util.List;

public class FragmentContacto extends SherlockFragment implements View.OnClickListener {

    /**
     * Root view set in onCreateView. scaleImage and dpToPx both read from it, so they only work
     * after inflation has assigned it.
     */
    private View myView;
    /**
     * Text passed to newInstance and carried across recreation under KEY_CONTENT by
     * onSaveInstanceState and onCreate. No other method in this class reads it.
     */
    private String mContent;
    /**
     * Assigned on each map request. It stays null until the first request, which is why onDestroy
     * checks it before unregistering.
     */
    LocationManager locationManager;
    /**
     * Listener of the latest map request. Each new request replaces it, so onDestroy can only
     * remove the most recent listener.
     */
    miLocalizador localiza = null;
    private static String KEY_CONTENT = "fragmentcontacto:content";


    /**
     * Sets mContent on the instance rather than through an arguments bundle, so a fragment the
     * system recreates gets the value back only from the saved-state bundle read in onCreate.
     */
    public static FragmentContacto newInstance(String content) {
        FragmentContacto fragment = new FragmentContacto();
        fragment.mContent=content;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no bundle, and mContent keeps whatever newInstance assigned.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey(KEY_CONTENT))){
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // myView must be assigned before the scaleImage calls below, because they look up their
        // buttons inside it.
        myView= inflater.inflate(R.layout.fragment_contacto, null);

        // Each of the four image buttons is shrunk or enlarged to fit a 50 dp box.
        scaleImage(R.id.image_box1);
        scaleImage(R.id.image_box2);
        scaleImage(R.id.image_box3);
        scaleImage(R.id.image_box4);

        TextView textoPrueba = (TextView) myView.findViewById(R.id.text1);

        // The address row and the phone row of a campus share this fragment as listener, and
        // onClick sends both rows to the same campus dialog.
        myView.findViewById(R.id.rowDireccionCampusPTS).setOnClickListener(this);
        myView.findViewById(R.id.rowDireccionCampusFuentenueva).setOnClickListener(this);
        myView.findViewById(R.id.rowDireccionCampusCartuja).setOnClickListener(this);
        myView.findViewById(R.id.rowDireccionCampusAynadamar).setOnClickListener(this);

        myView.findViewById(R.id.rowTelefonoCampusPTS).setOnClickListener(this);
        myView.findViewById(R.id.rowTelefonoCampusFuentenueva).setOnClickListener(this);
        myView.findViewById(R.id.rowTelefonoCampusCartuja).setOnClickListener(this);
        myView.findViewById(R.id.rowTelefonoCampusAynadamar).setOnClickListener(this);

        // This button starts the position request for the map of all locations, campus code 0.
        myView.findViewById(R.id.masCercano).setOnClickListener(this);


        return myView;
    }


    /**
     * Fits the button's bitmap into a square 50 dp box while keeping its aspect ratio, then
     * resizes the button's layout to the scaled size. The drawable is cast to BitmapDrawable and
     * the layout params to LinearLayout.LayoutParams without checks, so the layout must provide
     * both.
     */
    private void scaleImage(int identificador) {
        ImageButton view = (ImageButton) myView.findViewById(identificador);
        // Get the ImageView and its bitmap
        Drawable drawing = view.getDrawable();
        if (drawing == null) {
            return; // Checking for null & return
        }
        Bitmap bitmap = ((BitmapDrawable)drawing).getBitmap();

        // Get current dimensions AND the desired bounding box
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, at a density of 2.0 the box is 100 px on each side.
        int bounding = dpToPx(50);

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        float xScale = ((float) bounding) / width;
        float yScale = ((float) bounding) / height;
        // Worked case: a 200x100 bitmap in a 100 px box gives xScale 0.5 and yScale 1.0. The
        // smaller factor, 0.5, wins and produces a 100x50 bitmap, so the width touches the box and
        // the height stays inside it.
        float scale = (xScale <= yScale) ? xScale : yScale;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // The size is read back from the new bitmap so that the layout params set below match its
        // actual pixels.
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use
        BitmapDrawable result = new BitmapDrawable(scaledBitmap);

// Apply the scaled bitmap
        view.setImageDrawable(result);

// Now change ImageView's dimensions to match the scaled image
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        params.width = width;
        params.height = height;
        // Assigning the params again through setLayoutParams makes the button lay out with the new
        // width and height.
        view.setLayoutParams(params);

        Log.i("Test", "done");
    }

    /**
     * Converts dp to pixels using the screen density and rounds to the nearest integer. For
     * example, 50 dp at density 1.5 gives 75 px.
     */
    private int dpToPx(int dp)
    {
        float density = myView.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Returns the text before the first asterisk, with surrounding whitespace trimmed and inner
     * newlines removed. For "Lunes\n*Sopa" it returns "Lunes". A menu with no asterisk comes back
     * whole, cleaned the same way.
     */
    String extraeFecha(String menu) {
        String[] fecha = menu.split("\\*");
        String fechaSalida = null;

        if (fecha != null) {
            // La fecha...
            fechaSalida = fecha[0].trim().replace("\n","");
        }

        return fechaSalida;
    }

    /**
     * Returns the raw, untrimmed text between the first and second asterisks, and null when there
     * is none. "Lunes*Sopa*Postre" gives "Sopa". "Lunes*" also gives null, because split drops
     * trailing empty strings and leaves one element.
     */
    String extraePlatos(String menu) {
        String[] platos = menu.split("\\*");
        String platoSalida = null;

        if ((platos != null) && (platos.length > 1)) {
            // Los platos
            platoSalida = platos[1];
        }

        return platoSalida;
    }

    // A location request still pending when the fragment goes away is dropped with it.
    @Override
    public void onDestroy() {
        // A fragment that never started a map request skips this call, because locationManager is
        // still null.
        if (locationManager != null) {
            locationManager.removeUpdates(localiza);
        }
        super.onDestroy();
    }

    /**
     * On API 23 and later, asks for the permissions not granted yet and returns true while one is
     * missing, so the caller waits for the user to tap again.
     */
    private boolean faltanPermisos(String... permisos) {
        for (String permiso : permisos) {
            // Below API 23 the condition is always false and the loop ends with false, because
            // those versions grant permissions at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(permiso) != PackageManager.PERMISSION_GRANTED) {
                // Requests the whole list with request code 1 and stops at the first permission
                // that is not granted.
                getActivity().requestPermissions(permisos, 1);
                return true;
            }
        }
        return false;
    }

    //The bundle is what's going to get passed back to this fragment when it comes back from being destroyed
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    @Override
    public void onClick(View v) {

        // Codes passed to crearDialogo: 1 Fuentenueva, 2 Aynadamar, 3 Cartuja and 4 PTS. The same
        // codes select the title there and the phone number in lanzarLlamada.
        switch (v.getId()) {

            case R.id.rowDireccionCampusPTS:
            case R.id.rowTelefonoCampusPTS:
                Dialog dialogoPTS = crearDialogo(4);
                dialogoPTS.show();
                break;
            case R.id.rowDireccionCampusAynadamar:
            case R.id.rowTelefonoCampusAynadamar:
                Dialog dialogoAynd = crearDialogo(2);
                dialogoAynd.show();
                break;
            case R.id.rowDireccionCampusFuentenueva:
            case R.id.rowTelefonoCampusFuentenueva:
                Dialog dialogoFmv = crearDialogo(1);
                dialogoFmv.show();
                break;
            case R.id.rowDireccionCampusCartuja:
            case R.id.rowTelefonoCampusCartuja:
                Dialog dialogoCart = crearDialogo(3);
                dialogoCart.show();
                break;
            case R.id.masCercano:
                lanzarMapaTodosLosComedores();
            default:
                break;
        }
    }

    /**
     * Starts the position request for the all-locations map. Campus code 0 makes miLocalizador
     * open MapaActivity in mode 0, with no chosen campus.
     */
    private void lanzarMapaTodosLosComedores() {
        localiza = new miLocalizador(0);
        Context contexto = getActivity();
        CharSequence texto = getResources().getString(R.string.dlgProcesando);
        int duracion = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(contexto, texto, duracion);
        toast.show();
        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is checked. A device on mobile data alone takes the GPS branch or
        // gets the error alert.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The state name is compared as text, so only CONNECTED selects the network provider.
        // CONNECTING, DISCONNECTED and every other state fall through to GPS.
        if(networkInfo.getState().toString().equals("CONNECTED")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // A minimum time and distance of 0 ask for updates as often as the provider
                    // sends them. miLocalizador unregisters itself after the first one.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, localiza);
                }else{
                    // When either location permission is denied, the permissions are requested and
                    // no listener is registered. The user has to press the button again after
                    // granting them.
                    getActivity().requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},1);
                    Log.d("FragmentContact", "No hay permiso coarse o fine");
                }
            }else{
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, localiza);
            }
        } else {
            // With Wi-Fi not connected and GPS switched off there is no provider left, so the
            // alert shows txtErrorGPSWifi.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                Context context = getActivity();
                CharSequence text = getResources().getString(R.string.txtUsandoGPS);
                int duration = Toast.LENGTH_LONG;

                Toast toastinterior = Toast.makeText(context, text, duration);
                toastinterior.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, localiza);
                    } else {
                        getActivity().requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        Log.d("FragmentContact", "No hay permiso coarse o fine");
                    }
                }
                else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, localiza);
                }
            }
            else
            {
                AlertDialog.Builder alertaca = creaAlerta(getResources().getString(R.string.Error), getResources().getString(R.string.txtErrorGPSWifi));
                alertaca.show();
            }

        }

    }

    /**
     * Builds, without showing, the menu dialog for one campus code. Item 0 locates the campus on
     * the map and item 1 calls it. Item 2 has no case, so choosing it only dismisses the list. A
     * code outside 1 to 4 leaves the dialog without a title.
     */
    private Dialog crearDialogo(int contacto){
        // Copied into a final local so that the anonymous listener below can read it.
        final int c = contacto;
        final String[] items= new String[]{getResources().getString(R.string.txtLocalizarEnMapa),
                getResources().getString(R.string.txtLlamarComedor),
                getResources().getString(R.string.txtVolver)};
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (contacto){
            case 1:
                builder.setTitle(getResources().getString(R.string.txtComFuentenueva));
                break;
            case 2:
                builder.setTitle(getResources().getString(R.string.txtComAynadamar));
                break;
            case 3:
                builder.setTitle(getResources().getString(R.string.txtComCartuja));
                break;
            case 4:
                builder.setTitle(getResources().getString(R.string.txtComPTS));
                break;
        }

        builder.setItems( items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                Log.i("Dialogos", "Opción elegida: " + items[item]);
                switch (item) {
                    case 0:
                        // Replaces the shared listener with one bound to this campus. Its first
                        // fix then opens MapaActivity in mode 1 with that campus's coordinates.
                        localiza = new miLocalizador(c);

                        Context contexto = getActivity();
                        CharSequence texto = getResources().getString(R.string.dlgProcesando);
                        int duracion = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(contexto, texto, duracion);
                        toast.show();
                        locationManager = (LocationManager) getActivity().getSystemService(
                                Context.LOCATION_SERVICE);

                        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // As in lanzarMapaTodosLosComedores, updates are registered only once the
                        // location permissions are granted.
                        if(networkInfo.getState().toString().equals("CONNECTED")) {
                            if (!faltanPermisos(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, localiza);
                        } else {
                            if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                                AlertDialog.Builder alertaca = creaAlerta(getResources().getString(R.string.Error), getResources().getString(R.string.txtErrorGPSWifi));
                                alertaca.show();
                            } else {
                                Context context = getActivity();
                                CharSequence text = getResources().getString(R.string.txtUsandoGPS);
                                int duration = Toast.LENGTH_LONG;

                                Toast toastinterior = Toast.makeText(context, text, duration);
                                toastinterior.show();
                                if (!faltanPermisos(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, localiza);
                            }

                        }
                        break;
                    case 1:
                        // The permission check and the dialing both happen in lanzarLlamada, using
                        // the same code that chose the title.
                        lanzarLlamada(c);
                        break;



                }
            }

        });




        dialog = builder.create();
        return dialog;
    }

    /**
     * Dials the campus number with ACTION_CALL, which places the call directly instead of opening
     * the dialer, once the phone permission is granted. Only ActivityNotFoundException is caught
     * and shown as a toast. Case 4 uses txtTelefonoCentro for PTS. Any other code does nothing.
     */
    private void lanzarLlamada(int campusReceptor){
        if (faltanPermisos(android.Manifest.permission.CALL_PHONE)) {
            return;
        }
        switch (campusReceptor){
            case 1:
                try {
                    Uri uri = Uri.fromParts("tel",getResources().getString(R.string.txtTelefonoFuentenueva),
                            null);
                    Intent miIntentLlamada = new Intent(Intent.ACTION_CALL, uri);
                    // FLAG_ACTIVITY_NEW_TASK starts the call screen in a task of its own.
                    miIntentLlamada.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(miIntentLlamada);
                } catch(ActivityNotFoundException e) {
                    Log.e("Error: ", "error en la llamada", e);
                    CharSequence texto = "Fallo al llamar";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(getActivity(), texto, duration);
                    toast.show();
                }
                break;
            case 2:
                try {
                    Uri uri = Uri.fromParts("tel",getResources().getString(R.string.txtTelefonoAynadamar),
                            null);
                    Intent miIntentLlamada = new Intent(Intent.ACTION_CALL, uri);
                    miIntentLlamada.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(miIntentLlamada);
                } catch(ActivityNotFoundException e) {
                    Log.e("Error: ", "error en la llamada", e);
                    CharSequence texto = "Fallo al llamar";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(getActivity(), texto, duration);
                    toast.show();
                }
                break;
            case 3:
                try {
                    Uri uri = Uri.fromParts("tel",getResources().getString(R.string.txtTelefonoCartuja),
                            null);
                    Intent miIntentLlamada = new Intent(Intent.ACTION_CALL, uri);
                    miIntentLlamada.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(miIntentLlamada);
                } catch(ActivityNotFoundException e) {
                    Log.e("Error: ", "error en la llamada", e);
                    CharSequence texto = "Fallo al llamar";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(getActivity(), texto, duration);
                    toast.show();
                }
                break;
            case 4:
                try {
                    Uri uri = Uri.fromParts("tel",getResources().getString(R.string.txtTelefonoCentro),
                            null);
                    Intent miIntentLlamada = new Intent(Intent.ACTION_CALL, uri);
                    miIntentLlamada.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(miIntentLlamada);
                } catch(ActivityNotFoundException e) {
                    Log.e("Error: ", "error en la llamada", e);
                    CharSequence texto = "Fallo al llamar";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(getActivity(), texto, duration);
                    toast.show();
                }
                break;
        }
    }


    /**
     * Returns a builder, not yet shown, for an alert with a single OK button. Because
     * setCancelable(false) stops the back key and outside taps from closing it, OK is the only way
     * to dismiss it. Callers call show on the returned builder.
     */
    private AlertDialog.Builder creaAlerta(String titulo, String mensaje){
        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(titulo);
        dialog.setMessage(mensaje);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getResources().getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );
        return dialog;
    }

    /**
     * Reverse geocodes the point to at most one address. Returns true only when that address's
     * locality equals ciudad exactly, case included. An empty result or an IOException leaves the
     * result false, and the caller then shows the wrong-location alert.
     */
    private boolean estaEnCiudad(double latitud, double longitud, String ciudad) {
        boolean esta= false;
        Geocoder gc = new Geocoder(getActivity());
        try {
            List<Address> listaCalles = gc.getFromLocation(latitud, longitud,
                    1);
            if (!listaCalles.isEmpty()) {
                // An address may have no locality; then it is not in the city
                String ciudadObtenida = listaCalles.get(0).getLocality();
                if (ciudadObtenida != null && ciudadObtenida.equals(ciudad)){
                    esta=true;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return esta;
    }

    /**
     * Location listener for one map request, where campus 0 means all locations and 1 to 4 means a
     * single campus. Both places in this class create it with the one-argument constructor, which
     * leaves latitudText at 0. On that path the first fix stops updates, checks the city and opens
     * MapaActivity. With a nonzero latitudText it would only record each fix.
     */
    public class miLocalizador implements LocationListener {

        private int campus = 0;
        private int latitudText = 0;
        private int longitudText = 0;
        /**
         * Last fix received, 0 until onLocationChanged runs. getLat and getLon return these
         * values.
         */
        private double ultimaLat = 0;
        private double ultimaLon = 0;

        miLocalizador(int campusElegido) {
            campus = campusElegido;
            latitudText = 0;
            longitudText = 0;
        }
        miLocalizador(int campusElegido, int ltd, int lng) {
            campus = campusElegido;
            latitudText = ltd;
            longitudText = lng;
        }

        public double getLat(){
            return ultimaLat;
        };

        public double getLon(){
            return ultimaLon;
        };

        @Override
        public void onLocationChanged(Location loc) {
            ultimaLat = loc.getLatitude();
            ultimaLon = loc.getLongitude();

            if (loc != null)
            {
                if (latitudText != 0) {
                    ultimaLat = loc.getLatitude();
                    ultimaLon = loc.getLongitude();
                }
                else {

                    ultimaLat = loc.getLatitude();
                    ultimaLon = loc.getLongitude();
                    // Updates are removed before the geocoder call and the launch, so a later fix
                    // cannot open the map or the alert a second time.
                    locationManager.removeUpdates(this);
                    // The locality must match the Granada string resource. Anywhere else the user
                    // sees txtUbicacionIncorrecta instead of the map.
                    if (estaEnCiudad(ultimaLat, ultimaLon,getResources().getString(R.string.Granada))) {
                        if (campus == 0) {
                            lanzarActividad();
                        } else {
                            lanzarActividad(campus);
                        }
                    } else {
                        AlertDialog.Builder dialogo = creaAlerta(getResources().getString(R.string.Error), getResources().getString(R.string.txtUbicacionIncorrecta));
                        dialogo.show();
                    }
                }
            }
        }

        /**
         * Opens MapaActivity in mode 0 with only the user's coordinates, under lat_comensal and
         * lon_comensal. Any exception from startActivity is shown as a long toast with its
         * message.
         */
        public void lanzarActividad(){

            Intent actividad = new Intent(getActivity(), MapaActivity.class);
            if (actividad != null){
                actividad.putExtra("lat_comensal",ultimaLat);
                actividad.putExtra("lon_comensal",ultimaLon);
                actividad.putExtra("modo",0);
                try{
                    startActivity(actividad);
                }catch(Exception e){
                    Toast.makeText(getActivity(), e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        /**
         * Opens MapaActivity in mode 1 with the user's coordinates, the code as comedorElegido,
         * and that campus's fixed coordinates under lat_comedor and lon_comedor. A code outside 1
         * to 4 sends no lat_comedor or lon_comedor extras.
         */
        public void lanzarActividad(int campus){

            Intent actividad = new Intent(getActivity(), MapaActivity.class);
            if (actividad != null){
                actividad.putExtra("lat_comensal",ultimaLat);
                actividad.putExtra("lon_comensal",ultimaLon);
                actividad.putExtra("modo",1);
                actividad.putExtra("comedorElegido",campus);
                switch (campus) {
                    case 1:
                        actividad.putExtra("lat_comedor", 37.182916);
                        actividad.putExtra("lon_comedor", -3.60564);
                        break;
                    case 2:
                        actividad.putExtra("lat_comedor", 37.196745);
                        actividad.putExtra("lon_comedor", -3.62456);
                        break;
                    case 3:
                        actividad.putExtra("lat_comedor", 37.19188);
                        actividad.putExtra("lon_comedor", -3.59798);
                        break;
                    case 4:
                        actividad.putExtra("lat_comedor", 37.1478454);
                        actividad.putExtra("lon_comedor", -3.6026845);
                        break;
                }
                try{
                    startActivity(actividad);
                }catch(Exception e){
                    Toast.makeText(getActivity(), e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(getActivity(), "Error al iniciar nueva actividad",
                        Toast.LENGTH_LONG).show();
            }
        }





        @Override
        public void onProviderDisabled(String provider) {
            Context context = getActivity();
            CharSequence text = getResources().getString(R.string.txtGPSinhabilitado);
            int duration = Toast.LENGTH_SHORT;


            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Context context = getActivity();
            CharSequence text = "Gps Habilitado";
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

}
