/*
 * Drives the InputSize activity under Robolectric. Each ask entry gives a code, a name and two
 * values. The buttons step the shown value, Next checks its range before moving on, and Exit
 * returns the unit followed by each value × 10 as integers. Other tests cover the slider's range
 * and title, the unit spinner, and the back key being held.
 */
package com.quariren.patrnpit8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputSizeTest {
	private InputSize start(String... ask) {
		Intent intent = new Intent().putStringArrayListExtra("ask", new ArrayList<>(Arrays.asList(ask)));
		InputSize a = Robolectric.buildActivity(InputSize.class, intent).setup().get();
		// Runs work posted to the main thread during setup before the views are read.
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void plusAndMinusStepByOneAndFineByATenth() {
		InputSize a = start("W,waist,64.0,64.0");
		click(a, R.id.BtnPlus);
		click(a, R.id.BtnPlus);
		assertEquals("66.0", text(a, R.id.TxtSize));
		click(a, R.id.BtnMinus);
		click(a, R.id.BtnPlus1);
		// 64 + 2 = 66, then − 1 = 65, + 0.1 = 65.1, and − 0.2 = 64.9.
		assertEquals("65.1", text(a, R.id.TxtSize));
		click(a, R.id.BtnMinus1);
		click(a, R.id.BtnMinus1);
		assertEquals("64.9", text(a, R.id.TxtSize));
	}

	@Test
	public void nextOutOfRangeWarnsAndStays() {
		InputSize a = start("AAA,move,29.0,29.0", "W,waist,64.0,64.0");
		click(a, R.id.BtnPlus);
		// 29 + 1 = 30 is outside −30 < AAA < 30, so Next shows the range in a dialog and stays on
		// AAA.
		click(a, R.id.BtnNext);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("-30.0<AAA<30.0"));
		assertTrue(text(a, R.id.TxtSizeName).startsWith("AAA:"));
		click(a, R.id.BtnMinus);
		click(a, R.id.BtnNext);
		assertTrue(text(a, R.id.TxtSizeName).startsWith("W:"));
	}

	@Test
	public void exitReturnsTheUnitThenEachValueTimesTen() {
		InputSize a = start("W,waist,64.0,64.0", "B,bust,84.0,84.0");
		click(a, R.id.BtnPlus);
		click(a, R.id.BtnExit);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Unit 0 comes first, then W 65.0 and B 84.0 as 650 and 840.
		assertEquals(Arrays.asList(0, 650, 840), shadowOf(a).getResultIntent().getIntegerArrayListExtra("reply"));
	}

	@Test
	public void sliderTakesTheEntrysRangeAndInchesOnlyWhereTheyConvert() {
		InputSize a = start("HS,height,160.0,160.0", "A,ease,5.0,5.0");
		SeekBar slider = (SeekBar) a.findViewById(R.id.SSeekBar);
		assertEquals("1-200", text(a, R.id.TxtSeekTitle));
		// Progress 80 is expected to show 160.0 for HS.
		slider.setProgress(80);
		assertEquals("160.0", text(a, R.id.TxtSize));
		click(a, R.id.BtnNext);
		((Spinner) a.findViewById(R.id.SpnUnit)).setSelection(1);
		// Lets the spinner's selection callback run before the slider moves.
		ShadowLooper.idleMainLooper();
		slider.setProgress(10);
		click(a, R.id.BtnExit);
		// Unit 1 comes first; HS stays at 160.0 (1600), and A reads 10.0 (100) after progress 10.
		assertEquals(Arrays.asList(1, 1600, 100), shadowOf(a).getResultIntent().getIntegerArrayListExtra("reply"));
	}

	@Test
	public void backWarnsAndStays() {
		InputSize a = start("W,waist,64.0,64.0");
		// true means the activity consumed the back key instead of closing.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Push Exit button or lost the inputted data.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
