/*
 * Asks the GPS provider for fixes no more than once a second with no minimum distance, and for
 * each fix opens the database, inserts one location_points row for the flight id read from the
 * start intent, and closes it again. Updates stop when the service is destroyed.
 */
package com.evbemex.checklisto;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Logs each GPS fix of the flight named by the "idflight" extra into location_points, from the
 * start that Start2's TAXI phase makes until SHUTDOWN stops the service.
 */
public class GPSLoggerService extends Service implements LocationListener {
	LocationManager lm;
	DBAdapter db;
	int idflight;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extra is a string; a missing or non-numeric one makes parseInt throw.
		idflight = Integer.parseInt(intent.getStringExtra("idflight"));
		db = new DBAdapter(this);
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		// If the process is killed, the system restarts the service with this same intent, so
		// logging goes on for the same flight.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onLocationChanged(Location l) {
		// The fix's time in UTC with a literal Z, written as text.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		db.open();
		db.insert_Location(idflight, f.format(new Date(l.getTime())), Double.toString(l.getLongitude()),
				Double.toString(l.getLatitude()), Double.toString(l.getAltitude()), Float.toString(l.getAccuracy()),
				Float.toString(l.getSpeed()), Float.toString(l.getBearing()));
		db.close();
	}

	@Override
	public void onDestroy() {
		if (lm != null) lm.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
