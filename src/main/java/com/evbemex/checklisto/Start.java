/*
 * Builds a tabbed start screen whose tab labels come from the phase rows in a database. onCreate
 * loads the phase names into pestanas and records the last filled index in ultimo. draw_tabs then
 * adds one tab per loaded name, each hosting its own activity class from Pestana1 to Pestana14.
 * load_phases must run before draw_tabs because the tab count and labels come from those shared
 * fields.
 */
package com.evbemex.checklisto;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TabHost;

public class Start extends TabActivity 
{
	/**
	 * Caps the number of phase tabs: pestanas is sized by it, and draw_tabs has one block for each
	 * of the fourteen slots.
	 */
	public static final int MAX_PEST=14;
	public static final int MAX_ITEMS=50;
	/**
	 * Index of the last phase name stored in pestanas, or -1 when there are none; draw_tabs
	 * compares it against each slot index.
	 */
	int ultimo;
	String pestanas[]=new String[MAX_PEST];
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        ultimo=0;
        // Loading comes first because draw_tabs reads the ultimo and pestanas values filled here.
        load_phases();
        draw_tabs();
    }
    
    /**
     * Runs initialLoad, then reads every phase row and copies its "phase" column into pestanas in
     * cursor order, so slot 0 becomes the first tab's label.
     */
    public void load_phases()
    {
    	DBAdapter db = new DBAdapter(this);
        db.open();
        db.initialLoad();
    	
        Cursor c = db.getAllPhases();
        int i = 0;
        int num_reg = c.getCount();

        // The count check keeps the do-while from reading a row out of an empty cursor.
        if (num_reg > 0)
        {
            c.moveToFirst();

            do
            {
                 // Slot i must exist in pestanas, so the loop expects at most MAX_PEST rows.
                 pestanas[i] = c.getString(c.getColumnIndex("phase"));
                 c.moveToNext();
                 i++;
            }
            while (i < num_reg);
        }
        else
        {
        	ultimo=-1;
        }
        
        // i equals the number of rows read, so ultimo becomes count minus one: three phases give 2
        // and zero phases give -1, the same value the else branch sets.
        ultimo= i-1;
        
        // The names are already copied into pestanas, so the cursor and adapter can be closed
        // before any tab is built.
        c.close();
        db.close();	
    }
    
    /**
     * Adds tabs in order, one block per slot, so each slot index in pestanas matches its tab
     * position.
     */
    public void draw_tabs()
    {
    	TabHost tabhost = getTabHost();
	    TabHost.TabSpec spec;
	    Intent intent;
        // With ultimo at 2 (three phases), only this block and the next two pass, giving tabs
        // Pestana1 to Pestana3 labeled pestanas[0] to pestanas[2].
        if (ultimo > -1)
         {
        	//------------------PESTAÑA 
        	intent = new Intent().setClass(this,Pestana1.class);
        	// The tag names the tab inside the TabHost, the indicator shows the phase name, and
        	// the intent starts Pestana1 as the tab's content.
        	spec = tabhost.newTabSpec("Pestana1").setIndicator(pestanas[0]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
        if (ultimo > 0)
         {
        	//------------------PESTAÑA
        	intent = new Intent().setClass(this,Pestana2.class);
        	spec = tabhost.newTabSpec("Pestana2").setIndicator(pestanas[1]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
        if (ultimo > 1)
         {
        	//------------------PESTAÑA
        	intent = new Intent().setClass(this,Pestana3.class);
        	spec = tabhost.newTabSpec("Pestana3").setIndicator(pestanas[2]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 2)
         {
        	//------------------PESTAÑA
        	intent = new Intent().setClass(this,Pestana4.class);
        	spec = tabhost.newTabSpec("Pestana4").setIndicator(pestanas[3]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 3)
         {
        	//------------------PESTAÑA
        	intent = new Intent().setClass(this,Pestana5.class);
        	spec = tabhost.newTabSpec("Pestana5").setIndicator(pestanas[4]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 4)
         {
        	//------------------PESTAÑA 
        	intent = new Intent().setClass(this,Pestana6.class);
        	spec = tabhost.newTabSpec("Pestana6").setIndicator(pestanas[5]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 5)
         {
        	//------------------PESTAÑA 
        	intent = new Intent().setClass(this,Pestana7.class);
        	spec = tabhost.newTabSpec("Pestana7").setIndicator(pestanas[6]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 6)
         {
        	//------------------PESTAÑA 
        	intent = new Intent().setClass(this,Pestana8.class);
        	spec = tabhost.newTabSpec("Pestana8").setIndicator(pestanas[7]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 7)
         {
        	//------------------PESTAÑA
        	intent = new Intent().setClass(this,Pestana9.class);
        	spec = tabhost.newTabSpec("Pestana9").setIndicator(pestanas[8]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 8)
         {
        	//------------------PESTAÑA
        	intent = new Intent().setClass(this,Pestana10.class);
        	spec = tabhost.newTabSpec("Pestana10").setIndicator(pestanas[9]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 9)
         {
        	//------------------PESTAÑA 
        	intent = new Intent().setClass(this,Pestana11.class);
        	spec = tabhost.newTabSpec("Pestana11").setIndicator(pestanas[10]).setContent(intent);
        	tabhost.addTab(spec);
        	//------------------PESTAÑA
         }
	     if (ultimo > 10)
         {
      	    //------------------PESTAÑA 
      		intent = new Intent().setClass(this,Pestana12.class);
      		spec = tabhost.newTabSpec("Pestana12").setIndicator(pestanas[11]).setContent(intent);
      		tabhost.addTab(spec);
      		//------------------PESTAÑA

         }
	     if (ultimo > 11)
         {
	        //------------------PESTAÑA 
       		intent = new Intent().setClass(this,Pestana13.class);
       		spec = tabhost.newTabSpec("Pestana13").setIndicator(pestanas[12]).setContent(intent);
       		tabhost.addTab(spec);
       		//------------------PESTAÑA
         }
	     // Fourteen phases give ultimo 13, the highest value this method turns into a tab.
	     if (ultimo > 12)
         {
       		//------------------PESTAÑA 
       		intent = new Intent().setClass(this,Pestana14.class);
       		spec = tabhost.newTabSpec("Pestana14").setIndicator(pestanas[13]).setContent(intent);
       		tabhost.addTab(spec);
       		//------------------PESTAÑA
         }
	     // Opens the screen on the first phase's tab.
	     tabhost.setCurrentTab(0);
    }
}
