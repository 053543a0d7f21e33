/*
 * Imports a checklist into the local database, either from a .chl file in the public Downloads
 * folder or from a web server. Refresh fills the list view with the matching file names or with
 * the server index. Tapping a row marks it and saves its bare name under "chosen" in the
 * preferences, and Select then reads that file or downloads that list. Text passes between the
 * steps through the preference keys "chosen", "chklindex" and "chklinstance". Network work runs on
 * a background thread that posts back to the UI thread through a Handler. Index and checklist text
 * are flat strings of records, each made of four ';'-terminated fields.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImportChkl extends Activity implements View.OnClickListener {
	DBAdapter db;
	Button buttonSelect;
	Button buttonCancel;
	Button buttonRefresh;
	RadioButton radioFile;
	RadioButton radioServer;
	RadioGroup RG;
	ListView LV;
	SharedPreferences prefs;
	/**
	 * Shared editor for the "MisPreferencias" file; it is written from both the UI thread and the
	 * download threads, and every put is followed by commit.
	 */
	SharedPreferences.Editor e;
	/**
	 * Row labels currently shown in the list view: file names after loadFiles, or "name // date //
	 * remark" lines after updateUI.
	 */
	String[] Sitems;
	/**
	 * mensaje holds the text that makeDialogBox reads when it builds a dialog, so it must be set
	 * before each makeDialogBox call.
	 */
	String chosen, mensaje;	
	int fondo, color_anterior;
	/**
	 * pulsado is true while one row is marked. ultimo_pulsado is that row's id, and color_anterior
	 * is the colour to restore when the row is unmarked.
	 */
	boolean pulsado;
	long ultimo_pulsado;
	static File path;
	/**
	 * Parsed records: listOfitems holds checklist items and listOflists holds index entries. Each
	 * is null when its text held fewer than four ';' separators.
	 */
	item[] listOfitems;
	index[] listOflists;
	

	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.importchkl);
		db = new DBAdapter(this);
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		e = prefs.edit();
		

		RG= findViewById(R.id.radioGroup1);

		buttonSelect = findViewById(R.id.buttonSelect);
		buttonSelect.setOnClickListener(this);
		buttonCancel = findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);  
		buttonRefresh = findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(this);  
		
		radioFile = findViewById(R.id.radioFile);
		radioFile.setOnClickListener(this);
		radioServer = findViewById(R.id.radioServer);
		radioServer.setOnClickListener(this);
		
		LV = findViewById(R.id.lViewcls);
		LV.setEnabled(true);
        // Only one row can be marked at a time: while a row is marked, taps on other rows are
        // ignored, and tapping the marked row again unmarks it. Unmarking leaves "chosen"
        // unchanged, but Select checks pulsado first.
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v,
              int position, long id) {
            	if (!pulsado)
            	{
            		ultimo_pulsado=id;
            		pulsado=true;
                	color_anterior=v.getSolidColor();
                	v.setBackgroundColor(Color.RED);
                	String fullname = LV.getItemAtPosition(position).toString();
                	// Keeps only the part of the label before the first space or dot, e.g.
                	// "B737.chl" or "B737 // date // remark" both give "B737", which the later
                	// steps turn into a file or download name.
                	chosen=extrae_de_item(fullname);
                	e.putString("chosen", cleanIt(chosen));
                	e.commit();
            	}
            	else
            	{
            		if (ultimo_pulsado == id)
            		{
            			v.setBackgroundColor(color_anterior);
            			pulsado=false;
            		}
            	}
            }
        });    
        
			
		}

	/**
	 * Drops every newline, carriage return, tab and space, e.g. "My List\n" becomes "MyList"; an
	 * empty string gives an empty string.
	 */
	public String cleanIt(String chain)
	{
		String retorno="";
		for (int i=0; i<chain.length(); i++){
			if (!chain.substring(i, i+1).equals("\n") && !chain.substring(i, i+1).equals("\r") && !chain.substring(i, i+1).equals("\t") && !chain.substring(i, i+1).equals(" ")){
			retorno +=chain.substring(i, i+1);
			}
		}
		return retorno;
	}
	  public void onClick(View arg0) 
	  {
		  
		  if (arg0.getId()==R.id.buttonCancel)
		  {
			  finish();
		  }
		  
		  if (arg0.getId()==R.id.buttonRefresh)
		  {
	                // Refresh does nothing until one of the two source radio buttons is checked.
	                int id = RG.getCheckedRadioButtonId();
	                if (id!=View.NO_ID) { // One of the buttons is checked
	                    // Get the selected radiobutton
	                    // Caution: the value of the id will be the same as the id
	                    // of the radiobutton you selected in the xml layout file
	                    if (id==R.id.radioFile)
	                    {	
	                    loadFiles();
	                	}
	                    if (id==R.id.radioServer)
	                    {
		            		loadFromServer();
	                    }
	                }		  
		  }
		  
		  

		  if (arg0.getId()==R.id.buttonSelect)
		  {
			  // Select requires a marked row, and it uses the source radio button that is checked
			  // now, not the one that was checked when the list was filled.
			  if (!pulsado)
			  {
				  	mensaje = "It is required to mark a flight first";
					final AlertDialog diaBox = makeDialogBox();
					diaBox.show();
			  }
			  else
			  {
              int id = RG.getCheckedRadioButtonId();
              if (id!=View.NO_ID) { // One of the buttons is checked
                  // Get the selected radiobutton
                  // Caution: the value of the id will be the same as the id
                  // of the radiobutton you selected in the xml layout file
                  if (id==R.id.radioFile)
                  {	
                  file2DB();
              	}
                  if (id==R.id.radioServer)
                  {
	            	 server2DB(); 
                  }
              }
			  }			  
		  }	  
	  }

	  
	  public String extrae_de_item(String fullname)
	  {  
		  // fin defaults to the full length, so a label with no space or dot is returned whole.
		  int contador=0, fin=fullname.length();
		  String retorno ="";
		  boolean cont=true;

		  if (fullname.length()>0){
		    	  while (contador <fullname.length() && cont) 
		    	  {
		    		  if (fullname.substring(contador, contador+1).equals(" ") || fullname.substring(contador, contador+1).equals("."))
		    		  {
		    			  fin=contador;
		    			  cont=false;
		    		  }
		    		  contador = contador +1;
		    	  }
		    	  retorno=fullname.substring(0, fin);
		    	  }  
		 return retorno;
	      }
	  
	  /**
	   * Reads Downloads/<chosen>.chl, stores its whole text as "chklinstance" and then imports it
	   * through loadDB on the UI thread. Lines are joined with no separator, so the record fields
	   * must be ';'-terminated and must not rely on line breaks.
	   */
	  public void file2DB()
	  {
		  path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);    
		  String retorno = new String();
		  try (BufferedReader r = new BufferedReader(new FileReader(path.toString()+"/"+prefs.getString("chosen", "")+".chl"))) {
		    String linea = r.readLine();
		    while (linea != null) {
		        retorno=retorno+linea;
		        linea = r.readLine();
		    }
		    r.close();
		    e.putString("chklinstance", retorno);
		    e.commit();
		    loadDB();
		} catch (IOException e) {
			Log.d("Import", "Error opening file"+e.toString());
			mensaje = "Unable to open file";
			final AlertDialog diab = makeDialogBox();
			diab.show();
		} 
	  }
	  
	  
	  /**
	   * Downloads <chosen>.txt on a new thread, because network calls cannot run on the UI thread.
	   * Whatever the outcome, it stores either the body or an error text as "chklinstance" and
	   * posts loadDB back to the UI thread.
	   */
	  public void server2DB()
	  {
			Thread thread = new Thread() {
				public void run() {
				    AndroidHttpClient client = null;
				    try {
				        client = AndroidHttpClient.newInstance("myUserAgent");

				        HttpGet httpGet = new HttpGet("http://www.checklists.example/checklisto/"+prefs.getString("chosen", "")+".txt");
				        HttpResponse response = client.execute(httpGet);
				        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				            InputStream inputStream = response.getEntity().getContent();
				            String tmp = convertStreamToString(inputStream);
				            if (tmp!= null && !tmp.equals(""))
				            {
				            	e.putString("chklinstance", tmp);
				            	e.commit();
				        	}
				        	else
				        	{
				        		// The error texts contain no ';', so dimension gives 0 for them
				        		// and loadDB reports an empty checklist.
				        		e.putString("chklinstance", "Checklist not available");
				        		e.commit();
				        	}
				        	
				        }
				        else
				        {
				        	e.putString("chklinstance", "Unable to read checklist. Check Connectivity");
			        		e.commit();
				        }
				    	//llamada al Handler del hilo principal
						myHandlerlista.post(updateRunnablelista);
				 	}
				    catch (Exception e) 
				    {
				    	ImportChkl.this.e.putString("chklinstance", "Unable to read checklist. Check Connectivity");
		        		ImportChkl.this.e.commit();
		        		myHandlerlista.post(updateRunnablelista);
				    }
				    //cierre del cliente 
				    client.close();
				

			}     
			};
			thread.start();
	  
	  }
	  
	  /**
	   * Same flow as server2DB, but for the index of available lists. The result goes to
	   * "chklindex" and updateUI is posted to fill the list view.
	   */
	  public void loadFromServer()
	  {
			Thread thread = new Thread() {
				public void run() {
				    AndroidHttpClient client = null;
				    try {
				        client = AndroidHttpClient.newInstance("myUserAgent");

				        HttpGet httpGet = new HttpGet("http://www.checklists.example/checklisto/ChklIndex.txt");
				        HttpResponse response = client.execute(httpGet);
				        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				            InputStream inputStream = response.getEntity().getContent();
				            String tmp = convertStreamToString(inputStream);
				            if (tmp!= null && !tmp.equals(""))
				            {
				            	e.putString("chklindex", tmp);
				            	e.commit();
				        	}
				        	else
				        	{
				        		e.putString("chklindex", "No lists available");
				        		e.commit();
				        	}
				        	
				        }
				        else
				        {
				        	e.putString("chklindex", "Unable to read checklists. Check Connectivity");
			        		e.commit();
				        }
				    	//llamada al Handler del hilo principal
						myHandler.post(updateRunnable);
				 	}
				    catch (Exception e) 
				    {
				    	ImportChkl.this.e.putString("chklindex", "Unable to read checklists. Check Connectivity");
		        		ImportChkl.this.e.commit();
		        		myHandler.post(updateRunnable);
				    }
				    //cierre del cliente 
				    client.close();
				

			}     
			};
			thread.start();
	  
	  }
	  /**
	   * Parses "chklinstance" and inserts every item, unless a list with the first item's name
	   * already exists. The first record's name doubles as the checklist name.
	   */
	  public void loadDB()
	  {
	        String s = prefs.getString("chklinstance","");  
	        fillListOfItems(s);
	        if (listOfitems==null)
	        {
	        	mensaje = "Unable to load. Empty Checklist";
				final AlertDialog diab = makeDialogBox();
				diab.show();		  
	        }
	        else
	        {
	        	if (!existechkl(listOfitems[0].name))
	        	{
	        		db.open();
	        		// Items get consecutive codes starting at the value from new_iditem: with 3
	        		// items and a start of 40 they get 40, 41 and 42.
	        		int last_code = db.new_iditem();
			        for (int i=0; i< listOfitems.length; i++)
			        {
			         	db.insertItem(last_code+i,cleanIt(listOfitems[i].name) , listOfitems[i].phase, listOfitems[i].subphase, listOfitems[i].event);
			        }
			        db.insert_checklist(listOfitems[0].name, Utils.fecha_actual(), "1.0", "imported from server", "S");
			        db.close();
			        mensaje = "Checklist "+listOfitems[0].name+" successfully loaded";
					final AlertDialog diab = makeDialogBox();
					diab.show();		  
	        	}
	        	else
	        	{
	        		mensaje = "A list with same name already exists. Erase it first";
					final AlertDialog diab = makeDialogBox();
					diab.show();		  
	        	}
	        }
	  }
	  
	  //comprobación de que una lista ya existe en la base de datos
	  public boolean existechkl(String name)
	  {
		  boolean retorno;
		  db.open();
	      if (db.cuantos_Phases(name)>0)
	      {
	    	  retorno=true;
	      }
		  else
		  {
			  retorno=false;
		  }
		  db.close();
		  
	     return retorno;
	 }
	  
	//hilo para actualizar la interfaz
	private final Handler myHandler = new Handler();
	final Runnable updateRunnable = new Runnable() {
	         public void run() {
	              updateUI();
	         }
	};
			
	/**
	 * Rebuilds the list view from "chklindex". The author field is parsed but not shown.
	 */
	public void updateUI()
	{
		fillList(prefs.getString("chklindex", ""));
		// An index without records holds the stored error text, which is shown instead.
		if (listOflists == null)
		{
			mensaje = prefs.getString("chklindex", "");
			final AlertDialog diab = makeDialogBox();
			diab.show();
			return;
		}
		Sitems = new String[listOflists.length];
		for (int i=0; i<listOflists.length; i++)
		{
			// Here we can add the list components we want to show in each line of the list view
			Sitems[i] = listOflists[i].name + " // " + listOflists[i].date + " // " + listOflists[i].remark;
		}
 
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Sitems);
		LV.setAdapter(adapter);
	}
		
	
	//hilo para actualizar la lista
	private final Handler myHandlerlista = new Handler();
	final Runnable updateRunnablelista = new Runnable() {
	         public void run() {
	              loadDB();
	         }
	};

	
	/**
	 * Each index record is name;date;author;remark;. For example, "A;d1;au;r;B;d2;au;r;" gives two
	 * entries, A and B.
	 */
	public void fillList(String indice)
	{
		//carga los checklist disponibles en un array para ser mostrados en la lista
		//El formato es [name;date;author;remark]
		index cl;
		listOflists=null;
		int dimension=dimension(indice);
		if (dimension>0)
		{
			listOflists=new index[dimension];
			for (int i=0; i<dimension; i++)
			{
				cl=new index();
				cl.name=getField(indice, i, 1);
				cl.date=getField(indice, i, 2);
				cl.author=getField(indice, i, 3);
				cl.remark=getField(indice, i, 4);
				listOflists[i]=cl;
			}			
 		}
	}

	/**
	 * Each item record is name;phase;subphase;event;. Names lose their whitespace through cleanIt,
	 * so they match the names that loadDB cleans before inserting.
	 */
	public void fillListOfItems(String items)
	{
		item ind;
		listOfitems=null;
		int dimension=dimension(items);
		if (dimension>0)
		{
			listOfitems=new item[dimension];
			for (int i=0; i<dimension; i++)
			{
				ind=new item();
				ind.name=cleanIt(getField(items, i, 1));
				ind.phase=getField(items, i, 2);
				ind.subphase=getField(items, i, 3);
				ind.event=getField(items, i, 4);
				listOfitems[i]=ind;
			}			
 		}
	}
	//devuelve un campo del item especificado en la variable s
	public String getField(String s, int row, int col)
	{
		String retorno="";
		int fila=0;
		int token=0;
		int inicio, fin=0;
		
		// For example, row 1 and col 2 give token 6, so the scan below stops just after the fifth
		// ';'.
		token = (row ) * 4 + col;		
		//Ahora buscamos el token hasta llegar a él -uno
		inicio=0;
		fila=1;
		// After this loop, inicio is the index just past the (token-1)th ';', or 0 when token is
		// 1.
		while (fila<token && inicio<s.length())
		{
			if (s.substring(inicio, inicio+1).equals(";"))
			{
				fila = fila + 1;
			}
			inicio = inicio + 1;
		}
		//al terminar inicio valdrá justo después del token y fin será el principio del token siguiente
		boolean cont= true;
		fin = inicio;
		while (fin<s.length() && cont)
		{
			if (s.substring(fin, fin+1).equals(";"))
			{
				cont=false;
			}
			fin = fin + 1;
		}
		// fin now points at the ';' that ends the field. For "A;d;au;r;" with row 0 and col 2,
		// inicio is 2 and fin is 3, which gives "d".
		fin = fin -1;
		//si fin está fuera de rango, el token no existe o es el último
		if (fin<=s.length())
		{
			retorno=s.substring(inicio, fin);
		}
		return retorno;
	}
	
	public int dimension(String s)
	{
		int retorno=0, contador=0;
		if (s.length()>0)
		{
			while (contador<s.length())
			{
				if(s.substring(contador, contador+1).equals(";"))
				{
					retorno = retorno + 1;
				}
				contador = contador + 1;
			}			
 		}
		// Counts ';' and divides by four, using integer division, so an incomplete trailing record
		// is ignored: 8 separators give 2 records and 7 give 1.
		return (retorno/4);
	}

	public String convertStreamToString(InputStream is) {
	    // The "\\A" delimiter matches only at the start of input, so a single next() returns the
	    // whole stream. An empty stream gives "".
	    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	public void loadFiles()
	{
		//List files in the directory and filter for .chl extension 
		path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);    
		String retorno = new String();

		// Lists every entry name in the Downloads folder, which filterFiles then narrows to .chl
		// names.
		Sitems = path.list();
		// A folder that cannot be listed, e.g. without the storage permission, lists no files.
		if (Sitems == null)
			Sitems = new String[0];
		Sitems = filterFiles(Sitems);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,Sitems);
		LV.setAdapter(adapter);
	}

	/**
	 * Two passes: the first counts the matches to size the array, and the second copies them in
	 * their original order. Any name containing ".chl" anywhere matches.
	 */
	public String[] filterFiles(String[] lista)
	{
		//returns only files with chl extension
		String myFilter=".chl";
		int contador=0;
		for (int i=0; i<lista.length; i++)
		{
			if (lista[i].contains(myFilter))
			{
				contador++;
			}
		}
		String[] retorno=new String[contador];
		contador=0;
		for (int i=0; i<lista.length; i++)
		{
			if (lista[i].contains(myFilter))
			{
				retorno[contador]=lista[i];
				contador++;
			}
		}
		return retorno;
	}

	public class index
	{
	    String name;
	    String date;
	    String author;
	    String remark;
	}
	public class item
	{
		String name;
		String phase;
		String subphase;
		String event;
	}
	  
	  /**
	   * The dialog only shows the current mensaje; its Ok button just closes it.
	   */
	  private AlertDialog makeDialogBox() {
      	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ImportChkl.this);
		// set the title, the message and the button as
      	//well as its onClickListener to dialogBuilder.

      	dialogBuilder.setTitle("You should know...");
      	dialogBuilder.setMessage(mensaje);

      	dialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, int whichButton) {
      			return;
      			}
      	});

      	return dialogBuilder.create();

      }

	  


}
