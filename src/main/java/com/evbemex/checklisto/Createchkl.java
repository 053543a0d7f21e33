/*
 * Shows every checklist from DBAdapter in a grid, one item per checklist formatted as name, date
 * and remarks separated by two spaces. Tapping an item selects it and parses that text back into
 * nombre_lista and fecha_lista. The delete, add-phases and add-subphases buttons act on that
 * selection; with no selection, the phase buttons do nothing. After a delete and on refresh, the
 * activity finishes and starts a new copy of itself, so the grid is rebuilt from the database.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

public class Createchkl extends Activity implements View.OnClickListener {
	public static final int MAX_ITEMS=50;
	/**
	 * Maximum number of phases per checklist, checked by limit_unreached before Addphase opens.
	 */
	public static final int MAX_PEST=14;
	
	String nombre_lista = new String(),fecha_lista=new String();
	ImageView ImageViewHome, ImageViewBack;

	String chosen,name;
	 /**
	  * ultimo is the index of the last grid item, set by carga_items; color_anterior keeps the
	  * tapped item's colour so a second tap can restore it.
	  */
	 int ultimo, color_anterior;
	 boolean pulsado;
	 View global_view;
	 /**
	  * Adapter id of the selected item; only a tap with the same id clears the selection.
	  */
	 long ultimo_pulsado;
	 
	 DBAdapter db;
	    GridView GV;
	 String[] Sitems;
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.createchkl);
	        
	        db = new DBAdapter(this);
	        
	         GV = findViewById(R.id.grid);

	        
	        // carga_items fills Sitems before the adapter is built, because the ArrayAdapter is
	        // created from that array.
	        carga_items();
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                android.R.layout.simple_list_item_1, Sitems);
	        GV.setAdapter(adapter);
	        pulsado=false;
	 
	        
	        // affix onClick (this) method to button objects
	    	 View DeleteView = findViewById (R.id.delete_button);
	    	 DeleteView.setOnClickListener (this);
	    	 
	    	 View AddView = findViewById (R.id.add_button);
	    	 AddView.setOnClickListener (this);
	    	 
	    	 View AddphasesView = findViewById (R.id.add_phases);
	    	 AddphasesView.setOnClickListener (this);
	    	 
	    	 View AddsubphasesView = findViewById (R.id.addsubphases);
	    	 AddsubphasesView.setOnClickListener (this);
	    	 
	    	 View RefreshAddView = findViewById (R.id.refresh_button);
	    	 RefreshAddView.setOnClickListener (this);
	    	
	    	 ImageViewHome = findViewById(R.id.imageViewHome);
			 ImageViewHome.setOnClickListener(this);
			 ImageViewBack = findViewById(R.id.imageViewBack);
			 ImageViewBack.setOnClickListener(this);
			 
	    	 
	    	GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	    	
	    	    	// The first tap selects an item, marks it red and parses its name and date.
	    	    	// Tapping the same item again clears the selection with its name and date. Taps
	    	    	// on other items are ignored while one is selected.
	    	    	if (pulsado==false) {
	    	    		ultimo_pulsado=id;
	    	    		pulsado=true;
	    	    		color_anterior=v.getSolidColor();
	    	    		v.setBackgroundColor(Color.RED);
	    	    		chosen=GV.getItemAtPosition(position).toString();
	    	    		extrae_de_item();
	    	    	} else {
	    	    		if (ultimo_pulsado==id) {
	    	    			v.setBackgroundColor(color_anterior);
	    	    			pulsado=false;
	    	    			global_view=null;
	    	    			nombre_lista="";
	    	    			fecha_lista="";
	    	    			
	    	    		}
	    	    		
	    	    		
	    	    	}
	             
	    	    }
	    	});
	        
	 }

	 public void onClick (View v) {
			switch (v.getId()) {

			case (R.id.addsubphases):
				// nombre_lista is empty until an item is selected, so both phase buttons ignore
				// taps without a selection.
				if (!nombre_lista.equals("")) {
					if (limit_unreached("subphases")) {
						Intent i = new Intent(v.getContext(), Addsubphases.class);
						i.putExtra("checklist", nombre_lista);
						startActivity(i);
					} else {
						Toast.makeText(this, "Items limit Reached",
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			case (R.id.delete_button):
				AlertDialog diaBox = makeDialogBox();
				diaBox.show();
				break;

			case (R.id.add_button):
				Intent i = new Intent(this, Addchkl.class); // Apunta a esta activity
				startActivity(i);
				break;

			case (R.id.add_phases):
				if (!nombre_lista.equals("")) {
					if (limit_unreached("phases")) {
						Intent j = new Intent(v.getContext(), Addphase.class);
						j.putExtra("checklist", nombre_lista);
						startActivity(j);
					} else {
						Toast.makeText(this, "Phases limit Reached",
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			// Restarting the activity reruns onCreate, which rebuilds the grid and clears the
			// selection state.
			case (R.id.refresh_button):
				finish();
				Intent intent = new Intent(Createchkl.this, Createchkl.class);
				startActivity(intent);
				break;

			case (R.id.imageViewHome):
				Intent ix = new Intent(this, CheckListo.class);
				startActivity(ix);
				break;
				
			case (R.id.imageViewBack):
				finish();
				break;


			}
			
	 }	 
	 /**
	  * Only the type "phases" is checked: with MAX_PEST 14, a checklist with 13 phases gives true
	  * and one with 14 gives false. Any other type, such as "subphases", gives true.
	  */
	 public boolean limit_unreached(String type){
		 boolean retorno=true;
		 
		 if (type=="phases") {
			 	
			 
			 	db.open();
		 		int num_phases = db.cuantos_Phases(nombre_lista);
		 		
		 		if (num_phases<MAX_PEST) {
		 			retorno=true;
		 		} else {
		 			retorno=false;
		 		}
		 		db.close();
		 		
			 
		 }
		 
		 return retorno;    
	 }
	 
	 /**
	  * Yes deletes the checklist matching the selected name and date, then restarts the screen to
	  * reload the grid; NO only closes the dialog.
	  */
	 private AlertDialog makeDialogBox( )
	    {
	        AlertDialog.Builder dialogBuilder =
	            new AlertDialog.Builder( this ) ;
	        dialogBuilder.setTitle("Important!") ;
	        dialogBuilder.setMessage( "Are you sure you want to erase the Check-list?");

	        dialogBuilder.setPositiveButton("Yes",
	            new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	db.open();
	                	db.borra_checklist(nombre_lista,fecha_lista);
	                	db.close();
	                	finish();
	        			Intent intent = new Intent(Createchkl.this, Createchkl.class);
	        			startActivity(intent);
	                }
	            }) ;
	        dialogBuilder.setNegativeButton("NO",
	        	new DialogInterface.OnClickListener()
	        		{
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	        				
	        			}
	        		}
	        	);
	        return dialogBuilder.create();
	        
	    }
	 
	 
	 /**
	  * Splits chosen at its first space. For an item starting "Taxi  ", the space is at index 4,
	  * so the name is chosen[0..4) and the date is the eight characters from index 6. With no
	  * space, espacio1 stays 0, giving an empty name and the date taken from index 2.
	  */
	 public void extrae_de_item(){
		 boolean encontrado=false;
		 int espacio1 = 0;

		 for (int i=0;i<chosen.length() && encontrado==false; i++){
			 if (chosen.substring(i,i+1).equals(" ")) {
				 espacio1=i;
				 encontrado=true;
			 }
		 }
		 nombre_lista=chosen.substring(0, espacio1);
		 fecha_lista=chosen.substring(espacio1+2, espacio1+10);
		 
		 Log.d("Createchkl","nombre_lista: "+nombre_lista);
		 Log.d("Createchkl","fecha_lista: "+fecha_lista);
		 
	 }
	 
	 /**
	  * A local DBAdapter is opened here, separate from the field db used by the dialog and
	  * limit_unreached.
	  */
	 public void carga_items() {
		 
		 	DBAdapter db = new DBAdapter(this);
	       	db.open();
	       	
	       	
	       	Cursor c = db.getChecklistsCursor();
	       	
	       	int i=0;
			int num_reg=c.getCount();
	        
			Sitems = new String[num_reg];
	        
	        if (num_reg>0)
	        {
	        	c.moveToFirst();
	        	for (;i<num_reg;i++) {
	        		// The two-space separator is what extrae_de_item relies on to find the name
	        		// and the date.
	        		Sitems[i]=c.getString(c.getColumnIndex("name"))+"  "+c.getString(c.getColumnIndex("dateadd"))+"  "+c.getString(c.getColumnIndex("remarks"));
	        		c.moveToNext();
	        	}
	        } else {
	        	ultimo=-1;
	        	
	        }
	        // After the loop i equals num_reg, so ultimo ends as num_reg-1, which is -1 for an
	        // empty list, whichever branch ran.
	        ultimo=i-1;
	        c.close();
	        db.close();	       	
		 
	 }
	 
	 /**
	  * Replaces Sitems with the names of the app's private files; an adapter already built from
	  * the old array is not changed.
	  */
	 public void carga_items_files() {
		 
		 Sitems = fileList();
	        
	 }
	 
}
