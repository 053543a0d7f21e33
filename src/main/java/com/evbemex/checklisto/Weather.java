/*
 * Activity that shows the weather report for an airport code the user types. The code is saved in
 * SharedPreferences under "metar". A button press starts a background thread that downloads an XML
 * report for that code. The thread cuts the text out of the METAR and TAF elements and stores the
 * joined result under "metarresult". It then posts a runnable to the handler, which copies that
 * stored text into the result field on the UI thread. The preferences and editor are shared by
 * both threads, and the views must be bound before the defaults are loaded.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class Weather extends Activity implements View.OnClickListener{

	
	String lastMetar, lastTafor;

    /**
     * Posted from the download thread so that the result field is only changed on the thread that
     * owns the views.
     */
    final Runnable updateRunnable = new Runnable()
              {
                   public void run() 
                        {
                          updateUI();
                        	
                        }  
              };
              
    /**
     * Made when the activity is built on the main thread, so it is bound to that thread's looper.
     */
    private final Handler myHandler = new Handler();
    
	
     TextView txtMessage;
     EditText editAirport;
     EditText editResult;
	 Button buttonMeteo;
	
	 SharedPreferences prefs;
	 SharedPreferences.Editor editor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.weather);
        
        
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		editor = prefs.edit();
		
        make_bonds_profile();
        
        load_default_profile(); // Load default values
	}
    
   

    public void onClick(View v) {
		if(v.getId()==R.id.buttonMeteo)
		{
			// The download thread reads the airport from preferences, not from the view, so the
			// typed code must be committed before the thread starts.
			editor.putString("metar",editAirport.getText().toString());
			editor.commit();
	        updateMeteo();
		}
	}
	
	
	public void make_bonds_profile(){
		
   	    

		try{
			
			txtMessage = findViewById(R.id.txtMessage);
			editAirport = findViewById(R.id.editAirport);
			editResult = findViewById(R.id.editResult);
	    	buttonMeteo = findViewById(R.id.buttonMeteo);
	    	
	    	
	    	buttonMeteo.setOnClickListener(this);
		}
		
		catch(NullPointerException e){Log.d("Weather activity exception", "Excepción capturada en make_bonds_profile");}
		
	}
	
	public void load_default_profile(){
	
		try {
            
	    	// Shows the last saved code, or "LEZL" when none has been stored yet.
	    	editAirport.setText((prefs.getString("metar","LEZL")== null ? "LEZL" : prefs.getString("metar","LEZL")));
	    	txtMessage.setText("Status Message");
	    	editResult.setText("");
	    	
		} catch (Exception e) {Log.d("Weather activity exception", "Excepción Capturada en load_default_profile");}
	}



    
	@Override
    public void onPause() 
	{
		super.onPause();
		// Saves the typed code so it is shown again the next time the activity is created.
		editor.putString("metar",editAirport.getText().toString());
		editor.commit();
	}
	
	
    public void updateMeteo()
    {
    	
    	Thread t = new Thread()
    	{

    		public void run()
    		{
    			
    		    AndroidHttpClient androidClient = null;
		        HttpResponse response;
		        
		        
		        try {
		        	
		        	androidClient = AndroidHttpClient.newInstance("myUserAgent"); 
		            String airport = prefs.getString("metar","LEZL");
		        	HttpGet httpGet =  new HttpGet("http://avdata.geekpilot.net/weather/" + airport + ".xml");
			        response = androidClient.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						
							
						// Pick up the file
						    HttpEntity resEntity = response.getEntity();
						    InputStream instream = resEntity.getContent();
						    String text = convertStreamToString(instream); 
						
						// Both the METAR and TAFOR
						
						   if (text == null  || text.equals(""))
						   {
							   editor.putString("metarresult", "No data for selected airport");
					           editor.commit();
						   }
						   else
							{
						       editor.putString("metarresult", getMetar(text) +getTafor(text));
						       editor.commit();
						   }
					}
					else
					{
						 editor.putString("metarresult", "Unable to read Weather. Check Connectivity");
				         editor.commit();
					}

		            // The text is handed over through preferences and the view is refreshed by the
		            // handler, because views can't be changed from this thread.
		            myHandler.post(updateRunnable); 
		        } 
		        catch (Exception e) { 
		        	Log.d("Weather activity exception", e.toString());
		        	editor.putString("metarresult", "Unable to read Weather. Check Connectivity");
			        editor.commit();
			        myHandler.post(updateRunnable);
		        }
			
		        // Runs after both the success path and the caught failure, so the client is closed
		        // either way.
		        if (androidClient != null) {
		        	androidClient.close();
		        }
			}
    	};
    	t.start();
    }
	
    
    public void updateUI()
    {
    	editResult.setText(prefs.getString("metarresult",""));
    }
    
    
    public String convertStreamToString(java.io.InputStream is) {
        // The "\A" delimiter matches only at the start of input, so one next() call returns the
        // whole stream, and an empty stream gives "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
    
    //extrae el metar de un string con formato XML
    public static String getMetar(String x)
    {
    	int longi=x.length();
    	int inicio=0;
    	// With no element fin stays -1, and the result is empty.
    	int fin=-1;
    	
    	// Each window stays inside the string because i+8 is at most longi-1. If a tag appears
    	// more than once, the last match wins. For example, "<metar>ABC</metar>X" sets inicio=7
    	// and fin=9, which gives "ABC".
    	for(int i=0; i<longi-8;i++)
    	{
       		if(x.substring(i, i+7).equals("<metar>") || x.substring(i, i+7).equals("<METAR>"))
    		{
    			inicio=i+7;

    		}
    		
    		if(x.substring(i,i+8).equals("</metar>") || x.substring(i,i+8).equals("</METAR>"))
    		{
    			fin=i-1;
    			
    		}
    	
    	}
    	
    	return x.substring(inicio, fin+1);
    	
    }
    
    //extrae el tafor de un string con formato XML
    public static String getTafor(String x)
    {
    	int longi=x.length();
    	int inicio=0;
    	int fin=-1;
    	
    	// Uses the same scan as getMetar with 5- and 6-character windows. For example,
    	// "<taf>XY</taf>Z" sets inicio=5 and fin=6, which gives "XY".
    	for(int i=0; i<longi-6;i++)
    	{
    		if(x.substring(i, i+5).equals("<taf>") || x.substring(i, i+5).equals("<TAF>"))
    		{
    			inicio=i+5;
    		}
    		
    		if(x.substring(i,i+6).equals("</TAF>") || x.substring(i,i+6).equals("</taf>"))
    		{
    			fin=i-1;
    		}
    	}
    	
    	return x.substring(inicio, fin+1);
    }
}
