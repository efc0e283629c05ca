/*
 * Robolectric tests of the phone screen. Each builds MainActivity on a phone whose maker is
 * samsung, so Scup.initialize accepts it, and then takes the fragment's button from its root view.
 * The watch is driven through the static Watch class, which tearDown resets so that open dialogs,
 * toasts and vibration counts don't leak into the next test. findWatch taps the button and waits
 * for the find dialog's first blink. assertStopped checks that the dialog closed, that the button
 * is enabled again and that no vibration follows.
 */
package com.calrotor.gearfit.quicksetting;

import static android.os.Looper.getMainLooper;
import static com.calrotor.gearfit.quicksetting.QuickSettingServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;

import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.Watch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Jobs P1-P4: the phone screen, started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private Button find;

	@Before
	public void setUp() {
		ShadowBuild.setManufacturer("samsung");
		activity = Robolectric.setupActivity(MainActivity.class);
		find = (Button) activity.getFragmentManager().findFragmentById(R.id.fragment).getView();
	}

	@After
	public void tearDown() {
		Watch.reset();
	}

	/** Opens the find dialog and waits for its first blink. */
	private ScupButton findWatch() throws InterruptedException {
		find.performClick();
		// Runs the work the click posted to the main looper, such as the dialog's onCreate.
		shadowOf(getMainLooper()).idle();
		assertFalse(find.isEnabled());
		ScupDialog dialog = Watch.dialogs().get(0);
		assertTrue(dialog instanceof FindGearFitDialog);
		ScupButton stop = (ScupButton) Watch.widgets(dialog).get(0);
		// The blink runs off the main thread, so it is polled with waitFor rather than reached by
		// idling the looper.
		waitFor(() -> "find_btn_stop_white".equals(stop.getIcon()));
		return stop;
	}

	private void assertStopped() throws InterruptedException {
		assertTrue(Watch.dialogs().isEmpty());
		assertTrue(find.isEnabled());
		// Takes the count, waits 400 ms and expects it unchanged, so the blinking must really stop
		// and not merely lose its dialog.
		int vibrations = Watch.vibrations.get();
		Thread.sleep(400);
		assertEquals(vibrations, Watch.vibrations.get());
	}

	@Test
	public void p1_openingStartsThePanel() {
		assertEquals(activity.getString(R.string.find), find.getText().toString());
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(QuickSettingService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(QuickSettingService.class, started).create();
		shadowOf(getMainLooper()).idle();
		assertTrue(Watch.dialogs().get(0) instanceof QuickSettingDialog);
	}

	@Test
	public void p2_findBlinksAndVibrates() throws InterruptedException {
		ScupButton stop = findWatch();
		assertEquals(-1, stop.getWidth());
		assertEquals(-1, stop.getHeight());
		waitFor(() -> stop.getBackgroundColor() == Color.RED && "find_btn_stop_white".equals(stop.getIcon()));
		waitFor(() -> stop.getBackgroundColor() == Color.WHITE && "find_btn_stop_red".equals(stop.getIcon()));
		assertTrue(Watch.vibrations.get() >= 2);
	}

	@Test
	public void p3_stopOrPauseEndsFinding() throws InterruptedException {
		ScupButton stop = findWatch();
		Watch.tap(stop);
		assertStopped();

		findWatch();
		Watch.pause(Watch.dialogs().get(0));
		assertStopped();

		// Paused at once, before a blink step may have finished.
		find.performClick();
		shadowOf(getMainLooper()).idle();
		Watch.pause(Watch.dialogs().get(0));
		assertStopped();
	}

	@Test
	public void p4_findWithoutWatchSaysSo() {
		// Disconnected first, so the new dialog gets no positive id and ScupDialog calls
		// onCreateFailed instead of onCreate.
		Watch.connect(false);
		find.performClick();
		shadowOf(getMainLooper()).idle();

		assertTrue(Watch.dialogs().isEmpty());
		assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
		assertTrue(find.isEnabled());
	}
}
