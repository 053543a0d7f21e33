/*
 * Robolectric tests of the main screen: opening it through the package's launcher intent,
 * following each menu button to its screen and leaving that screen through its Home and Back
 * images, inflating the options menu, and showing the disclaimer dialog. The disclaimer is
 * expected only when the main screen starts again after an earlier one was destroyed, not on the
 * first start nor on pause and resume. tapWord is used by the screen walk to tap through the label
 * laid over each image.
 */
package com.evbemex.checklisto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.robolectric.RuntimeEnvironment;

/** The main menu: started from the launcher entry, each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckListoTest {

	@Test
	public void launcherOpensEveryScreenOfTheMainMenu() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evbemex.checklisto");
		CheckListo main = Robolectric.buildActivity(CheckListo.class, launch).setup().get();
		assertFalse(main.isFinishing());

		int[] buttons = {R.id.StartButton, R.id.FlightsButton, R.id.SummaryButton, R.id.ExportButton, R.id.SettingsButton, R.id.AboutButton};
		// Paired with buttons by index: button i must start screens[i].
		Class<?>[] screens = {Start2.class, View_Flights.class, Summary.class, Export.class, Settings.class, About.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			assertFalse(screen.isFinishing());
			if (screens[i] == Export.class) continue; // the one screen without the header
			// Home must start the main screen and Back must finish the one under test.
			tapWord(screen.findViewById(R.id.imageViewHome), "Home");
			assertEquals(CheckListo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			tapWord(screen.findViewById(R.id.imageViewBack), "Back");
			assertTrue(screen.isFinishing());
		}
	}

	/** Checks the word laid over an image and taps its centre: the tap must reach the image. */
	static void tapWord(View image, String word) {
		ViewGroup frame = (ViewGroup) image.getParent();
		// The image's parent must hold the label as child 1.
		TextView label = (TextView) frame.getChildAt(1);
		assertEquals(word, label.getText().toString());
		// The label must be laid out and no wider than the image, so its centre lies over the
		// image.
		assertTrue(label.getWidth() > 0 && label.getWidth() <= image.getWidth());
		float x = label.getLeft() + label.getWidth() / 2f, y = label.getTop() + label.getHeight() / 2f;
		// Touches go to the frame, not the image, so the frame's own dispatch decides which child
		// gets them; the idle then runs the click the view posts on release.
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optionsMenuInflates() {
		CheckListo main = Robolectric.buildActivity(CheckListo.class).setup().get();
		// A PopupMenu supplies a real Menu to inflate into without an action bar.
		Menu menu = new PopupMenu(main, null).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void disclaimerShowsOnlyAfterTheMainScreenWasDestroyed() {
		// A first start shows no disclaimer, nor does pausing and resuming it.
		ActivityController<CheckListo> first = Robolectric.buildActivity(CheckListo.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		first.pause().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		first.pause().stop().destroy();
		// Only this second instance, built after the first was destroyed, shows it.
		Robolectric.buildActivity(CheckListo.class).setup();
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer.isShowing());
		assertEquals("WARNING!", shadowOf(disclaimer).getTitle().toString());
	}
}
