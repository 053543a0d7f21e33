/*
 * Robolectric tests of the flight log, each inserting its own flights through flight() and reading
 * results through a freshly opened DBAdapter from db(). Start2 records phase times and starts
 * GPSLoggerService at TAXI, and the service stores points under the flight id it was given. The
 * tests then cover View_Flights, which lists flights, opens EditFlight and writes KML tracks;
 * EditFlight, which fills blanks and validates before saving; Summary, which totals the filtered
 * flights; and Settings, which deletes flights by date range or all of them. fromMenu() reaches
 * screens through the main menu by following the started intent.
 */
package com.evbemex.checklisto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Flights: recorded by Start2 and GPSLoggerService, listed, edited, totalled and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FlightsTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each call returns a newly opened adapter, because open() returns the adapter itself.
	 */
	DBAdapter db() {
		return new DBAdapter(app).open();
	}

	/** A flight with the fields the screens use; the rest get plain values. */
	void flight(int id, String date, String plane, String from, String to, String taxi, String fin, String total,
			String position, String day, String night, String ifr, int ldgsDay, int ldgsNight) {
		// The registration is built from the id, so flight 3 gets EC-3. Pilot ANA, type VFR, start
		// 1000, take-off 1010, category SINGLE PILOT SE, a null IFR night time and 0 passengers
		// are fixed.
		DBAdapter d = db();
		d.insertar_vuelo(id, "ANA", date, plane, "EC-" + id, from, to, "VFR", "1000", taxi, "1010", fin, total,
				position, "SINGLE PILOT SE", day, night, ifr, null, ldgsDay, ldgsNight, 0);
		d.close();
	}

	/** The named columns of the cursor's row, or all of them, each followed by "|". */
	static String row(Cursor c, String... cols) {
		StringBuilder b = new StringBuilder();
		// With no column names, every column is read in table order, and each value is followed by
		// '|'.
		for (int i = 0; i < (cols.length > 0 ? cols.length : c.getColumnCount()); i++)
			b.append(c.getString(cols.length > 0 ? c.getColumnIndex(cols[i]) : i)).append('|');
		return b.toString();
	}

	int countFlights() {
		return db().getFlightsCursor().getCount();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** Opens a screen from the main menu button. */
	<T extends Activity> T fromMenu(int button, Class<T> screen) {
		CheckListo main = Robolectric.buildActivity(CheckListo.class).setup().get();
		main.findViewById(button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Taps a phase, which opens its items; coming back from them pauses and resumes Start2. */
	String tap(ActivityController<Start2> ctl, int button) {
		ctl.get().findViewById(button).performClick();
		// This cycle reproduces coming back from the item list, and the header is read only after
		// the resume.
		ctl.pause().stop().restart().start().resume();
		return text(ctl.get(), R.id.texto_start2);
	}

	@Test
	public void startRecordsTimesTrackAndStoresTheFlightOnce() throws Exception {
		// The plane, registration and pilot stored in the flight come from these preferences.
		app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putString("airplane", "C152")
				.putString("reg", "EC-XYZ").putString("user", "ANA").commit();
		String before = Utils.fecha_actual();
		ActivityController<Start2> ctl = Robolectric.buildActivity(Start2.class).setup();
		// On setup, Start2 asks for the route. Child 0 is the departure, child 1 the arrival and
		// child 2 the flight type, and the arrival is left blank here.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout fields = (LinearLayout) shadowOf(ask).getView();
		((EditText) fields.getChildAt(0)).setText("lemd");
		((EditText) fields.getChildAt(2)).setText("local");
		click(ask, AlertDialog.BUTTON_POSITIVE);

		assertTrue(tap(ctl, R.id.button2).matches("Start: \\d{4}")); // ENGINE START
		assertEquals(Start2.RED, ((TextView) ctl.get().findViewById(R.id.button2)).getCurrentTextColor());
		tap(ctl, R.id.button3); // TAXI
		// TAXI starts the logger service, and its intent carries the flight id as the string extra
		// idflight.
		Intent logger = shadowOf(app).getNextStartedService();
		assertEquals(GPSLoggerService.class.getName(), logger.getComponent().getClassName());
		int id = Integer.parseInt(logger.getStringExtra("idflight"));

		// The permission is granted and GPS is enabled before the service is created, so its
		// location updates can arrive.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildService(GPSLoggerService.class, logger).create().startCommand(0, 1);
		for (int i = 0; i < 2; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(40 + i);
			l.setLongitude(-3 - i);
			// Each point gets its own elapsed time, one minute apart, and both points end up
			// stored.
			l.setElapsedRealtimeNanos(60000000000L * (i + 1)); // a minute apart
			shadowOf(lm).simulateLocation(l);
			idle();
		}
		tap(ctl, R.id.button5); // TAKE-OFF
		String header = tap(ctl, R.id.button7); // SHUTDOWN
		// SHUTDOWN stops the logger service.
		assertEquals(GPSLoggerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		tap(ctl, R.id.button7); // a second SHUTDOWN stores nothing more
		ctl.pause().stop().destroy();
		// Back in Start2, an engine run without TAXI stores nothing.
		ctl = Robolectric.buildActivity(Start2.class).setup();
		// The route dialog is accepted empty here, and no flight may result from this second run.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		tap(ctl, R.id.button2);
		tap(ctl, R.id.button7);

		DBAdapter d = db();
		Cursor f = d.getFlightsCursor();
		// Only one flight is stored, despite the second shutdown and the engine run without TAXI.
		assertEquals(1, f.getCount());
		assertEquals(id, f.getInt(f.getColumnIndex("idflight")));
		String date = f.getString(f.getColumnIndex("date"));
		assertTrue(date.compareTo(before) >= 0 && date.compareTo(Utils.fecha_actual()) <= 0);
		// The stored fields are upper-cased, and the blank arrival is stored as UNKN.
		assertEquals("C152|EC-XYZ|ANA|LEMD|UNKN|LOCAL|", row(f, "plane", "registration", "pilot", "departure", "arrival", "type"));
		assertTrue(header.matches("Start: \\d{4}  Taxi: \\d{4}  Take-off: \\d{4}  Shutdown: \\d{4}"));
		// The header's four times equal the stored time columns. Splitting on '|' drops the
		// trailing empty field that row() leaves.
		assertEquals(header, String.format("Start: %s  Taxi: %s  Take-off: %s  Shutdown: %s",
				(Object[]) row(f, "time_start", "time_taxi", "time_takeoff", "time_fin").split("\\|")));
		Cursor p = d.getLocationsCursor(id);
		assertEquals(2, p.getCount());
		// The points come back in the order they were simulated.
		assertEquals("40.0|-3.0|", row(p, "LATITUDE", "LONGITUDE"));
		p.moveToNext();
		assertEquals("41.0|-4.0|", row(p, "LATITUDE", "LONGITUDE"));
		d.close();
	}

	void mark(AdapterView<ListAdapter> grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
	}

	@Test
	public void viewFlightsListsOpensEditorAndWritesTheTrack() throws Exception {
		// Only flight 2 gets track points, so flight 1 serves as the case with no track.
		flight(1, "20240101", "C152", "LEMD", "LEZL", "1000", "1100", null, "PIC", null, null, null, 1, 0);
		flight(2, "20240102", "PA28", "LEZL", "LEMD", "1000", "1100", null, "PIC", null, null, null, 1, 0);
		DBAdapter d = db();
		// The arguments are the flight id, time, longitude, latitude and altitude, as the KML's
		// "-3.5,40.4,600" shows.
		d.insert_Location(2, "2024-01-02T10:00:00Z", "-3.5", "40.4", "600", "5", "0", "0");
		d.insert_Location(2, "2024-01-02T10:01:00Z", "-3.6", "40.5", "700", "5", "0", "0");
		d.close();
		View_Flights vf = fromMenu(R.id.FlightsButton, View_Flights.class);
		@SuppressWarnings("unchecked")
		AdapterView<ListAdapter> grid = (AdapterView<ListAdapter>) vf.findViewById(R.id.gridView2);
		assertEquals(2, grid.getAdapter().getCount());
		// Each list item starts with id;date;plane;pilot;from;to.
		assertTrue(grid.getAdapter().getItem(0).toString().startsWith("1;20240101;C152;ANA;LEMD;LEZL;"));
		assertTrue(grid.getAdapter().getItem(1).toString().startsWith("2;20240102;PA28;ANA;"));

		mark(grid, 1);
		vf.findViewById(R.id.buttonSelect).performClick();
		Intent edit = shadowOf(vf).getNextStartedActivity();
		assertEquals(EditFlight.class.getName(), edit.getComponent().getClassName());
		// The editor receives the marked flight's id as the int extra flightcode.
		assertEquals(2, edit.getIntExtra("flightcode", 0));

		// For the marked flight, the track is written as LocationN.kml in the app's external
		// Downloads directory, and a view intent is started with that file's URI.
		vf.findViewById(R.id.viewonearth).performClick();
		File kml = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Location2.kml");
		String content = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
		assertTrue(content, content.indexOf("-3.5,40.4,600") >= 0
				&& content.indexOf("-3.5,40.4,600") < content.indexOf("-3.6,40.5,700"));
		Intent view = shadowOf(vf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(kml), view.getData());

		mark(grid, 1); // unmark, then mark the flight with no track
		mark(grid, 0);
		vf.findViewById(R.id.viewonearth).performClick();
		assertEquals("No track file found for this flight", ShadowToast.getTextOfLatestToast());
		// When there is no track, only a toast is shown and no activity is started.
		assertNull(shadowOf(vf).getNextStartedActivity());
	}

	EditFlight editor(int id) {
		return Robolectric.buildActivity(EditFlight.class,
				new Intent(app, EditFlight.class).putExtra("flightcode", id)).setup().get();
	}

	@Test
	public void editFlightFillsBlanksPicksDateAndStoresEveryField() {
		// Taxi at 2330 and shutdown at 0115 cross midnight, and the total, day, night and IFR
		// times are left null.
		flight(3, "20240110", "C152", "LEMD", "LEZL", "2330", "0115", null, "DUAL", null, null, null, 2, 1);
		EditFlight e = editor(3);
		int[] shown = {R.id.editTextdate, R.id.editTextAirplane, R.id.editTextPilot, R.id.editTextReg, R.id.editTextFrom,
				R.id.editTextTo, R.id.editRemarks, R.id.editTaxitime, R.id.editShutdtime, R.id.editTotaltime,
				R.id.editDaytime, R.id.editNitetime, R.id.editIfrtime, R.id.editDayldgs, R.id.editNiteldgs};
		StringBuilder fields = new StringBuilder();
		for (int id : shown) fields.append(text(e, id)).append('|');
		// The blanks are filled in: the total is 0145 (30 minutes to midnight plus 75 minutes
		// after it), the day time takes that total, and night and IFR become 0000. The remarks
		// field shows the flight type VFR.
		assertEquals("20240110|C152|ANA|EC-3|LEMD|LEZL|VFR|2330|0115|0145|0145|0000|0000|2|1|", fields.toString());
		assertEquals("DUAL", ((Spinner) e.findViewById(R.id.spposition)).getSelectedItem());

		e.findViewById(R.id.editTextdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based, so 2 is March, which gives 20240305.
		picker.updateDate(2024, 2, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("20240305", text(e, R.id.editTextdate));

		int[] ids = {R.id.editTextPilot, R.id.editTextAirplane, R.id.editTextReg, R.id.editTextFrom, R.id.editTextTo,
				R.id.editRemarks, R.id.editStarttime, R.id.editTakeofftime, R.id.editNitetime, R.id.editIfrtime,
				R.id.editIfrnitetime, R.id.editDayldgs, R.id.editNiteldgs, R.id.editTextPassengers};
		String[] values = {"LUIS", "PA28", "EC-9", "LEBL", "LEGE", "IFR", "2320", "2340", "0030", "0015", "0010", "3", "4", "2"};
		for (int i = 0; i < ids.length; i++) type(e, ids[i], values[i]);
		((Spinner) e.findViewById(R.id.spposition)).setSelection(1); // PIC
		((Spinner) e.findViewById(R.id.spcategory)).setSelection(5); // GLIDER
		e.findViewById(R.id.btnUpdateChanges).performClick();
		assertTrue(e.isFinishing());
		DBAdapter d = db();
		// The taxi time, shutdown time, total and day time keep 2330, 0115 and 0145, because none
		// of them was typed over. The day time stays 0145 even though the night time is now 0030.
		assertEquals("3|LUIS|20240305|PA28|EC-9|LEBL|LEGE|IFR|2320|2330|2340|0115|0145|PIC|GLIDER|0145|0030|0015|0010|3|4|2|",
				row(d.getFlightRecord("3")));
		d.close();
	}

	@Test
	public void editFlightRejectsBadDateOrMissingTimes() {
		flight(4, "20240110", "C152", "LEMD", "LEZL", "1000", "1100", "0100", "PIC", "0100", null, null, 1, 0);
		EditFlight e = editor(4);
		// February 31 is not a real date, so saving is refused with a message about the date.
		type(e, R.id.editTextdate, "20240231");
		e.findViewById(R.id.btnUpdateChanges).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Date"));
		type(e, R.id.editTextdate, "20240212");
		// With an empty shutdown time, the refusal message mentions the taxi time.
		type(e, R.id.editShutdtime, "");
		e.findViewById(R.id.btnUpdateChanges).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Taxi time"));
		assertFalse(e.isFinishing());
		DBAdapter d = db();
		// Both refusals leave the stored flight unchanged.
		assertEquals("20240110|1100|", row(d.getFlightRecord("4"), "date", "time_fin"));
		d.close();
	}

	String refresh(Summary s) {
		s.findViewById(R.id.buttonRefresh).performClick();
		ListAdapter a = ((android.widget.ListView) s.findViewById(R.id.listViewSummary)).getAdapter();
		StringBuilder b = new StringBuilder();
		// Runs of spaces are collapsed, so the summary's column padding does not affect the
		// comparison.
		for (int i = 0; i < a.getCount(); i++) b.append(a.getItem(i).toString().replaceAll(" +", " ")).append('|');
		return b.toString();
	}

	void choose(Summary s, int spinner, String value) {
		Spinner sp = (Spinner) s.findViewById(spinner);
		for (int i = 0; i < sp.getCount(); i++)
			if (sp.getItemAtPosition(i).equals(value)) sp.setSelection(i);
		assertEquals(value, sp.getSelectedItem());
	}

	@Test
	public void summaryTotalsTheFilteredFlights() {
		// Five cross-country flights of 20 h written as Export writes them, past 99 hours together.
		for (int i = 1; i <= 5; i++)
			flight(i, "2024011" + i, "C152", "LEMD", "LEZL", "0100", "2100", "'2000", "PIC", "'2000", null, "'0100", 1, 0);
		// A local flight across midnight with no total.
		flight(6, "20240116", "C152", "LEMD", "LEMD", "2330", "0045", null, "PIC", null, "'0115", null, 0, 2);
		// Flight 7 is the only DUAL flight and the only one dated in 2023.
		flight(7, "20231231", "PA28", "LEZL", "LEMD", "1000", "1130", "0130", "DUAL", "0130", null, null, 1, 0);
		Summary s = fromMenu(R.id.SummaryButton, Summary.class);
		// The "since" date defaults to the earliest flight date, and the "to" date defaults to
		// today.
		assertEquals("20231231", text(s, R.id.editSince));
		assertEquals(Utils.fecha_actual(), text(s, R.id.editTo));
		// The total is five times 20:00, plus 01:15 computed for flight 6, plus 01:30, giving
		// 102:45. The day time is 100:00 plus 01:30, giving 101:30, and IFR day is five times
		// 01:00. Day landings are 5 plus 1, giving 6.
		assertEquals("Flights: 7|Total time: 102:45|Day Time: 101:30|Night Time: 01:15|IFR day: 05:00|IFR night: 00:00|"
				+ "Day time Ldgs: 6|Night time Ldgs: 2|", refresh(s));

		choose(s, R.id.spAirplane, "C152");
		choose(s, R.id.spPosition, "PIC");
		choose(s, R.id.spCategory, "SINGLE PILOT SE");
		// Local means departure equals arrival, so these filters leave only flight 6.
		choose(s, R.id.spXc, "Local");
		assertEquals("Flights: 1|Total time: 01:15|Day Time: 00:00|Night Time: 01:15|IFR day: 00:00|IFR night: 00:00|"
				+ "Day time Ldgs: 0|Night time Ldgs: 2|", refresh(s));
		choose(s, R.id.spXc, "X-Country");
		type(s, R.id.editSince, "20240112");
		type(s, R.id.editTo, "20240114");
		// Between 20240112 and 20240114 only flights 2, 3 and 4 fall, at 20:00 each.
		assertTrue(refresh(s).startsWith("Flights: 3|Total time: 60:00|"));
		choose(s, R.id.spAirplane, "Any");
		choose(s, R.id.spPosition, "DUAL");
		type(s, R.id.editSince, "20231231");
		assertTrue(refresh(s).startsWith("Flights: 1|Total time: 01:30|"));
		// Moving the start past 20231231 leaves out flight 7, the only DUAL flight.
		type(s, R.id.editSince, "20240101");
		assertTrue(refresh(s).startsWith("Flights: 0|Total time: 00:00|"));

		type(s, R.id.editTo, "2024-01-14");
		s.findViewById(R.id.buttonRefresh).performClick();
		assertEquals("Invalid Date Format", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void summaryPickerOpensOnTheDateOfTheFieldTapped() {
		Summary s = Robolectric.buildActivity(Summary.class).setup().get();
		s.findViewById(R.id.editSince).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		type(s, R.id.editTo, "20240315");
		// The picker opens on the date typed in the tapped field, so confirming it unchanged keeps
		// 20240315.
		s.findViewById(R.id.editTo).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("19900101|20240315", text(s, R.id.editSince) + "|" + text(s, R.id.editTo));
	}

	AlertDialog deleteDialog(Settings st) {
		st.findViewById(R.id.btndelflights).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsDeletesFlightsBetweenDatesOrAll() {
		String[] dates = {"20240101", "20240105", "20240110", "20240115"};
		for (int i = 0; i < dates.length; i++)
			flight(i + 1, dates[i], "C152", "LEMD", "LEZL", "1000", "1100", null, "PIC", null, null, null, 1, 0);
		DBAdapter d = db();
		// Marking flight 1's track as sent lets the test check which deletions clear that mark.
		d.insert_trackssent(1);
		d.close();
		Settings st = fromMenu(R.id.SettingsButton, Settings.class);

		// The negative button cancels, so all four flights remain.
		click(deleteDialog(st), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4, countFlights());

		AlertDialog between = deleteDialog(st);
		// Child 0 is the from date and child 1 the to date. The neutral button deletes between
		// them inclusively, removing flights 2 and 3 and keeping flight 1's sent mark.
		LinearLayout fields = (LinearLayout) shadowOf(between).getView();
		((EditText) fields.getChildAt(0)).setText("20240105");
		((EditText) fields.getChildAt(1)).setText("20240110");
		click(between, AlertDialog.BUTTON_NEUTRAL);
		d = db();
		assertTrue(d.existsFlight(1) && !d.existsFlight(2) && !d.existsFlight(3) && d.existsFlight(4) && d.tracksent(1));
		d.close();

		// The positive button deletes every flight and also clears the sent-track mark.
		click(deleteDialog(st), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, countFlights());
		d = db();
		assertFalse(d.tracksent(1));
		d.close();
	}
}
