/*
 * Shows the user's checklists from the database, lets the user mark one by tapping it, and on
 * Select emails that checklist's items as a semicolon-separated attachment. The tap handler stores
 * the marked checklist's cleaned name in shared preferences under "chosen", and buildContent and
 * sendIt read it back from there. The pulsado flag and ultimo_pulsado id track the single marked
 * row, and Select only sends while a row is marked.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class ExportChkl extends Activity implements OnClickListener{
		
		Button buttonCancel;
		Button buttonRefresh;
		Button buttonSelect;
		ListView LV;
		/**
		 * Text for the next warning dialog. makeDialogBox reads it when the dialog is built, so it
		 * must be set before that call.
		 */
		String mensaje;
		String[] Sitems;
		String chosen;
		int fondo;
		/**
		 * Colour from getSolidColor, put back on the row when it is unmarked.
		 */
		int color_anterior;
		/**
		 * True while a row is marked. ultimo_pulsado holds that row's id.
		 */
		boolean pulsado;
		long ultimo_pulsado;
		SharedPreferences prefs;
		SharedPreferences.Editor e;
		static File path;
		DBAdapter db;

		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.exportchkl);
	        db = new DBAdapter(this);
	        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
	        e = prefs.edit();
			buttonSelect = findViewById(R.id.buttonSelect);
			buttonSelect.setOnClickListener(this);
			buttonCancel = findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(this);
			buttonRefresh = findViewById(R.id.buttonRefresh);
			buttonRefresh.setOnClickListener(this);
			LV = findViewById(R.id.lViewcls);
			LV.setEnabled(true);
			LV.setOnItemClickListener(new OnItemClickListener() {
			      @Override
			      public void onItemClick(AdapterView<?> parent, View view, int position,
			          long id) {
			    	  
			    	  // Only one row can be marked at a time. While a row is marked, taps on other
			    	  // rows are ignored, and tapping the same id again restores its colour and
			    	  // clears the flag. The stored "chosen" value stays as it was.
			    	  if (pulsado == false){
				    	  ultimo_pulsado=id;
				    	  pulsado = true;
				    	  color_anterior = view.getSolidColor();
				    	  view.setBackgroundColor(Color.RED);
				    	  // Entries read "name // remarks", so the text before the first space is
				    	  // the name; for example "A320 // daily" gives "A320". A name with a
				    	  // space in it is cut at that space.
				    	  chosen = ExportChkl.this.extrae_de_item(LV.getItemAtPosition(position).toString());
				    	  // commit writes at once, so buildContent can read the value back from
				    	  // preferences later.
				    	  e.putString("chosen", cleanIt(chosen));
				    	  e.commit();
			    	  } else {
			    		  if (ultimo_pulsado == id){
			    			  view.setBackgroundColor(color_anterior);
					    	  pulsado = false;
			    		  }
			    	  }
			      }
	        });
			loadList();
	        
		}
		
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.buttonCancel) {
				finish();
			}
			if (view.getId() == R.id.buttonRefresh) {
				loadList();
			}
			if (view.getId() == R.id.buttonSelect) {
				// The flag is checked here, not the stored name, so a name left over from an
				// earlier session does not count as a selection.
				if (pulsado == false){
					mensaje = "It is required to mark a flight first";
					AlertDialog diaBox = makeDialogBox();
					diaBox.show();
					
				}else{
					sendIt();
				}
			}
	    }
		
	    // devuelve el texto hasta el primer espacio
	    public String extrae_de_item(String text){
	        // fin starts at the full length, so text with no space is returned whole. Empty text
	        // returns "".
	        int fin = text.length();
	        String retorno = "";
	        
	        if (text.length()>0){
	            boolean cont = true;
	            
	            for (int i = 0; i < text.length() && cont; i++){
	                if (text.substring(i, i+1).equals(" ")){            
	                    fin = i;
	                    cont = false;
	                }
	            }
	            retorno = text.substring(0,fin);
	        }
	        return retorno;
	    }
	    
	    public String buildContent(){
	    	String retorno = "";
	    	db.open();
	    	
	    	// The same cleanIt is applied as when the name was stored, so the lookup key matches.
	    	Cursor cursor = db.getAllRecordsItems(cleanIt(prefs.getString("chosen", "")));
	    	if (cursor != null && cursor.getCount()>0){
	    		// Each row becomes four fields, each followed by ";", and then CRLF. For example
	    		// "Pre", "Taxi", "A", "Lights" gives "Pre;Taxi;A;Lights;\r\n". With no rows the
	    		// result is "".
	    		while (cursor.isAfterLast() == false){
	    			retorno = retorno + cursor.getString(cursor.getColumnIndex("name")) + ";";
	    			retorno = retorno + cursor.getString(cursor.getColumnIndex("phase")) + ";";
	    			retorno = retorno + cursor.getString(cursor.getColumnIndex("subphase")) + ";";
	    			retorno = retorno + cursor.getString(cursor.getColumnIndex("event")) + ";";
	    		    retorno = retorno + "\r\n";
	    			
	    			cursor.moveToNext();
	    		}

	    	} 
	    	
	    	cursor.close();
	    	db.close();
			return retorno;
	    }
	    
	    
	    public void sendIt(){
	    	String contenido = buildContent();
	    	
	    	// The file name is the chosen name plus ".chl", and the subject is built from it.
	    	// "template" is used only when no name was ever stored.
	    	ExportChkl.this.sendemail("data.export@example.com", cleanIt(prefs.getString("chosen", "template")) +".chl", contenido);
	    } 
	    
	    
	    
	    public void loadList(){
			db.open();
	  	  int i = 0;
		    Cursor cursor = db.getUserChecklistsCursor();
		    
		    if (cursor!= null){
			   // The array is sized from the row count. A new adapter replaces the list's
			   // contents, so Refresh shows the current database rows. If the cursor is null, the
			   // list is left unchanged.
			   String[] Sitems = new String[cursor.getCount()];
			    while (cursor.isAfterLast() == false){
			      Sitems[i] = cursor.getString(cursor.getColumnIndex("name")) + " // ";
			      Sitems[i] = Sitems[i] + cursor.getString(cursor.getColumnIndex("remarks"));
			      cursor.moveToNext();
			      i++;
			    }
			   ArrayAdapter<String> adapter1= new ArrayAdapter<String>(ExportChkl.this, android.R.layout.simple_list_item_1, Sitems);
			   LV.setAdapter(adapter1);
			   cursor.close();
		    }
		  db.close();
	    }
	    
	    public class item{
	    	String name;
	    	String phase;
	    	String subphase;
	    	String event;
	    }

		
		public void sendemail(String destinatario, String nom_fich, String contenido) {
	
	        try {
	        	 // The file is written to the cache first because the email intent attaches it by
	        	 // this name. If writing fails, a toast says so and no email is started.
	        	 Utils.createCachedFile(this, nom_fich, contenido);
	        	 startActivity(Utils.getSendEmailIntent(this, destinatario, "Checklisto data: " + nom_fich, 
	        			 "Find attached the data file from Checklisto", 
	        			 nom_fich)); 
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	            Toast.makeText(ExportChkl.this, "ERROR. " + nom_fich + " could not be written. " + ioe.toString(), Toast.LENGTH_SHORT).show();
	        } catch (ActivityNotFoundException e) {
	            Toast.makeText(ExportChkl.this, "Gmail is not available on this device. " + e.toString(), Toast.LENGTH_SHORT).show();
	        }
		}
		
		// quita saltos de línea, tabuladores y espacios
		public String cleanIt(String text){
	        String retorno = "";
	        
	        for (int i = 0; i < text.length(); i++){
	            // Keeps every character except newline, carriage return, tab and space; for
	            // example " A 1\n" becomes "A1".
	            if (text.substring(i,i+1).equals("\n") == false && text.substring(i,i+1).equals("\r") == false && text.substring(i,i+1).equals("\t") == false && text.substring(i,i+1).equals(" ") == false){
	                retorno = retorno + text.substring(i,i+1);
	            }
	        }
	        return retorno;
	    }   

	    private AlertDialog makeDialogBox() { //cuadro de aviso con el mensaje actual
	
	    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this); 
	    	dialogBuilder.setTitle("You should know...");
	        dialogBuilder.setMessage(mensaje);
	    	// The handler is empty because pressing the button already dismisses the dialog.
	    	dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) { 
		        	
		           	} 
		         }); 
	    	return dialogBuilder.create(); 
    	} 

	}
