/*
 * Shows up to fourteen phase buttons for the checklist chosen in preferences, loaded from the
 * database. Tapping a phase marks it red and opens List_Items for that phase when the database
 * reports items for it. When the user answered Yes in the startup dialog, taps on the phases named
 * for the start, taxi, take-off and shutdown events do more: they stamp HHMM times into the
 * header, start and stop GPSLoggerService, and at shutdown insert one flight row. onPause writes
 * the flight fields and pressed flags to SharedPreferences, and onResume reads them back only when
 * vuelo_en_curso was saved true. onCreate must run load_phases before configure_buttons, because
 * the buttons take their labels from pestanas and their count from ultimo.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Registered as the click listener of every phase button, both image views and the weather button,
 * so every tap on this screen goes through the one onClick switch.
 */
public class Start2 extends Activity implements View.OnClickListener{

	/**
	 * Keys passed to db.getEvent in load_phases; the phase names returned for them are what
	 * onClick compares the tapped label against.
	 */
	public final static String CONS_START = "START";
	public final static String CONS_TAXI = "TAXI";
	public final static String CONS_TAKEOFF = "TAKE-OFF";		
	public final static String CONS_SHUTDOWN = "SHUTDOWN";
	public final static String AVION = "CITABRIA";
	/**
	 * MAX_PEST sizes pestanas and matches the fourteen phase buttons, so load_phases expects a
	 * checklist with at most this many phase rows.
	 */
	public final static int MAX_PEST = 14, MAX_ITEMS = 50;
	
	TextView header;
	DBAdapter db;
	Button phaseButton1, phaseButton2, phaseButton3,  phaseButton4, phaseButton5, phaseButton6 ;
	Button phaseButton7, phaseButton8, phaseButton9, phaseButton10, phaseButton11, phaseButton12, phaseButton13, phaseButton14;
	View phaseView1, phaseView2, phaseView3,  phaseView4, phaseView5, phaseView6;
	View phaseView7, phaseView8, phaseView9, phaseView10, phaseView11, phaseView12, phaseView13, phaseView14;
	
	/**
	 * Phase names in cursor order; entry k labels button k+1 and is the option sent to List_Items
	 * when that button is tapped.
	 */
	String[] pestanas = new String[MAX_PEST];
	/**
	 * ultimo is the index of the last loaded phase, so ultimo+1 buttons are shown, and it is -1
	 * when there are none; idflight comes from db.new_idflight once per onCreate and goes to both
	 * the GPS service and the flight row.
	 */
	int ultimo,  idflight;
	/**
	 * The time fields hold four-digit HHMM strings once their event is tapped, for example "0905",
	 * and stay empty until then.
	 */
	String departure = new String(), arrival = new String(), type_of = new String(), time_s = new String(),  time_tx = new String(), time_to = new String();
	/**
	 * fecha is built at take-off as year digits followed by two-digit month and two-digit day; the
	 * evento_ fields hold the phase names bound to each logged event.
	 */
	String time_fin = new String(), fecha = new String(), evento_start = new String(),  evento_taxi = new String(), evento_takeoff = new String(), evento_shutdown = new String();
	
	ImageView ImageViewHome, ImageViewBack; 
	Button buttonWX ;
	
	/**
	 * Filled from preferences in onCreate with the defaults shown there; checklist selects which
	 * phases and items are read from the database.
	 */
	String user = new String(), avion = new String(), email = new String(), reg = new String(), checklist = new String();
	/**
	 * isflight turns on event logging in onClick; limpiar tells configure_buttons to reset colours
	 * and flags; pdte_insertar is true from a taxi tap until the flight row is written at
	 * shutdown.
	 */
	boolean isflight, sendall, limpiar, pdte_insertar;
	/**
	 * Opaque ARGB colours; RED marks a pressed phase and BLACK an unpressed one.
	 */
	public static final int RED = 0xffff0000, BLACK = 0xff000000, DARK_GRAY = 0xff696969;

	SharedPreferences prefs;
	/**
	 * pulsadoN mirrors whether button N is red, so the marks can be saved in onPause and repainted
	 * in onResume.
	 */
	boolean vuelo_en_curso,  pulsado1, pulsado2, pulsado3, pulsado4, pulsado5, pulsado6, pulsado7, pulsado8, pulsado9, pulsado10, pulsado11, pulsado12, pulsado13, pulsado14;
	
	@Override
	public void onResume(){
	     // Runs after onCreate, so prefs and header are already set. Saved state is restored only
	     // when the last onPause stored an active flight.
	     super.onResume();
	     // Recuperamos la información pulsado
	     vuelo_en_curso = prefs.getBoolean("vuelo_en_curso", false); // Como vemos, hay dos parámetros. El primero
		                               // es la 'key' para poder acceder al dato
		                               // guardado previamente, y el
		                               // segundo es el valor por defecto
		                               // que utilizaremos en caso de no
		                               // hallar nada para esta 'key'
	     if (vuelo_en_curso){
	    	 // These reads return null when a key was never written, so restored times can be
	    	 // null, not empty.
	    	 time_s = prefs.getString("time_s",null);
	    	 time_tx = prefs.getString("time_tx",null);
	    	 time_to = prefs.getString("time_to",null);
	    	 time_fin = prefs.getString("time_fin",null);
	    	 pulsado1 = prefs.getBoolean("pulsado1",false);
	    	 pulsado2 = prefs.getBoolean("pulsado2",false);
	    	 pulsado3 = prefs.getBoolean("pulsado3",false);
	    	 pulsado4 = prefs.getBoolean("pulsado4",false);
	    	 pulsado5 = prefs.getBoolean("pulsado5",false);
	    	 pulsado6 = prefs.getBoolean("pulsado6",false);
	    	 pulsado7 = prefs.getBoolean("pulsado7",false);
	    	 pulsado8 = prefs.getBoolean("pulsado8",false);
	    	 pulsado9 = prefs.getBoolean("pulsado9",false);
	    	 pulsado10 = prefs.getBoolean("pulsado10",false);
	    	 pulsado11 = prefs.getBoolean("pulsado11",false);
	    	 pulsado12 = prefs.getBoolean("pulsado12",false);
	    	 pulsado13 = prefs.getBoolean("pulsado13",false);
	    	 pulsado14 = prefs.getBoolean("pulsado14",false);
	    	 isflight = prefs.getBoolean("isflight",false);
	    	 pdte_insertar = prefs.getBoolean("pdte_insertar",false);
	    	 header.setText(prefs.getString("header","The paperless cockpit within your reach"));
	    	 fecha = prefs.getString("guardafecha",null);
	    	 // limpiar is still true here only on the first resume of a fresh instance that found
	    	 // no logger running. configure_buttons then clears the flags just loaded, so none of
	    	 // the checks below paints red.
	    	 if (limpiar)
	    	 {
	    		 configure_buttons();
	    		 limpiar = false;
	    	 }
	    	 // configure_buttons never sets red, so pressed marks are repainted here from the
	    	 // restored flags.
	    	 if ( pulsado1 )
	    		 phaseButton1.setTextColor(RED);
	    	 if ( pulsado2 )
	    		 phaseButton2.setTextColor(RED);
	    	 if ( pulsado3 )
	    		 phaseButton3.setTextColor(RED);
	    	 if ( pulsado4 )
	    		 phaseButton4.setTextColor(RED);
	    	 if ( pulsado5 )
	    		 phaseButton5.setTextColor(RED);
	    	 if ( pulsado6 )
	    		 phaseButton6.setTextColor(RED);
	    	 if ( pulsado7 )
	    		 phaseButton7.setTextColor(RED);
	    	 if ( pulsado8 )
	    		 phaseButton8.setTextColor(RED);
	    	 if ( pulsado9 )
	    		 phaseButton9.setTextColor(RED);
	    	 if ( pulsado10 )
	    		 phaseButton10.setTextColor(RED);
	    	 if ( pulsado11 )
	    		 phaseButton11.setTextColor(RED);
	    	 if ( pulsado12 )
	    		 phaseButton12.setTextColor(RED);
	    	 if ( pulsado13 )
	    		 phaseButton13.setTextColor(RED);
	    	 if ( pulsado14 )
	    		 phaseButton14.setTextColor(RED);
	    	 
	     }
	     else
	     {
	    	 // With no flight saved, the header goes back to the default and limpiar is dropped,
	    	 // so later resumes keep the current marks.
	    	 header.setText("The paperless cockpit within your reach");
	    	 limpiar = false;
	     }
	 }


	@Override 
	 public void onPause() {
	       super.onPause();
	       // Guardamos los datos introducidos antes de detener la actividad
	       SharedPreferences.Editor editor = prefs.edit();
	       // Almacenamos los datos para recuperarlos más tarde
	       if (isflight)
	       {  	
	    	   editor.putBoolean("vuelo_en_curso", true);
	    	   editor.putString("time_s", time_s);
	    	   editor.putString("time_tx", time_tx);
	    	   editor.putString("time_to", time_to);
	    	   editor.putString("time_fin", time_fin);
	    	   editor.putBoolean("isflight", true);
	    	   editor.putBoolean("pdte_insertar", pdte_insertar);
	    	   editor.putString("guardafecha", fecha);
	    	   // The header text carries the logged times and is restored verbatim in onResume.
	    	   editor.putString("header", header.getText().toString());
	       }
	       else
	       {
	    	   editor.putBoolean("vuelo_en_curso", false);
	    	   editor.putBoolean("isflight", true);
	    	   editor.putBoolean("pdte_insertar", false);
	       }
	       // The pressed flags are written in both branches but are read back only when
	       // vuelo_en_curso was stored true.
	       editor.putBoolean("pulsado1", pulsado1);
      	   editor.putBoolean("pulsado2", pulsado2);
      	   editor.putBoolean("pulsado3", pulsado3);
      	   editor.putBoolean("pulsado4", pulsado4);
      	   editor.putBoolean("pulsado5", pulsado5);
      	   editor.putBoolean("pulsado6", pulsado6);
      	   editor.putBoolean("pulsado7", pulsado7);
      	   editor.putBoolean("pulsado8", pulsado8);
      	   editor.putBoolean("pulsado9", pulsado9);
      	   editor.putBoolean("pulsado10", pulsado10);
      	   editor.putBoolean("pulsado11", pulsado11);
      	   editor.putBoolean("pulsado12", pulsado12);
      	   editor.putBoolean("pulsado13", pulsado13);
      	   editor.putBoolean("pulsado14", pulsado14);

	       // Aplicamos los cambios.
	       editor.commit();
	  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.start2);
        // Starts true so the first configure_buttons call paints every shown button black with its
        // flag cleared.
        limpiar = true;
        ImageViewHome = findViewById(R.id.imageViewHome);
      	ImageViewHome.setOnClickListener(this); 
      	
      	ImageViewBack = findViewById(R.id.imageViewBack);
      	ImageViewBack.setOnClickListener(this); 
        
        vuelo_en_curso = false;
       	
       	// A running GPSLoggerService is taken as a flight still in progress, so the dialog is
       	// skipped and saved marks are kept. The dialog does not block: the rest of onCreate and
       	// onResume run before the user answers, and isflight stays false until Yes is pressed.
       	if (!isMyServiceRunning()){// Es la primera vez que entramos
       		AlertDialog diaBox = makeDialogBox();
       		diaBox.show();	
       	}
       	else
       		limpiar = false;
        
        /* Accedemos a las preferencias */
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        user = prefs.getString("user", "self");
        avion = prefs.getString("airplane", "C172");
        reg = prefs.getString("reg", "N0000");
        checklist = prefs.getString("checklist", "GEN-SEP-FIXGEAR");
        sendall = prefs.getBoolean("sendall", false);
		
		ultimo = 0;
		db = new DBAdapter(this);
		
        header = findViewById(R.id.texto_start2);
   
        // A header longer than 50 characters is reset to the default text.
        if (header.getText().length() > 50){
				header.setText("The paperless cockpit within your reach");
			 }   
        
        Button buttonWX = findViewById(R.id.buttonWX);
        buttonWX.setOnClickListener(this);        
        
        phaseView1 = findViewById(R.id.button1);
        // Each view is cast to Button, so these layout ids must be Buttons or the cast throws.
        phaseButton1 = (Button) phaseView1;
        phaseView2 = findViewById(R.id.button2);
        phaseButton2 = (Button) phaseView2;
        phaseView3 = findViewById(R.id.button3);
        phaseButton3 = (Button) phaseView3;
        phaseView4 = findViewById(R.id.button4);
        phaseButton4 = (Button) phaseView4;
        phaseView5 = findViewById(R.id.button5);
        phaseButton5 = (Button) phaseView5;
        phaseView6 = findViewById(R.id.button6);
        phaseButton6 = (Button) phaseView6;
        phaseView7 = findViewById(R.id.button7);
        phaseButton7 = (Button) phaseView7;
        phaseView8 = findViewById(R.id.button8);
        phaseButton8 = (Button) phaseView8;
        phaseView9 = findViewById(R.id.button9);
        phaseButton9 = (Button) phaseView9;
        phaseView10 = findViewById(R.id.button10);
        phaseButton10 = (Button) phaseView10;
        phaseView11 = findViewById(R.id.button11);
        phaseButton11 = (Button) phaseView11;
        phaseView12 = findViewById(R.id.button12);
        phaseButton12 = (Button) phaseView12;
        phaseView13 = findViewById(R.id.button13);
        phaseButton13 = (Button) phaseView13;
        phaseView14 = findViewById(R.id.button14);
        phaseButton14 = (Button) phaseView14;
        
        // Fills pestanas, ultimo and the event names, which configure_buttons and onClick depend
        // on; the flight id is reserved once per activity creation.
        load_phases();
        idflight = nuevo_idflight();
        
        phaseView1.setOnClickListener(this);
        phaseView2.setOnClickListener(this);
        phaseView3.setOnClickListener(this);
        phaseView4.setOnClickListener(this);
        phaseView5.setOnClickListener(this);
        phaseView6.setOnClickListener(this);
        
        phaseView7.setOnClickListener(this);
        phaseView8.setOnClickListener(this);
        phaseView9.setOnClickListener(this);
        phaseView10.setOnClickListener(this);
        phaseView11.setOnClickListener(this);
        phaseView12.setOnClickListener(this);
        phaseView13.setOnClickListener(this);
        phaseView14.setOnClickListener(this);
        
        // Everything starts hidden; configure_buttons then shows only the first ultimo+1 buttons.
        phaseView1.setVisibility(View.INVISIBLE);
        phaseView2.setVisibility(View.INVISIBLE);
        phaseView3.setVisibility(View.INVISIBLE);
        phaseView4.setVisibility(View.INVISIBLE);
        phaseView5.setVisibility(View.INVISIBLE);
        phaseView6.setVisibility(View.INVISIBLE);
        phaseView7.setVisibility(View.INVISIBLE);
        phaseView8.setVisibility(View.INVISIBLE);
        phaseView9.setVisibility(View.INVISIBLE);
        phaseView10.setVisibility(View.INVISIBLE);
        phaseView11.setVisibility(View.INVISIBLE);
        phaseView12.setVisibility(View.INVISIBLE);
        phaseView13.setVisibility(View.INVISIBLE);
        phaseView14.setVisibility(View.INVISIBLE);
        configure_buttons();
        
    }

    /**
     * Shows button k+1 with label pestanas[k] for each k up to ultimo. For example, five phases
     * give ultimo 4, so buttons 1 to 5 appear and 6 to 14 keep their current visibility. The
     * method never hides a button, and it clears colour and flag only while limpiar is true.
     */
    public void configure_buttons(){
    	
      if (ultimo > -1){
          phaseView1.setVisibility(View.VISIBLE);
          phaseButton1.setText(pestanas[0]);
          if (limpiar)
          {
        	  phaseButton1.setTextColor(BLACK);
        	  pulsado1 = false;
          }
      }
      if (ultimo > 0){
          phaseView2.setVisibility(View.VISIBLE);
          phaseButton2.setText(pestanas[1]);
          if (limpiar)
          {
        	  phaseButton2.setTextColor(BLACK);
        	  pulsado2 = false;
          }
  	  }
      if (ultimo > 1){
          phaseView3.setVisibility(View.VISIBLE);
          phaseButton3.setText(pestanas[2]);
          if (limpiar)
          {
        	  phaseButton3.setTextColor(BLACK);
        	  pulsado3 = false;
          }
  	  }
      if (ultimo > 2){
          phaseView4.setVisibility(View.VISIBLE);
          phaseButton4.setText(pestanas[3]);
          if (limpiar)
          {
        	  phaseButton4.setTextColor(BLACK);
        	  pulsado4 = false;
          }
  	  }
      if (ultimo > 3){
          phaseView5.setVisibility(View.VISIBLE);
          phaseButton5.setText(pestanas[4]);
          if (limpiar)
          {
        	  phaseButton5.setTextColor(BLACK);
        	  pulsado5 = false;
          }
  	  }
      if (ultimo > 4){
          phaseView6.setVisibility(View.VISIBLE);
          phaseButton6.setText(pestanas[5]);
          if (limpiar)
          {
        	  phaseButton6.setTextColor(BLACK);
        	  pulsado6 = false;
          }
  	  }
      
       if (ultimo > 5){
          phaseView7.setVisibility(View.VISIBLE);
          phaseButton7.setText(pestanas[6]);
          if (limpiar)
          {
        	  phaseButton7.setTextColor(BLACK);
        	  pulsado7 = false;
          }
  	  }
       if (ultimo > 6){
          phaseView8.setVisibility(View.VISIBLE);
          phaseButton8.setText(pestanas[7]);
          if (limpiar)
          {
        	  phaseButton8.setTextColor(BLACK);
        	  pulsado8 = false;
          }
  	  }
       if (ultimo > 7){
          phaseView9.setVisibility(View.VISIBLE);
          phaseButton9.setText(pestanas[8]);
          if (limpiar)
          {
        	  phaseButton9.setTextColor(BLACK);
        	  pulsado9 = false;
          }
  	  }
       
        if (ultimo > 8){
          phaseView10.setVisibility(View.VISIBLE);
          phaseButton10.setText(pestanas[9]);
          if (limpiar)
          {
        	  phaseButton10.setTextColor(BLACK);
        	  pulsado10 = false;
          }
  	  }
        if (ultimo > 9){
          phaseView11.setVisibility(View.VISIBLE);
          phaseButton11.setText(pestanas[10]);
          if (limpiar)
          {
        	  phaseButton11.setTextColor(BLACK);
        	  pulsado11 = false;
          }
  	  }
        if (ultimo > 10){
          phaseView12.setVisibility(View.VISIBLE);
          phaseButton12.setText(pestanas[11]);
          if (limpiar)
          {
        	  phaseButton12.setTextColor(BLACK);
        	  pulsado12 = false;
          }
  	  }
        if (ultimo > 11){
          phaseView13.setVisibility(View.VISIBLE);
          phaseButton13.setText(pestanas[12]);
          if (limpiar)
          {
        	  phaseButton13.setTextColor(BLACK);
        	  pulsado13 = false;
          }
  	  }
        if (ultimo > 12){
          phaseView14.setVisibility(View.VISIBLE);
          phaseButton14.setText(pestanas[13]);
          if (limpiar)
          {
        	  phaseButton14.setTextColor(BLACK);
        	  pulsado14 = false;
          }
  	  }
    }
    
    
    @Override
    public void onClick(View v) {
    	// Stays empty for home, back and weather taps, yet the item count lookup at the end still
    	// runs with it.
    	String option = new String();
    	int h, min;
    	// One Calendar snapshot serves every timestamp taken during this tap.
    	Calendar t = Calendar.getInstance();
        
        
        switch(v.getId())
        {
        case R.id.imageViewHome:
        	Intent I = new Intent(this,CheckListo.class);
            startActivity(I);
        	break;
        
        case R.id.imageViewBack:
        	
        	finish();
        	break;
        // Each phase case takes its label from pestanas, paints the button red and sets the flag
        // that onPause saves.
        case R.id.button1: option = pestanas[0]; phaseButton1.setTextColor(RED); pulsado1 = true; break;
        case R.id.button2: option = pestanas[1]; phaseButton2.setTextColor(RED); pulsado2 = true;  break;
        case R.id.button3: option = pestanas[2]; phaseButton3.setTextColor(RED); pulsado3 = true;  break;
        case R.id.button4: option = pestanas[3]; phaseButton4.setTextColor(RED); pulsado4 = true;  break;
        case R.id.button5: option = pestanas[4]; phaseButton5.setTextColor(RED); pulsado5 = true;  break;
        case R.id.button6: option = pestanas[5]; phaseButton6.setTextColor(RED); pulsado6 = true;  break;
        case R.id.button7: option = pestanas[6]; phaseButton7.setTextColor(RED); pulsado7 = true;  break;
        case R.id.button8: option = pestanas[7]; phaseButton8.setTextColor(RED); pulsado8 = true;  break;
        case R.id.button9: option = pestanas[8]; phaseButton9.setTextColor(RED); pulsado9 = true;  break;
        case R.id.button10: option = pestanas[9]; phaseButton10.setTextColor(RED); pulsado10 = true; break;
        case R.id.button11: option = pestanas[10]; phaseButton11.setTextColor(RED); pulsado11 = true; break;
        case R.id.button12: option = pestanas[11]; phaseButton12.setTextColor(RED); pulsado12 = true; break;
        case R.id.button13: option = pestanas[12]; phaseButton13.setTextColor(RED); pulsado13 = true; break;
        case R.id.button14: option = pestanas[13]; phaseButton14.setTextColor(RED); pulsado14 = true; break;
        case R.id.buttonWX:
        	Intent w = new Intent(this,Weather.class);
            startActivity(w);
        	break;
            default:
            	break;
        }
          
        // The four event checks are independent ifs, so a phase named for more than one event runs
        // every matching branch.
        if (isflight)
        {
        	 if (header.getText().length() > 50){
  				header.setText("The paperless cockpit within your reach");
  			 }   
        	 // Hours and minutes are zero-padded to two digits each, for example 9:05 gives
        	 // "0905".
        	 if (option.equals(evento_start)){
        	 h = t.get(Calendar.HOUR_OF_DAY);
        	 min = t.get(Calendar.MINUTE);
        	 if (h<10)
        		 time_s = "0" + Integer.toString(h);
        	 else
        		 time_s = Integer.toString(h);
        	 if (min<10)
        		 time_s = time_s + "0" + Integer.toString(min); 
        	 else
        		 time_s = time_s + Integer.toString(min);
        	 // Start replaces the header text, while taxi, take-off and shutdown append to it.
        	 header.setText("Start: "+time_s);
        	 }
        
        	 if (option.equals(evento_taxi)){
        		
        		// The flight id goes to GPSLoggerService as a string extra. vuelo_en_curso set
        		// here is overwritten from isflight in onPause.
        		Intent i = new Intent(v.getContext(), GPSLoggerService.class);
            	i.putExtra("idflight", Integer.toString(idflight));
            	v.getContext().startService(i);
            	vuelo_en_curso = true;
            	
        	 h = t.get(Calendar.HOUR_OF_DAY);
        	 min = t.get(Calendar.MINUTE);
        	 if (h<10)
        		 time_tx = "0" + Integer.toString(h);
        	 else
        		 time_tx = Integer.toString(h);
        	 if (min<10)
        		 time_tx = time_tx + "0" + Integer.toString(min); 
        	 else
        		 time_tx = time_tx + Integer.toString(min);
        	 // Arms the single insert done at shutdown, so a flight row is written only if taxi
        	 // was tapped first.
        	 pdte_insertar = true;
        	 header.setText(header.getText().toString() + "  Taxi: " + time_tx);
        	 }
        	      
        	 if (option.equals(evento_takeoff)){
        	int d,m;
        
        	d = t.get(Calendar.DAY_OF_MONTH);
        	// Calendar.MONTH is zero-based, so month index 2 becomes 3 and is padded to "03"; day
        	// 7 likewise becomes "07".
        	m = t.get(Calendar.MONTH)+1;
        	fecha = Integer.toString(t.get(Calendar.YEAR));
        	if (m<10)
       		 fecha = fecha + "0" + Integer.toString(m);
        	else
        		fecha = fecha + Integer.toString(m);
        	if (d<10)
        		fecha = fecha + "0" + Integer.toString(d);
        	else
        		fecha = fecha + Integer.toString(d);
        	 h = t.get(Calendar.HOUR_OF_DAY);
        	 min = t.get(Calendar.MINUTE);
        	 if (h<10)
        		 time_to = "0" + Integer.toString(h);
        	 else
        		 time_to = Integer.toString(h);
        	 if (min<10)
        		 time_to = time_to + "0" + Integer.toString(min); 
        	 else
        		 time_to = time_to + Integer.toString(min);
        	
        	 header.setText(header.getText().toString() + "  Take-off: " + time_to);
        	 }
        
        	 // Stops the logger started at taxi and records the shutdown time used in the flight
        	 // row.
        	 if (option.equals(evento_shutdown)){
            	 Intent i = new Intent(this, GPSLoggerService.class);
            	 stopService(i);
             	 h = t.get(Calendar.HOUR_OF_DAY);
            	 min = t.get(Calendar.MINUTE);
            	 if (h<10)
            		 time_fin = "0" + Integer.toString(h);
            	 else
            		 time_fin = Integer.toString(h);
            	 if (min<10)
            		 time_fin = time_fin + "0" + Integer.toString(min); 
            	 else
            		 time_fin = time_fin + Integer.toString(min);
            	 
            	 // Cleared after the insert, so further shutdown taps do not add more rows. Any
            	 // time or date whose event was not tapped in this activity, and not restored,
            	 // goes in with its current value.
            	 if (pdte_insertar)
            	 {
            	 db.open();
            	 db.insertar_vuelo(idflight,fecha,avion,reg,user,departure,arrival,type_of,time_s,time_tx,time_to,time_fin);
            	 db.close();
            	 pdte_insertar = false;
        	}
             	   header.setText(header.getText().toString() + "  Shutdown: " + time_fin);
        	 }

        }
		
       	 // Runs for every tap. A zero count only logs, and any other count opens List_Items with
       	 // the checklist name and the phase as extras.
       	 db.open();
         int test = db.cuantos_Items(checklist,option);
         if (test == 0){
        	 
             Log.d("Start2","No hay elementos en la lista");
         }
         else
         {
        	 Intent II = new Intent(this,List_Items.class);
        	 II.putExtra("name",checklist);
             II.putExtra("phase",option);
        	 startActivity(II);
         }
         db.close();
        
    }
    
    /**
     * Calls db.initialLoad on each run, then copies the checklist's phase names into pestanas in
     * cursor order and looks up the four event phase names.
     */
    public void load_phases(){
     
        // load all the databases...
        db.open();
        db.initialLoad();
        
        int i = 0;
        Cursor c = db.getAllPhases(checklist);
        int num_reg = c.getCount(); //num_reg is the number of registries that were loaded
        if (num_reg > 0){
              c.moveToFirst();
              while (i < num_reg){
                pestanas[i] = c.getString(c.getColumnIndex("phase"));
                i = i + 1;
                c.moveToNext();
              }
        }
        else
              ultimo = -1;
      // i counts the rows copied, so five rows give ultimo 4; with no rows i stays 0 and ultimo
      // ends at -1 either way.
      ultimo = i-1;
      
      // Each event is looked up by its key for the current checklist; onClick compares the tapped
      // label against these names with equals.
      evento_start = db.getEvent(checklist,CONS_START);
      evento_taxi = db.getEvent(checklist,CONS_TAXI);
      evento_takeoff = db.getEvent(checklist,CONS_TAKEOFF);
      evento_shutdown = db.getEvent(checklist,CONS_SHUTDOWN);
      
      // The cursor is closed before the adapter it came from.
      c.close();
      db.close();

    }
    
    public int nuevo_idflight(){
    	
    	int retorno;
    	db.open();
    	// The adapter is opened only for this one call and closed again before the id is returned.
    	retorno = db.new_idflight();
    	db.close();
    	return (retorno);
    }
    
    
    
    /**
     * Builds the dialog that asks for departure, destination and type of flight.
     * @return the dialog, not yet shown
     */
    private AlertDialog makeDialogBox() {
        
            AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(this);
            
        //Set the details for the dialog e.g.
            dialogBuilder.setTitle("Important!");
            // The message tells the user that pressing NO runs the checklist without logging a
            // flight.
            dialogBuilder.setMessage("Fill in Departure, Destination and type of flight or press NO if you just want to run the check-list");
            // Only the last setView takes effect, so this vertical layout holding all three fields
            // becomes the dialog body.
            LinearLayout lila1= new LinearLayout(this);
            lila1.setOrientation(LinearLayout.VERTICAL);
            
            
            // Set an EditText view to get user input 
            final EditText from = new EditText(this);
            from.setId(0);
            dialogBuilder.setView(from);
            
            final EditText to = new EditText(this);
            to.setId(0);
            dialogBuilder.setView(to);
            
            final EditText type = new EditText(this);
            to.setId(0);
            dialogBuilder.setView(to);
            
            lila1.addView(from);  
            lila1.addView(to);  
            lila1.addView(type);  
            
            // The three fields sit in the vertical layout in the order departure, destination,
            // type.
            dialogBuilder.setView(lila1);
            
            
           //OK button choice
        dialogBuilder.setPositiveButton("Yes", 
                new DialogInterface.OnClickListener() { 
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	
                    		// Input is uppercased, and an empty departure or destination becomes
                    		// "UNKN"; type_of may stay empty.
                    		departure = from.getText().toString().toUpperCase();
                    		arrival = to.getText().toString().toUpperCase();
                    		type_of = type.getText().toString().toUpperCase();
                    		
                    		if (departure.equals(""))
                    			departure = "UNKN";
                    		if (arrival.equals(""))
                    			arrival = "UNKN";
            
                    		// Turns on event logging in onClick for the rest of this activity's
                    		// life.
                    		isflight = true;
                    	
                    } });
        
            //Cancel button choice
            dialogBuilder.setNegativeButton("NO", 
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                	// No flight is logged. limpiar asks the next configure_buttons call to reset
                	// colours and flags.
                	departure = "UNKN";
            		arrival = "UNKN";
            		isflight = false;
            		limpiar = true;
                	
                } });

       // The caller shows the dialog; create only builds it.
       return dialogBuilder.create();

       }
    
    /**
     * Scans the running services for one whose class name equals GPSLoggerService;
     * Integer.MAX_VALUE places no cap on the list size.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (GPSLoggerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
        
}
