/*
 * Robolectric tests that drive the app's activities by clicks and hand each started intent to the
 * next built activity, checking text the app reads over HTTP. Start2 is built and its opening
 * dialog is answered by start2, and openWeather and fetchWeather build on it. Work posted from
 * background threads only runs when the main looper is idled, so await polls and idles until a
 * condition holds. The checklist test chains Settings, ImportChkl, Setup, Start2 and List_Items,
 * and relies on state that one activity stores and a later one reads.
 */
package com.evbemex.checklisto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The two servers (weather reports and the checklist library), read from the stand-in server on
 * 127.0.0.1:80 that serves stubs/server (stubs/hosts points their names there).
 */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

	/** Waits (at most ~10 s) for the background thread's post to the main looper to take effect. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 100 ms and then idles the looper so that any result posted in the
		// meantime is applied before the condition is checked again, for 100 rounds in all.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is read once more after the loop, so a post applied by the final idle
		// still counts as success.
		assertTrue("timed out waiting for the server", done.getAsBoolean());
	}

	/** Start2, its opening dialog answered (YES starts a flight, NO just runs the checklist). */
	private static Start2 start2(int answer) {
		Start2 start = Robolectric.buildActivity(Start2.class).setup().get();
		// The latest dialog is the one Start2 shows during setup, and answer is a DialogInterface
		// button constant.
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return start;
	}

	private static Weather openWeather() {
		Start2 start = start2(AlertDialog.BUTTON_NEGATIVE);
		start.findViewById(R.id.buttonWX).performClick();
		// Weather is built from the intent Start2 recorded, so whatever Start2 put in it reaches
		// Weather as in a real launch.
		return Robolectric.buildActivity(Weather.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	private static String fetchWeather(Weather wx, String airport) throws InterruptedException {
		((EditText) wx.findViewById(R.id.editAirport)).setText(airport);
		wx.findViewById(R.id.buttonMeteo).performClick();
		EditText result = wx.findViewById(R.id.editResult);
		// The result field being non-empty marks the end of the fetch, so this relies on the field
		// starting out empty.
		await(() -> result.getText().length() > 0);
		return result.getText().toString();
	}

	@Test
	public void weatherShowsMetarThenTafAndRemembersTheAirport() throws InterruptedException {
		Weather wx = openWeather();
		// The default airport is shown when no airport has been queried yet.
		assertEquals("LEZL", ((EditText) wx.findViewById(R.id.editAirport)).getText().toString());
		assertEquals("LEMD 171030Z 35012KT 9999 FEW040 15/04 Q1021\n"
				+ "TAF LEMD 170800Z 1709/1815 36010KT 9999 SCT035 TEMPO 1712/1718 BKN030", fetchWeather(wx, "LEMD"));
		wx.finish();

		// A new Weather instance shows LEMD, which proves the last queried airport outlives the
		// finished activity.
		assertEquals("LEMD", ((EditText) openWeather().findViewById(R.id.editAirport)).getText().toString());
	}

	@Test
	public void weatherOfAnAirportTheServerLacksAsksToCheckConnectivity() throws InterruptedException {
		// The error text is also non-empty, so it ends the wait just as a real report would.
		assertEquals("Unable to read Weather. Check Connectivity", fetchWeather(openWeather(), "XXXX"));
	}

	@Test
	public void checklistImportedFromServerIsOfferedBySetupAndStart2() throws InterruptedException {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.buttonImportchkl).performClick();
		ImportChkl imp = Robolectric.buildActivity(ImportChkl.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		imp.findViewById(R.id.radioServer).performClick();
		// An index that holds the stored error text is shown as that message.
		imp.e.putString("chklindex", "No lists available").commit();
		imp.updateUI();
		assertEquals("No lists available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Clearing the recorded dialogs lets the later await on getLatestAlertDialog wait for the
		// load message instead of returning this one at once.
		ShadowAlertDialog.reset();
		imp.findViewById(R.id.buttonRefresh).performClick();
		ListView lv = imp.findViewById(R.id.lViewcls);
		// The list gets its adapter only once the index download has been posted back.
		await(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getCount());
		assertEquals("C152-TRAINING // 20240115 // Cessna 152 training flow", lv.getItemAtPosition(0));
		assertEquals("PA28-CLUB // 20240302 // Piper PA-28 club checklist", lv.getItemAtPosition(1));

		// performItemClick needs a row view, so the adapter builds the view for position 1.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getItemIdAtPosition(1));
		imp.findViewById(R.id.buttonSelect).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Checklist PA28-CLUB successfully loaded",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Setup offers it; choosing it makes Start2 run it.
		settings.findViewById(R.id.btnsetup).performClick();
		Setup setup = Robolectric.buildActivity(Setup.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		Spinner sp = setup.findViewById(R.id.spchklist);
		assertEquals(2, sp.getCount());
		assertEquals("PA28-CLUB", sp.getItemAtPosition(1));
		sp.setSelection(1);
		setup.findViewById(R.id.BtnUpdate).performClick();

		Start2 start = start2(AlertDialog.BUTTON_POSITIVE);
		int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7};
		// A null entry marks a button that must be hidden, covering seven buttons with six phases.
		String[] phases = {"WALKAROUND", "STARTING", "TAXIING", "RUN-UP", "LINE-UP", "AFTER LANDING", null};
		for (int i = 0; i < buttons.length; i++) {
			Button b = start.findViewById(buttons[i]);
			assertEquals(phases[i] != null, b.isShown());
			if (phases[i] != null) assertEquals(phases[i], b.getText().toString());
		}
		// STARTING carries the START event and holds three items.
		start.findViewById(R.id.button2).performClick();
		assertTrue(((TextView) start.findViewById(R.id.texto_start2)).getText().toString().startsWith("Start: "));
		Intent items = shadowOf(start).getNextStartedActivity();
		// List_Items is built from the intent that the STARTING click started, so its grid shows
		// that phase's items.
		GridView grid = Robolectric.buildActivity(List_Items.class, items).setup().get().findViewById(R.id.gridView1);
		assertEquals(3, grid.getCount());
		assertEquals("Fuel selector - FULLEST TANK", grid.getItemAtPosition(0));
		assertEquals("Throttle - OPEN 1/4 INCH", grid.getItemAtPosition(2));
	}
}
