/*
 * Checks the part chooser, which is given part names under "ask". It should return the tapped
 * row's position as a string when confirmed, and a cancel when it is closed without confirming.
 */
package com.quariren.patrnpit8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectPartsTest {
	private SelectParts start() {
		Intent intent = new Intent().putStringArrayListExtra("ask", new ArrayList<>(Arrays.asList("front", "back", "sleeve")));
		return Robolectric.buildActivity(SelectParts.class, intent).setup().get();
	}

	@Test
	public void confirmReturnsTheTappedIndex() {
		SelectParts a = start();
		ListView list = a.findViewById(R.id.ListParts);
		// Taps the third row, sleeve; the result below carries "2", its position, not its name.
		list.performItemClick(null, 2, 2);
		a.findViewById(R.id.BtnComfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("2", shadowOf(a).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void leavingWithoutConfirmIsCanceled() {
		SelectParts a = start();
		// Finishing with no confirm leaves the result at cancel.
		a.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
