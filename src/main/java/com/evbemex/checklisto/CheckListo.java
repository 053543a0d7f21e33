/*
 * Main menu screen: each of its six buttons opens another activity, and the DBAdapter database is
 * loaded once when the screen is created. A "suspendido" preference is set true in onPause and
 * false in onDestroy, and onResume reads it to decide whether to show the disclaimer dialog. The
 * rest of the class turns DBAdapter cursors into export text: semicolon-separated flight rows,
 * point lists, and one KML track per flight. sendemail writes such text to a cached file and opens
 * a mail intent with it attached.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;

public class CheckListo extends Activity implements View.OnClickListener {
	
	/**
	 * Flight whose points DB2FileLocationsHP exports; it is passed straight to
	 * getLocationsCursor(int).
	 */
	int idflight;			/* Used for single flights */
	String emailaddress;
	/**
	 * Read from preferences in onResume; when false, DB2FilesLocations skips flights already
	 * recorded as sent.
	 */
	boolean sendall;
	int num_locationsfiles; /* Number of flights with tracks */
	
	/**
	 * Copy of the "suspendido" preference taken in onResume; only onResume reads it.
	 */
	boolean suspendido;
	
	SharedPreferences prefs;
	SharedPreferences.Editor e;
	   
	DBAdapter db;
	
	int contador;
	
	Calendar expiration;
	Calendar hoy;
	
	 /**
	  * The handler is created on the activity's main thread, so posting mUpdateResults to it runs
	  * updateResultsInUi there, where a Toast may be shown.
	  */
	 final Handler mHandler = new Handler();

	 
	 final Runnable mUpdateResults = new Runnable() {
	        public void run() {
	            updateResultsInUi();
	        }
    };
    
    String[] locations;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alternative);
        
        /* Shared preferences key=>value */
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        e = prefs.edit();

        /* Expiration date */
        expiration = Calendar.getInstance();
        expiration.set(2030, Calendar.APRIL, 30);
        hoy = Calendar.getInstance();
        // compareTo is negative only once today is past the expiration instant. finish() does not
        // stop onCreate, so the buttons and database below are still set up on that run.
        if (expiration.compareTo(hoy)<0) {

        	Toast.makeText(this, "Checklisto is expired. Please,  download the new version", Toast.LENGTH_LONG).show();
	   			 finish();
	   		 
        }
        
        View SettingsView = findViewById (R.id.SettingsButton);
        SettingsView.setOnClickListener (this);
    	
        View StartView = findViewById (R.id.StartButton);
        StartView.setOnClickListener (this);
        
        View FlightsView = findViewById (R.id.FlightsButton);
        FlightsView.setOnClickListener (this);
        
        View ExportView = findViewById (R.id.ExportButton);
        ExportView.setOnClickListener (this);
        
        View SummaryView = findViewById (R.id.SummaryButton);
        SummaryView.setOnClickListener (this);
        
        View AboutView = findViewById (R.id.AboutButton);
        AboutView.setOnClickListener (this);
        
        // Create or open the database
		db = new DBAdapter(this);
        db.open();
        db.initialLoad();
        db.close();
    }
    
    @Override
    public void onPause() {
      super.onPause(); 
       // A pause marks the session as suspended, so the next onResume shows no disclaimer when the
       // user returns from a child screen.
       e.putString("version", "1.07");
	   e.putBoolean("suspendido", true);
	   e.commit();
        
   }
    
    
    @Override
    public void onDestroy() {
      super.onDestroy();
       // Clearing the flag on destroy makes onResume of the next newly created instance show the
       // disclaimer.
       e.putBoolean("suspendido", false);
	   e.commit();
        
   }
    
    @Override
    public void onResume() {
      super.onResume();
      	sendall=prefs.getBoolean("sendall", false);
	  	emailaddress=prefs.getString("email", "nobody@nomail.com");
	  	 
	  	// The default is true, so on the first run, with nothing stored yet, the dialog is not
	  	// shown.
	  	suspendido = prefs.getBoolean("suspendido", true);

	  	if (!suspendido) {
         	AlertDialog diaBox = makeDialogBox();
           	diaBox.show();
        }
	  	db.open();
	  	// Count of flights with tracks, for the current sendall setting; DB2FilesLocations
	  	// recomputes it before sizing its array.
	  	num_locationsfiles=db.num_vuelos(sendall);
	  	db.close();
   }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_check_listo, menu);
        return true;
    }

	@Override
	public void onClick(View v) {
		// Every button except Export starts its activity directly; Export goes through exportar,
		// which also opens the Export activity.
		switch (v.getId()) {
		 case (R.id.StartButton):
			 Intent j = new Intent(this, Start2.class);  //Apunta a esta activity
			 startActivity(j);
			 break;
			 
		 case (R.id.FlightsButton):
			 Intent k = new Intent(this, View_Flights.class);  //Apunta a esta activity
			 startActivity(k);
			 break;
			 
		 case (R.id.SummaryButton):
			 Intent l = new Intent(this, Summary.class);  //Apunta a esta activity
			 startActivity(l);
			 break;
			 
		 case (R.id.ExportButton):
			 exportar();
			 break;
			
		 case (R.id.SettingsButton):
			 Intent i = new Intent(this, Settings.class);  //Apunta a esta activity
			 startActivity(i);
			 break;
			 
		 case (R.id.AboutButton):
			 Intent m = new Intent(this, About.class);  //Apunta a esta activity
			 startActivity(m);
			 break;
		 }
		
	}
	
	
	public void exportar() {
		
	    Intent j = new Intent(this, Export.class);  //Apunta a esta activity
		 startActivity(j);
	}
	
	
	public void updateResultsInUi() {
        Toast.makeText(this, "Export Operation Finished. ", Toast.LENGTH_SHORT).show();
		}


	/**
	 * Builds a semicolon-separated text with CRLF line ends: one header line, then one line per
	 * flight row in cursor order. Null columns are joined in as the text "null". An empty table
	 * gives only the header.
	 */
	public String DB2FileFlights() {
		
		String time_st,time_tx,time_to,time_sh,time_total,time_day,time_nite,time_ifrd,time_ifrn,retorno = new String();
		String content = new String();
		int num_reg;
		Log.d("CheckListo","DB2FileFlights");
		
		db.open();
		Cursor c = db.getFlightsCursor();
		num_reg=c.getCount();
		retorno="ID;PILOT;DATE;PLANE;REGISTRATION;DEPARTURE;ARRIVAL;TYPE;START TIME;TAXI TIME;TAKEOFF TIME;SHUTDOWN TIME;TOTAL TIME;POSITION;CATEGORY;DAY TIME;NIGHT TIME;IFR (DAY);IFR (NIGHT);LANDINGS (DAY);LANDINGS (NIGHT);PASSENGERS\r\n";

		
		if (num_reg>0)
		{
			c.moveToFirst();
			// The loop is bounded by getCount and steps with moveToNext, so each row is read once.
			for (int i=0;i<num_reg;i++) {
				time_st = c.getString(c.getColumnIndex("time_start"));
				time_tx = c.getString(c.getColumnIndex("time_taxi"));
				time_to = c.getString(c.getColumnIndex("time_takeoff"));
				time_sh = c.getString(c.getColumnIndex("time_fin"));
				time_total = c.getString(c.getColumnIndex("total_time"));
				time_day = c.getString(c.getColumnIndex("timeday"));
				time_nite = c.getString(c.getColumnIndex("timenight"));
				time_ifrd = c.getString(c.getColumnIndex("ifrday"));
				time_ifrn = c.getString(c.getColumnIndex("ifrnight"));
				

				 // Prefix times with a quote so spreadsheets keep them as text
				 if (time_st != null && !time_st.substring(0, 1).equals("'")) time_st = '\''+time_st;
				 if (time_tx != null && !time_tx.substring(0, 1).equals("'")) time_tx = '\''+time_tx;
				 if (time_to != null && !time_to.substring(0, 1).equals("'")) time_to = '\''+time_to;
				 if (time_sh != null && !time_sh.substring(0, 1).equals("'")) time_sh = '\''+time_sh;
				 if (time_day != null && !time_day.substring(0, 1).equals("'")) time_day = '\''+time_day;
				 if (time_nite != null && !time_nite.substring(0, 1).equals("'")) time_nite = '\''+time_nite;
				 if (time_ifrd != null && !time_ifrd.substring(0, 1).equals("'")) time_ifrd = '\''+time_ifrd;
				 if (time_ifrn != null && !time_ifrn.substring(0, 1).equals("'")) time_ifrn = '\''+time_ifrn;
				 if (time_total != null && !time_total.substring(0, 1).equals("'")) time_total = '\''+time_total;  
							 	
				// The field order here must match the header string above, 22 columns from ID to
				// PASSENGERS.
				content=c.getString(c.getColumnIndex("idflight"))+";"+c.getString(c.getColumnIndex("pilot"))+";"+
						c.getString(c.getColumnIndex("date"))+";"+c.getString(c.getColumnIndex("plane"))+";"+
						c.getString(c.getColumnIndex("registration"))+";"+c.getString(c.getColumnIndex("departure"))+";"+
						c.getString(c.getColumnIndex("arrival"))+";"+
						c.getString(c.getColumnIndex("type"))+";"+time_st+";"+time_tx+";"+
					    time_to+";"+time_sh+";"+time_total+";"+c.getString(c.getColumnIndex("position"))+";"+
						c.getString(c.getColumnIndex("category"))+";"+time_day+";"+time_nite+";"+time_ifrd+";"+time_ifrn+";"+
						c.getString(c.getColumnIndex("ldgsday"))+";"+c.getString(c.getColumnIndex("ldgsnight"))+";"+
						c.getString(c.getColumnIndex("passengers"))+"\r\n"; 
				retorno += content;
			
				c.moveToNext();
				
			}	
			     
		}
		c.close();
		db.close();
		
		return retorno;
	}
	
	
	/**
	 * Returns one KML document per flight from a locations cursor whose rows must arrive grouped
	 * by IDFLIGHT. Points become "lon,lat,alt" lines between headtail header and tail. Each flight
	 * that is written is recorded through insert_trackssent.
	 */
	public String[] DB2FilesLocations() {
		String[] retorno;
		int num_reg,vuelo_ant,vuelo,x;
		Log.d("CheckListo","DB2FilesLocations");
			

		db.open();
		num_locationsfiles=db.num_vuelos(sendall);
		// The array is sized from num_vuelos before any rows are read; x grows by one at each
		// change of IDFLIGHT.
		retorno = new String[num_locationsfiles];
		Cursor c = db.getLocationsCursor(sendall);
		num_reg=c.getCount();
		if (num_reg>0)
		{
			c.moveToFirst();
			x=0;
			boolean considerar;
			vuelo=Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT")));
			vuelo_ant=vuelo;
				
			// A flight is written only when sendall is on or tracksent says it has not been sent.
			// For a skipped flight x still advances, and its slot is left null.
			if (sendall==false && db.tracksent(vuelo)) considerar=false;
			else considerar=true;
				
			if(considerar==true) retorno[x] = headtail(1,c.getString(c.getColumnIndex("IDFLIGHT")),c.getString(c.getColumnIndex("GMTTIMESTAMP")));
			for (int i=0;i<num_reg;i++) {
				
				// vuelo already holds the current row's flight, read at the end of the previous
				// pass. A mismatch means this row starts a new flight, so the previous one is
				// closed and marked as sent.
				if (vuelo!=vuelo_ant) {
					if (considerar==true) {
						retorno[x] += headtail(2,"","");
						// The database is reopened around these calls, while the outer cursor c
						// stays in use.
						db.open();
						db.insert_trackssent(vuelo_ant);
						db.close();
					}
					//Flight Change
					vuelo_ant=vuelo;
					x++;
					
					db.open();
					boolean enviado=db.tracksent(vuelo);
					db.close();
					if (sendall==false && enviado) {
						considerar=false;
					}
					else {
						considerar=true;
					}
						
					if(considerar==true) retorno[x] = headtail(1,c.getString(c.getColumnIndex("IDFLIGHT")),c.getString(c.getColumnIndex("GMTTIMESTAMP")));
					
					// The first point of a new flight is added in the same pass that writes its
					// header, so it is not lost.
					if(considerar==true) retorno[x] += c.getString(c.getColumnIndex("LONGITUDE"))+","+c.getString(c.getColumnIndex("LATITUDE"))+","+c.getString(c.getColumnIndex("ALTITUDE"))+"\r\n";
								
				} else {
					//Points within the same flight
					if(considerar==true) retorno[x] += c.getString(c.getColumnIndex("LONGITUDE"))+","+c.getString(c.getColumnIndex("LATITUDE"))+","+c.getString(c.getColumnIndex("ALTITUDE"))+"\r\n";
					
				}
				c.moveToNext();
				
				// vuelo is read ahead only while a row exists; after the last row it keeps its
				// value, so the loop ends on the else branch.
				if(!c.isAfterLast()) vuelo=Integer.parseInt(c.getString(c.getColumnIndex("IDFLIGHT")));
				
			}	
			
			// The last flight never meets a flight change, so its tail and its sent mark are added
			// here.
			if (considerar==true) {
				retorno[x] += headtail(2,"","");
				db.open();
				db.insert_trackssent(vuelo_ant);
				db.close();
			}
			    
		} 
  
		c.close();
		db.close();
		return retorno;
	}
	
	/**
	 * Exports every stored point as a "PUNTO;" line with eight fields, whatever was sent before.
	 * Passing true matches the sendall meaning used in DB2FilesLocations.
	 */
	public String DB2FileLocations(){
		String retorno = new String();
		int num_reg;
		Log.d("CheckListo","DB2FilesLocations");

		db.open();
		Cursor c = db.getLocationsCursor(true);
		num_reg=c.getCount();
		if (num_reg>0)
		{
			c.moveToFirst();
			for (int i=0;i<num_reg;i++) {
				
				retorno += "PUNTO;"+c.getString(c.getColumnIndex("IDFLIGHT"))+";"+
				c.getString(c.getColumnIndex("GMTTIMESTAMP"))+";"+
				c.getString(c.getColumnIndex("LONGITUDE"))+";"+c.getString(c.getColumnIndex("LATITUDE"))+";"+
				c.getString(c.getColumnIndex("ALTITUDE"))+";"+c.getString(c.getColumnIndex("ACCURACY"))+";"+
				c.getString(c.getColumnIndex("SPEED"))+";"+c.getString(c.getColumnIndex("BEARING"))+"\r\n";
								
				c.moveToNext();
				
			}	
			     
		}
		c.close();
		db.close();
		
		return retorno;
		
	}
	
	/**
	 * Same line format as DB2FileLocations, limited to the points of the flight in idflight.
	 */
	public String DB2FileLocationsHP(){
		String retorno = new String();
		int num_reg;
		
		db.open();
		
		Cursor c = db.getLocationsCursor(idflight);
		num_reg=c.getCount();
		if (num_reg>0)
		{
			c.moveToFirst();
			for (int i=0;i<num_reg;i++) {
				
				retorno += "PUNTO;"+c.getString(c.getColumnIndex("IDFLIGHT"))+";"+
				c.getString(c.getColumnIndex("GMTTIMESTAMP"))+";"+
				c.getString(c.getColumnIndex("LONGITUDE"))+";"+c.getString(c.getColumnIndex("LATITUDE"))+";"+
				c.getString(c.getColumnIndex("ALTITUDE"))+";"+c.getString(c.getColumnIndex("ACCURACY"))+";"+
				c.getString(c.getColumnIndex("SPEED"))+";"+c.getString(c.getColumnIndex("BEARING"))+"\r\n";
								
				c.moveToNext();
				
			}	
			     
		} 
		c.close();
		db.close();
		return retorno;
		
	}
	
	
	/**
	 * operacion 1 gives the KML header up to the opening coordinates tag, with the flight id and
	 * timestamp in the Placemark name. Any other value gives the matching tail. DB2FilesLocations
	 * wraps each flight's point lines between the two.
	 */
	public static String headtail(int operacion, String vuelo, String fecha){
		String retorno = new String();
		
		if (operacion==1){
			
			//Header
			retorno += "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n";
			retorno += "<Placemark>\r\n";
			retorno += "<name>gx:"+"Vuelo:"+vuelo+"  Timestamp:"+fecha+"</name>\r\n";
			retorno += "  <LineString>\r\n";
			retorno += "      <extrude>1</extrude>\r\n";
			retorno += "\t<altitudeMode>absolute</altitudeMode>\r\n";
			retorno += "      <coordinates>\r\n";
			
		} else {
		
		//Tail
		retorno += "      </coordinates>\r\n";
		retorno += "  </LineString>\r\n";
		retorno += "</Placemark>\r\n";
		retorno += "</kml>\r\n";
		
		}
		return retorno;
		}
	
	
	
	/**
	 * Writes contenido to a cached file named nom_fich, then opens a mail intent with it attached.
	 * An IOException is printed and shown in a toast, and no mail screen opens.
	 */
	public void sendemail(String destinatario, String nom_fich, String contenido){
		try {
			Utils.createCachedFile(this, nom_fich, contenido);
			startActivity(Utils.getSendEmailIntent(CheckListo.this,
		    destinatario,"Checklisto data: "+ nom_fich, "Find attached the data file from checklisto", nom_fich));
			
			} catch (IOException e) {
			    e.printStackTrace(); 
			    Toast.makeText(this,
			    "ERROR. " + nom_fich + " could not be written. " + e.toString(),
			    Toast.LENGTH_SHORT).show();
			} catch (ActivityNotFoundException e) {
			    Toast.makeText(this,
			    "Gmail is not available on this device. "+ e.toString(),
			    Toast.LENGTH_SHORT).show();
			}
	}
	
	
	/**
	 * Disclaimer dialog with a single button that only dismisses it; onResume builds a new one
	 * each time.
	 */
	private AlertDialog makeDialogBox( )
    {
        AlertDialog.Builder dialogBuilder =
            new AlertDialog.Builder( this ) ;
        dialogBuilder.setTitle("WARNING!") ;
        
        dialogBuilder.setMessage("This software is distributed on an AS IS basis, without warranty. The author shall have no liability to you, any other person or entity with respect to loss or damage caused or alleged to have been caused directly or indirectly by the software. Use this software at YOUR OWN RISK and do not replace conventional procedures.");
        
        dialogBuilder.setPositiveButton("I agree",
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	
                	
                }
            }) ;
        
        return dialogBuilder.create();
        
    }
	
}
