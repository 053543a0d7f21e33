/*
 * Robolectric tests that seed a database with three flights, four track points and one user
 * checklist before each test, then click through the export, dump, import, checklist export/import
 * and About screens and check what they mail or store. The helper open() follows a button to the
 * next started activity and builds that screen from the same intent. The helper mails() drains
 * every intent the screen started, checks that each is a send to the expected address, and reads
 * each attachment through the content resolver. The helper download() writes files into the public
 * Downloads directory for the import screens to read. The helpers rows() and items() read tables
 * back for comparison.
 */
package com.evbemex.checklisto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Files and mail: flights exported, dumped and imported; checklists exported and imported; About. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * Attachment names end with the current date, and they are compared to this value, which is
	 * computed once when the class loads.
	 */
	static final String EMAIL = "pilot@example.com", TODAY = Utils.fecha_actual();
		/**
		 * Each row holds the 22 arguments of insertar_vuelo in order, and fields 0, 19, 20 and 21
		 * are parsed as ints. The third flight is dated 2023, so a January 2024 date range leaves
		 * it out.
		 */
		static final String[][] FLIGHTS = {
		{"1", "ANA", "20240101", "C172", "EC-ABC", "LEMD", "LEZL", "VFR", "0900", "0910", "0915", "1030", "0115", "PIC", "SEP", "0100", "0015", "0010", "0005", "2", "1", "3"},
		{"2", "BEA", "20240115", "PA28", "EC-XYZ", "LEZL", "LEMD", "IFR", "1400", "1405", "1412", "1550", "0138", "COPILOT", "MEP", "0120", "0018", "0045", "0007", "1", "0", "12"},
		{"3", "CID", "20230601", "C152", "EC-OLD", "LECU", "LECU", "VFR", "0800", "0805", "0810", "0900", "0050", "PIC", "SEP", "0050", "0000", "0000", "0000", "3", "0", "1"}};
	/**
	 * The first field is the flight id, and the remaining fields are passed unchanged to
	 * insert_Location.
	 */
	static final String[][] POINTS = {
		{"1", "2024-01-01 09:15:00", "-3.561", "40.472", "610.0", "5.5", "60.2", "270.5"},
		{"1", "2024-01-01 09:16:00", "-3.602", "40.491", "900.0", "6.5", "88.1", "271.5"},
		{"2", "2024-01-15 14:12:00", "-5.898", "37.418", "30.0", "4.5", "70.3", "95.5"},
		{"3", "2023-06-01 08:10:00", "-3.785", "40.371", "690.0", "3.5", "55.4", "180.5"}};
	/**
	 * Each row is a phase name, an event name (empty for none) and then that phase's items.
	 */
	static final String[][] CHECKLIST = {
		{"WALKAROUND", "", "Tires - CHECK", "Pitot - CLEAR"}, {"ENGINE", "START", "Fuel pump - ON"},
		{"DEPARTURE", "TAKE-OFF", "Flaps - 10", "Lights - ON"}, {"PARKING", "SHUTDOWN", "Magnetos - OFF"}};
	/**
	 * This adapter is shared by seed() and the helpers, and each user opens and closes it around
	 * its own work.
	 */
	DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

	@Before
	public void seed() {
		// Export sends its mails to this address, and mails() asserts it on every intent.
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putString("email", EMAIL).commit();
		db.open();
		for (String[] f : FLIGHTS)
			db.insertar_vuelo(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12],
					f[13], f[14], f[15], f[16], f[17], f[18], Integer.parseInt(f[19]), Integer.parseInt(f[20]), Integer.parseInt(f[21]));
		for (String[] p : POINTS) db.insert_Location(Integer.parseInt(p[0]), p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
		// Item ids start from new_iditem and increase by one per row, so the list's rows stay
		// consecutive.
		int id = db.new_iditem();
		for (String[] ph : CHECKLIST) {
			// Each phase gets a header row with a null item text and its event, followed by one
			// row per item with a null event; for example, ENGINE gives a header with the event
			// START and then one row for "Fuel pump - ON".
			db.insertItem(id++, "MYLIST", ph[0], null, ph[1]);
			for (int i = 2; i < ph.length; i++) db.insertItem(id++, "MYLIST", ph[0], ph[i], null);
		}
		// Registering the list here is what makes ExportChkl offer it as "MYLIST // mine".
		db.insert_checklist("MYLIST", "20240301", "1.0", "mine", "S");
		db.close();
	}

	@Test
	public void exportMailsFlightsTracksAndPointsByDateOrByMarkedFlight() throws Exception {
		Export ex = open(main(), R.id.ExportButton, Export.class);
		ex.findViewById(R.id.radioDate).performClick();
		// The two bad ranges are a FROM date later than the TO date and a date containing dashes.
		// Each must raise a dialog that names the problem and must start no mail.
		for (String[] bad : new String[][] {{"20240131", "20240101", "FROM date"}, {"2024-01-01", "20240131", "Format"}}) {
			exportDates(ex, bad[0], bad[1]);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertTrue(shadowOf(d).getMessage().toString().contains(bad[2]));
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(mails(ex, EMAIL).isEmpty());
		}
		((CheckBox) ex.findViewById(R.id.checkLocations)).setChecked(true);
		// The January 2024 range selects flights 1 and 2. Because locations are checked, it also
		// mails one KML per flight that has points and one text file with all of their points.
		exportDates(ex, "20240101", "20240131");
		Map<String, String> m = mails(ex, EMAIL);
		assertEquals(Set.of("Flights" + TODAY + ".csv", "Location1" + TODAY + ".kml", "Location2" + TODAY + ".kml", "Locations" + TODAY + ".txt"), m.keySet());
		String csv = m.get("Flights" + TODAY + ".csv");
		assertTrue(csv.startsWith("ID;PILOT;DATE;PLANE;REGISTRATION;") && csv.contains(csvLine(FLIGHTS[0])) && csv.contains(csvLine(FLIGHTS[1]))
				&& !csv.contains(csvLine(FLIGHTS[2])));
		// KML coordinates appear as longitude,latitude,altitude, one point per CRLF-terminated
		// line, in insertion order.
		assertTrue(m.get("Location1" + TODAY + ".kml").contains("<coordinates>\r\n-3.561,40.472,610.0\r\n-3.602,40.491,900.0\r\n      </coordinates>"));
		assertTrue(m.get("Location2" + TODAY + ".kml").contains("<coordinates>\r\n-5.898,37.418,30.0\r\n      </coordinates>"));
		assertEquals(punto(POINTS[0]) + punto(POINTS[1]) + punto(POINTS[2]), m.get("Locations" + TODAY + ".txt"));

		// In list mode, Export sends only the marked flights, and exporting with nothing marked
		// shows a toast and starts nothing.
		ex.findViewById(R.id.radioList).performClick();
		ex.findViewById(R.id.buttonExport).performClick();
		assertEquals("No flight is marked", ShadowToast.getTextOfLatestToast());
		assertTrue(mails(ex, EMAIL).isEmpty());
		// Grid position 1 holds flight 2, so only its CSV line, its KML and its single point are
		// mailed.
		mark(ex.findViewById(R.id.gridViewGV), 1);
		ex.findViewById(R.id.buttonExport).performClick();
		m = mails(ex, EMAIL);
		assertEquals(Set.of("Flights" + TODAY + ".csv", "Location2" + TODAY + ".kml", "Locations" + TODAY + ".txt"), m.keySet());
		assertTrue(m.get("Flights" + TODAY + ".csv").endsWith("PASSENGERS\r\n" + csvLine(FLIGHTS[1])));
		assertTrue(m.get("Location2" + TODAY + ".kml").contains("-5.898,37.418,30.0\r\n"));
		assertEquals(punto(POINTS[2]), m.get("Locations" + TODAY + ".txt"));
	}

	@Test
	public void dumpMailsEveryTableFromExportAndFromSettings() throws Exception {
		db.open();
		// This trackssent row for flight 2 is what the fifth dump must contain.
		db.insert_trackssent(2);
		db.close();
		Settings s = open(main(), R.id.SettingsButton, Settings.class);
		s.findViewById(R.id.buttonTech).performClick();
		// Only the intent is checked here; the dump itself is then opened from Export.
		assertEquals(Dump.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		Export ex = open(main(), R.id.ExportButton, Export.class);
		Dump d = open(ex, R.id.buttonDump, Dump.class);
		Map<String, String> m = mails(d, EMAIL);
		for (String x : new String[] {"A", "B", "C", "D", "E"}) assertTrue(m.containsKey("TecData" + x + TODAY + ".txt"));
		assertEquals(5, m.size());
		String a = m.get("TecDataA" + TODAY + ".txt"), b = m.get("TecDataB" + TODAY + ".txt");
		// Dump A has one CRLF-terminated line per seeded flight, and dump B has one per point.
		// Each line starts with ";" before the fields.
		assertEquals(3, a.split("\r\n").length);
		assertTrue(a.contains(";" + String.join(";", FLIGHTS[1]) + "\r\n"));
		assertEquals(4, b.split("\r\n").length);
		assertTrue(b.contains(";" + String.join(";", POINTS[2]) + "\r\n"));
		assertTrue(m.get("TecDataC" + TODAY + ".txt").contains(";MYLIST;20240301;1.0;mine;S\r\n"));
		// The items dump also holds a checklist that seed() never inserted, so the database
		// already ships built-in lists.
		assertTrue(m.get("TecDataD" + TODAY + ".txt").contains(";GEN-SEP-FIXGEAR;PREFLIGHT;Documents - ON BOARD;null\r\n"));
		assertEquals(";2\r\n", m.get("TecDataE" + TODAY + ".txt"));
	}

	@Test
	public void exportedFlightsAndPointsComeBackThroughImport() throws Exception {
		db.open();
		// This shorter overload leaves the remaining flight columns empty, and rows() later shows
		// landings and passengers as 0.
		db.insertar_vuelo(4, "20240120", "C152", "EC-NEW", "ANA", "LEMD", "LEMD", "VFR", "1000", "1005", "1010", "1100");
		db.close();
		Export ex = open(main(), R.id.ExportButton, Export.class);
		ex.findViewById(R.id.radioDate).performClick();
		((CheckBox) ex.findViewById(R.id.checkLocations)).setChecked(true);
		// This range covers all four flights, so all four flights and all four points go into the
		// mailed files.
		exportDates(ex, "20230101", "20241231");
		Map<String, String> m = mails(ex, EMAIL);
		// The mailed attachments are saved under the fixed names Flights.csv and Locations.txt,
		// which Import reads from Downloads.
		File csv = download("Flights.csv", m.get("Flights" + TODAY + ".csv"));
		File txt = download("Locations.txt", m.get("Locations" + TODAY + ".txt"));
		// Deleting the database makes Import insert into empty tables, which is why it reports 4
		// flights and 4 positions inserted.
		assertTrue(RuntimeEnvironment.getApplication().deleteDatabase("checklisto.db"));

		Settings s = open(main(), R.id.SettingsButton, Settings.class);
		assertEquals("Import Results. Flights inserted: 4. Flaws: 0. Pre-existent: 0\nPositions inserted: 4. Flaw Positons: 0. Pre-existent positions: 0", runImport(s));
		List<String> flights = new ArrayList<>(), points = new ArrayList<>();
		// The imported time fields keep the leading quote that Export wrote, so the expected rows
		// go through quoted().
		for (String[] f : FLIGHTS) flights.add(String.join("|", quoted(f)));
		flights.add("4|ANA|20240120|C152|EC-NEW|LEMD|LEMD|VFR|'1000|'1005|'1010|'1100||||||||0|0|0");
		for (String[] p : POINTS) points.add(String.join("|", p));
		assertEquals(flights, rows("flights"));
		assertEquals(points, rows("location_points"));

		// With an empty points file and one malformed CSV line appended, the four existing flights
		// count as pre-existent and the bad line counts as one flaw, while the table stays as it
		// was.
		Files.writeString(txt.toPath(), "");
		Files.writeString(csv.toPath(), Files.readString(csv.toPath()) + "x;broken\r\n");
		assertEquals("Import Results. Flights inserted: 0. Flaws: 1. Pre-existent: 4\nPositions inserted: 0. Flaw Positons: 0. Pre-existent positions: 0", runImport(s));
		assertEquals(flights, rows("flights"));
		// With both files gone, Import shows one error toast for each missing file.
		assertTrue(csv.delete() && txt.delete());
		runImport(s);
		assertTrue(ShadowToast.showedToast("ERROR. Does Flights.csv exist? ") && ShadowToast.showedToast("ERROR. Does Locations.txt exist? "));
	}

	@Test
	public void exportChecklistMailsTheMarkedUserList() throws Exception {
		ExportChkl ec = open(Robolectric.buildActivity(Settings.class).setup().get(), R.id.buttonExportchkl, ExportChkl.class);
		ListView lv = ec.findViewById(R.id.lViewcls);
		// Only the user list is offered, labelled "name // description", even though the database
		// holds other checklists.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("MYLIST // mine", lv.getAdapter().getItem(0));
		// Selecting with nothing marked shows a dialog and starts no mail.
		ec.findViewById(R.id.buttonSelect).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(mails(ec, "data.export@example.com").isEmpty());
		mark(lv, 0);
		ec.findViewById(R.id.buttonSelect).performClick();
		StringBuilder chl = new StringBuilder();
		for (String[] ph : CHECKLIST) {
			// A .chl header line is "list;phase;;event;" and an item line is "list;phase;item;;".
			// For example, ENGINE gives "MYLIST;ENGINE;;START;" and then "MYLIST;ENGINE;Fuel pump
			// - ON;;".
			chl.append("MYLIST;" + ph[0] + ";;" + ph[1] + ";\r\n");
			for (int i = 2; i < ph.length; i++) chl.append("MYLIST;" + ph[0] + ";" + ph[i] + ";;\r\n");
		}
		assertEquals(Map.of("MYLIST.chl", chl.toString()), mails(ec, "data.export@example.com"));
	}

	@Test
	public void checklistExportedToAFileImportsBackAndIsOffered() throws Exception {
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		ExportChkl ec = open(s, R.id.buttonExportchkl, ExportChkl.class);
		mark(ec.findViewById(R.id.lViewcls), 0);
		ec.findViewById(R.id.buttonSelect).performClick();
		// The exported list is saved as MYLIST.chl in Downloads, and notes.txt is added to show
		// that files without the .chl ending are not offered.
		File mine = download("MYLIST.chl", mails(ec, "data.export@example.com").get("MYLIST.chl"));
		download("notes.txt", "not a checklist");
		// This snapshot is taken before deleting the list; items() drops the id column, so a
		// reimport that gets new ids still compares equal.
		List<String> items = items();
		db.open();
		db.borra_checklist("MYLIST", "20240301");
		db.close();

		ImportChkl ic = open(s, R.id.buttonImportchkl, ImportChkl.class);
		// The file source lists the .chl files in Downloads once Refresh is clicked.
		ic.findViewById(R.id.radioFile).performClick();
		ic.findViewById(R.id.buttonRefresh).performClick();
		ListView lv = ic.findViewById(R.id.lViewcls);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("MYLIST.chl", lv.getAdapter().getItem(0));
		mark(lv, 0);
		ic.findViewById(R.id.buttonSelect).performClick();
		assertEquals("Checklist MYLIST successfully loaded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(items, items());
		// Loading the same file again is refused because the name exists, and the items stay
		// unchanged.
		ic.findViewById(R.id.buttonSelect).performClick();
		assertEquals("A list with same name already exists. Erase it first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(items, items());
		// A file with no whole record loads nothing, not the list read before it.
		assertTrue(mine.delete());
		download("BROKEN.chl", "BROKEN;WALK;");
		// Marking is a toggle, so clicking the still-marked position 0 clears it before the list
		// is refreshed.
		mark(lv, 0); // unmarks MYLIST.chl
		// After the refresh, position 0 is BROKEN.chl, the only .chl file left.
		ic.findViewById(R.id.buttonRefresh).performClick();
		mark(lv, 0);
		ic.findViewById(R.id.buttonSelect).performClick();
		assertEquals("Unable to load. Empty Checklist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Setup makes MYLIST the active checklist, which is what Start2 then shows.
		Setup su = open(s, R.id.btnsetup, Setup.class);
		Spinner sp = su.findViewById(R.id.spchklist);
		int pos = -1;
		for (int i = 0; i < sp.getCount(); i++) if ("MYLIST".equals(sp.getItemAtPosition(i))) pos = i;
		sp.setSelection(pos);
		su.findViewById(R.id.BtnUpdate).performClick();
		Start2 st = open(main(), R.id.StartButton, Start2.class);
		int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
		// Start2 labels its first four phase buttons with the list's phase names in their stored
		// order.
		for (int i = 0; i < CHECKLIST.length; i++) assertEquals(CHECKLIST[i][0], ((Button) st.findViewById(buttons[i])).getText().toString());
		// Each event field holds the phase whose header carried that event. The list has no TAXI
		// header, so evento_taxi stays null.
		assertEquals(Arrays.asList("ENGINE", null, "DEPARTURE", "PARKING"), Arrays.asList(st.evento_start, st.evento_taxi, st.evento_takeoff, st.evento_shutdown));
		List_Items li = open(st, R.id.button1, List_Items.class);
		AdapterView<?> grid = li.findViewById(R.id.gridView1);
		// The first phase button opens that phase's items in their stored order.
		assertEquals(Arrays.asList("Tires - CHECK", "Pitot - CLEAR"), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));
	}

	@Test
	public void aboutShowsStoredVersionAddressAndContactMail() {
		// The controller is kept so the main screen can be paused before About starts, as in real
		// navigation.
		ActivityController<CheckListo> main = Robolectric.buildActivity(CheckListo.class).setup();
		Intent next = openIntent(main.get(), R.id.AboutButton);
		main.pause();
		About ab = Robolectric.buildActivity(About.class, next).setup().get();
		assertEquals("Version: 1.07", ((TextView) ab.findViewById(R.id.textversion)).getText().toString());
		TextView hidden = ab.findViewById(R.id.texthidden);
		assertEquals("", hidden.getText().toString());
		// Tapping the word "Author" on the image fills the hidden text with the contact address.
		CheckListoTest.tapWord(ab.findViewById(R.id.imageView1), "Author");
		assertEquals("owner@mailbox.example", hidden.getText().toString());
		// Tapping this text starts a send intent for mailing the contact.
		ab.findViewById(R.id.textView3).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(ab).getNextStartedActivity().getAction());
	}

	// ---------------------------------------------------------------- helpers

	static CheckListo main() {
		// Each call builds a fresh main screen, so earlier started intents do not carry over.
		return Robolectric.buildActivity(CheckListo.class).setup().get();
	}

	/**
	 * The target class is asserted before building, and the screen is built from the started
	 * intent so its extras arrive.
	 */
	static <A extends Activity> A open(Activity from, int button, Class<A> screen) {
		Intent next = openIntent(from, button);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static void exportDates(Export ex, String from, String to) {
		((EditText) ex.findViewById(R.id.editDatefrom)).setText(from);
		((EditText) ex.findViewById(R.id.editDateto)).setText(to);
		ex.findViewById(R.id.buttonExport).performClick();
	}

	static void mark(AdapterView<?> av, int pos) {
		// The cell view is built fresh from the adapter. Clicking an already marked position
		// unmarks it.
		av.performItemClick(av.getAdapter().getView(pos, null, av), pos, av.getAdapter().getItemId(pos));
	}

	/** Every mail the screen started, by attached file name, after checking its address. */
	static Map<String, String> mails(Activity a, String to) throws Exception {
		// The map is keyed by the last path segment of each attachment, which is its file name.
		Map<String, String> m = new LinkedHashMap<>();
		// The loop drains the started-activity queue, so a later call sees only newer intents, and
		// an empty map means no mail was sent.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			assertEquals(Intent.ACTION_SEND, i.getAction());
			assertArrayEquals(new String[] {to}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
			Uri u = i.getParcelableExtra(Intent.EXTRA_STREAM);
			// Left open: closing a provider stream needs java.io opened to Robolectric on JDK 17.
			InputStream in = a.getContentResolver().openInputStream(u);
			m.put(u.getLastPathSegment(), new String(in.readAllBytes(), "UTF-8"));
		}
		return m;
	}

	static File download(String name, String content) throws Exception {
		// This is the public Downloads directory, which Import and ImportChkl read from.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		File f = new File(dir, name);
		Files.writeString(f.toPath(), content);
		return f;
	}

	/** Starts Import from Settings, waits for its worker and returns the last toast. */
	static String runImport(Settings s) throws Exception {
		// Resetting the toasts first keeps a toast from an earlier run from ending the wait early.
		ShadowToast.reset();
		Import im = Robolectric.buildActivity(Import.class, openIntent(s, R.id.buttonImport)).setup().get();
		// The loop polls up to 1000 times at 10 ms, about ten seconds. It idles the main looper
		// each time so toasts posted by the worker are shown.
		for (int n = 0; n < 1000 && !ShadowToast.showedToast("Import operation Finished. "); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(im.isFinishing());
		// The results summary is expected to be the latest toast once the finish toast has
		// appeared.
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent openIntent(Activity from, int button) {
		from.findViewById(button).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/** A flight's fields with the quote that Export puts before each time. */
	static String[] quoted(String[] f) {
		String[] q = f.clone();
		// Fields 8 to 12 and 15 to 18 are the times and durations; for example, "0900" becomes
		// "'0900".
		for (int i : new int[] {8, 9, 10, 11, 12, 15, 16, 17, 18}) q[i] = "'" + f[i];
		return q;
	}

	static String csvLine(String[] f) {
		return String.join(";", quoted(f)) + "\r\n";
	}

	static String punto(String[] p) {
		return "PUNTO;" + String.join(";", p) + "\r\n";
	}

	List<String> rows(String table) {
		db.open();
		List<String> r = new ArrayList<>();
		// The loop reads from the cursor's current row without moving to the first row, so it
		// relies on getCursor returning a cursor already on the first row. Ordering by rowid gives
		// insertion order.
		for (Cursor c = db.getCursor("SELECT * FROM " + table + " ORDER BY rowid"); !c.isAfterLast(); c.moveToNext()) {
			String[] v = new String[c.getColumnCount()];
			// Nulls become empty strings, which is why missing fields appear as "||".
			for (int i = 0; i < v.length; i++) v[i] = c.isNull(i) ? "" : c.getString(i);
			r.add(String.join("|", v));
		}
		db.close();
		return r;
	}

	List<String> items() {
		List<String> r = new ArrayList<>();
		// The text up to the first '|' is the item id, so it is cut off while the '|' itself is
		// kept.
		for (String row : rows("items")) if (row.contains("|MYLIST|")) r.add(row.substring(row.indexOf('|')));
		return r;
	}
}
