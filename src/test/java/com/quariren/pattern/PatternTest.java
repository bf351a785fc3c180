/*
 * Writes a small design with DesignFile, opens it through design, and builds a pattern for its
 * second part. Measured lengths, angles and distances are then checked against geometry worked by
 * hand in UNIT steps, mostly within half a percent.
 */
package com.quariren.pattern;

import static com.quariren.DesignFile.UNIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.quariren.DesignFile;
import com.quariren.design.design;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private pattern ptn;

	@Before
	public void readPart() throws Exception {
		DesignFile d = new DesignFile("Shapes").size("W", "waist", 64f);
		// Written first, so the shapes part sits at position 1 and getPartsKey returns its key, 2.
		d.part("other", 1).point(9, 9);
		DesignFile.Part p = d.part("shapes", 2);
		// Point numbers start at 1: o is 1, a 2, b 3, c 4, as getPoint1(2) returning (3, 4)
		// confirms.
		int o = p.point(0, 0);
		int a = p.point(3, 4);
		int b = p.point(10, 0);
		int c = p.point(10, 5);
		p.line(0, o, a);								// L1: 3-4-5
		p.line(0, o, b);								// L2: on the x axis
		p.curve(o, b, 0, 0);							// C1: straight
		p.curve(o, b, p.curvePoint(5000, 2000), 1);	// C2: through (5, 2)
		p.arc(o, 2, b, 90);							// E1: quarter arc from the x axis
		p.arc(c, 1, 0, 0);							// E2: whole circle
		File f = d.write(new File(tmp.getRoot(), "shapes.dat"));
		design des = new design(f.getPath());
		des.openDesign(f.getPath());
		ptn = new pattern(des, f.getPath(), des.getPartsPos(1), des.getPartsKey(1));
	}

	private static void near(double expected, double actual) {
		// The tolerance is relative, so an expected zero would demand an exact match; the zero
		// check below passes its own delta.
		assertEquals(expected, actual, Math.abs(expected) * 0.005);
	}

	@Test
	public void readsPointsAndMeasuresEachShape() {
		assertEquals(2, ptn.getPartsKey());
		assertEquals(new Point(3 * UNIT, 4 * UNIT), ptn.getPoint1(2));
		assertEquals(new Point(0, 0), ptn.getPoint1(99));
		near(5 * UNIT, ptn.getLineLength(1));
		near(10 * UNIT, ptn.getCurveLength(1, 0, 0));
		// through (5, 2): each half a little longer than its chord, sqrt(29)
		double half = ptn.getCurveLength(2, 1, 2);
		assertTrue(half > Math.sqrt(29) * UNIT && half < Math.sqrt(29) * UNIT * 1.05);
		near(half, ptn.getCurveLength(2, 2, 0));
		near(ptn.getCurveLength(2, 0, 0), half * 2);
		// E1 has radius 2, so a quarter of its 4π circumference is π; E2 is the full 2π of radius
		// 1.
		near(Math.PI * UNIT, ptn.getArcLength(1));
		near(2 * Math.PI * UNIT, ptn.getArcLength(2));
		assertEquals(0, ptn.getLineLength(9), 0);
	}

	@Test
	public void anglesAndDistances() {
		// 53.13 degrees is atan(4/3) for the 3-4-5 line; read the other way it turns by 180,
		// giving 233.13.
		near(53.13, ptn.getAngleLine(1, 1));
		near(233.13, ptn.getAngleLine(1, 2));
		near(53.13, ptn.getAngle3pts(1, 2, 3));
		near(53.13, ptn.getAngle3pts(1, 2, -1));
		// 4 UNIT matches a's height above the x axis, where L2 lies.
		near(4 * UNIT, ptn.getDistance(2, 2));
		near(5 * UNIT, ptn.getPointLength(10, 2, 1));
		// −7 UNIT matches a's x of 3 less b's x of 10.
		near(-7 * UNIT, ptn.getPointLength(11, 2, 3));
		near(4 * UNIT, ptn.getPointLength(12, 2, 0));
	}
}
