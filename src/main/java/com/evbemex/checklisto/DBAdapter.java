/*
 * Wraps one SQLite database holding flights, GPS points, checklists, checklist items and sent
 * track ids. The nested helper creates the tables and seeds the built-in checklist the first time
 * the file is made. open() must come before any other call, since every query goes through the db
 * field it sets, and close() releases it. Phases and items share the items table: a row with a
 * null subphase is a phase header, rows with a subphase are its items, and iditem order gives the
 * order both are shown in. The consulta and entero helpers run every read.
 */
package com.evbemex.checklisto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: flights, their GPS points, checklists and their items, and the tracks
 * already sent. Every cursor it returns already stands on its first row.
 */
public class DBAdapter {

	static final String DATABASE_NAME = "checklisto.db";
	static final int DATABASE_VERSION = 1;
	/**
	 * Name under which onCreate stores the seeded checklist and its items.
	 */
	static final String CHECKLIST_DEFAULT = "GEN-SEP-FIXGEAR";

	/**
	 * Each statement says IF NOT EXISTS, so running the array again on an existing database, as
	 * onUpgrade and initialLoad do, creates only what is missing and keeps every row.
	 */
	static final String[] TABLAS = {
		"CREATE TABLE IF NOT EXISTS flights (idflight INTEGER PRIMARY KEY, pilot TEXT, date TEXT, plane TEXT, registration TEXT, departure TEXT, arrival TEXT, type TEXT, time_start TEXT, time_taxi TEXT, time_takeoff TEXT, time_fin TEXT, total_time TEXT, position TEXT, category TEXT, timeday TEXT, timenight TEXT, ifrday TEXT, ifrnight TEXT, ldgsday INTEGER, ldgsnight INTEGER, passengers INTEGER)",
		"CREATE TABLE IF NOT EXISTS location_points (IDFLIGHT INTEGER, GMTTIMESTAMP TEXT, LONGITUDE TEXT, LATITUDE TEXT, ALTITUDE TEXT, ACCURACY TEXT, SPEED TEXT, BEARING TEXT)",
		"CREATE TABLE IF NOT EXISTS checklists (name TEXT, dateadd TEXT, version TEXT, remarks TEXT, flag TEXT)",
		"CREATE TABLE IF NOT EXISTS items (iditem INTEGER PRIMARY KEY, name TEXT, phase TEXT, subphase TEXT, event TEXT)",
		"CREATE TABLE IF NOT EXISTS trackssent (idflight INTEGER PRIMARY KEY)"
	};

	/**
	 * The built-in checklist: each phase with its event, then its items.
	 */
	static final String[][] CHECKLIST_INICIAL = {
		{"PREFLIGHT", "NONE", "Documents - ON BOARD", "Fuel quantity - CHECK", "Oil level - CHECK"},
		{"ENGINE START", "START", "Mixture - RICH", "Master switch - ON", "Starter - ENGAGE"},
		{"TAXI", "TAXI", "Brakes - CHECK", "Flight instruments - CHECK"},
		{"RUN-UP", "NONE", "Magnetos - CHECK", "Carburetor heat - CHECK", "Flight controls - FREE"},
		{"TAKE-OFF", "TAKE-OFF", "Flaps - SET", "Transponder - ALT", "Lights - ON"},
		{"LANDING", "NONE", "Mixture - RICH", "Carburetor heat - ON", "Flaps - AS REQUIRED"},
		{"SHUTDOWN", "SHUTDOWN", "Avionics - OFF", "Mixture - IDLE CUT-OFF", "Master switch - OFF"}
	};

	/**
	 * Made in the constructor; the database file itself is opened only by open().
	 */
	private final DatabaseHelper DBHelper;
	/**
	 * Null until open() runs; every method below reads through it.
	 */
	private SQLiteDatabase db;

	/**
	 * Touches no file; call open() before any other method.
	 */
	public DBAdapter(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file is first created. Ids start at 1 and rise by one per
		 * row, so phase rows and their items interleave: PREFLIGHT is 1, its three items 2 to 4,
		 * ENGINE START 5, and so on. Seven phases and twenty items give 27 rows, iditem 1 to 27.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : TABLAS) db.execSQL(sql);
			int id = 1;
			for (String[] fase : CHECKLIST_INICIAL) {
				// The phase row gets a null subphase, which is what marks it as a phase; its event
				// keeps the text given, so "NONE" is stored as NONE. The item rows below get a
				// null event.
				db.insert("items", null, item(id++, CHECKLIST_DEFAULT, fase[0], null, fase[1]));
				for (int i = 2; i < fase.length; i++)
					db.insert("items", null, item(id++, CHECKLIST_DEFAULT, fase[0], fase[i], null));
			}
			// Flag N keeps it out of getUserChecklistsCursor, which lists only flag S.
			db.insert("checklists", null, checklist(CHECKLIST_DEFAULT, Utils.fecha_actual(), "1.0", "Built-in", "N"));
		}

		/**
		 * Adds missing tables only; existing tables keep their columns and data.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String sql : TABLAS) db.execSQL(sql);
		}
	}

	/**
	 * Returns the adapter itself, so callers can write new DBAdapter(ctx).open().
	 */
	public DBAdapter open() {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/** Creates any table that is missing; the built-in checklist comes with the new database. */
	public void initialLoad() {
		for (String sql : TABLAS) db.execSQL(sql);
	}

	/**
	 * An empty text, or the "null" that Export writes for it, is stored as null, so a time that
	 * was never taken reads back as null.
	 */
	private static String nulo(String s) {
		// Example: "" and "null" both give null, "0730" is returned as is.
		return (s == null || s.equals("") || s.equals("null")) ? null : s;
	}

	/**
	 * rawQuery binds args to the ? marks in order. On an empty result moveToFirst finds no row, so
	 * callers check getCount before reading, and each caller closes the cursor it gets.
	 */
	private Cursor consulta(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		return c;
	}

	/**
	 * Every SQL passed here is an aggregate, which gives exactly one row even on an empty table,
	 * so getInt(0) always has a row to read; the cursor is closed before returning.
	 */
	private int entero(String sql, String... args) {
		Cursor c = consulta(sql, args);
		int retorno = c.getInt(0);
		c.close();
		return retorno;
	}

	// ---------------------------------------------------------------- checklists and items

	static ContentValues item(int id, String name, String phase, String subphase, String event) {
		ContentValues v = new ContentValues();
		v.put("iditem", id);
		v.put("name", name);
		v.put("phase", phase);
		v.put("subphase", nulo(subphase));
		v.put("event", nulo(event));
		return v;
	}

	static ContentValues checklist(String name, String dateadd, String version, String remarks, String flag) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("dateadd", dateadd);
		v.put("version", version);
		v.put("remarks", remarks);
		v.put("flag", flag);
		return v;
	}

	/**
	 * Returns the new rowid, or -1 when the insert fails, as on a duplicate iditem, which is the
	 * primary key.
	 */
	public long insertItem(int id, String name, String phase, String subphase, String event) {
		return db.insert("items", null, item(id, name, phase, subphase, event));
	}

	/** Adds the item to the phase unless the phase already holds it. */
	public long smartInsertItem(int id, String name, String phase, String item, String event) {
		if (entero("SELECT COUNT(*) FROM items WHERE name=? AND phase=? AND subphase=?", name, phase, item) > 0)
			return -1;
		return insertItem(id, name, phase, item, event);
	}

	public int new_iditem() {
		// One more than the highest iditem, or 1 on an empty table; right after the seed it gives
		// 28.
		return entero("SELECT IFNULL(MAX(iditem),0)+1 FROM items");
	}

	public long insert_checklist(String name, String dateadd, String version, String remarks, String flag) {
		return db.insert("checklists", null, checklist(name, dateadd, version, remarks, flag));
	}

	public Cursor getChecklistsCursor() {
		return consulta("SELECT * FROM checklists ORDER BY rowid");
	}

	public Cursor getListaChecklists() {
		return consulta("SELECT name FROM checklists ORDER BY rowid");
	}

	/** The checklists the user made or imported, not the built-in one. */
	public Cursor getUserChecklistsCursor() {
		return consulta("SELECT name, remarks FROM checklists WHERE flag='S' ORDER BY rowid");
	}

	public void borra_checklist(String name, String dateadd) {
		// The checklist row is matched on name and date, but items on name alone, so every phase
		// and item stored under that name goes.
		db.delete("checklists", "name=? AND dateadd=?", new String[] {name, dateadd});
		db.delete("items", "name=?", new String[] {name});
	}

	/** A phase's own row has no item text; the phases come in the order they were added. */
	public Cursor getAllPhases(String checklist) {
		// Only phase rows have a null subphase, so each phase comes back once per header row.
		return consulta("SELECT phase FROM items WHERE name=? AND subphase IS NULL ORDER BY iditem", checklist);
	}

	public Cursor getAllPhases() {
		// No name filter: phase rows of every checklist in id order, with Start.MAX_PEST pasted
		// into the SQL as the row limit.
		return consulta("SELECT phase FROM items WHERE subphase IS NULL ORDER BY iditem LIMIT " + Start.MAX_PEST);
	}

	public Cursor getItemsCursorDistinct(String checklist) {
		// Returns exactly getAllPhases(checklist); no DISTINCT is applied.
		return getAllPhases(checklist);
	}

	public Cursor getItemsCursorPhase(String name, String phase) {
		// Item rows only, all columns, in the order they were added.
		return consulta("SELECT * FROM items WHERE name=? AND phase=? AND subphase IS NOT NULL ORDER BY iditem", name, phase);
	}

	public int cuantos_Items(String checklist, String phase) {
		return entero("SELECT COUNT(*) FROM items WHERE name=? AND phase=? AND subphase IS NOT NULL", checklist, phase);
	}

	public int cuantos_Phases(String checklist) {
		return entero("SELECT COUNT(*) FROM items WHERE name=? AND subphase IS NULL", checklist);
	}

	public boolean isEventUsed(String checklist, String event) {
		// Item rows inserted through item() with an empty or "null" event hold NULL there, so only
		// rows with an event text can match.
		return entero("SELECT COUNT(*) FROM items WHERE name=? AND event=?", checklist, event) > 0;
	}

	/** The phase that carries the event, or null, which no button's option equals. */
	public String getEvent(String checklist, String event) {
		// With several phases carrying the event, the one added first wins.
		Cursor c = consulta("SELECT phase FROM items WHERE name=? AND event=? ORDER BY iditem", checklist, event);
		String retorno = c.getCount() > 0 ? c.getString(0) : null;
		c.close();
		return retorno;
	}

	public Cursor getAllRecordsItems() {
		// Every checklist's rows; empty fields come back as null, unlike the export form below.
		return consulta("SELECT name, phase, subphase, event FROM items ORDER BY iditem");
	}

	/** For export: an empty field is written as nothing rather than as "null". */
	public Cursor getAllRecordsItems(String checklist) {
		return consulta("SELECT name, phase, IFNULL(subphase,'') AS subphase, IFNULL(event,'') AS event FROM items WHERE name=? ORDER BY iditem", checklist);
	}

	// ---------------------------------------------------------------- flights

	private static ContentValues vuelo(int id, String pilot, String date, String plane, String registration,
			String departure, String arrival, String type, String start, String taxi, String takeoff, String fin) {
		ContentValues v = new ContentValues();
		v.put("idflight", id);
		v.put("pilot", pilot);
		v.put("date", date);
		v.put("plane", plane);
		v.put("registration", registration);
		v.put("departure", departure);
		v.put("arrival", arrival);
		v.put("type", type);
		v.put("time_start", nulo(start));
		v.put("time_taxi", nulo(taxi));
		v.put("time_takeoff", nulo(takeoff));
		v.put("time_fin", nulo(fin));
		return v;
	}

	/**
	 * Adds the logbook fields to v and returns the same object; the three counts are stored as
	 * given, the text fields through nulo.
	 */
	private static ContentValues detalle(ContentValues v, String total, String position, String category, String day,
			String night, String ifrday, String ifrnight, int ldgsday, int ldgsnight, int passengers) {
		v.put("total_time", nulo(total));
		v.put("position", nulo(position));
		v.put("category", nulo(category));
		v.put("timeday", nulo(day));
		v.put("timenight", nulo(night));
		v.put("ifrday", nulo(ifrday));
		v.put("ifrnight", nulo(ifrnight));
		v.put("ldgsday", ldgsday);
		v.put("ldgsnight", ldgsnight);
		v.put("passengers", passengers);
		return v;
	}

	/** A flight as Start2 records it. */
	public long insertar_vuelo(int id, String date, String plane, String registration, String pilot, String departure,
			String arrival, String type, String start, String taxi, String takeoff, String fin) {
		return db.insert("flights", null, vuelo(id, pilot, date, plane, registration, departure, arrival, type, start, taxi, takeoff, fin));
	}

	/** A whole flight as Import reads it. */
	public long insertar_vuelo(int id, String pilot, String date, String plane, String registration, String departure,
			String arrival, String type, String start, String taxi, String takeoff, String fin, String total,
			String position, String category, String day, String night, String ifrday, String ifrnight,
			int ldgsday, int ldgsnight, int passengers) {
		return db.insert("flights", null, detalle(vuelo(id, pilot, date, plane, registration, departure, arrival, type,
				start, taxi, takeoff, fin), total, position, category, day, night, ifrday, ifrnight, ldgsday, ldgsnight, passengers));
	}

	/**
	 * Writes every column, idflight included, on the row with that id; returns the rows changed, 0
	 * when no flight has the id. Takes date before pilot, like the Start2 form.
	 */
	public int update_flight(int id, String date, String plane, String registration, String pilot, String departure,
			String arrival, String type, String start, String taxi, String takeoff, String fin, String total,
			String position, String category, String day, String night, String ifrday, String ifrnight,
			int ldgsday, int ldgsnight, int passengers) {
		return db.update("flights", detalle(vuelo(id, pilot, date, plane, registration, departure, arrival, type,
				start, taxi, takeoff, fin), total, position, category, day, night, ifrday, ifrnight, ldgsday, ldgsnight, passengers),
				"idflight=?", new String[] {Integer.toString(id)});
	}

	/** The next id that no flight and no logged track uses yet. */
	public int new_idflight() {
		// Example: flights up to 5 and points logged up to flight 7 give 8. Each IFNULL turns an
		// empty table into 0, so an empty database gives 1.
		return entero("SELECT MAX(IFNULL((SELECT MAX(idflight) FROM flights),0), IFNULL((SELECT MAX(IDFLIGHT) FROM location_points),0))+1");
	}

	public boolean existsFlight(int idflight) {
		return entero("SELECT COUNT(*) FROM flights WHERE idflight=?", Integer.toString(idflight)) > 0;
	}

	public Cursor getFlightsCursor() {
		return consulta("SELECT * FROM flights ORDER BY idflight");
	}

	public Cursor getFlightRecord(String idflight) {
		// The id is bound as text and compared with the INTEGER column.
		return consulta("SELECT * FROM flights WHERE idflight=?", idflight);
	}

	public Cursor getFlightsCursorByDate(String from, String to) {
		// BETWEEN is inclusive and compares the stored text; with yyyyMMdd dates that order is the
		// calendar order, so 20240101 to 20241231 takes a whole year.
		return consulta("SELECT * FROM flights WHERE date BETWEEN ? AND ? ORDER BY idflight", from, to);
	}

	public String getOldestDate() {
		Cursor c = consulta("SELECT MIN(date) FROM flights");
		// MIN over no rows still gives one row holding NULL, which is what turns into "NOT-FOUND".
		String retorno = c.isNull(0) ? "NOT-FOUND" : c.getString(0);
		c.close();
		return retorno;
	}

	public Cursor getDistinctAirplanesCursor() {
		return consulta("SELECT DISTINCT plane FROM flights ORDER BY plane");
	}

	/** Runs the caller's SQL as it comes; its columns are found whatever their case. */
	public Cursor getCursor(String sql) {
		// The wrapper scans the column names and returns the first case-insensitive match, so
		// getColumnIndex("idflight") finds IDFLIGHT in location_points; -1 when nothing matches.
		Cursor c = new CursorWrapper(db.rawQuery(sql, null)) {
			@Override
			public int getColumnIndex(String columnName) {
				String[] columnas = getColumnNames();
				for (int i = 0; i < columnas.length; i++)
					if (columnas[i].equalsIgnoreCase(columnName)) return i;
				return -1;
			}
		};
		// Placed on the first row like every cursor from consulta.
		c.moveToFirst();
		return c;
	}

	public void borra_vuelos() {
		db.delete("flights", null, null);
	}

	public void borra_vuelos(String from, String to) {
		// Inclusive at both ends, by the same text comparison as getFlightsCursorByDate.
		db.delete("flights", "date BETWEEN ? AND ?", new String[] {from, to});
	}

	// ---------------------------------------------------------------- GPS tracks

	public long insert_Location(int idflight, String timestamp, String longitude, String latitude, String altitude,
			String accuracy, String speed, String bearing) {
		// Every value is stored as the text given; the service passes numbers already turned into
		// strings.
		ContentValues v = new ContentValues();
		v.put("IDFLIGHT", idflight);
		v.put("GMTTIMESTAMP", timestamp);
		v.put("LONGITUDE", longitude);
		v.put("LATITUDE", latitude);
		v.put("ALTITUDE", altitude);
		v.put("ACCURACY", accuracy);
		v.put("SPEED", speed);
		v.put("BEARING", bearing);
		return db.insert("location_points", null, v);
	}

	/** all false leaves out the flights whose track was already sent. */
	private static String sinEnviados(boolean all) {
		// Both forms start and end with a space because the result is pasted between the table
		// name and ORDER BY; without them "location_points" would run into the next word.
		return all ? " " : " WHERE IDFLIGHT NOT IN (SELECT idflight FROM trackssent) ";
	}

	public Cursor getLocationsCursor(boolean all) {
		return getLocationsCursor(sinEnviados(all));
	}

	public Cursor getLocationsCursor(int idflight) {
		return consulta("SELECT * FROM location_points WHERE IDFLIGHT=? ORDER BY rowid", Integer.toString(idflight));
	}

	public Cursor getLocationsCursor(String restriction) {
		// restriction must start and end with a space, as sinEnviados gives it.
		return consulta("SELECT * FROM location_points" + restriction + "ORDER BY IDFLIGHT, rowid");
	}

	public int num_vuelos(boolean all) {
		return num_vuelos(sinEnviados(all));
	}

	public int num_vuelos(String restriction) {
		// Counts flights with at least one logged point, not points.
		return entero("SELECT COUNT(DISTINCT IDFLIGHT) FROM location_points" + restriction);
	}

	public boolean tracksent(int idflight) {
		return entero("SELECT COUNT(*) FROM trackssent WHERE idflight=?", Integer.toString(idflight)) > 0;
	}

	public void insert_trackssent(int idflight) {
		ContentValues v = new ContentValues();
		v.put("idflight", idflight);
		// CONFLICT_IGNORE on the primary key makes marking the same flight twice change nothing.
		db.insertWithOnConflict("trackssent", null, v, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void borra_trackssent() {
		// Afterwards every logged flight counts as unsent to the methods that take all=false.
		db.delete("trackssent", null, null);
	}

	/** Every row of one of the tables above, for the technical dump. */
	public Cursor getGenericCursor(String table) {
		// The table name is pasted into the SQL, since a name can't be bound as an argument.
		return consulta("SELECT * FROM " + table);
	}
}
