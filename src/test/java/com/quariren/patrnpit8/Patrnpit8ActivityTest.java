/*
 * Drives the launcher end to end under Robolectric. A two-part design is first written where the
 * file picker looks. The file, part and size menus are then opened in turn, each screen is built
 * from the intent it was started with and confirmed, and its result is fed back to the launcher.
 * The drawn view is read back from a shadow canvas so one line's length can be compared before and
 * after a size change.
 */
package com.quariren.patrnpit8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;

import com.quariren.DesignFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Patrnpit8ActivityTest {
	private Patrnpit8Activity main;

	@Before
	public void launch() {
		// setup() takes the launcher through create, start, resume and visible, so its options
		// menu exists before menu() clicks it.
		main = Robolectric.buildActivity(Patrnpit8Activity.class).setup().get();
	}

	/** Clicks the menu's item at index; returns the screen it started. */
	private ShadowActivity.IntentForResult menu(int index) {
		shadowOf(main).clickMenuItem(shadowOf(main).getOptionsMenu().getItem(index).getItemId());
		// Returns null when the click started no screen, which the size-before-design test relies
		// on.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Hands the result of the screen back to the launcher. */
	private void answer(ShadowActivity.IntentForResult asked, Activity screen) {
		// Fails early if the screen did not finish with OK, rather than feeding the launcher an
		// empty result.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	/** The part's lines as drawn on the launcher's view, and its texts. */
	private List<Float> draw(List<String> texts) {
		Canvas c = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		main.findViewById(R.id.ImageView).draw(c);
		ShadowCanvas sc = shadowOf(c);
		List<Float> lengths = new ArrayList<>();
		for (int i = 0; i < sc.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent l = sc.getDrawnLine(i);
			// Lines spanning the whole 800 wide or 600 high bitmap are dropped, and each kept line
			// is measured along x only.
			if (!(l.startX == 0 && l.stopX == 800) && !(l.startY == 0 && l.stopY == 600)) lengths.add(l.stopX - l.startX);
		}
		for (int i = 0; i < sc.getTextHistoryCount(); i++) texts.add(sc.getDrawnTextEvent(i).text);
		return lengths;
	}

	@Test
	public void designThenPartThenSizeGradesTheShownPart() throws Exception {
		DesignFile d = new DesignFile("Dress").size("W", "waist", 64f).size("B", "bust", 84f);
		DesignFile.Part front = d.part("front", 3);
		front.point(0, 0);
		front.point(40, 20);
		int end = front.point(20, 10);
		// The part's one line runs from (10, 10) to the graded end point at (20, 10), so it is 10
		// units long.
		front.line(0, front.point(10, 10), end);
		front.grading(1, end, 0, "", "W/4");
		// A second part gives the part list two names; it has a point but no line.
		d.part("back", 4).point(1, 1);
		d.write(new File(Environment.getExternalStoragePublicDirectory("Patrnpit/Designs"), "dress.dat"));

		ShadowActivity.IntentForResult asked = menu(0);
		assertEquals(SelectFiles.class.getName(), asked.intent.getComponent().getClassName());
		SelectFiles files = Robolectric.buildActivity(SelectFiles.class, asked.intent).setup().get();
		// No row is tapped before OK; the part names asked for next show that dress.dat reached
		// the launcher.
		files.findViewById(R.id.BtnOK).performClick();
		answer(asked, files);

		asked = menu(2);
		assertEquals(List.of("front", "back"), asked.intent.getStringArrayListExtra("ask"));
		SelectParts parts = Robolectric.buildActivity(SelectParts.class, asked.intent).setup().get();
		parts.findViewById(R.id.BtnComfirm).performClick();
		answer(asked, parts);
		List<String> texts = new ArrayList<>();
		List<Float> before = draw(texts);
		assertEquals(1, before.size());
		// The label is matched exactly, trailing space included.
		assertTrue(texts.contains("*original* "));

		asked = menu(1);
		assertEquals(List.of("W,waist,64.0,64.0", "B,bust,84.0,84.0"), asked.intent.getStringArrayListExtra("ask"));
		InputSize sizes = Robolectric.buildActivity(InputSize.class, asked.intent).setup().get();
		// The length check below counts these four presses as W rising from 64 to 68.
		for (int i = 0; i < 4; i++) sizes.findViewById(R.id.BtnPlus).performClick();
		sizes.findViewById(R.id.BtnExit).performClick();
		answer(asked, sizes);
		// Cleared so the label check sees only the texts of the redraw.
		texts.clear();
		List<Float> after = draw(texts);
		assertTrue(texts.contains("*your size*"));
		// W 64 -> 68 moves the end by W/4: 1 cm more on a 10 cm line
		assertEquals(before.get(0) * 1.1f, after.get(0), 2);
	}

	@Test
	public void sizeBeforeADesignOnlyTellsSo() {
		// With no design loaded, the size menu starts no screen and only shows a toast.
		assertNull(menu(1));
		assertEquals("Select a design first.", ShadowToast.getTextOfLatestToast());
	}
}
