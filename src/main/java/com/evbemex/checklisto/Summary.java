/*
 * Shows flight totals for a date range and a set of filters picked on screen. On create,
 * load_default fills the Since field with the oldest stored flight date and the To field with
 * Utils.Date2String. It also fills the four spinners, each with "Any" as the first entry. Refresh
 * runs build_sentence, which stores an SQL query in sqlsentence, then fill_List, which walks the
 * result, sums times and landings into the total fields and shows eight lines. Tapping a date
 * field sets modificado to "Since" or "To", and both onCreateDialog and mDateSetListener read it
 * to choose which field the picker reads from and writes back to.
 */
package com.evbemex.checklisto;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

public class Summary extends FragmentActivity implements View.OnClickListener{
	
	DBAdapter db;
	String fecha_actual;
	EditText TSince,TTo;
    ListView LVSummary;
    Spinner spAirplane, spXc, spPosition, spCategory;
    String[] Sitems;
    /**
     * sqlsentence is written by build_sentence and read by fill_List; modificado names the date
     * field the picker is editing.
     */
    String sqlsentence,modificado;
    ImageView ImageViewHome,ImageViewBack;
    int total_flights;
    /**
     * Running totals, reset by fill_List on each refresh; times are strings in the Utils hour
     * format, landings are decimal-number strings.
     */
    String total_time, total_daytime,total_nighttime, total_ifrday, total_ifrnight, total_dayldgs,total_nightldgs;

    /**
     * Id passed to showDialog and removeDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);        
        
        
		View buttonR = findViewById(R.id.buttonRefresh);
		buttonR.setOnClickListener(this);

		db = new DBAdapter(this);

		modificado=new String();

		TSince = findViewById(R.id.editSince);
		TSince.setOnClickListener(this);
		TTo = findViewById(R.id.editTo);
		TTo.setOnClickListener(this);

		spAirplane= findViewById(R.id.spAirplane);
		spXc= findViewById(R.id.spXc);
		spPosition= findViewById(R.id.spPosition);
		spCategory= findViewById(R.id.spCategory);
	
		LVSummary = findViewById(R.id.listViewSummary);

		ImageViewHome = findViewById(R.id.imageViewHome);
		ImageViewHome.setOnClickListener(this);
        
		ImageViewBack = findViewById(R.id.imageViewBack);
		ImageViewBack.setOnClickListener(this);
		
		load_default();    
        
    }
    
    public void onClick(View v) {
		if(v.getId() == R.id.buttonRefresh) {

			// Construir clausula SQL y lanzar query para rellenar la lista
			build_sentence();
			// fill_List runs even when build_sentence returns false, so it then uses whatever
			// query sqlsentence last held.
			fill_List();

		}

		if(v.getId() == R.id.editSince) {

			modificado="Since";
			// The dialog is built anew each time, so it opens on the date of the field tapped.
			removeDialog(DATE_DIALOG_ID);
			showDialog(DATE_DIALOG_ID);

		}
		
		if(v.getId() == R.id.editTo) {

			modificado="To";
			removeDialog(DATE_DIALOG_ID);
			showDialog(DATE_DIALOG_ID);

		}
		
		if (v.getId()==R.id.imageViewBack){

			finish();

		}
		
		if (v.getId()==R.id.imageViewHome){

			// Opens the home screen on top of this one without finishing it.
			startActivity(new Intent(this,CheckListo.class));

		}


	}
	
	public void fill_List(){
		
		// Local array shown in the list; the Sitems field is not touched.
		String[] Sitems=new String[8];
		
		db.open();

		Cursor c = db.getCursor(sqlsentence);

		// Resetting here stops a second refresh from adding onto the previous run's sums.
		total_time="0000";
		total_daytime="0000";
		total_nighttime="0000";
		total_ifrday="0000";
		total_ifrnight="0000";
		total_dayldgs="0000";
		total_nightldgs="0000";
		total_flights=0;
		
		// An empty cursor adds nothing, so the list shows the zero totals.
		if ((c!=null) && (c.getCount()>0))
		{
			Log.d("Summary", "Flights: "+c.getCount());
			
			while (c.isAfterLast()==false)
			{	
				
				// si el total de vuelo ya está calculado lo uso, si no lo calculo a mano
				if(!Utils.validar_hora(c.getString(c.getColumnIndex("total_time")))){
					
					// Rebuilds the flight time as time_fin minus time_taxi with
					// Utils.restar_horas, then adds it to the total.
					total_time=Utils.sumar_horas(total_time,Utils.restar_horas(c.getString(c.getColumnIndex("time_fin")), c.getString(c.getColumnIndex("time_taxi"))));
					
					Log.d("Summary", "Total recalculado en vuelo "+c.getString(c.getColumnIndex("idflight")));


				}
				else {

					total_time=Utils.sumar_horas(total_time,c.getString(c.getColumnIndex("total_time")));
					Log.d("Summary", "Total Válido: "+c.getString(c.getColumnIndex("idflight"))+";"+c.getString(c.getColumnIndex("total_time"))+" Total:"+total_time);


				}

				// Only values that pass Utils.validar_hora are added, so empty or malformed cells
				// are skipped instead of entering the sum.
				if(Utils.validar_hora(c.getString(c.getColumnIndex("timeday")))){
					total_daytime=Utils.sumar_horas(total_daytime,c.getString(c.getColumnIndex("timeday")));
				}

				if(Utils.validar_hora(c.getString(c.getColumnIndex("timenight")))){
					total_nighttime=Utils.sumar_horas(total_nighttime,c.getString(c.getColumnIndex("timenight")));
				}

				if(Utils.validar_hora(c.getString(c.getColumnIndex("ifrday")))){
					total_ifrday=Utils.sumar_horas(total_ifrday,c.getString(c.getColumnIndex("ifrday")));
				}

				if(Utils.validar_hora(c.getString(c.getColumnIndex("ifrnight")))){
					total_ifrnight=Utils.sumar_horas(total_ifrnight,c.getString(c.getColumnIndex("ifrnight")));
				}

				// Landings are summed as integers and stored back as text. For example, "0000"
				// parses to 0, and adding a row value of "3" gives "3".
				if(Import.isNumeric(c.getString(c.getColumnIndex("ldgsday")))){
					total_dayldgs=Integer.toString(Integer.parseInt(total_dayldgs)+Integer.parseInt(c.getString(c.getColumnIndex("ldgsday"))));
				}

				if(Import.isNumeric(c.getString(c.getColumnIndex("ldgsnight")))){
					total_nightldgs=Integer.toString(Integer.parseInt(total_nightldgs)+Integer.parseInt(c.getString(c.getColumnIndex("ldgsnight"))));
				}

				c.moveToNext();
				// Counts each row visited, so total_flights equals the number of rows in the
				// result.
				total_flights++;

			}
		}
		c.close();
		db.close();
			
			// The spaces after each label line up the values in the list.
			Sitems[0]="Flights:         "+Integer.toString(total_flights);
			Sitems[1]="Total time:      "+Utils.format_time(total_time);
			Sitems[2]="Day Time:        "+Utils.format_time(total_daytime);
			Sitems[3]="Night Time:      "+Utils.format_time(total_nighttime);
			Sitems[4]="IFR day:         "+Utils.format_time(total_ifrday);
			Sitems[5]="IFR night:       "+Utils.format_time(total_ifrnight);
			Sitems[6]="Day time Ldgs:   "+total_dayldgs;
			Sitems[7]="Night time Ldgs: "+total_nightldgs;
					
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Sitems);

			LVSummary.setAdapter(adapter1);
			


		

	}
    
	/**
	 * Returns true only when both date fields pass Utils.validar_fecha and a new query is stored.
	 * Otherwise it shows a toast and leaves sqlsentence unchanged.
	 */
	public boolean build_sentence(){

		boolean retorno=false;

		if ((Utils.validar_fecha(TSince.getText().toString()))&&
				(Utils.validar_fecha(TTo.getText().toString()))){

			sqlsentence=new String();
			sqlsentence="SELECT IDFLIGHT, TIME_TAXI,TIME_FIN,TOTAL_TIME,TIMEDAY,TIMENIGHT,IFRDAY, IFRNIGHT,LDGSDAY,LDGSNIGHT FROM FLIGHTS ";

			// BETWEEN includes both ends. The picker writes dates as year, month and day digits of
			// fixed width, so comparing them as strings orders them by date. Single quotes are
			// doubled so the text stays inside the SQL literal.
			sqlsentence+="WHERE DATE BETWEEN '"+TSince.getText().toString().replace("'", "''")+"' AND '"+TTo.getText().toString().replace("'", "''")+"' ";

			// "Any" is index 0 of every spinner and means no filter on that column.
			if (!(spAirplane.getSelectedItem().toString().equals("Any"))){

				sqlsentence+=" AND PLANE='"+spAirplane.getSelectedItem().toString().replace("'", "''")+"' ";

			}			

			if (!(spPosition.getSelectedItem().toString().equals("Any"))){

				// Position and category values come from the fixed lists set in load_default.
				sqlsentence+=" AND POSITION='"+spPosition.getSelectedItem().toString()+"' ";

			}
			
			if (!(spCategory.getSelectedItem().toString().equals("Any"))){

				sqlsentence+="AND CATEGORY='"+spCategory.getSelectedItem().toString()+"' ";

			}

			if (!(spXc.getSelectedItem().toString().equals("Any"))){

				// X-Country Vuelo
				if(spXc.getSelectedItem().toString().equals("Local")){

					// "Local" keeps flights that land where they started; the other choice keeps
					// flights whose departure and arrival differ.
					sqlsentence+="AND DEPARTURE = ARRIVAL ";

				}

				else{

					sqlsentence+="AND DEPARTURE <> ARRIVAL ";

				}

			}	


			retorno=true;
		}

		else {
			Toast.makeText(this, "Invalid Date Format", Toast.LENGTH_SHORT).show();
		}



		return retorno;
	}
	
	/**
	 * Fills the form with defaults. It opens the database once for both the oldest date and the
	 * airplane list.
	 */
	public void load_default(){
		
		String elements[];
		String elementos2[]=new String[3];

		int i=0;

		db.open();

		String fecha = db.getOldestDate();

		// When getOldestDate reports NOT-FOUND, a fixed early date is used, so Since still holds
		// eight digits for the picker to parse.
		if (fecha.equals("NOT-FOUND"))
			fecha="19900101";
		
		TSince.setText(fecha);
		
		Cursor c = db.getDistinctAirplanesCursor();

		// relleno spinner con las distintas aeronaves
		elements= new String[c.getCount()+1];

		//relleno el primer elemento con "Any"
		elements[0]="Any";
		i++;

		// On an empty cursor isAfterLast is true at once, so the spinner holds only "Any".
		c.moveToFirst();

		while (c.isAfterLast() == false)
		{
			// Column 0 of each distinct-airplane row is the plane name that build_sentence matches
			// against PLANE.
			elements[i]=c.getString(0);
			i++;
			c.moveToNext();
		}
		c.close();

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, elements);
		spAirplane.setAdapter(adapter1);

		// dejo por defecto "Any" como elemento seleccionado
		spAirplane.setSelection(0);

		elementos2[0]="Any";
		elementos2[1]="Local";
		elementos2[2]="X-Country";

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, elementos2);
		spXc.setAdapter(adapter2);

		// dejo por defecto "Any" como elemento seleccionado
		spXc.setSelection(0);

		// These exact strings are compared in SQL, and index 0 must stay "Any" to match the check
		// in build_sentence.
		String[] position = new String[]{"Any","NONE","PIC","SIC","TRE","INSTRUCTOR","DUAL","SAFETY PILOT", "FLIGHT SIM"};
		String[] category = new String[]{"Any","NONE","MULTIPILOT","SINGLE PILOT SE","SINGLE PILOT ME","HELICOPTER","GLIDER","SYNT. FLIGHT DEVICE","BALLOON"};

		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, position);
		spPosition.setAdapter(adapter3);

		// dejo por defecto "Any" como elemento seleccionado
		spPosition.setSelection(0);

		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, category);
		spCategory.setAdapter(adapter4);

		// dejo por defecto "Any" como elemento seleccionado
		spCategory.setSelection(0);
		
		TTo.setText(Utils.Date2String());
		db.close();

	}
	
	/**
	 * Turns the picked date into digits of year, month and day, padded to the form onCreateDialog
	 * parses back.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, 
                              int monthOfYear, int dayOfMonth) {

        	 // DatePicker months start at 0, so month index 2 becomes 3.
        	 monthOfYear++;
        	 String mifecha=new String();
			 mifecha =(Integer.toString(year));
			 
	       	 // Pads to two digits, so month 3 is written "03" and day 7 is written "07".
	       	 if (monthOfYear<10){
	       		 mifecha=mifecha+"0"+(Integer.toString(monthOfYear));
			 }
			 else {
				 mifecha=mifecha+(Integer.toString(monthOfYear));
			 }
			 
			 if (dayOfMonth<10){
	        		 mifecha=mifecha+"0"+(Integer.toString(dayOfMonth));
			 }
			 else {
				 mifecha=mifecha+(Integer.toString(dayOfMonth));
			 }
			
	        // Any value other than "Since" writes to the To field.
	        if (modificado.equals("Since")){

		        	 TSince.setText(mifecha);

	          }
		    else {
		    	 
		       	 TTo.setText(mifecha);

		    }

             return;
        }
    };

	/**
	 * Seeds the picker from the field named by modificado. Characters 0–4 give the year, 4–6 the
	 * month and 6–8 the day. The field must hold at least eight digits, or substring or parseInt
	 * throws.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {


    	Dialog dialog=null;
    	String  mifecha;

    	switch (id) {
    	case DATE_DIALOG_ID:
    		
    		 if (modificado.equals("Since")){
	        	 mifecha=TSince.getText().toString();
             }
		     else {
		       	 mifecha=TTo.getText().toString();
		     }
    		

    		dialog = new DatePickerDialog(this, mDateSetListener, Integer.parseInt(mifecha.substring(0, 4)),
    				Integer.parseInt(mifecha.substring(4, 6))-1, Integer.parseInt(mifecha.substring(6, 8)));
    		break;
    		
    	}
    	// Null for any id other than DATE_DIALOG_ID.
    	return dialog;

    }
    
    /**
     * Builds the same picker as onCreateDialog, reading the field chosen by modificado.
     */
    @SuppressWarnings("deprecation")
	protected Dialog onResumeDialog(int id) {

    	Dialog dialog=null;
    	String mifecha="";

    	switch (id) {
    	case DATE_DIALOG_ID:
    		
    		 if (modificado.equals("Since")){
	        	 mifecha=TSince.getText().toString();
             }
		     else {
		       	 mifecha=TTo.getText().toString();
		     }

    		dialog = new DatePickerDialog(this, mDateSetListener, Integer.parseInt(mifecha.substring(0, 4)),
    				Integer.parseInt(mifecha.substring(4, 6))-1, Integer.parseInt(mifecha.substring(6, 8)));
    		break;


    	}
    	return dialog;

    }
    
	
}
