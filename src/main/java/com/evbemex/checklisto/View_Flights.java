/*
 * Lists every stored flight in a grid, one semicolon-joined line per flight, and lets the user
 * pick one to edit or to view its track. carga_items creates and opens the DBAdapter, fills Sitems
 * from getFlightsCursor, and the grid shows it. Because db is created there, carga_items must run
 * before create_file uses db. Tapping a cell marks it red, and extrae_de_item parses the id before
 * the first ';' into flightcode. Select passes that code to EditFlight. The earth button calls
 * create_file to write a KML track for the flight and asks another app to view it.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class View_Flights extends Activity implements View.OnClickListener {

	GridView GV;
	String chosen;
	/**
	 * flightcode 0 means no flight is selected; ultimo is the index of the last item, or -1 when
	 * the list is empty.
	 */
	int ultimo,flightcode;
	
	DBAdapter db;
	String name;
	
	long ultimo_pulsado;
	/**
	 * Selection state: the id of the marked cell, whether one is marked, and the colour to
	 * restore.
	 */
	boolean pulsado;
	int color_anterior;
	String[] Sitems;
	
	ImageView ImageViewBack,ImageViewHome;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_flights);

		View botoneditar = findViewById(R.id.buttonSelect);
		botoneditar.setOnClickListener(this);

		View botonrefrescar = findViewById(R.id.buttonRefresh);
		botonrefrescar.setOnClickListener(this);
		
		View botonearth = findViewById(R.id.viewonearth);
		botonearth.setOnClickListener(this);

		ImageViewHome = findViewById(R.id.imageViewHome);
		ImageViewHome.setOnClickListener(this);
        
		ImageViewBack = findViewById(R.id.imageViewBack);
		ImageViewBack.setOnClickListener(this);

		GV = findViewById(R.id.gridView2);
		flightcode=0;
		
		carga_items();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Sitems);
		GV.setAdapter(adapter);
		
		GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Only one cell can be marked at a time; while one is marked, taps on other cells
				// do nothing.
				if (pulsado==false){

					ultimo_pulsado=id;
					pulsado=true;
					color_anterior=v.getSolidColor();
					v.setBackgroundColor(Color.RED);
					chosen = GV.getItemAtPosition(position).toString();
				
					extrae_de_item();
				}

				else {
					
					// With ArrayAdapter the id equals the position, so only the marked cell can
					// clear the selection.
					if ((ultimo_pulsado==id))
					{
						v.setBackgroundColor(color_anterior);
						pulsado=false;
						flightcode=0;
					}
					
				}

			}
		});
		
	};

	/**
	 * Sets flightcode from the text before the first ';'. For example, "42;…" gives 42. Items from
	 * carga_items always start with the id and a ';'.
	 */
	public void extrae_de_item(){

		int i=0;
		boolean encontrado=false;
		int espacio1=0;

		while ((i<chosen.length()) && (encontrado==false)){

			if (chosen.substring(i, i+1).equals(";")){

				espacio1=i;
				encontrado=true;

			}

			i++;

		}

		flightcode=Integer.parseInt(chosen.substring(0, espacio1));

		Log.d("View_Flights","Flight Code: "+chosen.substring(0, espacio1));



	}
	
	public void onClick(View v) {

		if (v.getId()==R.id.imageViewBack){

			finish();

		}
		
		if (v.getId()==R.id.imageViewHome){

			startActivity(new Intent(this,CheckListo.class));

		}

		if(v.getId() == R.id.buttonSelect) {

			// si hay algun elemento seleccionado abro el editflight
			if (flightcode!=0){
				Intent i = new Intent(this, EditFlight.class);
				i.putExtra("flightcode", flightcode);
				startActivity(i);
			}

		}

		if(v.getId() == R.id.buttonRefresh) {

			// Refresh view
			finish();
			Intent i = new Intent(this, View_Flights.class);
			startActivity(i);
		}

		if(v.getId() == R.id.viewonearth) {

			//crear fichero ruta kml

			boolean success=create_file();	

			if (success==true){

				// Same path that create_file writes, so the viewer opens the file just written.
				File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Location"+flightcode+".kml");
				try {

					Intent intent = new Intent (Intent.ACTION_VIEW);
					intent.setDataAndType (Uri.fromFile (file), "application/vnd.google-earth.kml+xml");
					intent.putExtra ("com.google.earth.EXTRA.tour_feature_id", "my_track");
					startActivity (intent);

				} catch (Exception e) {

					// Reached when startActivity throws, for example when no installed app handles
					// the KML type.
					Toast.makeText(this, "Unable to open Google Earth. Get it on Google Play", Toast.LENGTH_SHORT).show();

				}

			}

		}

	}
	
	/**
	 * Writes a KML header from CheckListo.headtail(1, …) with the flight code and the first row's
	 * timestamp. It then writes one "longitude,latitude,altitude" line per location row, and the
	 * footer from headtail(2, …). It returns false when the flight has no rows or an IOException
	 * occurs. With no rows, the file still gets the footer.
	 */
	public boolean create_file(){

		BufferedWriter w=null;
		String ltimestamp;
		boolean retorno=true;
		String cadena = new String();

		try {

			w = new BufferedWriter(new FileWriter(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Location"+flightcode+".kml"));

			Log.d("View_Flights","getFilesDir result: "+getFilesDir());

			db.open();
			Cursor c = db.getLocationsCursor(flightcode);

			if (c.getCount()>0){

				c.moveToFirst();

				ltimestamp = c.getString(c.getColumnIndex("GMTTIMESTAMP"));
				w.write(CheckListo.headtail(1,Integer.toString(flightcode),ltimestamp));

				while (c.isAfterLast() == false){

					//escribimos en el fichero cada línea con los datos
					w.write(c.getString(c.getColumnIndex("LONGITUDE"))+","+
							c.getString(c.getColumnIndex("LATITUDE"))+","+
							c.getString(c.getColumnIndex("ALTITUDE"))+"\r\n");
					
					c.moveToNext();

				}

			}

			else {

				Toast.makeText(getApplicationContext(), "No track file found for this flight", Toast.LENGTH_SHORT).show();
				retorno=false;
			}

			c.close();
			db.close();

			// Written whether or not any rows were found.
			w.write(CheckListo.headtail(2,"",""));

			w.close();

			Log.d("View_Flights","File List: "+fileList().toString());

			
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "I/O Error. " +e.toString(), Toast.LENGTH_SHORT).show();
			Log.d("View_Flights", e.toString());
			// The file is missing or partial, so no viewer is launched.
			retorno=false;
			db.close();
			if (w!=null) try { w.close(); } catch (IOException e2) {}


		}

		return retorno;
	}
	
	@SuppressWarnings("deprecation")
	public void carga_items(){

		db= new DBAdapter(this);
		db.open();

		Cursor c = db.getFlightsCursor();
		
		int i=0;
		int num_reg=c.getCount();
		
		// The array is sized to the row count, so an empty table gives an empty grid.
		Sitems = new String[num_reg];
		
		if (num_reg>0){
			
			c.moveToFirst();

			while (i<num_reg )
			{
				
				Sitems[i]=c.getString(c.getColumnIndex("idflight"))+";"+
						  c.getString(c.getColumnIndex("date"))+";"+
						  c.getString(c.getColumnIndex("plane"))+";"+
						  c.getString(c.getColumnIndex("pilot"))+";"+
						  c.getString(c.getColumnIndex("departure"))+";"+
						  c.getString(c.getColumnIndex("arrival"))+";"+
						  c.getString(c.getColumnIndex("type"))+";"+
						  c.getString(c.getColumnIndex("time_start"))+";"+
						  c.getString(c.getColumnIndex("time_taxi"))+";"+
						  c.getString(c.getColumnIndex("time_takeoff"))+";"+
						  c.getString(c.getColumnIndex("time_fin"));
				
						  
				c.moveToNext();

				i++;
			
			}

		}
		
		else
			
		{
			
			ultimo=-1;
		
		}
		
		// Ends as num_reg minus 1, which is -1 when there are no rows.
		ultimo=i-1;
		
		c.close();
		db.close();


	}
	
	@SuppressWarnings("deprecation")
	public void carga_items_files(){
		
		// Replaces Sitems with the names of the app's private files.
		Sitems= fileList();
		
	}
	

}
