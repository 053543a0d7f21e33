/*
 * Adds a phase to the checklist whose name arrives as the "checklist" intent extra and is shown in
 * a locked field. carga_lista fills the trigger spinner with "NONE" plus each of the four event
 * constants that DBAdapter.isEventUsed reports as not yet used for this checklist, so an event can
 * be picked only while it is free. Saving reads the phase text and the selected trigger, takes a
 * new id from new_iditem and stores the row through insertItem with a null item. Back and home
 * navigate as in the other screens.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class Addphase extends Activity implements View.OnClickListener
{
	public static final String CONS_START = "START";
	public static final String CONS_TAXI = "TAXI";
	public static final String CONS_TAKEOFF = "TAKE-OFF";
	public static final String CONS_SHUTDOWN = "SHUTDOWN";
	public static final String PREFS_NAME = "MyPrefsFile"; 
	
	EditText Tname;
	EditText Tphase;
	Spinner Ttrigger;
	String Name = new String();
	String Phase = new String();
	String Trigger = new String();
	String parametro_name = new String();
	
	DBAdapter db;
	ImageView ImageViewBack;
	ImageView ImageViewHome;
	
	boolean usa_START;
	boolean usa_TAXI;
	boolean usa_TAKE_OFF;
	boolean usa_SHUTDOWN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addphases);
			
		db = new DBAdapter(this);
			
			
		Tname = findViewById(R.id.editTextName);
		Tphase = findViewById(R.id.editTextPhase);
			
		// Requires the launching intent to carry a "checklist" extra; with no extras at all,
		// getExtras() returns null and this line throws.
		parametro_name = getIntent().getExtras().getString("checklist");
	    Tname.setText(parametro_name);
	    Tname.setEnabled(false);
	     	
	    Ttrigger = findViewById(R.id.spTriggers);
	        
		carga_lista();
		// Runs after carga_lista so the spinner already has its adapter when obten_posicion scans
		// it.
		Ttrigger.setSelection(obten_posicion());
		
		View addView = findViewById(R.id.BtnAddPhases);
        addView.setOnClickListener(this);
        	
		ImageViewHome = findViewById(R.id.imageViewHome);
	    ImageViewHome.setOnClickListener(this);
			
		ImageViewBack = findViewById(R.id.imageViewBack);
		ImageViewBack.setOnClickListener(this);
	}
	
	public void onClick(View v) 
	{
	    // The fields are read on every click, back and home included, so the spinner needs a
	    // selected item; carga_lista always supplies at least "NONE".
	    Name = Tname.getText().toString();
	    Phase = Tphase.getText().toString();
	    Trigger = Ttrigger.getSelectedItem().toString();
	        	
	   	// Only the add button saves. An empty phase name shows a dialog and nothing is saved.
	   	if (v.getId() == R.id.BtnAddPhases && (Phase.length() == 0 || Name.contains(" ")==true))
		{
			if(Phase.length() == 0)
			{
				AlertDialog diaBox = makeDialogBox("Please, fill in the name of the phase");
				diaBox.show();					
			}	
		}
		else if (v.getId() == R.id.BtnAddPhases)
		{
			db.open();
			int nuevo_codigo = db.new_iditem();
	        db.insertItem(nuevo_codigo,Name, Phase, null,Trigger);
	        db.close();
			finish();
			        
		}
		if (v.getId() == R.id.imageViewBack)
		{
			finish();
		}
		if (v.getId() == R.id.imageViewHome)
		{
			startActivity(new Intent(this, CheckListo.class));
		}
	}
	
	private AlertDialog makeDialogBox(String mensaje) 
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        
        dialogBuilder.setTitle("Incomplete!");
        dialogBuilder.setMessage(mensaje);


        dialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() 
                {
        			public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }                     		
        		}
        		);
            	
        return dialogBuilder.create();
       }
	
	/**
	 * Returns the index of the last spinner entry equal to Trigger, or 0 ("NONE") when nothing
	 * matches. With entries NONE, START, TAXI and Trigger "TAXI", it returns 2.
	 */
	public int obten_posicion ()
	{
		int maximo = Ttrigger.getCount();
		int retorno = 0;
		for (int i=0; i<maximo; i++)
		{
			if (Trigger.equals(Ttrigger.getItemAtPosition(i)))
				retorno = i;
		}
		return retorno;
	}
	
	 public void carga_lista ()
	    {
	    	int i = 0;
	    	
	    	db.open();
	    	
	    	boolean e1 = false;
	        boolean e2 = false;
	        boolean e3 = false;
	        boolean e4 = false;
	        
	    	i = 1;
	    	
	        if (db.isEventUsed(parametro_name, CONS_START))
	        {
	        	e1 = true;
	        	i++;

	        }
	        if (db.isEventUsed(parametro_name, CONS_TAXI))
	        {
	        	e2 = true;
	        	i++;
	        }
	        if (db.isEventUsed(parametro_name, CONS_TAKEOFF))
	        {
	        	e3 = true;
	        	i++;
	        }
	        if (db.isEventUsed(parametro_name, CONS_SHUTDOWN))
	        {
	        	e4 = true;
	        	i++;
	        }
	        
	        // The array size is 1 for "NONE" plus one for each unused event. With START and TAXI
	        // already used, this gives 1 + 2 = 3 entries.
	        i = 1;
	        
	        if (!e1)
	        	i++;
	        if (!e2)
	        	i++;
	        if (!e3)
	        	i++;
	        if (!e4)
	        	i++;
            
	        String elementos[] = new String[i];
	        
            elementos[0] = "NONE";
            
            // Fills slots from 1 in the fixed order START, TAXI, TAKE-OFF, SHUTDOWN and skips used
            // events, so the example above yields NONE, TAKE-OFF, SHUTDOWN.
            i = 1;
            
            if (!e1)
            {
            	elementos[i] = CONS_START;
            	i++;
            }
            if (!e2)
            {
            	elementos[i] = CONS_TAXI;
            	i++;
            }
            if (!e3)
            {
            	elementos[i] = CONS_TAKEOFF;
            	i++;
            }
            if (!e4)
            {
            	elementos[i] = CONS_SHUTDOWN;
            	i++;
            }
	
          	ArrayAdapter<String> adapter;
	        adapter = new ArrayAdapter<String>(Addphase.this, android.R.layout.simple_dropdown_item_1line, elementos);
	        Ttrigger.setAdapter(adapter);
	        // The database stays open across all four isEventUsed queries and is closed only after
	        // the adapter is set.
	        db.close();
		
	    }
}
