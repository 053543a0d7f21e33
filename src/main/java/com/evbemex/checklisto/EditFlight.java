/*
 * Shows one flight's record for editing and writes the changes back. onCreate takes the flight id
 * from the "flightcode" extra, binds the views, copies the stored record into them, fills the two
 * spinners and gives still-empty fields defaults. It then selects the stored position and
 * category. The order matters: values must be loaded before defaults are applied, and the spinners
 * need their adapters before a position can be looked up. The date field opens a picker that
 * writes back yyyymmdd text. Saving runs valida_entrada, then update_flight with every field, then
 * finishes.
 */
package com.evbemex.checklisto;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

public class EditFlight extends FragmentActivity implements View.OnClickListener {
	ImageView ImageViewHome;
	ImageView ImageViewBack;
	DBAdapter db;
	
	EditText VDate;
	EditText VAirplane;
	EditText VPilot;
	EditText VReg;
	EditText VFrom;
	EditText VTo;
	EditText VStarttime;
	EditText VTaxitime;
	EditText VTakeofftime;
	EditText VShutdowntime;
	EditText VTotaltime;
	Spinner Vposition;
	/**
	 * Set from the record's position column; it stays empty when no record is found, so no spinner
	 * item matches and the first item, NONE, is selected.
	 */
	String  Sposition = new String() ;
	Spinner Vcategory;
	String  Scategory = new String() ;
	EditText VDayldgs;
	EditText VNiteldgs;
	EditText VDaytime;
	EditText VNitetime;
	EditText VIfrtime;
	EditText VIfrnitetime;
	EditText VRemarks;
	EditText VFlightcode;
	EditText VPassengers;
	/**
	 * Flight id from the launching intent; it is shown in the flight code field and used to look
	 * up the record.
	 */
	int idflight;
	static final int DATE_DIALOG_ID = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editflight);
		db = new DBAdapter(this);

		// getExtras() must return a bundle, so the launching intent has to carry the "flightcode"
		// int extra.
		idflight = getIntent().getExtras().getInt("flightcode") ;
		vincula_campos();
		carga_valores();
		carga_listas();
		// Runs after carga_valores so only fields the record left empty receive defaults.
		rellena_campos_calculados();
		// Needs the adapters set by carga_listas; against an empty spinner the lookup returns 0.
		Vposition.setSelection(obten_posicion_position());
		Vcategory.setSelection(obten_posicion_category());		
		
   	 	View UpdateFlightView= findViewById(R.id.btnUpdateChanges);  
   	 	UpdateFlightView.setOnClickListener(this); 
   	 	UpdateFlightView.requestFocus();        
   	 	
   	 	View DiscardView = findViewById(R.id.btnDiscard);
   	 	DiscardView.setOnClickListener(this);        

   	 	View Editdate = findViewById(R.id.editTextdate);
		Editdate.setOnClickListener(this) ;
		
   	    ImageViewHome= findViewById(R.id.imageViewHome);
   	    ImageViewHome.setOnClickListener(this);
		ImageViewBack= findViewById(R.id.imageViewBack);
	    ImageViewBack.setOnClickListener(this);		
   	}
	
	public void rellena_campos_calculados() {
		// Total time comes from Utils.restar_horas on the shutdown and taxi times, and day time
		// then copies that total, so a flight without stored split times counts all of it as day
		// time.
		if ( VTotaltime.getText().toString().matches("")) {
			VTotaltime.setText(Utils.restar_horas(VShutdowntime.getText().toString(),VTaxitime.getText().toString()));
		}
		if ( VDaytime.getText().toString().equals("")) {
			VDaytime.setText(VTotaltime.getText().toString());
		}
		if ( VNitetime.getText().toString().equals("")) {
				VNitetime.setText("0000");
		}
		if ( VIfrtime.getText().toString().equals("")) {
			VIfrtime.setText("0000");
		}
		if ( VIfrnitetime.getText().toString().equals("")) {
			VIfrnitetime.setText("0000");
		}
		// Defaults are one day landing, zero night landings, zero passengers and 0000 for night
		// and IFR times.
		if ( VDayldgs.getText().toString().equals("")) {
			VDayldgs.setText("1");
		}
		if ( VNiteldgs.getText().toString().equals("")) {
			VNiteldgs.setText("0");
		}
		if ( VPassengers.getText().toString().equals("")) {
			VPassengers.setText("0");
		}
	}
	
    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.imageViewBack) {
    		finish();
    	}
    	if(v.getId() == R.id.imageViewHome) {
    		// Home starts the main screen without finishing this one, so this screen stays on the
    		// back stack.
    		startActivity(new Intent(this, CheckListo.class));
    	}
    	if(v.getId() == R.id.btnUpdateChanges) {
    		// Nothing is saved when validation fails, because valida_entrada has already shown the
    		// problems in a dialog. The flight code comes from VFlightcode, which vincula_campos
    		// filled from idflight, and the landing and passenger fields are parsed as ints.
    		if (valida_entrada() == true) {
	    		db.open() ;
				db.update_flight(Integer.parseInt(VFlightcode.getText().toString()),
						VDate.getText().toString(), 
							VAirplane.getText().toString(),
							VReg.getText().toString(),
							VPilot.getText().toString(),
							VFrom.getText().toString(),
							VTo.getText().toString(),
							VRemarks.getText().toString(),
							VStarttime.getText().toString(),
							VTaxitime.getText().toString(),
							VTakeofftime.getText().toString(),
							VShutdowntime.getText().toString(),
							VTotaltime.getText().toString(),
							Vposition.getSelectedItem().toString(),
							Vcategory.getSelectedItem().toString(),
							VDaytime.getText().toString(),
							VNitetime.getText().toString(),
							VIfrtime.getText().toString(),
							VIfrnitetime.getText().toString(),
							Integer.parseInt(VDayldgs.getText().toString()),
							Integer.parseInt(VNiteldgs.getText().toString()),
							Integer.parseInt(VPassengers.getText().toString()));
	    		db.close() ;
	    		// Finishing returns to the previous screen once the update is written.
	    		finish();
    		}
    	}
		if(v.getId() == R.id.editTextdate) {
			showDialog(DATE_DIALOG_ID);
		}
    	if(v.getId() == R.id.btnDiscard) {
    		finish();
    	}
    }
    
    // the callback received when the user "picks" a date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Builds yyyymmdd text: the 0-based month is incremented and both month and day
                // are zero-padded to two digits, so month index 8 and day 15 become "09" and "15"
                // after the year.
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                		int dayOfMonth) {
                	String mifecha = new String() ;
            		//el mes es base 0 no base 1, hay que corregirlo
            		monthOfYear ++ ;
            		mifecha = Integer.toString(year) ;
            		if (monthOfYear <10) {
            			mifecha += "0" +Integer.toString(monthOfYear) ;
            		} else {
            			mifecha += Integer.toString(monthOfYear) ;
            		}
            		if (dayOfMonth <10) {
            			mifecha += "0" +Integer.toString(dayOfMonth) ;
            		} else {
            			mifecha += Integer.toString(dayOfMonth) ;
            		}
            		VDate .setText( mifecha );
                }
            };
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
        	// The picker starts at the date in the field, read as yyyymmdd: characters 0-3 give
        	// the year, 4-5 the month (made 0-based) and 6-7 the day. A field shorter than 8
        	// digits makes substring or parseInt throw.
        	String mifecha = VDate.getText().toString();
       		 return new DatePickerDialog(this,
       				 mDateSetListener,
       				 Integer.parseInt(mifecha.substring(0, 4)),
       				 (Integer.parseInt(mifecha.substring(4, 6)) -1), //monthOfYear
       				 Integer.parseInt(mifecha.substring(6, 8)));
        }
        // Any other id produces no dialog.
        return null;
    }

	public void carga_listas(){
		// The first array feeds the position spinner and the second the category spinner; index 0,
		// "NONE", is where both lookups fall back.
		final String [] elementos1 = {"NONE","PIC","SIC", "TRE","INSTRUCTOR",
			"DUAL","SAFETY PILOT","FLIGHT SIM"} ; 
		final String [] elementos2 = {"NONE","MULTIPILOT","SINGLE PILOT SE", 
			"SINGLE PILOT ME","HELICOPTER","GLIDER", "SYNT. FLIGHT DEVICE", "BALLOON"} ; 
		// Create an ArrayAdapter using the string array and a dropdown layout  
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  
		            android.R.layout.simple_dropdown_item_1line, elementos1);  
	
		// Apply the adapter to the spinner  
		Vposition.setAdapter(adapter);  
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,  
	            android.R.layout.simple_dropdown_item_1line, elementos2);  
		Vcategory.setAdapter(adapter2);
	}
	
	public int obten_posicion_position() {
		int i = 0 ;
		int maximo = Vposition.getCount() ;
		int retorno = 0 ;
		if ( Sposition != null ) {
			// Scans every item and keeps the last index whose text equals the stored value; no
			// match or a null value returns 0, the first item.
			while ( i<maximo ) {
				if ( Sposition.equals( Vposition.getItemAtPosition(i))) {
					retorno = i;
				}
				i++;
			}
		} 
		return retorno ;
	}
	
	public int obten_posicion_category() {
		int i = 0 ;
		int maximo = Vcategory.getCount() ;
		int retorno = 0 ;
		if ( Scategory != null ) {
			// Same scan as obten_posicion_position, done against the category spinner with
			// Scategory.
			while ( i<maximo ) {
				if ( Scategory.equals( Vcategory.getItemAtPosition(i))) {
					retorno = i;
				}
				i++;
			}
		} 
		return retorno ;
	}
	
	public boolean valida_entrada() {
		String mensaje = new String() ;
		boolean retorno = true ;
		// Every check runs, so all failures are gathered into one message before it is shown.
		if (! Utils.validar_fecha(VDate.getText().toString() )) {
			retorno = false ;
			mensaje += "Check Date format (yyyymmdd)\n" ;
		}
		// Both the taxi and shutdown times must pass Utils.validar_hora; the other times are not
		// checked here.
		if (!( Utils.validar_hora(VTaxitime.getText().toString()) && 
				Utils.validar_hora(VShutdowntime.getText().toString()))) {
			retorno = false ;
			mensaje += "Fill in at least Taxi time and Shudown Time\n" ;
		}
		// Landing and passenger fields are only checked for being non-empty.
		if (VDayldgs.getText().toString().equals("")) {
			retorno = false ;
			mensaje += "Day Time landings invalid"  ;
		}
		if (VNiteldgs.getText().toString().equals("")) {
			retorno = false ;
			mensaje += "Night Time landings invalid"  ;
		}
		if (VPassengers.getText().toString().equals("")) {
			retorno = false ;
			mensaje += "Invalid number of passengers"  ;
		}
		if ( ! retorno) {
		   	 AlertDialog diaBox = makeDialogBox(mensaje);
		   	 diaBox.show();
		}
		return retorno;
	}
	
    private AlertDialog makeDialogBox(String mensaje) {
   	 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);   
   	 dialogBuilder.setTitle("Input Check Service") ;
   	 dialogBuilder.setMessage(mensaje) ;
   	 // The Ok button has no action of its own; the dialog closes when a button is pressed.
   	 dialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
   	 public void onClick(DialogInterface dialog, int whichButton) {
   	 }});
   	 return dialogBuilder.create();
    }
    
	public void vincula_campos(){
		VFlightcode = findViewById(R.id.editTextFlightcode);
		// The flight code field is filled from idflight before the record is read; carga_valores
		// disables it only when a record exists.
		VFlightcode.setText(Integer.toString(idflight)) ;
		VDate = findViewById(R.id.editTextdate);
		VAirplane = findViewById(R.id.editTextAirplane);
		VPilot = findViewById(R.id.editTextPilot);
		VReg = findViewById(R.id.editTextReg);
		VFrom = findViewById(R.id.editTextFrom);
		VTo = findViewById(R.id.editTextTo);
		VStarttime = findViewById(R.id.editStarttime);
		VTaxitime = findViewById(R.id.editTaxitime);
		VTakeofftime = findViewById(R.id.editTakeofftime);
		VShutdowntime = findViewById(R.id.editShutdtime);
		VTotaltime = findViewById(R.id.editTotaltime);
		Vposition = findViewById(R.id.spposition);
		Vcategory = findViewById(R.id.spcategory);
		VDaytime = findViewById(R.id.editDaytime);
		VNitetime = findViewById(R.id.editNitetime);
		VIfrtime = findViewById(R.id.editIfrtime);
		VIfrnitetime = findViewById(R.id.editIfrnitetime);
		VDayldgs = findViewById(R.id.editDayldgs);
		VNiteldgs = findViewById(R.id.editNiteldgs);
		VRemarks = findViewById(R.id.editRemarks);
		VPassengers = findViewById(R.id.editTextPassengers);
	}
	
	public void carga_valores(){
		Cursor c;
		db.open();
		c = db.getFlightRecord(Integer.toString(idflight));
		// With no matching row, every field stays empty for rellena_campos_calculados to default,
		// and the flight code stays editable.
		if (c.getCount() >0) {
			VFlightcode.setEnabled(false) ;
			VDate.setText(c.getString(c.getColumnIndex("date")));
			VAirplane.setText(c.getString(c.getColumnIndex("plane")));
			VPilot.setText(c.getString(c.getColumnIndex("pilot")));
			VReg.setText(c.getString(c.getColumnIndex("registration")));
			VFrom.setText(c.getString(c.getColumnIndex("departure")));
			VTo.setText(c.getString(c.getColumnIndex("arrival")));
			VStarttime.setText(c.getString(c.getColumnIndex("time_start")));
			VTaxitime.setText(c.getString(c.getColumnIndex("time_taxi")));
			VTakeofftime.setText(c.getString(c.getColumnIndex("time_takeoff")));
			VShutdowntime.setText(c.getString(c.getColumnIndex("time_fin")));
			VTotaltime.setText(c.getString(c.getColumnIndex("total_time")));
			Sposition = (c.getString(c.getColumnIndex("position")));
			Scategory = (c.getString(c.getColumnIndex("category")));
			VDaytime.setText(c.getString(c.getColumnIndex("timeday")));
			VNitetime.setText(c.getString(c.getColumnIndex("timenight")));
			VIfrtime.setText(c.getString(c.getColumnIndex("ifrday")));
			VIfrnitetime.setText(c.getString(c.getColumnIndex("ifrnight")));
			VDayldgs.setText(c.getString(c.getColumnIndex("ldgsday")));
			VNiteldgs.setText(c.getString(c.getColumnIndex("ldgsnight")));
			// The remarks field is loaded from the "type" column.
			VRemarks.setText(c.getString(c.getColumnIndex("type")));
			VPassengers.setText(c.getString(c.getColumnIndex("passengers")));

		}
		// The cursor and database are closed here; the save path opens the database again.
		c.close() ;
		db.close() ;
	}
}
