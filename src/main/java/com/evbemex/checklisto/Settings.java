/*
 * Settings screen that sends each button tap to a different screen or action. onCreate builds the
 * shared DBAdapter and registers this activity as the one click listener for every button and both
 * header images. onClick then branches on the tapped view's id: it starts another activity,
 * finishes this one, or shows the delete dialog from makeDialogBox. The dialog's buttons, like
 * displayDB, open the adapter, make their calls and close it again.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Settings  extends Activity implements View.OnClickListener {
	
	ImageView ImageViewBack;
	ImageView ImageViewHome;
	
	/**
	 * Created once in onCreate; every user opens it before its calls and closes it afterwards, so
	 * it is never left open between taps.
	 */
	DBAdapter db;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);  
		// Must be assigned before any tap can reach the dialog callbacks, which use it.
		db = new DBAdapter(this);
		// Delete flights
		View DeleteFlightsView = findViewById(R.id.btndelflights);
		// register the OnClickListener with the button
		DeleteFlightsView.setOnClickListener(this);
		// Aircraft setup
		View SetupView = findViewById(R.id.btnsetup);
		SetupView.setOnClickListener(this);
		// Create new checklist
		View CreateView = findViewById(R.id.btncreatechkl);
		CreateView.setOnClickListener(this);
		// Import flights
		View ImportView = findViewById(R.id.buttonImport);
		ImportView.setOnClickListener(this);
		// Dump DB
		View DumpView = findViewById(R.id.buttonTech);
		DumpView.setOnClickListener(this);
		// Import checklist
		View ImportchklView = findViewById(R.id.buttonImportchkl);
		ImportchklView.setOnClickListener(this);
		// Export checklist
		View ExportchklView = findViewById(R.id.buttonExportchkl);
		ExportchklView.setOnClickListener(this);
		// The home and back images share the same listener as the buttons.
		ImageViewHome = findViewById(R.id.imageViewHome);
		ImageViewHome.setOnClickListener(this);
		ImageViewBack = findViewById(R.id.imageViewBack);
		ImageViewBack.setOnClickListener(this);


	}
	
	/**
	 * Ids not matched by a case fall through the switch and do nothing.
	 */
	public void onClick(View v){   
   
		Intent i;
		Intent j;
		Intent k;
		Intent l;
		Intent m;
		Intent n;
		
		switch(v.getId()) 
		{
		case R.id.imageViewHome:
			// Starts CheckListo without finishing, so Settings stays on the back stack beneath it.
			startActivity(new Intent(Settings.this, CheckListo.class));
			break;
		case R.id.imageViewBack:
			// Finishing returns to the screen that started Settings.
			finish();
			break;
		case R.id.btncreatechkl:
			 j = new Intent(this,Createchkl.class);
			 startActivity(j);
			 break;
		case R.id.btnsetup:
			i = new Intent(this,Setup.class);
			startActivity(i);	
			break;
		case R.id.btndelflights:
		 AlertDialog diaBox = makeDialogBox();
		 diaBox.show();
		 break;
		case R.id.buttonImport:
			
			// The toast is queued before the activity starts, so it stays visible while Import
			// opens.
			Toast.makeText(this, "Patience please, this process might take a while" , Toast.LENGTH_SHORT).show();
            k = new Intent(this, Import.class);
			startActivity(k);
			break;
		case R.id.buttonImportchkl:
	            m = new Intent(this, ImportChkl.class);
				startActivity(m);
				break;
				
		case R.id.buttonExportchkl:
				n = new Intent(this, ExportChkl.class);
				startActivity(n);
				break;
        case R.id.buttonTech:
            l = new Intent(this, Dump.class);
			startActivity(l);
			break;
		}
	}
	/**
	 * Builds the dialog without showing it; the caller shows it. The two fields are final so the
	 * button callbacks read their text at the moment of the tap.
	 */
	private AlertDialog makeDialogBox(){
		final EditText from = new EditText(this);
		final EditText to = new EditText(this);
		 AlertDialog.Builder dialogBuilder = 
				 new AlertDialog.Builder(this); 

				   // Set the dialog title
				   dialogBuilder.setTitle("Important! Make sure you have exported your flights");
				   // set the message to display
				   dialogBuilder.setMessage("You might delete undesired flights. Enter in dates since and to (format YYYYMMDD), erase ALL flights or dismiss.");
				   
				   LinearLayout lila1= new LinearLayout(this);
				   lila1.setOrientation(LinearLayout.VERTICAL);
				   
				   from.setId(0);
				   dialogBuilder.setView(from);
				   
				   to.setId(0);
				   dialogBuilder.setView(to);
				   
				   lila1.addView(from);
				   lila1.addView(to);
				   // The dialog shows this vertical layout, with the from field above the to
				   // field.
				   dialogBuilder.setView(lila1);
				   dialogBuilder.setPositiveButton("All",   		   
				       new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int whichButton) {
				            // Calls borra_vuelos and borra_trackssent on the opened adapter,
				            // ignoring both fields.
				            db.open();
				           	db.borra_vuelos();
				           	db.borra_trackssent();
			            	db.close();
				           return;
				         }   
				   });   
				   dialogBuilder.setNeutralButton("Between Dates",   		   
						new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int whichButton) {
					           	 db.open();
					           	// Both field texts are upper-cased before use; digits pass through
					           	// unchanged, and an empty field arrives as an empty string.
					           	db.borra_vuelos(from.getText().toString().toUpperCase(), to.getText().toString().toUpperCase());
					           	db.close();
					           return;
					         }   
					   }); 
				   
				   dialogBuilder.setNegativeButton("Dismiss",
				       new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int whichButton) {
				           // Dismiss makes no database call; the dialog closes on its own.
				           return;
				           }   
				   })                 ;	
				   
				   // return the AlertDialog
				   return dialogBuilder.create(); 
			
}   
	/**
	 * Runs initialLoad before reading. On an empty cursor moveToFirst returns false and the loop
	 * is skipped. The cursor is closed before the adapter.
	 */
	public void displayDB()
	  {
		  db.open();
		  db.initialLoad();
		  Cursor c = db.getAllRecordsItems();
		  if (c.moveToFirst()) {
		  do {          
			  // Process the data:
			  DisplayRecord(c);
		  } while (c.moveToNext());
		  }
		  c.close();
		  db.close();
		  
	  }
	  // Display an entire record
	  public void DisplayRecord(Cursor c)
	  {
		  // One toast for each row, showing columns 0 to 2 of the current cursor position.
		  Toast.makeText(this, 
		  "Name: "+ c.getString(0) + "\n" +
		  "Phase: "+ c.getString(1) + "\n" +
		  "Subphase: "+ c.getString(2) + "\n" , 
		  Toast.LENGTH_SHORT).show();
	  }

}
