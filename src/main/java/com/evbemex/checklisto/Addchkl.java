/*
 * Creates a new checklist from a form. The user types the name and remarks, while the date field
 * is filled with today's date as year, month and day digits and then locked. On the save button
 * the name is validated: an empty or multi-word name shows a dialog, and otherwise the checklist
 * is inserted through DBAdapter with the fixed value "1.0" and flag "S", and the screen closes.
 * Back finishes the activity and home starts CheckListo.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Calendar;

public class Addchkl extends Activity implements View.OnClickListener 
{
	public static final String PREFS_NAME = "MyPrefsFile";

    EditText Tname;
    EditText Tdateadd;
    EditText Tremarks;
    
    DBAdapter db;
    
    int d;
    int m;
    int y;

    String fecha;
    String Name = new String();
    String Dateadd = new String();
    String Remarks = new String();
    String checklist = new String();

    Calendar c = Calendar.getInstance();
    
    ImageView ImageViewBack;
    ImageView ImageViewHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addchkl);
		
		db = new DBAdapter(Addchkl.this);
		
		Tname = findViewById(R.id.editTextName);
		Tdateadd = findViewById(R.id.editTextDateAdd);

        c = Calendar.getInstance();
        fecha = saca_fecha();
        Tdateadd.setText(fecha);
        Tdateadd.setEnabled(false);
        
        Tremarks = findViewById(R.id.editTextRemarks);
        
        View addView = findViewById(R.id.BtnUpdatechkl);
		addView.setOnClickListener(this);
		
		ImageViewHome = findViewById(R.id.imageViewHome);
	    ImageViewHome.setOnClickListener(this);
			
		ImageViewBack = findViewById(R.id.imageViewBack);
		ImageViewBack.setOnClickListener(this);
	}
	
    /**
     * Builds the date from the Calendar field c, which onCreate refreshes just before calling
     * this. Calendar months are zero-based, hence the +1, and month and day are zero-padded to two
     * digits. For example, month index 2 and day 5 append "03" and then "05" after the year
     * digits.
     */
    public String saca_fecha ()
    {
    	String fecha_llena = new String();
		
    	d = c.get(Calendar.DAY_OF_MONTH);
        m = c.get(Calendar.MONTH)+1;
        y = c.get(Calendar.YEAR);
        fecha_llena = Integer.toString(y);
        if (m<10)
            fecha_llena += "0"+Integer.toString(m);
        else
        	fecha_llena += Integer.toString(m);
        if(d<10)
            fecha_llena += "0"+Integer.toString(d);
        else
        	fecha_llena += Integer.toString(d);
        
        return fecha_llena;
    }

	public void onClick(View v) 
	{
		if (v.getId() == R.id.BtnUpdatechkl)
		{
			Name = Tname.getText().toString();
			Dateadd = Tdateadd.getText().toString();
			Remarks = Tremarks.getText().toString();
			
			// A name containing a space counts as more than one word, so "My list" is rejected.
			// The two dialogs never show together, since an empty name contains no space.
			if(Name.length() == 0 || Name.contains(" ")==true)
			{
				if(Name.length() == 0)
				{
					AlertDialog diaBox = makeDialogBox("Please, fill in the name");
					diaBox.show();					
				}
				if(Name.contains(" ")==true)
				{
					AlertDialog diaBox = makeDialogBox("No more than one word for the checklist name please");
					diaBox.show();
				}
			}
			else
			{
				// The database is opened only for this insert and closed before finish, so no
				// connection stays open once the screen goes away.
				db.open();
		        db.insert_checklist(Name, Dateadd, "1.0", Remarks,"S");
		        db.close();
		        finish();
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
}
