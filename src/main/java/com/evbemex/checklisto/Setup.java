/*
 * Lets the user view and change saved settings kept in the private SharedPreferences file
 * "MisPreferencias". onCreate reads each key, with a default for keys never saved, and puts the
 * values into the fields. It fills the checklist spinner from the database through carga_lista,
 * then selects the stored name through obten_posicion. Update writes every field back and
 * finishes. Discard and back finish without writing.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

public class Setup extends Activity implements View.OnClickListener {

	  EditText TUser;
		/**
		 * These strings hold the values read in onCreate. Only checklist is read later, by
		 * obten_posicion.
		 */
		String user = new String();
		EditText TAirplane;
		String airplane = new String();
		EditText TEmail;
		String email = new String();
		EditText TReg;
		String reg = new String();
		Spinner SChecklist;
		String checklist = new String();
		ToggleButton TSendall;
		Boolean sendall;
		SharedPreferences prefs;
		ImageView ImageViewHome;
		ImageView ImageViewBack;
		public static final String PREFS_NAME = "MyPrefsFile";
		DBAdapter db;
  		
		@Override
	   	protected void onCreate(Bundle savedInstanceState) {
	       		super.onCreate(savedInstanceState);
	       
	       		setContentView(R.layout.setup);
	       		
	       		db = new DBAdapter(this);

	       		// The defaults below apply while a key has never been saved.
	       		prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
	       		
	       		user = prefs.getString("user", "self");
	       		airplane = prefs.getString("airplane", "undefined");
	       		email = prefs.getString("email", "undefined@nomail.com");
	       		reg = prefs.getString("reg", "N0000");
	       		checklist = prefs.getString("checklist", "GEN-SEP-FIXGEAR");
	       		sendall = prefs.getBoolean("sendall", false);
	       				
	       		TUser=findViewById(R.id.editTextUser);
	       		TUser.setText(user);
	       		TAirplane=findViewById(R.id.editTextAirplane);
	       		TAirplane.setText(airplane);
	       		TReg=findViewById(R.id.editTextReg);
	       		TReg.setText(reg);
	       		TEmail=findViewById(R.id.editTextEmail);
	       		TEmail.setText(email);
	       		SChecklist=findViewById(R.id.spchklist);
	       		// carga_lista must run first, because obten_posicion counts the spinner's items;
	       		// with no adapter the count is 0 and position 0 is chosen.
	       		carga_lista();
	       		SChecklist.setSelection(obten_posicion());
	       		TSendall=findViewById(R.id.toggleSend);	
	       		
	       		// The checked state holds the flag that update saves; the captions only show it.
	       		TSendall.setChecked(sendall);
	       		// The caption is set here only to match the initial checked state.
	       		if(sendall){
	       			TSendall.setText("ON");}
	       		else {
	       			TSendall.setText("OFF");}
	       		
				// update preferences
	       		View UpdatePrefView = findViewById(R.id.BtnUpdate);
	       		UpdatePrefView.setOnClickListener(this);
	       		// Initial focus goes to the update button instead of the first text field.
	       		UpdatePrefView.requestFocus();
	       		
	       		// exit without update
	       		View DiscardPrefView = findViewById(R.id.btndiscard);
	       		DiscardPrefView.setOnClickListener(this);
		       	
		       	ImageViewHome = findViewById(R.id.imageViewHome);
				ImageViewHome.setOnClickListener(this);
				ImageViewBack = findViewById(R.id.imageViewBack);
				ImageViewBack.setOnClickListener(this);
				

	   }

	   // Position of the stored checklist in the spinner, 0 if not found
	   public int obten_posicion()
	   {
		   // Scans every item and keeps the last match. With items [A, B, A] and checklist A, the
		   // result is 2; a name not in the list leaves 0.
		   int maximo = SChecklist.getCount();
		   int retorno = 0;
		   for(int i=0;i<maximo;i++){
			   if(checklist.equals(SChecklist.getItemAtPosition(i))){
				   retorno = i;
			   }
		   }
		   return(retorno);
	   }
	   
	   
	   public void onClick(View v){   
		   
			// A new editor is made on every tap, but only the update branch puts values into it.
			SharedPreferences.Editor editor = prefs.edit();
			
	   		if (v.getId() == R.id.BtnUpdate) {
				//Get text preferences
	   		
	   			editor.putString("user", TUser.getText().toString());
				editor.putString("airplane", TAirplane.getText().toString());
				editor.putString("email", TEmail.getText().toString());
	   			editor.putString("reg", TReg.getText().toString());
	   			// Requires the spinner to hold at least one entry; with none, getSelectedItem
	   			// returns null.
	   			editor.putString("checklist", SChecklist.getSelectedItem().toString());
	   			editor.putBoolean("sendall", TSendall.isChecked());
	   			// commit writes synchronously, so the new values are stored before finish and the
	   			// next reader sees them.
	   			editor.commit();
	   			
				Toast.makeText(this, "Preferences Updated" , Toast.LENGTH_SHORT).show();
	   			  
	   			finish();
    		   
	   	   		}
	   		
	   	  	// The checks are separate ifs, but a view has one id, so at most one branch runs.
	   	  	if (v.getId() == R.id.btndiscard) {
		    		
	   	  		finish();
	   		}
	   	  	if (v.getId() == R.id.imageViewBack)
			{
	   	  		finish();
		   		
			}
	   	  	if (v.getId() == R.id.imageViewHome)
		   	  	{
	   	  			
	   	  			// Starts CheckListo without finishing, so this screen remains on the back
	   	  			// stack.
	   	  			startActivity(new Intent(Setup.this, CheckListo.class));
   		   
		   	  	}
	    }
	   

	/**
	 * Sizes the array from the cursor's count, then copies column 0 of each row in order. With an
	 * empty result the loop stops at once and the spinner gets no entries.
	 */
	public void carga_lista()
	{ 
	int j = 0;
	db.open();
	Cursor mCursor = db.getListaChecklists();
	// Creamos un array para allí introducir el los datos
	String[] elementos = new String[mCursor.getCount()];
	mCursor.moveToFirst();
	// Rellenamos el array con los datos recuperados de la BBDD
	while (true){
	  if (mCursor.isAfterLast() ) break;
	  elementos[j] = mCursor.getString(0);
	  j++;
	  mCursor.moveToNext();
	  }

	ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, 
		android.R.layout.simple_dropdown_item_1line, elementos);
	// Cargamos la información y la mostramos en el spinner
	SChecklist.setAdapter(adapter1);   
	// Closing is safe here because the names were already copied into the array the adapter uses.
	mCursor.close();
	db.close();
	}
}
