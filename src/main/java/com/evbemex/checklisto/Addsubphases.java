/*
 * Adds an item under one of the existing phases of the checklist passed as the "checklist" extra.
 * carga_lista fills the phase spinner with the distinct values from
 * DBAdapter.getItemsCursorDistinct. onCreate then restores the last used spinner position from the
 * "phase" key in "MisPreferencias", which onPause writes back. Saving needs at least one phase, a
 * non-empty item text and fewer than MAX_ITEMS items in that phase; the item is then stored with
 * smartInsertItem under a fresh id from new_iditem, and the screen closes.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

public class Addsubphases extends Activity implements View.OnClickListener
{
	EditText Tname;
    EditText Titem; 
    Spinner Tphase;
    
    String Name = new String();
	String Phase = new String();
	String Item = new String();
	String parametro_name = new String();
	
	
	public static final int MAX_PEST = 14;
	/**
	 * Upper bound on items per checklist phase, checked with cuantos_Items before each insert; a
	 * phase already holding 50 items accepts no more.
	 */
	public static final int MAX_ITEMS = 50;
	
	int last_phase;
	
	SharedPreferences p;
		
	DBAdapter db;
	ImageView ImageViewBack;
	ImageView ImageViewHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.addsubphases);
	    
	    db = new DBAdapter(this);
	    
	    
	    
	    Tname = findViewById(R.id.editTextName);
	    Titem = findViewById(R.id.editTextItems);
	    
	    parametro_name = getIntent().getExtras().getString("checklist");
	    
	    Tname.setText(parametro_name);
	    Tname.setEnabled(false);
	    
	    Tphase = findViewById(R.id.SpinnerTP);
	    
	    carga_lista();
	    Tphase.setSelection(obten_posicion());
	    
	    View addView = findViewById(R.id.BtnAdditems);
	    addView.setOnClickListener(this);
	    
		ImageViewHome = findViewById(R.id.imageViewHome);
	    ImageViewHome.setOnClickListener(this);
		
		ImageViewBack = findViewById(R.id.imageViewBack);
	    ImageViewBack.setOnClickListener(this);
	    
	    // Vamos a insertar el spinner del último subphases en el que estuvimos antes.
	    
	    Tphase.setPressed(true);
        Tphase.requestFocus();
	    
	    p=getSharedPreferences("MisPreferencias", MODE_PRIVATE);
    	
	    last_phase = p.getInt("phase", 0);
        
	    // The stored position is applied only when it lies within the spinner's range. For
	    // example, a saved 3 with only 2 phases keeps the selection that obten_posicion set.
	    if (Tphase.getCount() > last_phase)
		{
			Tphase.setSelection(last_phase);
		}
	    
	    Tphase.setPressed(true);
        Tphase.requestFocus();
	    
	}
	
	/**
	 * Saves the current spinner position under the key read in onCreate, so reopening this screen
	 * returns to the same phase index.
	 */
	public void onPause() 
    {
		  super.onPause();

		  SharedPreferences.Editor e=p.edit();
		  e.putInt("phase", Tphase.getSelectedItemPosition());
		  e.commit();

	}
	
	public void onClick(View v) 
	{
	    Name = Tname.getText().toString();
	    
	   	// Only the add button saves. With no phases in the list, nothing can be added and only a
	   	// toast is shown.
	   	if (v.getId() == R.id.BtnAdditems && Tphase.getCount()==0)
	   	{
	   		Toast.makeText(this, "Add Phase first", Toast.LENGTH_SHORT).show();
	   	}
	   	else if (v.getId() == R.id.BtnAdditems)
	   	{
	    	Phase = Tphase.getSelectedItem().toString();
	    	Item = Titem.getText().toString();
	    	if(Item.length() == 0)
	    	{
	    		AlertDialog diaBox = makeDialogBox("Please, fill in the Item Field");
				diaBox.show();					
			}
			else
			{
				db.open();
				// A count at or above the limit blocks the insert. The connection is closed here
				// because the else branch, which closes it otherwise, is skipped.
				if (db.cuantos_Items(Name, Phase) >= MAX_ITEMS)
				{
					AlertDialog diaBox = makeDialogBox("Please, fill in the Item Field");
					diaBox.show();
					db.close();
				}
				else
				{
					db.open();
					int nuevo_codigo = db.new_iditem();
				    db.smartInsertItem(nuevo_codigo, Name, Phase, Item,null);
				    db.close();
					finish();
					
				}
			}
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
	 * Returns the last index whose entry equals Phase, or 0 when none matches, using the same scan
	 * as the trigger lookup.
	 */
	public int obten_posicion ()
	{
		int maximo = Tphase.getCount();
		int retorno = 0;
		for (int i=0; i<maximo; i++)
		{
			if (Phase.equals(Tphase.getItemAtPosition(i)))
				retorno = i;
		}
		return retorno;
	}
	
	public void carga_lista ()
    {
    	int i = 0;
    	
    	db.open();
    	
    	// Column 0 of each row is taken as a phase name. The array is sized to the row count so
    	// every row gets one slot, and an empty cursor gives an empty spinner.
    	Cursor mCursor = db.getItemsCursorDistinct(parametro_name);
				 
    	String elementos[] = new String[mCursor.getCount()];
    	
    	
    	mCursor.moveToFirst();
		while (mCursor.isAfterLast() == false)
		{
			elementos[i] = mCursor.getString(0);
				
            i++;
            mCursor.moveToNext();
		}
		mCursor.close();
		db.close();

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, elementos);
        Tphase.setAdapter(adapter);
        
    }

}
