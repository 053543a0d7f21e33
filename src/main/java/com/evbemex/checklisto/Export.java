/*
 * Lets the user email logged flight data, choosing either a date range typed into two fields or
 * one flight tapped in a grid. Export first sends a semicolon-separated flights file, then a track
 * file with a .kml name for each flight, and, if the locations box is checked, a file of raw
 * location points. Each file is written to a cached file and handed to a send-email intent. The
 * shared fields fdesde, fhasta and idflight are set by the click handler or the grid listener
 * before exportar reads them. Every query method opens the database adapter and closes it again
 * before returning.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.IOException;

public class Export extends Activity implements View.OnClickListener{
	
	/**
	 * Database adapter shared by every method; each method opens it before querying and closes it
	 * before returning.
	 */
	DBAdapter db;
	Button buttonExport,buttonDump;
	RadioButton radioDate,radioList;
	GridView GV;
	RadioGroup RG;
	String fdesde,fhasta;
	EditText editDatefrom,editDateto;
	int flights[];
	/**
	 * Flight currently being exported; set from the tapped grid item and overwritten in turn for
	 * each flight of a date-range export.
	 */
	int idflight;
	/**
	 * Grid selection state: the background to restore, the id of the highlighted item, its text,
	 * and whether any item is highlighted.
	 */
	int color_anterior;
	long ultimo_pulsado;
	String chosen;
	String []IDflights,locations;
	/**
	 * Text shown by makeDialogBox; it must be assigned before that method is called.
	 */
	String invalid_message;
	boolean pulsado;
	AlertDialog diaBox;
	
	/**
	 * Flight count from db.num_vuelos; DB2FilesLocations(String) uses it to size its result array.
	 */
	int num_locationsfiles;
	boolean firstTime;
	int fondo;
	CheckBox checkLocations;
	SharedPreferences prefs;
	SharedPreferences.Editor e;
    
	final Handler mHandler = new Handler();

	/**
	 * Shows the finished toast on the thread that owns mHandler when this runnable is posted to
	 * it.
	 */
	final Runnable mUpdateResults = new Runnable() {
	@Override
	public void run() {
		updateResultsInUi();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export);
		// The "email" entry in these preferences is the recipient that exportar reads.
		prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
	    e = prefs.edit();
		db = new DBAdapter(this);
		RG = findViewById(R.id.radioGroup1);
		buttonExport = findViewById(R.id.buttonExport);
		buttonExport.setOnClickListener(this);
		buttonDump = findViewById(R.id.buttonDump);
		buttonDump.setOnClickListener(this);
		
		radioDate = findViewById(R.id.radioDate);
		radioDate.setOnClickListener(this);
		editDatefrom = findViewById(R.id.editDatefrom);
		editDateto = findViewById(R.id.editDateto);
		radioList = findViewById(R.id.radioList);
		radioList.setOnClickListener(this);
		checkLocations = findViewById(R.id.checkLocations);
		GV = findViewById(R.id.gridViewGV);
		// The grid starts disabled; the radio handler below enables it only while the list option
		// is checked.
		GV.setEnabled(false);
		firstTime = false;
		fondo = 0;
		// Fills the grid with every flight, then presets both date fields to today.
		load_flights();
		load_dates();
		
	}

	

	@Override
	public void onClick(View v) {
		// The three if blocks are independent and test the id of the clicked view, so one listener
		// serves both buttons and both radio buttons.
		if(v.getId() == R.id.buttonExport) {
			int id = RG.getCheckedRadioButtonId();
			// With no radio button checked, Export does nothing.
			if (id != View.NO_ID){
				if(id == R.id.radioDate){
					boolean valido = true;
					fdesde = editDatefrom.getText().toString();
					fhasta = editDateto.getText().toString();
					// Both fields must pass Utils.validar_fecha before parseLong runs, so parsing
					// only ever sees validated text; the dates are then compared as plain numbers.
					if (Utils.validar_fecha(fdesde) && Utils.validar_fecha (fhasta)){
						if (Long.parseLong(fdesde)> Long.parseLong(fhasta)){
							valido = false;
							invalid_message = "Invalid dates. FROM date can't be later than TO date\n";
						}
						else
							exportar("dates");
					}	
					else{
						valido = false;
						invalid_message = "Invalid date Format\n";
					}
					if (!valido){
						diaBox = makeDialogBox();
						diaBox.show();
					}
				}
				else{
					// List mode needs a highlighted grid item; pulsado is true only between a
					// first tap and the tap that clears it.
					if (!pulsado){
						Toast.makeText(this, "No flight is marked", Toast.LENGTH_SHORT).show();			
					}
					else 
						exportar("lista");
				}
			}
		}
		// Only the inputs of the checked mode stay editable: the grid for list mode, the two date
		// fields for date mode.
		if(v.getId() == R.id.radioDate || v.getId() == R.id.radioList){
			if (RG.getCheckedRadioButtonId() == R.id.radioDate){
				GV.setEnabled(false);
				editDatefrom.setEnabled(true);
				editDateto.setEnabled(true);
			}
			else{
				GV.setEnabled(true);
				editDatefrom.setEnabled(false);
				editDateto.setEnabled(false);
			}
		}
		if (v.getId() == R.id.buttonDump){
			Intent l=new Intent(this,Dump.class);
			startActivity(l);
		}
		
	}

    /**
     * Sends the flights file first, then the track files. In list mode it sends one track for
     * idflight plus an optional point file. In date mode it queries the range again and sends one
     * track per flight, plus one combined point file. Each send starts its own email activity.
     */
    public void exportar(String mode){
    	String contenido;
    	int cuantos,iter=0;
    	// Default recipient used when no email has been saved in preferences.
    	String emailaddress = prefs.getString("email","nobdy@nomail.com");
    	contenido = DB2FileFlights(mode);
    	// The CSV holds the flights of the date range, or the flight marked in the list.
    	sendemail(emailaddress,"Flights" + Utils.Date2String() + ".csv", contenido);
    	if (mode.equals("lista")){
    		contenido = DB2FilesLocations();
    		sendemail(emailaddress, "Location" + Integer.toString(idflight) + Utils.Date2String() + ".kml",  contenido);
    		if (checkLocations.isChecked()){
    			contenido = DB2FileLocationsHP();
    			sendemail(emailaddress,"Locations" + Utils.Date2String() + ".txt", contenido);
    		}
    	}
    	else{
    		db.open();
    		Cursor c = db.getFlightsCursorByDate(fdesde, fhasta);
    		if (c!=null){
    			cuantos = c.getCount();
    			if (cuantos > 0){
    				// The flight ids are copied out first, because each later DB2FilesLocations
    				// call opens and closes the adapter itself; after the loop idflight holds the
    				// last flight of the range.
    				int [] arrayFlights = new int[cuantos];
    				String [] arrayContenido = new String[cuantos];
    				c.moveToFirst();
    				while(!c.isAfterLast()){
    					arrayFlights[iter] = c.getInt(c.getColumnIndex("idflight"));
    					c.moveToNext();
    					iter++;
    				}
    				for (int i = 0; i < iter ; i++){
    					idflight = arrayFlights[i];
    					contenido = DB2FilesLocations();
    					sendemail(emailaddress, "Location" + Integer.toString(idflight) + Utils.Date2String() + ".kml",  contenido);
    				}
    				if (checkLocations.isChecked()){
    					for (int i = 0; i < iter ; i++){
    						idflight = arrayFlights[i];
    						// In list mode DB2FileLocations keeps only the rows of idflight, so
    						// slot i holds the points of flight i; the slots are then joined into
    						// one text file.
    						arrayContenido[i] = DB2FileLocations("lista");
    					}
    					contenido = new String();
    					for (int i = 0; i < iter ; i++){
    						contenido = contenido + arrayContenido[i]; 
    					}
    					sendemail(emailaddress,"Locations" + Utils.Date2String() + ".txt", contenido);
    				}
    			}
    			c.close();
    		}
    		db.close();
    	}
    }
    
    
	/**
	 * Builds a CSV with one header line and one row per flight, with fields separated by
	 * semicolons and lines ending in CRLF. The rows come from the date range in "dates" mode and
	 * from idflight in any other mode. A null column is written as the text null by string
	 * concatenation.
	 */
	public String DB2FileFlights(String mode){
		String retorno = new String();
		Log.d("CheckListo","DB2FileFlights");
		db.open();
		Cursor c;
		if (mode.equals("dates"))
			c = db.getFlightsCursorByDate(fdesde, fhasta);
		else
			c = db.getFlightRecord(Integer.toString(idflight));
		
		int i=0;
		// The cursor is used without a null check here.
		int num_reg = c.getCount();
		retorno = "ID;PILOT;DATE;PLANE;REGISTRATION;DEPARTURE;ARRIVAL;TYPE;START TIME;TAXI TIME;TAKEOFF TIME;SHUTDOWN TIME;TOTAL TIME;POSITION;CATEGORY;DAY TIME;NIGHT TIME;IFR (DAY);IFR (NIGHT);LANDINGS (DAY);LANDINGS (NIGHT);PASSENGERS\r\n";
		

			if (num_reg > 0){
				c.moveToFirst();									
				while (i < num_reg){
					String time_st = c.getString(c.getColumnIndex("time_start"));
					String time_tx = c.getString(c.getColumnIndex("time_taxi"));
					String time_to = c.getString(c.getColumnIndex("time_takeoff"));
					String time_sh = c.getString(c.getColumnIndex("time_fin"));
					String time_total = c.getString(c.getColumnIndex("total_time"));					
					String time_day = c.getString(c.getColumnIndex("timeday"));
					String time_nite = c.getString(c.getColumnIndex("timenight"));
					String time_ifrd = c.getString(c.getColumnIndex("ifrday"));
					String time_ifrn = c.getString(c.getColumnIndex("ifrnight"));
					// A leading quote keeps spreadsheets from reading the times as numbers
					if (time_st !=null && !time_st.substring(0,1).equals("'"))
						time_st = "'" + time_st;
					if (time_tx !=null && !time_tx.substring(0,1).equals("'"))
						time_tx = "'" + time_tx;
					if (time_to !=null && !time_to.substring(0,1).equals("'"))
						time_to = "'" + time_to;
					if (time_sh !=null && !time_sh.substring(0,1).equals("'"))
						time_sh = "'" + time_sh;
					if (time_day !=null && !time_day.substring(0,1).equals("'"))
						time_day = "'" + time_day;
					if (time_nite !=null && !time_nite.substring(0,1).equals("'"))
						time_nite = "'" + time_nite;
					
					if (time_ifrd !=null && !time_ifrd.substring(0,1).equals("'"))
						time_ifrd = "'" + time_ifrd;
					if (time_ifrn !=null && !time_ifrn.substring(0,1).equals("'"))
						time_ifrn = "'" + time_ifrn;
					
					// The prefix is added only if it is missing, so a stored "'0130" stays as is
					// while "0130" becomes "'0130".
					if (time_total != null && !time_total.substring(0,1).equals("'"))
						time_total = "'" + time_total;
					
					retorno = 	retorno + 
								c.getString(c.getColumnIndex("idflight")) 		  			+ ";"+
								c.getString(c.getColumnIndex("pilot")) 						+ ";"+
								c.getString(c.getColumnIndex("date")) 						+ ";"+
								c.getString(c.getColumnIndex("plane")) 						+ ";"+
								c.getString(c.getColumnIndex("registration")) 				+ ";"+
								c.getString(c.getColumnIndex("departure")) 					+ ";"+
								c.getString(c.getColumnIndex("arrival")) 					+ ";"+
								c.getString(c.getColumnIndex("type")) 						+ ";"+
								time_st 													+ ";"+
								time_tx														+ ";"+
								time_to														+ ";"+
								time_sh														+ ";"+
								time_total													+ ";"+
								c.getString(c.getColumnIndex("position")) 					+ ";"+
								c.getString(c.getColumnIndex("category")) 					+ ";"+
								time_day													+ ";"+
								time_nite													+ ";"+
								time_ifrd													+ ";"+
								time_ifrn 													+ ";"+
								c.getString(c.getColumnIndex("ldgsday")) 					+ ";"+
								c.getString(c.getColumnIndex("ldgsnight")) 					+ ";"+
								c.getString(c.getColumnIndex("passengers")) 				+  	"\r\n";
					c.moveToNext();
					i++;
				}
				
				
			}
			c.close();
			db.close();
				
		return retorno;
	}
	
	
	/**
	 * Builds the track text for idflight: a header from CheckListo.headtail(1, ...) using the
	 * first row's IDFLIGHT and GMTTIMESTAMP, then one "longitude,latitude,altitude" line per
	 * location, then headtail(2). The flight is then recorded through insert_trackssent. With no
	 * location rows it returns an empty string and records nothing.
	 */
	public String DB2FilesLocations(){
		String retorno;
		int num_reg,vuelo,vuelo_ant;
		int i;
		String f,restriction;
		restriction = " WHERE IDFLIGHT = " + Integer.toString(idflight) + " ";
		db.open();
		num_locationsfiles = db.num_vuelos(restriction);
		retorno = new String();
		Cursor c =db.getLocationsCursor(restriction);
		i=0;
		num_reg = c.getCount();
					
			if (num_reg > 0){
				c.moveToFirst();
				vuelo = Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT")));
				vuelo_ant = vuelo;
			
				retorno = CheckListo.headtail(1,c.getString(c.getColumnIndex("IDFLIGHT")),c.getString(c.getColumnIndex("GMTTIMESTAMP")));								
				while (i < num_reg){
					f = 	c.getString(c.getColumnIndex("LONGITUDE")) + "," +
							c.getString(c.getColumnIndex("LATITUDE")) + "," +
							c.getString(c.getColumnIndex("ALTITUDE")) + "\r\n";
					retorno = retorno + f;
					c.moveToNext();
					i++;
				}
				retorno = retorno + CheckListo.headtail(2,"","");
				db.insert_trackssent(vuelo_ant);
			}
		c.close();
		db.close();
		return retorno;
	}
	
	
	
	/**
	 * Splits one location cursor covering several flights into one track string per flight. A new
	 * slot starts each time IDFLIGHT changes, so rows must arrive grouped by flight. For example,
	 * rows for flights 5, 5, 7 give slot 0 = header(5) + two points + tail and slot 1 = header(7)
	 * + one point + tail, and flights 5 and 7 are each passed to insert_trackssent.
	 */
	public String[] DB2FilesLocations(String mode){
		String [] retorno;
		int num_reg,vuelo,vuelo_ant;
		int indice_vuelo,i;
		String f,restriction;
		// "dates" mode selects the locations of every flight dated between fdesde and fhasta; any
		// other mode selects only idflight.
		if (mode.equals("dates")){
			restriction = " WHERE IDFLIGHT IN (SELECT IDFLIGHT FROM FLIGHTS WHERE DATE BETWEEN " + fdesde + " AND " + fhasta + ") ";
			
		}
		else
			restriction = " WHERE IDFLIGHT = " + Integer.toString(idflight) + " ";
		Log.d("CheckListo","DB2FilesLocations");
		db.open();
		num_locationsfiles = db.num_vuelos(restriction);
		retorno = new String[num_locationsfiles];
		Cursor c =db.getLocationsCursor(restriction);
		i=0;
		indice_vuelo = 0;
		num_reg = c.getCount();
					
			if (num_reg > 0){
				c.moveToFirst();
				vuelo = Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT")));
				vuelo_ant = vuelo;
			
				retorno[indice_vuelo] = CheckListo.headtail(1,c.getString(c.getColumnIndex("IDFLIGHT")),c.getString(c.getColumnIndex("GMTTIMESTAMP")));								
				while (i < num_reg){
					// vuelo was read from the row now under the cursor at the end of the previous
					// pass, so this compares that row's flight with the flight of the open track.
					if (vuelo != vuelo_ant){
						// A new flight starts: close the previous track and open a new one
						retorno[indice_vuelo] = retorno[indice_vuelo] + CheckListo.headtail(2,"","");
						// The finished flight is recorded before vuelo_ant moves to the new one.
						db.open();
						db.insert_trackssent(vuelo_ant);
						db.close();						
						vuelo_ant = vuelo;
						indice_vuelo++;
						retorno[indice_vuelo] = CheckListo.headtail(1,c.getString(c.getColumnIndex("IDFLIGHT")),c.getString(c.getColumnIndex("GMTTIMESTAMP")));
						f = c.getString(c.getColumnIndex("LONGITUDE")) + "," +
							c.getString(c.getColumnIndex("LATITUDE")) + "," +
							c.getString(c.getColumnIndex("ALTITUDE")) + "\r\n";
						retorno[indice_vuelo] = retorno[indice_vuelo] + f;
					}
					else{
						f = 	c.getString(c.getColumnIndex("LONGITUDE")) + "," +
								c.getString(c.getColumnIndex("LATITUDE")) + "," +
								c.getString(c.getColumnIndex("ALTITUDE")) + "\r\n";
						retorno[indice_vuelo] = retorno[indice_vuelo] + f;						
					}	
					c.moveToNext();
					i++;
					// The next IDFLIGHT is read only while a row remains, because reading past the
					// last row would fail.
					if (!c.isAfterLast())
						vuelo = Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT")));
				}
				retorno[indice_vuelo] = retorno[indice_vuelo] + CheckListo.headtail(2,"","");
				db.open();
				db.insert_trackssent(vuelo_ant);
				db.close();
			}
		c.close();
		db.close();
		return retorno;
	}
	
	/**
	 * Scans every location row from getLocationsCursor(true) and keeps those whose IDFLIGHT is in
	 * flights ("dates" mode) or equals idflight ("lista" mode). Each kept row becomes a PUNTO line
	 * with nine semicolon-separated fields.
	 */
	public String DB2FileLocations(String mode){
		String retorno = new String();
		Log.d("DB2FileLocations","DB2FilesLocations");
		db.open();
		Cursor c = db.getLocationsCursor(true);
		int i=0;
		int num_reg = c.getCount();
		int avance = 0;		
			if (num_reg > 0){
				c.moveToFirst();									
				while (i < num_reg){
					if (mode.equals("dates") && Utils.elementoEnArray(flights,flights.length,c.getInt(c.getColumnIndex("IDFLIGHT"))) || mode.equals("lista") && c.getInt(c.getColumnIndex("IDFLIGHT")) == idflight){					
						retorno = 	retorno +
									"PUNTO;"+
									c.getString(c.getColumnIndex("IDFLIGHT")) + ";" +
									c.getString(c.getColumnIndex("GMTTIMESTAMP")) + ";"+
									c.getString(c.getColumnIndex("LONGITUDE")) + ";" +
									c.getString(c.getColumnIndex("LATITUDE")) + ";"+
									c.getString(c.getColumnIndex("ALTITUDE")) + ";" +
									c.getString(c.getColumnIndex("ACCURACY")) + ";"+
									c.getString(c.getColumnIndex("SPEED")) + ";" +
									c.getString(c.getColumnIndex("BEARING")) + "\r\n";
					}
					c.moveToNext();
					i++;
					// Progress is counted only for 100 or more rows, which also keeps num_reg/100
					// from being zero in the modulo. With 1000 rows a step is 10 rows, and a toast
					// appears every 100 rows, when avance is 10, 20 and so on.
					if (num_reg >= 100 && i%(num_reg/100) == 0){
						avance ++;
						Log.d("DB2FileLocations","Avance: " + avance + "%");
						if (avance%10 == 0)
							Toast.makeText(this, "Progress: " + avance, Toast.LENGTH_SHORT).show();
					}
						
				}
					
				
			}
			c.close();
			db.close();
		return retorno;
	}
	

	/**
	 * Writes the same PUNTO lines as DB2FileLocations, but the query already selects only
	 * idflight, so no filtering is needed.
	 */
	public String DB2FileLocationsHP(){
		String retorno = new String();
		db.open();
		Cursor c = db.getLocationsCursor(idflight);
		int num_reg = c.getCount();
		int i=0;
			if (num_reg > 0){
				c.moveToFirst();									
				while (i < num_reg){
					retorno = 	retorno +
								"PUNTO;"+
								c.getString(c.getColumnIndex("IDFLIGHT")) + ";" +
								c.getString(c.getColumnIndex("GMTTIMESTAMP")) + ";"+
								c.getString(c.getColumnIndex("LONGITUDE")) + ";" +
								c.getString(c.getColumnIndex("LATITUDE")) + ";"+
								c.getString(c.getColumnIndex("ALTITUDE")) + ";" +
								c.getString(c.getColumnIndex("ACCURACY")) + ";"+
								c.getString(c.getColumnIndex("SPEED")) + ";" +
								c.getString(c.getColumnIndex("BEARING")) + "\r\n";
					c.moveToNext();
					i++;
					
				}
				
			}
			c.close();
			db.close();
		return retorno;
	}
	
	
	public void updateResultsInUi() {
		Toast.makeText(this, "Export Operation Finished. ", Toast.LENGTH_SHORT).show();
	}	

	
	public void load_dates(){		
		// Both ends of the range default to the date Utils.fecha_actual returns.
		editDatefrom.setText(Utils.fecha_actual());
		editDateto.setText(Utils.fecha_actual());
	}

	
	/**
	 * Fills the grid with one "id;date;plane;pilot;category;" string per flight and installs the
	 * tap listener that selects the flight to export.
	 */
	public void load_flights(){
	int i;
	db.open();
	
			i=0;
			Cursor c=db.getFlightsCursor();
			if (c!=null){
				String[] Sitems = new String[c.getCount()];
				while (!c.isAfterLast()){
					// The id comes first and is followed by ';', which is the layout
					// extrae_de_item relies on to parse it back.
					Sitems[i] = Integer.toString(c.getInt(c.getColumnIndex("idflight"))) + ";";
					Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("date")) + ";";
					Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("plane")) + ";";
					Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("pilot")) + ";";
					Sitems[i] = Sitems[i] + c.getString(c.getColumnIndex("category")) + ";";
					c.moveToNext();
					i++;
				}				
				c.close();
				ArrayAdapter<String> adapter1 =  new  ArrayAdapter<String>( this , android.R.layout.simple_list_item_1 , Sitems);
				GV.setAdapter(adapter1);
				GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Only one item can be selected at a time. The first tap marks it red and
						// parses its id. While it is marked, only a tap on the same item clears
						// the mark, and taps on other items are ignored. Clearing leaves idflight
						// unchanged.
						if (pulsado == false){
							ultimo_pulsado = id;
							pulsado = true;
							// Saved so the original background can be restored when the same item
							// is tapped again.
							color_anterior = v.getSolidColor();
							v.setBackgroundColor(Color.RED);
							chosen=GV.getItemAtPosition(position).toString();						
							extrae_de_item();
						}
						else{
							if (ultimo_pulsado == id){
								v.setBackgroundColor(color_anterior);
								pulsado = false;
							}							
						}
					
					}
				}); 			
			}
			db.close();
	}
	
	
	/**
	 * Parses idflight from the text before the first ';' of chosen; for example "42;..." gives
	 * espacio1 = 2 and idflight = 42.
	 */
	public void extrae_de_item(){
		String charac;
		boolean encontrado=false;
		int espacio1=0,i,length;
		
		i=0;
		length=chosen.length();
		while (i < length && encontrado == false){
			charac=chosen.substring(i,i+1);
			if (charac.equals(";")){
				encontrado = true;
				espacio1 = i;				
			}
			i++;
		}
 	idflight = Integer.parseInt(chosen.substring(0,espacio1));
	}
	
	

	/**
	 * Writes contenido to a cached file named nom_fich, then starts an email intent to
	 * destinatario that attaches that file. A write failure or a missing handler for the intent is
	 * reported as a toast instead of being thrown to the caller.
	 */
	public void sendemail(String destinatario,String nom_fich,String contenido)
	{
		try {
			Utils.createCachedFile(Export.this, nom_fich, contenido);
			startActivity(Utils.getSendEmailIntent(Export.this, destinatario, "Checklisto data: "+ nom_fich, "Find attached the data file from Checklisto", nom_fich));
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(this, "ERROR. " + nom_fich + " could not be written. " + e1.toString(), Toast.LENGTH_SHORT).show();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Gmail is not available on this device. " + e.toString(), Toast.LENGTH_SHORT).show();
		}		
	}
	
	
	
	private AlertDialog makeDialogBox()
	{
	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

	// Provide a "title" to your AlertDialog
	dialogBuilder.setTitle("Invalid Input. Check...");

	// Shows whichever message onClick stored before calling this method.
	dialogBuilder.setMessage(invalid_message);
	
	// The handler is empty, so Ok only closes the dialog.
	dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
	@Override
	public void onClick(DialogInterface dialog, int whichButton){
	}
	}); 

	return dialogBuilder.create();
	}
	
}
