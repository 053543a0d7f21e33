/*
 * Shows the pestana1 layout; every numbered Pestana subclass inherits this screen unchanged.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.os.Bundle;

public class Pestana1 extends Activity 
{
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.pestana1);
  
	 }
}
