/*
 * Shows an about screen. It reads the stored version string from the "MisPreferencias"
 * preferences, falling back to "0.0", and displays it. Taps from four views go through one click
 * handler: back closes the screen, home starts CheckListo, tapping the image puts a contact
 * address into a hidden text view, and tapping the contact text opens a prefilled plain-text
 * message through an ACTION_SEND intent.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Activity implements View.OnClickListener
{
	ImageView ImageViewBack;
	ImageView ImageViewHome;
	ImageView Imageme;
    TextView contact;
    TextView myemail;
    TextView version;
    SharedPreferences p;
    String Sversion = new String();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);        
        
        Imageme = findViewById(R.id.imageView1);
        Imageme.setOnClickListener(this);
        
        contact = findViewById(R.id.textView3);
        myemail = findViewById(R.id.texthidden);
        
        version = findViewById(R.id.textversion);
        
        contact.setOnClickListener(this);
        
        p = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
   	    // The default applies when no "version" key has been written yet, so a fresh install shows
   	    // "Version: 0.0".
   	    Sversion = p.getString("version", "0.0");
        
        version.setText("Version: "+Sversion);
        
        ImageViewHome = findViewById(R.id.imageViewHome);
   	    ImageViewHome.setOnClickListener(this);
		
		ImageViewBack = findViewById(R.id.imageViewBack);
	    ImageViewBack.setOnClickListener(this);
    }
   	    
	/**
	 * The checks are independent ifs rather than else-ifs, but each view has a distinct id, so at
	 * most one branch runs per tap.
	 */
	public void onClick(View v) 
	{
		if (v.getId() == R.id.imageViewBack)
		{
			finish();
		}
		if (v.getId() == R.id.imageViewHome)
		{
			startActivity(new Intent(this, CheckListo.class));
		}
		if (v.getId() == R.id.imageView1)
		{
			myemail.setText("owner@mailbox.example");
		}
	    if (v.getId() == R.id.textView3) 
	    {            	
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "To Checklisto Support Department");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello,\r\n"+"I would like to say...");  
            startActivity(emailIntent);
        }   
    }
}
