/*
 * Shows the subphase names of one phase of a checklist as a grid, where tapping a cell shows its
 * text and marks it red for the rest of the screen's life. The checklist "name" and "phase" come
 * from the launching Intent's extras and are required before carga_items queries the database.
 * Back closes the screen, and Home opens the CheckListo activity.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class List_Items extends Activity implements View.OnClickListener {
	String name, phase;
	String[] Sitems;
	/**
	 * marcados runs parallel to Sitems, and an entry is set to true once its cell is tapped;
	 * nothing clears it.
	 */
	boolean[] marcados;
	GridView GV;
	/**
	 * Index of the last item, or -1 when the phase has no items.
	 */
	int ultimo;
	ImageView ImageViewBack;
	ImageView ImageViewHome;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.list_items);
		ImageViewHome = findViewById(R.id.imageViewHome); 		
		ImageViewHome.setOnClickListener(this);
		ImageViewBack = findViewById(R.id.imageViewBack); 		
		ImageViewBack.setOnClickListener(this);
		Bundle b=getIntent().getExtras();
		// getExtras is used without a null check, so the screen must be started with these extras.
		name = b.getString("name");
		phase = b.getString("phase");
		
		GV = findViewById(R.id.gridView1);
		carga_items();
		ArrayAdapter<String> adapter;
		// The mark belongs to the item, not to the row view that the grid recycles while scrolling.
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Sitems) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Every cell is repainted from marcados, so a recycled view cannot carry another
				// item's red background.
				v.setBackgroundColor(marcados[position] ? Color.RED : Color.TRANSPARENT);
				return v;
			}
		};
		GV.setAdapter(adapter);
		GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
          int position, long id) {
    	  Toast.makeText(getApplicationContext(), ((TextView) v).getText(), Toast.LENGTH_SHORT).show();
    	  marcados[position] = true;
    	  v.setBackgroundColor(Color.RED);
        }
      });
	 	
	 }//fin onCreate
	  
	  public void onClick(View v) {
		  if (v.getId()==R.id.imageViewBack){
			  finish();
			  }
		  if (v.getId()==R.id.imageViewHome){
			  Intent intent = new Intent(List_Items.this, CheckListo.class);
	          startActivity(intent);
	        
			  

			  }
		 }
	 /**
	  * Fills Sitems and sizes marcados from the cursor for name and phase, then sets ultimo to the
	  * last index. When there are no rows, i stays 0, so both branches leave ultimo at -1.
	  */
	 public void carga_items(){
			int num_reg,i=0;
			DBAdapter db = new DBAdapter(this);
   		    db.open();
   		    Cursor c = db.getItemsCursorPhase(name,phase);
			num_reg= c.getCount();
   		    Sitems = new String[num_reg];	
   		    marcados = new boolean[num_reg];
   		    if (num_reg >0) {
   		    	 c.moveToFirst();
                  for (i=0; i<num_reg;i++)
                  {
               	   Sitems[i]= c.getString(c.getColumnIndex("subphase"));
               	   c.moveToNext();
                  }
                  
                  }
   		         else {
   		        	ultimo=-1;
   		         }
   		ultimo=i-1;
   		c.close();
   		db.close();
   	}
	  
}// fin de clase
