/*
 * Drives the checklist screens under Robolectric, which gives each test a fresh database and
 * preferences. Tests follow the intent each screen starts, fill forms and answer dialogs, then
 * check the next screen and the rows left in the database through DBAdapter. The helpers chain
 * screens as a user moves: mainMenu, settingsScreen, then createchklMarking, which reaches the
 * grid with a checklist already marked. seed writes user checklists straight to the database,
 * while the built-in one comes from DBAdapter's first-run seed, which every count of 27 here
 * relies on.
 */
package com.evbemex.checklisto;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Running checklists, editing them (Createchkl and its forms), Setup, and the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistsTest {
	/**
	 * Must equal DBAdapter.CHECKLIST_DEFAULT.
	 */
	static final String BUILT_IN = "GEN-SEP-FIXGEAR";
	/**
	 * The seeded phases in iditem order, which is the order Start2's buttons and the tab screen
	 * show them.
	 */
	static final List<String> BUILT_IN_PHASES = asList("PREFLIGHT", "ENGINE START", "TAXI", "RUN-UP", "TAKE-OFF", "LANDING", "SHUTDOWN");

	// ------------------------------------------------------------ helpers

	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent off the queue, so each start can be followed
		// only once; following it again fails on assertNotNull.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume, so the screen's onCreate is done when this returns.
		return Robolectric.buildActivity(screen, next).setup();
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return follow(from, screen).get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper, such as a dialog or a follow-up
		// action.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each adapter item by toString, so spinners and grids compare as plain strings.
	 */
	static List<String> items(AdapterView<?> v) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < v.getCount(); i++) l.add(v.getItemAtPosition(i).toString());
		return l;
	}

	/** Lays the grid out so its item views exist, then taps item pos; returns the tapped view. */
	static View tap(GridView g, int pos) {
		// Without measure and layout the grid holds no item views; getChildAt below is offset by
		// the first visible position, since the grid only keeps views for visible items.
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 2000);
		View v = g.getChildAt(pos - g.getFirstVisiblePosition());
		g.performItemClick(v, pos, g.getItemIdAtPosition(pos));
		return v;
	}

	static void answer(int button) {
		// Always the most recently shown dialog, so call it right after the click that opens one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CheckListo mainMenu() {
		return Robolectric.buildActivity(CheckListo.class).setup().get();
	}

	/** Main menu -> Settings, then taps the button. */
	static Activity settingsScreen(int button) {
		CheckListo main = mainMenu();
		click(main, R.id.SettingsButton);
		Settings s = next(main, Settings.class);
		click(s, button);
		return s;
	}

	/** Settings -> Createchkl, with the named checklist marked in the grid. */
	static Createchkl createchklMarking(String name) {
		// Each tap toggles the mark, so a row tapped twice ends unmarked.
		Createchkl c = next(settingsScreen(R.id.btncreatechkl), Createchkl.class);
		GridView g = c.findViewById(R.id.grid);
		for (int i = 0; i < g.getCount(); i++)
			if (g.getItemAtPosition(i).toString().startsWith(name + "  ")) tap(g, i);
		return c;
	}

	static DBAdapter db() {
		// Each caller closes the adapter it gets.
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/** Set-up: a user checklist with the given phases (no trigger, no items). */
	static void seed(String name, String... phases) {
		DBAdapter d = db();
		// Flag S lists it as a user checklist, so Setup's spinner offers it after the built-in
		// one.
		d.insert_checklist(name, "20240101", "1.0", "mine", "S");
		// Phase rows only: the null subphase marks them as phases, and each takes the next iditem,
		// so they keep the order given.
		for (String p : phases) d.insertItem(d.new_iditem(), name, p, null, "NONE");
		d.close();
	}

	/** Home opens the main menu; Back closes the screen. */
	static void homeThenBack(Activity a) {
		// Home must start the main menu, which next checks; Back must then finish the screen.
		click(a, R.id.imageViewHome);
		next(a, CheckListo.class);
		click(a, R.id.imageViewBack);
		assertTrue(a.isFinishing());
	}

	static Button phaseButton(Activity a, int n) {
		// The layout names the phase buttons button1 to button14; they are found by that name.
		return a.findViewById(a.getResources().getIdentifier("button" + n, "id", a.getPackageName()));
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void firstRunShowsBuiltInPhasesAndOpensTheTappedPhasesItems() {
		CheckListo main = mainMenu();
		click(main, R.id.StartButton);
		Start2 start = next(main, Start2.class);
		// Answers the dialog Start2 shows on opening with its negative button before the buttons
		// are checked.
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Seven visible buttons in seed order; the unused ones are INVISIBLE rather than GONE.
		for (int n = 1; n <= 14; n++) {
			Button b = phaseButton(start, n);
			if (n <= BUILT_IN_PHASES.size()) {
				assertEquals(View.VISIBLE, b.getVisibility());
				assertEquals(BUILT_IN_PHASES.get(n - 1), b.getText().toString());
			} else assertEquals(View.INVISIBLE, b.getVisibility());
		}
		Button engineStart = phaseButton(start, 2);
		engineStart.performClick();
		// The tapped phase button turns red before List_Items opens.
		assertEquals(Color.RED, engineStart.getCurrentTextColor());
		List_Items list = next(start, List_Items.class);
		GridView grid = list.findViewById(R.id.gridView1);
		assertEquals(asList("Mixture - RICH", "Master switch - ON", "Starter - ENGAGE"), items(grid));
		// Item 1 is "Master switch - ON"; tapping marks its row red.
		View item = tap(grid, 1);
		assertEquals(Color.RED, ((ColorDrawable) item.getBackground()).getColor());
		// Scrolling hands the marked row's view to another item: the mark stays with its item.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getAdapter().getView(0, item, grid).getBackground()).getColor());
		// A fresh view made for item 2, then handed to item 1: the red follows item 1 into it, so
		// the colour comes from the item, not from the view.
		View other = grid.getAdapter().getView(2, null, grid);
		assertEquals(Color.RED, ((ColorDrawable) grid.getAdapter().getView(1, other, grid).getBackground()).getColor());
	}

	@Test
	public void createdChecklistIsListedWithTodaysDateAfterRefresh() {
		Createchkl grid = next(settingsScreen(R.id.btncreatechkl), Createchkl.class);
		click(grid, R.id.add_button);
		Addchkl add = next(grid, Addchkl.class);
		// The same yyyyMMdd form as Utils.fecha_actual, which Addchkl shows in its disabled date
		// field.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		assertEquals(today, text(add, R.id.editTextDateAdd));
		assertFalse(add.findViewById(R.id.editTextDateAdd).isEnabled());
		type(add, R.id.editTextName, "C152");
		type(add, R.id.editTextRemarks, "Club plane");
		click(add, R.id.BtnUpdatechkl);
		assertTrue(add.isFinishing());

		// Refresh finishes this grid and starts a new Createchkl that reads the table again; the
		// old grid is not changed in place.
		click(grid, R.id.refresh_button);
		assertTrue(grid.isFinishing());
		List<String> rows = items(next(grid, Createchkl.class).findViewById(R.id.grid));
		// The built-in row comes first by rowid, then the new one.
		assertEquals(2, rows.size());
		assertEquals("C152  " + today + "  Club plane", rows.get(1));
	}

	@Test
	public void addedPhaseIsStoredWithItsTriggerWhichIsThenNoLongerOffered() {
		seed("MINE");
		Createchkl grid = createchklMarking("MINE");
		click(grid, R.id.add_phases);
		Addphase add = next(grid, Addphase.class);
		assertEquals("MINE", text(add, R.id.editTextName));
		assertFalse(add.findViewById(R.id.editTextName).isEnabled());
		Spinner triggers = add.findViewById(R.id.spTriggers);
		// The built-in checklist uses TAXI too, yet TAXI is offered here: used triggers are looked
		// up for MINE only.
		assertEquals(asList("NONE", "START", "TAXI", "TAKE-OFF", "SHUTDOWN"), items(triggers));
		type(add, R.id.editTextPhase, "ROLL");
		// Position 2 is TAXI.
		triggers.setSelection(2);
		click(add, R.id.BtnAddPhases);
		assertTrue(add.isFinishing());

		click(grid, R.id.add_phases);
		// TAXI is gone now that ROLL carries it, while NONE is still offered.
		assertEquals(asList("NONE", "START", "TAKE-OFF", "SHUTDOWN"), items(next(grid, Addphase.class).findViewById(R.id.spTriggers)));
		DBAdapter d = db();
		assertEquals(1, d.cuantos_Phases("MINE"));
		assertEquals("ROLL", d.getEvent("MINE", "TAXI"));
		d.close();
	}

	@Test
	public void addedItemShowsUnderItsPhaseInStart2OnceSetupChoosesTheChecklist() {
		// Two phases, WALK then ROLL, neither with items.
		seed("MINE", "WALK", "ROLL");
		Createchkl grid = createchklMarking("MINE");
		click(grid, R.id.addsubphases);
		ActivityController<Addsubphases> form = follow(grid, Addsubphases.class);
		Spinner phases = form.get().findViewById(R.id.SpinnerTP);
		assertEquals(asList("WALK", "ROLL"), items(phases));
		phases.setSelection(1);
		type(form.get(), R.id.editTextItems, "Chocks - REMOVED");
		click(form.get(), R.id.BtnAdditems);
		assertTrue(form.get().isFinishing());
		// The first form is destroyed before a second opens; that second one still starts on ROLL,
		// so the last chosen phase outlives the form.
		form.pause().stop().destroy();
		click(grid, R.id.addsubphases);
		Spinner again = next(grid, Addsubphases.class).findViewById(R.id.SpinnerTP);
		assertEquals("ROLL", again.getSelectedItem());

		// Setup's spinner lists the built-in checklist then MINE; choosing 1 and updating makes
		// Start2 show MINE.
		Setup setup = next(settingsScreen(R.id.btnsetup), Setup.class);
		((Spinner) setup.findViewById(R.id.spchklist)).setSelection(1);
		click(setup, R.id.BtnUpdate);
		CheckListo main = mainMenu();
		click(main, R.id.StartButton);
		Start2 start = next(main, Start2.class);
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Two phases, so button 3 is hidden.
		assertEquals(View.INVISIBLE, phaseButton(start, 3).getVisibility());
		assertEquals("WALK", phaseButton(start, 1).getText().toString());
		phaseButton(start, 1).performClick();
		// WALK has no items, so its button starts no screen.
		assertNull("a phase without items opens nothing", shadowOf(start).getNextStartedActivity());
		phaseButton(start, 2).performClick();
		assertEquals(asList("Chocks - REMOVED"), items(next(start, List_Items.class).findViewById(R.id.gridView1)));
	}

	@Test
	public void deletedChecklistLosesItsPhasesAndItems() {
		seed("MINE", "WALK");
		DBAdapter d = db();
		// A null event makes this an item row under WALK.
		d.insertItem(d.new_iditem(), "MINE", "WALK", "Chocks - REMOVED", null);
		d.close();
		Createchkl grid = createchklMarking("MINE");
		click(grid, R.id.delete_button);
		// The positive button confirms the delete; the grid then restarts itself.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(grid.isFinishing());
		assertEquals(1, items(next(grid, Createchkl.class).findViewById(R.id.grid)).size());
		d = db();
		// MINE's phase and item rows are gone while the built-in's seven phases stay, since items
		// are deleted by checklist name.
		assertEquals(0, d.getAllRecordsItems("MINE").getCount());
		assertEquals(BUILT_IN_PHASES.size(), d.cuantos_Phases(BUILT_IN));
		d.close();
	}

	/**
	 * The toggle's text is its ON or OFF label; the spinner gives the chosen checklist name.
	 */
	static List<String> setupFields(Setup s) {
		return asList(text(s, R.id.editTextUser), text(s, R.id.editTextAirplane), text(s, R.id.editTextReg),
				text(s, R.id.editTextEmail), text(s, R.id.toggleSend), (String) ((Spinner) s.findViewById(R.id.spchklist)).getSelectedItem());
	}

	@Test
	public void setupShowsDefaultsStoresOnUpdateAndNothingOnDiscard() {
		seed("MINE");
		Activity settings = settingsScreen(R.id.btnsetup);
		Setup setup = next(settings, Setup.class);
		// The values shown when no preferences are stored yet.
		assertEquals(asList("self", "undefined", "N0000", "undefined@nomail.com", "OFF", BUILT_IN), setupFields(setup));
		assertEquals(asList(BUILT_IN, "MINE"), items(setup.findViewById(R.id.spchklist)));
		type(setup, R.id.editTextUser, "ann");
		type(setup, R.id.editTextAirplane, "PA28");
		type(setup, R.id.editTextReg, "EC-ABC");
		type(setup, R.id.editTextEmail, "ann@example.org");
		((Spinner) setup.findViewById(R.id.spchklist)).setSelection(1);
		// Flips the toggle from OFF to ON.
		click(setup, R.id.toggleSend);
		click(setup, R.id.BtnUpdate);
		assertEquals("Preferences Updated", ShadowToast.getTextOfLatestToast());
		assertTrue(setup.isFinishing());
		// Setup stores into the MisPreferencias file, with the toggle saved as the boolean
		// sendall.
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		assertEquals(asList("ann", "PA28", "EC-ABC", "ann@example.org", "MINE"), asList(p.getString("user", null),
				p.getString("airplane", null), p.getString("reg", null), p.getString("email", null), p.getString("checklist", null)));
		assertTrue(p.getBoolean("sendall", false));

		// Reopened from the same Settings screen, Setup reads the stored values back.
		click(settings, R.id.btnsetup);
		Setup again = next(settings, Setup.class);
		assertEquals(asList("ann", "PA28", "EC-ABC", "ann@example.org", "ON", "MINE"), setupFields(again));
		type(again, R.id.editTextUser, "bob");
		click(again, R.id.toggleSend);
		assertEquals("OFF", text(again, R.id.toggleSend));
		// Discard finishes without writing: user stays ann and sendall stays true although the
		// form showed bob and OFF.
		click(again, R.id.btndiscard);
		assertTrue(again.isFinishing());
		assertEquals("ann", p.getString("user", null));
		assertTrue(p.getBoolean("sendall", false));
		// Turning the toggle off and updating stores false; the default of true passed to
		// getBoolean would show if nothing had been written.
		click(settings, R.id.btnsetup);
		Setup off = next(settings, Setup.class);
		click(off, R.id.toggleSend);
		click(off, R.id.BtnUpdate);
		assertFalse(p.getBoolean("sendall", true));
	}

	/** Robolectric's ShadowTabHost only records each TabSpec and starts no tab: each Pestana is started from its tab's intent. */
	@Test
	public void tabScreenHasOneTabPerPhaseEachShowingItsPestana() throws Exception {
		DBAdapter d = db();
		List<String> phases = new ArrayList<>(BUILT_IN_PHASES);
		// Seven more phase rows in the built-in checklist make 14 in total, one per Pestana class.
		for (int i = 8; i <= 14; i++) {
			d.insertItem(d.new_iditem(), BUILT_IN, "EXTRA" + i, null, "NONE");
			phases.add("EXTRA" + i);
		}
		d.close();
		// Start is built directly rather than through the main menu.
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		TabHost host = start.getTabHost();
		ShadowTabHost tabs = shadowOf(host);
		for (int i = 0; i < 14; i++) {
			// Only changes which recorded spec is current; no tab content starts.
			host.setCurrentTab(i);
			TabHost.TabSpec spec = tabs.getCurrentTabSpec();
			assertEquals(phases.get(i), shadowOf(spec).getIndicatorLabel());
			Intent content = shadowOf(spec).getContentAsIntent();
			// Tab i+1 starts Pestana(i+1), in phase order.
			assertEquals("com.evbemex.checklisto.Pestana" + (i + 1), content.getComponent().getClassName());
			Activity pestana = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
					.asSubclass(Activity.class), content).setup().get();
			// The root of the screen's layout; its first child is the Phase label, the same in
			// every Pestana since all inherit Pestana1.
			ViewGroup screen = (ViewGroup) ((ViewGroup) pestana.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("Phase", ((TextView) screen.getChildAt(0)).getText().toString());
		}
	}

	// ------------------------------------------------------------ rules

	@Test
	public void refusedEntriesShowTheirMessageAndStoreNothing() {
		seed("MINE");
		Createchkl grid = next(settingsScreen(R.id.btncreatechkl), Createchkl.class);
		click(grid, R.id.add_button);
		Addchkl add = next(grid, Addchkl.class);
		// An empty name and a two-word name are each refused with a dialog, and the form stays
		// open.
		for (String[] c : new String[][] {{"", "Please, fill in the name"}, {"MY LIST", "No more than one word for the checklist name please"}}) {
			type(add, R.id.editTextName, c[0]);
			click(add, R.id.BtnUpdatechkl);
			assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(add.isFinishing());
		}

		Createchkl mine = createchklMarking("MINE");
		click(mine, R.id.addsubphases);
		// MINE has no phases, so adding an item is refused with a toast.
		Addsubphases noPhase = next(mine, Addsubphases.class);
		type(noPhase, R.id.editTextItems, "Chocks - REMOVED");
		click(noPhase, R.id.BtnAdditems);
		assertEquals("Add Phase first", ShadowToast.getTextOfLatestToast());
		click(mine, R.id.add_phases);
		Addphase phase = next(mine, Addphase.class);
		// An empty phase name is refused with a dialog.
		click(phase, R.id.BtnAddPhases);
		assertEquals("Please, fill in the name of the phase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(phase.isFinishing());

		// The built-in checklist has phases, so here the refusal is for the empty item text.
		Createchkl builtIn = createchklMarking(BUILT_IN);
		click(builtIn, R.id.addsubphases);
		Addsubphases emptyItem = next(builtIn, Addsubphases.class);
		click(emptyItem, R.id.BtnAdditems);
		assertEquals("Please, fill in the Item Field", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(emptyItem.isFinishing());

		DBAdapter d = db();
		// Nothing was stored: still two checklists, no rows for MINE and 27 built-in rows.
		assertEquals(2, d.getChecklistsCursor().getCount());
		assertEquals(0, d.getAllRecordsItems("MINE").getCount());
		assertEquals(27, d.getAllRecordsItems(BUILT_IN).getCount());
		d.close();
	}

	@Test
	public void backAndHomeStoreNothingAndAnUnmarkedChecklistIsLeftAlone() {
		seed("MINE");
		Createchkl mine = createchklMarking("MINE");
		click(mine, R.id.addsubphases);
		// Leaving a form by Home then Back stores nothing, even with text typed in.
		homeThenBack(next(mine, Addsubphases.class));
		click(mine, R.id.add_phases);
		Addphase phase = next(mine, Addphase.class);
		type(phase, R.id.editTextPhase, "ROLL");
		homeThenBack(phase);
		Createchkl builtIn = createchklMarking(BUILT_IN);
		click(builtIn, R.id.addsubphases);
		Addsubphases item = next(builtIn, Addsubphases.class);
		type(item, R.id.editTextItems, "Chocks - REMOVED");
		homeThenBack(item);

		// Row 0 is the built-in checklist and row 1 is MINE; tapping a marked row again clears its
		// mark.
		tap(mine.findViewById(R.id.grid), 1); // unmarks MINE
		click(mine, R.id.add_phases);
		// With nothing marked, Add phases starts no screen.
		assertNull(shadowOf(mine).getNextStartedActivity());
		// Delete with nothing marked, even when confirmed, removes nothing.
		click(mine, R.id.delete_button);
		answer(AlertDialog.BUTTON_POSITIVE);
		DBAdapter d = db();
		assertEquals(2, d.getChecklistsCursor().getCount());
		assertEquals(0, d.cuantos_Phases("MINE"));
		assertEquals(27, d.getAllRecordsItems(BUILT_IN).getCount());
		d.close();
	}

	@Test
	public void fourteenthPhaseIsAcceptedAndFifteenthRefused() {
		// Thirteen phases seeded, one below the limit.
		seed("MINE", "P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9", "P10", "P11", "P12", "P13");
		Createchkl grid = createchklMarking("MINE");
		click(grid, R.id.add_phases);
		Addphase add = next(grid, Addphase.class);
		type(add, R.id.editTextPhase, "P14");
		// The fourteenth phase is accepted and the form closes.
		click(add, R.id.BtnAddPhases);
		assertTrue(add.isFinishing());
		click(grid, R.id.add_phases);
		// At fourteen phases the button starts no form and shows a toast instead, so the limit is
		// checked before Addphase opens.
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertEquals("Phases limit Reached", ShadowToast.getTextOfLatestToast());
		DBAdapter d = db();
		assertEquals(14, d.cuantos_Phases("MINE"));
		d.close();
	}
}
