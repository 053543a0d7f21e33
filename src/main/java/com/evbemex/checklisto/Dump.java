/*
 * Exports five database tables by e-mail. On creation it reads the target address from preferences
 * and turns each table into semicolon-separated text through Table2File. It hands each text to
 * sendemail, which writes it to a cached file and starts a send intent. The database is opened
 * once in onCreate and again in each Table2File call, and closed only after all five sends. The
 * activity then finishes without setting a layout. The loop counters and cursor are fields shared
 * by every Table2File call, so the calls run one after another.
 */
package com.evbemex.checklisto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class Dump extends Activity {
	DBAdapter db ;
    int i;
    int j;
    int num_columns;
    int num_filas;
    String[] campos;
    String content;
    String email;
    Cursor c;
    SharedPreferences prefs;
    
	@Override
    public void onCreate(Bundle b) {
		super.onCreate(b);
		db = new DBAdapter(this);
		Toast.makeText(this, "This is going to take a while... ", Toast.LENGTH_SHORT).show();
		prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        // If no address was ever saved, every export goes to this placeholder default.
        email = prefs.getString("email","nobody@nomail.com");
		db.open();
		 Log.d("Dump", "starting dump");
		 sendemail(email, "TecDataA" + Utils.Date2String() + ".txt", Table2File("flights"));
		 sendemail(email, "TecDataB" + Utils.Date2String() + ".txt", Table2File("location_points"));
		 sendemail(email, "TecDataC" + Utils.Date2String() + ".txt", Table2File("checklists"));
		 sendemail(email, "TecDataD" + Utils.Date2String() + ".txt", Table2File("items"));
		 sendemail(email, "TecDataE" + Utils.Date2String() + ".txt", Table2File("trackssent"));
		 db.close() ;
	     finish() ;
	}

	public String Table2File( String t) {
		db.open();
		c = db.getGenericCursor( t ) ;
	
		content=new String();
        // A null cursor leaves content empty, so an empty text is still sent for that table.
        if (c != null) {
            num_columns = c.getColumnCount();
            num_filas = c.getCount();
            campos = new String[num_filas];
     
            for (i = 0; i < num_filas; i++) {
           	   // Each column value is prefixed with ';', so a row with columns "A" and "7" becomes
           	   // ";A;7\r\n" and every line starts with a separator.
           	   for (j = 0; j < num_columns; j++) {
                   content = content+ ";" + c.getString(j) ;
           	   }
               content=content+"\r\n";
               // The cursor advances once per row, and getCount bounds the loop so reading stops
               // at the last row.
               c.moveToNext();
            }
            c.close();
        }
        return content;
	}
	
	public void sendemail(String destinatario, String nom_fich, String contenido) {
		// If the cached file cannot be written, that table is not sent and a toast says so. When no
		// activity accepts the intent, a toast is shown instead.
		try {
			Utils.createCachedFile(this, nom_fich, contenido);
			startActivity(Utils.getSendEmailIntent(this, destinatario,
					"Checklisto data: " + nom_fich, 
					"Find attached the data file from checklisto",
					nom_fich));
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, 
				"ERROR. " + nom_fich + " could not be written. " + e.toString(),
				Toast.LENGTH_SHORT).show();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, 
				"Gmail is not available on this device. " + e.toString(),
				Toast.LENGTH_SHORT).show();
		}
	}	
}
