/*
 * Shows the alternative layout and has no behaviour of its own.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.os.Bundle;

public class Alternative extends Activity{

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alternative);
	}
}
