/*
 * Stores app data in an SQLite database with two tables: one holds a visit counter and the other
 * holds one menu row per day, keyed by day number. Callers must call abrir() before any other
 * method, because it builds the helper and the writable handle that every read and write uses, and
 * cerrar() when done. Writes fill a ContentValues and insert or update. Reads query a table and
 * walk the cursor, keeping the value from the last row. The nested helper creates both tables and
 * rebuilds them when the version changes.
 */
package com.jalnolio.comedores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class BDComedores{
	
	//TABLAS
	private static final String NOMBRE_TABLA = "Visitas";
	private static final String NOMBRE_TABLA2 = "Menus";
	
	//NOMBRE CAMPOS
	public static final String  ID_VISITAS = "numero_visitas";
	public static final String  ID_IDENTIFICADOR = "_id";
	
	
	public static final String ID_FILAS = "_id";
	public static final String ID_PLATO1 = "plato1";
	public static final String ID_PLATO2 = "plato2";
	public static final String ID_POSTRE = "postre";
	public static final String ID_FECHA = "fecha";
	
	private static final String NOMBRE_BD = "Comedores";
	/**
	 * Raising this number makes the helper run onUpgrade, which drops both tables, so all stored
	 * visits and menus are lost.
	 */
	private static final int VERSION_BD = 11;
	
	private final Context nuestroContexto;	
	private BDHelper nuestroHelper;
	private SQLiteDatabase nuestraBD; 
	
	// CONSTRUCTOR.
	public BDComedores(Context c){
		nuestroContexto=c;
	}
		
	//ABRIMOS LA BASE DE DATOS
	public BDComedores abrir(){
		nuestroHelper=new BDHelper(nuestroContexto);
		// On first use getWritableDatabase runs onCreate, so the tables exist before any other
		// method touches nuestraBD.
		nuestraBD= nuestroHelper.getWritableDatabase();
		return this;		
	}
	//CERRAMOS LA BASE DE DATOS
    public void cerrar(){
		
		nuestroHelper.close();
	}
	
    //EDITAMOS EL NUMERO DE EJECUCIONES DE LA APLICACION
	public long editarVisitas(int ejecuciones) throws SQLiteException{
		ContentValues cvEditar = new ContentValues();
		cvEditar.put(ID_VISITAS, ejecuciones);
		// Only the row with _id 1 changes; the result is the number of rows updated, 0 if
		// crearVisitas has never inserted that row.
		return nuestraBD.update(NOMBRE_TABLA, cvEditar, ID_IDENTIFICADOR+"= 1",null);		
	}
	// EDITAMOS LA TABLA DE MENUS 	
	public long editarMenus(int numeroDia, String fecha,String plato1,String plato2,String postre)throws SQLiteException{
		ContentValues cvEditar = new ContentValues();
		cvEditar.put(ID_FILAS, numeroDia);
		cvEditar.put(ID_FECHA, fecha);
		cvEditar.put(ID_PLATO1, plato1);
		cvEditar.put(ID_PLATO2, plato2);
		cvEditar.put(ID_POSTRE, postre);
		// The _id is written back with its own value, so the row keeps its key; the result is the
		// count of updated rows.
		return nuestraBD.update(NOMBRE_TABLA2, cvEditar, ID_FILAS + "= " + Integer.toString(numeroDia),null);	
	}
	
	/**
	 * Inserts one row per entry of numeroDia, reading the same index from each other array, so
	 * those must be at least as long. It returns -1 at the first failed insert and keeps earlier
	 * rows. It returns 1 once all rows are in, or when numeroDia is empty.
	 */
	public long crearMenus(int[] numeroDia, String[] fecha, String[] plato1,String[] plato2, String[] postres)throws SQLiteException{
		ContentValues cv = new ContentValues();
		for(int i=0; i< numeroDia.length; i++){
			
		
		cv.put(ID_FILAS, numeroDia[i]);
		cv.put(ID_FECHA, fecha[i]);
		cv.put(ID_PLATO1, plato1[i]);
		cv.put(ID_PLATO2, plato2[i]);
		cv.put(ID_POSTRE, postres[i]);
		if((nuestraBD.insert(NOMBRE_TABLA2,null,cv))==-1){
			return -1;
		}
		// One ContentValues is reused, so it is emptied before the next day's values go in.
		cv.clear();
		}
		return 1;		
	}
	
	public long crearVisitas(int ejecuciones)throws SQLiteException{
		ContentValues cv = new ContentValues();
	    cv.put(ID_VISITAS,ejecuciones);
		return nuestraBD.insert(NOMBRE_TABLA, null, cv);
	}
	
	/**
	 * Returns the visit count from the last row the cursor yields, or -1 when Visitas is empty.
	 */
	public Integer recibirdatos() throws SQLiteException{
		Integer vuelta=-1;
		String[] columnas = new String[] {ID_FILAS,ID_VISITAS};
		Cursor c = nuestraBD.query(NOMBRE_TABLA, columnas, null,null,null,null,null);
		Integer iVisitas = c.getColumnIndex(ID_VISITAS);
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
			vuelta=c.getInt(iVisitas);
		}
		c.close();
		return vuelta;
	}
	
	

	public String recibirFechaPrimerDiaGuardado()throws SQLiteException{
		String vuelta="-1";
		String[] columnas = new String[] {ID_FILAS,ID_FECHA,ID_PLATO1, ID_PLATO2, ID_POSTRE};
		// Day 0 is the only row read; "-1" comes back if it is absent.
		Cursor c = nuestraBD.query(NOMBRE_TABLA2, columnas, ID_FILAS + " = 0",null,null,null,null);
		Integer iFecha = c.getColumnIndex(ID_FECHA);
		
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
			vuelta = c.getString(iFecha);
		}
		c.close();
		return vuelta;
	}
	
	/**
	 * Gives the _id of the last row yielded, or -1 for an empty Menus table.
	 */
	public Integer recibirdatosMenus() throws SQLiteException{
		Integer vuelta=-1;
		String[] columnas = new String[] {ID_FILAS,ID_FECHA,ID_PLATO1, ID_PLATO2, ID_POSTRE};
		Cursor c = nuestraBD.query(NOMBRE_TABLA2, columnas, null,null,null,null,null);
		Integer iVisitas = c.getColumnIndex(ID_FILAS);
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
			vuelta=c.getInt(iVisitas);
		}
		c.close();
		return vuelta;
	}	
	
	public String[] recibirTodosLosMenus() throws SQLiteException{
		String[] columnas = new String[] {ID_FILAS,ID_FECHA,ID_PLATO1, ID_PLATO2, ID_POSTRE};
		Cursor c = nuestraBD.query(NOMBRE_TABLA2, columnas, null,null,null,null,null);
		
		int iFechas = c.getColumnIndex(ID_FECHA);
		int iPlatos1 = c.getColumnIndex(ID_PLATO1);
		int iPlatos2 = c.getColumnIndex(ID_PLATO2);
		int iPostre = c.getColumnIndex(ID_POSTRE);
		
		String[] datos;
		// Holds seven rows of four strings each; slots for rows that are not present stay null.
		datos = new String[7*4];
		int cont =0;
		
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
			// Row k fills indices 4k to 4k+3 in the order fecha, plato1, plato2, postre, so the
			// second row fills indices 4 to 7.
			datos[cont] = c.getString(iFechas);
			datos[cont+1] = c.getString(iPlatos1);
			datos[cont+2] = c.getString(iPlatos2);
			datos[cont+3] = c.getString(iPostre);
			
			cont +=4;
		}
		c.close();		
		
		return datos;
	}
	
	/*
	 * CLASE PRIVADA QUE SE ENCARGA DE LA CREACIÓN DE LAS TABLAS.
	 */
	private static class BDHelper extends SQLiteOpenHelper{
		
		public BDHelper(Context context) {
			super(context, NOMBRE_BD, null, VERSION_BD);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// With AUTOINCREMENT the first row inserted gets _id 1, the row that editarVisitas
			// updates.
			db.execSQL("CREATE TABLE "+NOMBRE_TABLA+
					"("+ID_FILAS+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
					ID_VISITAS+" INTEGER );");
			
			// The caller supplies the _id as the day number, so inserting a day that already
			// exists fails and crearMenus returns -1.
			db.execSQL("CREATE TABLE "+NOMBRE_TABLA2+
					"("+ID_FILAS+" INTEGER PRIMARY KEY, "+
					ID_PLATO1+" TEXT, "+
					ID_PLATO2+" TEXT, "+
					ID_POSTRE+" TEXT, "+					
					ID_FECHA+" TEXT );");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// cada vez que cambiemos la versión los datos se borran.
			db.execSQL("DROP TABLE IF EXISTS "+ NOMBRE_TABLA);
			db.execSQL("DROP TABLE IF EXISTS "+ NOMBRE_TABLA2);
			onCreate(db);
		}
	}
}
