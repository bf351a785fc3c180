/*
 * Checks the range ChkSizeVal keeps for each size code: open, half-open and two-value ranges, the
 * range text left by the last ChkSValue call, the English names given by GetszNameUS, and the
 * fallback for a code it does not know.
 */
package com.quariren.patrnpit8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChkSizeValTest {
	private final ChkSizeVal chk = new ChkSizeVal();

	@Test
	public void openRangeExcludesBothBounds() {
		assertTrue(chk.ChkSValue("AAA", 29.9f));
		assertEquals("-30.0<AAA<30.0", chk.GetRange());
		// 30 fails because both bounds are left out.
		assertFalse(chk.ChkSValue("AAA", 30f));
		assertFalse(chk.ChkSValue("AAA", -30f));
	}

	@Test
	public void halfOpenRangeTakesTheLowerBoundOnly() {
		assertTrue(chk.ChkSValue("HS", 0f));
		// In the range text, =< marks the lower bound that is included.
		assertEquals("0.0=<HS<500.0", chk.GetRange());
		assertFalse(chk.ChkSValue("HS", 500f));
		assertFalse(chk.ChkSValue("HS", -1f));
	}

	@Test
	public void switchTakesEitherValue() {
		assertTrue(chk.ChkSValue("BD", 0f));
		assertTrue(chk.ChkSValue("BD", 1f));
		assertFalse(chk.ChkSValue("BD", 0.5f));
		assertEquals("BD0.0 or 1.0", chk.GetRange());
	}

	@Test
	public void codesAbovePAreFoundInTheUpperHalf() {
		assertEquals("width of hem in clothes size", chk.GetszNameUS("S"));
		assertEquals("waist (measure on underwear)", chk.GetszNameUS("W"));
		assertFalse(chk.ChkSValue("W", 600f));
		assertEquals("height of bodice pocket", chk.GetszNameUS("PYB"));
	}

	@Test
	public void unknownCodeIsAcceptedWithNone() {
		// A code with no entry accepts any value, even 1e6.
		assertTrue(chk.ChkSValue("QQ", 1e6f));
		assertEquals(" none ", chk.GetRange());
		assertTrue(chk.InputValid("QQ"));
		assertEquals("no comment", chk.GetszNameUS("QQ"));
	}
}
