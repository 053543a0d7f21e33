/*
 * Reads two semicolon-separated files from the public Downloads directory on a background thread,
 * stores their rows through DBAdapter, and then shows result counts in toasts on the UI thread.
 * onCreate starts a thread that runs importar, which reads Flights.csv and then Locations.txt line
 * by line. Each non-header line is split into the static r* fields by splitLine or
 * splitLineLocations, and insertarBD or insertarBDLocations then reads those fields to write a
 * row. Because the parsed fields and db are static and shared, a line must be split immediately
 * before it is inserted.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Import extends Activity {
	
	/**
	 * Set by importar to the public Downloads directory; both input file paths are built from it.
	 */
	static File path;
	String archivo= new String();
	static DBAdapter db;
	/**
	 * Set only by the Yes and No buttons of the dialog built in makeDialogBox.
	 */
	boolean goahead;
	
	/**
	 * Created in a field initializer while the activity is being constructed, so posted runnables
	 * run on that thread rather than on the import thread.
	 */
	final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() { public void run() {updateResultsInUi(); } };
	  /**
	   * Written by importar on the worker thread and read by updateResultsInUi once the post that
	   * follows importar runs; the *_pos counters belong to Locations.txt.
	   */
	  int flaw=0;
	  int preexistent=0;
	  int inserted=0;
	  int flaw_pos=0;
	  int preexistent_pos=0;
	  int inserted_pos=0;
	  /**
	   * Each flag is cleared only when opening or reading its file throws IOException, and it
	   * decides which toasts updateResultsInUi shows.
	   */
	  boolean flightsOk=true;
	  boolean locationsOk=true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        		
        // File and database work runs off the UI thread, and the post comes after importar
        // returns, so the summary sees the final counts.
        Thread t = new Thread() {
            public void run() {
                    importar();
                 mHandler.post(mUpdateResults);
        }
    };
    t.start();	
    Toast toast = Toast.makeText(this,"Gathering information.",Toast.LENGTH_LONG);
    toast.show();
    }
    
    public void updateResultsInUi() {
    	
        Toast toast = Toast.makeText(this,"Import operation Finished. ",Toast.LENGTH_SHORT);
        toast.show();
        // Each failed file gets its own error toast, and the count summary appears only when both
        // files were read.
        if(flightsOk==false){toast = Toast.makeText(this,"ERROR. Does Flights.csv exist? ",Toast.LENGTH_SHORT); toast.show();}
        if(locationsOk==false){toast = Toast.makeText(this,"ERROR. Does Locations.txt exist? ",Toast.LENGTH_SHORT); toast.show();}
        if(flightsOk==true && locationsOk==true){
        toast = Toast.makeText(this,"Import Results. Flights inserted: "+Integer.toString(inserted)+". Flaws: "+Integer.toString(flaw)+". Pre-existent: "+Integer.toString(preexistent)+"\n"
        		+"Positions inserted: "+Integer.toString(inserted_pos)+". Flaw Positons: "+Integer.toString(flaw_pos)+". Pre-existent positions: "+Integer.toString(preexistent_pos),Toast.LENGTH_LONG);
         toast.show();
        }
        
    }
    

    public void importar(){
    	path= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    	
    	BufferedReader r;
    	String retorno;
    	
    	db = new DBAdapter(this);
    	try {
		    r = new BufferedReader(new FileReader(path.toString()+"/Flights.csv"));
		    linea=r.readLine();
		    while(linea != null)
		    {
		    	// Header rows are skipped. splitLine must run first because insertarBD reads the
		    	// static fields that splitLine fills.
		    	if(isheadline(linea)==false){
		    	splitLine(linea);
		       retorno= insertarBD(linea);
		       // The == comparisons hold because insertarBD returns one of its own string
		       // literals, and Java interns identical literals.
		       if(retorno=="insertado") inserted++;
		       if(retorno=="existente") {preexistent++; Log.d("Import","Preexisting record: "+extrae(linea,1));}
		       if(retorno=="formato") {flaw++; Log.d("Import","Flaw record: "+extrae(linea,1)); }
		    	}
		       linea=r.readLine();
		    }
		    r.close();
    	
		    Log.d("Import","Records inserted in Flights: "+inserted);
		    Log.d("Import","With flaws: "+flaw);
		    Log.d("Import","Already in DB: "+preexistent);
    	}
    	catch (IOException e) {
			Log.d("Import","Error opening file"+e.toString());
			flightsOk=false;
		}
		    
		try {
			    r = new BufferedReader(new FileReader(path.toString()+"/Locations.txt"));
			    linea=r.readLine();
			    while(linea != null)
			    {
			    	// A Locations line counts as a header when its second field does not parse as
			    	// an int.
			    	if(isheadlineLocations(linea)==false){
			    		
			    	splitLineLocations(linea);
			    	retorno= insertarBDLocations(linea);
			       if(retorno=="insertado") inserted_pos++;
			       if(retorno=="existente") {preexistent_pos++; Log.d("Import","Preexisting record: "+extrae(linea,1));}
			       if(retorno=="formato") {flaw++; Log.d("Import","Flaw record: "+extrae(linea,1)); }
			    	}
			       linea=r.readLine();
			    }
			    r.close();
			
			    Log.d("Import","Records inserted in Locations: "+inserted_pos);
			    Log.d("Import","With flaws: "+flaw_pos);
			    Log.d("Import","Already in DB: "+preexistent_pos);
			    
			finish();  
	    	}
	    	catch (IOException e) {
				Log.d("Import","Error opening file "+e.toString());
				locationsOk=false;
			}
			    // Reached after either outcome of the Locations try block, so the activity
			    // finishes even when Locations.txt is missing.
			    finish();

    }
        
    /**
     * Returns "formato" when valida rejects the line, "existente" when field 1 is already a flight
     * id, and otherwise inserts the row and returns "insertado". Landing and passenger counts that
     * are not integers become "0" before parseInt, so an empty field "" is stored as 0.
     */
    public static String insertarBD(String linea){
    	String retorno= new String();
    		if(valida(linea)){
				if(existeBD(Integer.parseInt(extrae(linea,1)))==false){
					if(isNumeric(rdayldgs)!=true){rdayldgs="0";}
					if(isNumeric(rniteldgs)!=true){rniteldgs="0";}
					if(isNumeric(rpassenger)!=true){rpassenger="0";}
					// existeBD closes the adapter after its check, so it has to be reopened before
					// inserting.
					db.open();
					db.insertar_vuelo(Integer.parseInt(rid), rpilot, rdate, rplane, rregistration, rdeparture, rarrival, rtype, rstarttime, rtaxitime, rtakeofftime, rshutdtime, rtotaltime, rposition, rcategory, rdaytime, rnighttime, rifrday, rifrnight, Integer.parseInt(rdayldgs), Integer.parseInt(rniteldgs), Integer.parseInt(rpassenger));
					retorno= "insertado";
				}
				else{
					retorno= "existente";
				}
			}
			else{
				retorno="formato";
			}
    	return retorno;
    };
    
    /**
     * Performs no validation or duplicate check. rid holds field 2, which isheadlineLocations has
     * already confirmed parses as an int.
     */
    public static String insertarBDLocations(String linea){
    	String retorno= new String();
		
					db.open();
					db.insert_Location(Integer.parseInt(rid),rgmttimestamp,rlongitude,rlatitude,raltitude,raccuracy,rspeed,rbearing);
					retorno= "insertado";
				
		
    	return retorno;
    };
    
    /**
     * Only one parsed line is held at a time. Each split call overwrites these fields, and rid is
     * shared by flight and location rows.
     */
    static String linea= new String();
    static String rid;
    static String rpilot;
    static String rplane;
    static String rdate;
    static String rregistration;
    static String rdeparture;
    static String rarrival;
    static String rtype;
    static String rstarttime;
    static String rtaxitime;
    static String rtakeofftime;
    static String rshutdtime;
    static String rtotaltime;
    static String rposition;
    static String rcategory;
    static String rdaytime;
    static String rnighttime;
    static String rifrday;
    static String rifrnight;
    static String rdayldgs;
    static String rniteldgs;
    static String rpassenger;
    
    static String rgmttimestamp;
    static String rlatitude;
    static String rlongitude;
    static String raltitude;
    static String raccuracy;
    static String rspeed;
    static String rbearing;
    
    	
    
    /**
     * Field positions are 1-based. Date is field 3 and plane is field 4.
     */
    public static void splitLine(String line){

        rid=extrae(line,1);
        rpilot=extrae(line,2);
        rplane=extrae(line,4);
        rdate=extrae(line,3);
        rregistration=extrae(line,5);
        rdeparture=extrae(line,6);
        rarrival=extrae(line,7);
        rtype=extrae(line,8);
        rstarttime=extrae(line,9);
        rtaxitime=extrae(line,10);
        rtakeofftime=extrae(line,11);
        rshutdtime=extrae(line,12);
        rtotaltime=extrae(line,13);
        rposition=extrae(line,14);
        rcategory=extrae(line,15);
        rdaytime=extrae(line,16);
        rnighttime=extrae(line,17);
        rifrday=extrae(line,18);
        rifrnight=extrae(line,19);
        rdayldgs=extrae(line,20);
        rniteldgs=extrae(line,21);
        rpassenger=extrae(line,22);
        
        
    };
    
    /**
     * Location fields start at position 2; field 1 is never read.
     */
    public static void splitLineLocations(String line){

        rid=extrae(line,2);
        
        rgmttimestamp=extrae(line,3);
        rlongitude=extrae(line,4);
        rlatitude=extrae(line,5);
        raltitude=extrae(line,6);
        raccuracy=extrae(line,7);
        rspeed=extrae(line,8);
        rbearing=extrae(line,9);
        
    };
    
    /**
     * Opens and closes the adapter around the lookup, leaving it closed for the caller.
     */
    public static boolean existeBD(int idflight){
		boolean retorno;
		
		db.open();
		retorno=db.existsFlight(idflight);
		db.close();
    	return retorno;
		
	}
    
/**
 * A valid line has an integer first field and exactly 21 semicolons, meaning 22 fields. For
 * example, a 23-field line has 22 semicolons and is rejected.
 */
public static boolean valida(String linea){
	boolean retorno=true;
	
	if(retorno==true && isNumeric(extrae(linea,1))==true){
		retorno=true;
	}
	else{
		retorno=false;
	}
	if(retorno==true && countSemicolons(linea)==21){
		retorno=true;
	}
	else{
		retorno=false;
	}
	return retorno;
}

	/**
	 * Integer.parseInt rejects empty strings, decimals such as "1.5" and values outside the int
	 * range, and it accepts a leading sign.
	 */
	static boolean isNumeric( String cadena ){
				try {
					Integer.parseInt( cadena );
					return true;
				} catch ( NumberFormatException excepcion ) {
					return false;
				}
			}
	
   private static int countSemicolons(String linea){
	   int retorno=0;
	   
	   for(int i=0;i<linea.length();i++){
		   
		   if(linea.substring(i, i+1).equals(";")){
			   retorno++;
		   }
	   }
	   return retorno;
   }
    			
    /**
     * Returns the 1-based field at posicion. inicio is the index of the semicolon before the field
     * (-1 for field 1) and fin is the index of the semicolon after it. For "7;ANA;X" and posicion
     * 2, inicio becomes 1 and fin becomes 5, so substring(2,5) gives "ANA". For posicion 3, fin
     * stays 0, becomes 7, and the result is "X".
     */
    public static String extrae(String linea, int posicion){
    	String retorno= new String();   		
    	boolean asignado_inicio=false;
    	boolean asignado_fin=false;
    	int largo=linea.length();   	
    	int semicolons=0;
    	int inicio=0;
    	int fin=0;
    	
    	if(posicion==1){inicio=-1; asignado_inicio=true;}
    		
    	for(int i=0;i<largo;i++){    		
    		if(linea.substring(i, i+1).equals(";")){    			
    			semicolons++;
    		}

    		if(semicolons==posicion-1 && posicion > 1 && asignado_inicio==false){
    			inicio=i;
    			asignado_inicio=true;
    		}

    		// Field 22 never gets a closing index, so it runs to the end of the line even if more
    		// semicolons follow.
    		if(semicolons==posicion && posicion < 22 && asignado_fin==false){
    			fin=i;
    			asignado_fin=true;
    		}
    	}
    	// When no closing semicolon was found, the field runs to the end of the line.
    	if(fin==0){fin=largo; };
    	
    	

    	try{
    	// A line ending in the opening semicolon yields an empty field. If substring throws, the
    	// exception is logged and the empty string is returned.
    	if(inicio==largo-1) retorno="";
    	else retorno=linea.substring(inicio+1, (fin));}
    	catch (Exception e){
    		Log.d("Import", "Exception record "+linea+" "+e.toString());
    	}
    	return retorno;
    }
        
    /**
     * A flights header is recognised only when field 2 is "PILOT" and field 3 is "DATE", in that
     * exact case.
     */
    public static boolean isheadline(String linea){
    	boolean retorno1=extrae(linea,2).equals("PILOT");
    	boolean retorno2=extrae(linea,3).equals("DATE");
    	return retorno1 && retorno2;
    	
    }
    
    public static boolean isheadlineLocations(String linea){
    	return !isNumeric(extrae(linea,2));    	
    }
    

   /**
    * The view is an empty vertical LinearLayout. Both buttons only set goahead, and the dialog's
    * default button handling dismisses it.
    */
   private AlertDialog makeDialogBox()
   {
      AlertDialog.Builder dialogBuilder =
           new AlertDialog.Builder(this);
      dialogBuilder.setTitle("Important!");
      dialogBuilder.setMessage("This process might take a while. I beg your patience. Proceed?");
      LinearLayout lila1= new LinearLayout(this);
		lila1.setOrientation(LinearLayout.VERTICAL);
     
     dialogBuilder.setView(lila1);
     dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	      {
	          @Override
	          public void onClick(DialogInterface dialog, int whichButton)
	          {
	        	  goahead=true;
	          }
	      });
     dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
     {
       @Override
       public void onClick(DialogInterface dialog, int whichButton)
       {
    	   goahead = false;
           }
       });      
      return dialogBuilder.create();
   }

	


}
