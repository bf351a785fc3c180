/*
 * Builds one design per test, runs the grading records of its first part against user sizes, and
 * checks where points, curves, arcs and drawn marks end up. grade writes and opens the file, sets
 * the user's sizes, and hands a pattern and a grading reader to allPlay, keeping its result and
 * message. Each record names a process number, a point, an origin and two formula texts. The
 * expected positions, compared in centimetres, are what pin down each process.
 */
package com.quariren.grading;

import static com.quariren.DesignFile.UNIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.quariren.DesignFile;
import com.quariren.design.design;
import com.quariren.pattern.pattern;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Each test grades one part of a design written with W 64 and B 84 to the user's W 68 and B 88
 * (B 92 where a test says so), then looks where its points went.
 */
@RunWith(RobolectricTestRunner.class)
public class GradingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private DesignFile file;
	private DesignFile.Part p;
	private int result;
	private String message;

	@Before
	public void newDesign() {
		file = new DesignFile("G").size("W", "waist", 64f).size("B", "bust", 84f);
		p = file.part("front", 5);
	}

	private pattern grade(float bust) throws Exception {
		File f = file.write(new File(tmp.getRoot(), "g.dat"));
		design des = new design(f.getPath());
		des.openDesign(f.getPath());
		des.setsizeInValue(0, 68f);
		des.setsizeInValue(1, bust);
		pattern ptn = new pattern(des, f.getPath(), des.getPartsPos(0), des.getPartsKey(0));
		// The records of part 0 run from its grading offset to the block of part 1, or to -1 when
		// there is only one part.
		grading g = new grading(f.getPath(), des.getGradingPos(0), des.getnoParts() > 1 ? des.getPartsPos(1) : -1);
		result = g.allPlay(ptn);
		message = g.getMessage();
		return ptn;
	}

	private pattern grade() throws Exception {
		return grade(88f);
	}

	private static void at(pattern ptn, int key, double x, double y) {
		Point q = ptn.getPoint1(key);
		// Points are stored in 1/UNIT cm, so dividing by UNIT compares in centimetres within 0.01.
		assertEquals("x of point " + key, x, (double) q.x / UNIT, 0.01);
		assertEquals("y of point " + key, y, (double) q.y / UNIT, 0.01);
	}

	@Test
	public void moveByFormulaForUserSizeLessFileSize() throws Exception {
		int a = p.point(1, 1);
		int b = p.point(0, 0);
		int c = p.point(0, 5, 0, b);		// follows b
		// The expected positions fit formulas taken on the difference 68 − 64 = 4: W/8 adds 0.5 to
		// y and W/4 adds 1 to x, so a goes from (1, 1) to (2, 1.5).
		p.grading(1, a, 0, "W/8", "W/4");
		p.grading(1, b, 0, "", "W/4 %");
		pattern ptn = grade();
		assertEquals(0, result);
		at(ptn, a, 2, 1.5);
		at(ptn, b, 1, 0);
		// c has b as its aux point, so it shifts by b's 1 cm.
		at(ptn, c, 1, 5);
	}

	@Test
	public void compassesPutPointsAtTheirDistances() throws Exception {
		int o = p.point(0, 0);
		int a = p.point(1, 4);
		int b = p.point(1, 3);
		int n = p.point(10, 3);
		int c2 = p.point(6, 0);
		int x = p.point(9, 9);
		p.grading(2, a, o, "", "5");				// keeps y
		p.grading(2, b, o, "P" + n, "5");			// along b-n
		p.grading(13, x, 0, o + "(5)", c2 + "(5)");	// two compasses
		pattern ptn = grade();
		// Each ends 5 from o: a keeps y = 4, so x = 3; b slides along y = 3 toward n to (4, 3); x
		// goes to where circles of 5 around o and (6, 0) meet, (3, 4).
		at(ptn, a, 3, 4);
		at(ptn, b, 4, 3);
		at(ptn, x, 3, 4);
	}

	@Test
	public void moveXYFromOriginWithStoredVariables() throws Exception {
		int o = p.point(2, 2);
		int a = p.point(9, 9);
		int b = p.point(9, 9);
		// a goes from o (2, 2) by 3 on x and 1 on y to (5, 3).
		p.grading(3, a, o, "1", "3");
		// The variables must hold 17, 9, 9, 9, 9, 2: here W/4 uses the full 68, not the
		// difference, so b goes from o by 17 on x and 2 on y to (19, 4).
		p.grading(12, 0, 0, "$0,$1,$2,$3,$4,$5", "W/4,9,9,9,9,2");
		p.grading(3, b, o, "$5", "$0");
		pattern ptn = grade();
		at(ptn, a, 5, 3);
		at(ptn, b, 19, 4);
	}

	@Test
	public void markPointGoesAlongTheLineFromTheEndNearerTheOrigin() throws Exception {
		int s = p.point(0, 0);
		int e = p.point(10, 0);
		int x = p.point(5, 5);
		p.line(0, s, e);
		// L1 runs from (0, 0) to (10, 0); measuring 2 from e, the end nearer the origin e, gives
		// (8, 0).
		p.grading(4, x, e, "2", "L1");
		at(grade(), x, 8, 0);
	}

	@Test
	public void connectedCurvesEndAtThePoint() throws Exception {
		p.curve(p.point(0, 0), p.point(4, 0), 0, 0);
		p.curve(p.point(6, 0), p.point(10, 0), 0, 0);
		int m = p.point(5, 0);
		// Curves 1 and 2 are pulled to m at (5, 0), so each grows from 4 to 5.
		p.grading(5, m, 0, "1", "2");
		pattern ptn = grade();
		assertEquals(5.0, ptn.getCurveLength(1, 0, 0) / UNIT, 0.01);
		assertEquals(5.0, ptn.getCurveLength(2, 0, 0) / UNIT, 0.01);
	}

	@Test
	public void meetTwoLinesAndStretchALine() throws Exception {
		int o = p.point(0, 0);
		p.line(0, o, p.point(2, 2));
		p.line(0, p.point(10, 0), p.point(10, 1));
		int x = p.point(3, 3);
		int e = p.point(10, 20);
		p.line(0, p.point(0, 20), e);
		// L1 through (0, 0) and (2, 2) and the vertical L2 at x = 10 meet at (10, 10).
		p.grading(7, x, 0, "L1", "L2");
		p.grading(7, e, 0, "L3", "2");			// grows by 2
		p.grading(7, e, 0, "L3", "15 \\");		// becomes 15
		p.grading(7, e, 0, "L3", "20 %");		// grows by 20%
		// L3 is 10 long: + 2 gives 12, the backslash form sets 15, then 20 % of 15 adds 3, so e
		// ends at (18, 20).
		pattern ptn = grade();
		at(ptn, x, 10, 10);
		at(ptn, e, 18, 20);
	}

	@Test
	public void curvePassesThroughPointsTakenFromTheEndNearerTheOrigin() throws Exception {
		int s = p.point(0, 0);
		int e = p.point(10, 0);
		int near = p.point(7, 2);
		int far = p.point(3, 2);
		p.curve(s, e, 0, 0);
		p.grading(8, e, e, "C1", "P" + near + ",P" + far);
		pattern ptn = grade();
		// Pass points are counted from e: e to near is √13 and near to far is 4; straight pieces
		// would total √13 + 4 + √13 ≈ 11.2.
		assertEquals(Math.sqrt(13), ptn.getCurveLength(1, 1, 2) / UNIT, 0.2);
		assertEquals(4.0, ptn.getCurveLength(1, 2, 3) / UNIT, 0.2);
		assertTrue(ptn.getCurveLength(1, 0, 0) / UNIT < 12);
	}

	@Test
	public void pointsSquareToALine() throws Exception {
		p.line(0, p.point(0, 0), p.point(10, 0));
		int o = p.point(4, 0);
		int x = p.point(6, -1);
		int y = p.point(3, 5);
		p.grading(10, x, o, "L1", "3");
		p.grading(18, y, 0, "L1", "");
		pattern ptn = grade();
		// x goes 3 from o, square to L1 on its own side, to (4, −3); y drops to its foot on L1 at
		// (3, 0).
		at(ptn, x, 4, -3);
		at(ptn, y, 3, 0);
	}

	@Test
	public void enlargeScalesAboutTheOriginByTheLinesGrowth() throws Exception {
		int o = p.point(0, 0);
		int b = p.point(10, 0);
		int c = p.point(4, 2);
		p.line(0, o, b);
		p.grading(11, o, o, "L1", "5");		// 10 -> 15 on both axes
		p.grading(11, o, o, "L1", "5 X");	// 15 -> 20 on x only
		pattern ptn = grade();
		// b goes 10 → 15 → 20 on x; c is scaled by 1.5 to (6, 3), then x alone by 20/15 to (8, 3).
		at(ptn, b, 20, 0);
		at(ptn, c, 8, 3);
	}

	@Test
	public void rotatePointsTurnsThePointOntoTheOrigin() throws Exception {
		int o = p.point(0, 0);
		int b = p.point(2, 0);
		int q = p.point(0, 2);
		p.grading(14, o, b, o + "," + q, "L(90) L1");
		pattern ptn = grade();
		// The expected positions fit moving o onto b, a shift of (2, 0) that takes q to (2, 2),
		// then a quarter turn about b that brings q to (0, 0).
		at(ptn, o, 2, 0);
		at(ptn, q, 0, 0);
	}

	@Test
	public void adjustArcRadiusAngleAndTurn() throws Exception {
		int c = p.point(0, 0);
		int r = p.point(-3, 0);
		int x = p.point(5, 5);
		p.arc(c, 1, 0, 0);
		p.grading(17, 0, 0, "1", "R 2.0");
		p.grading(17, 0, 0, "1", "A 90");
		p.grading(17, 0, 0, "1", "K 90");
		p.grading(4, x, r, "0", "E1");		// the arc's end nearer r
		pattern ptn = grade();
		// Radius 2 and a 90° sweep give 2π / 4 = π; turning by 90° moves the ends from (2, 0) and
		// (0, 2) to (0, 2) and (−2, 0), the latter nearer r.
		assertEquals(Math.PI, ptn.getArcLength(1) / UNIT, 0.01);
		at(ptn, x, -2, 0);
	}

	@Test
	public void jumpSkipsRecords() throws Exception {
		int a = p.point(0, 0);
		int b = p.point(0, 0);
		p.grading(21, 0, 0, "+2", "");
		p.grading(1, a, 0, "", "W/4");
		p.grading(1, b, 0, "", "W/4");
		pattern ptn = grade();
		// Keys are 0, 1, 2: the jump at key 0 with +2 skips a's record and runs b's, which moves b
		// by W/4 = 1.
		at(ptn, a, 0, 0);
		at(ptn, b, 1, 0);
	}

	@Test
	public void conditionsReferencesAndStop() throws Exception {
		DesignFile.Part back = file.part("back", 7);
		int bo = back.point(0, 0);
		int be = back.point(10, 0);
		int bf = back.point(0, 10);
		back.line(0, bo, be);
		back.line(0, bo, bf);
		// These records grow back's L1 and L2 from 10 to 11 each, which the front's references
		// read.
		back.grading(1, be, 0, "", "W/4");
		back.grading(1, bf, 0, "W/4", "");

		int a = p.point(0, 0);
		int b = p.point(0, 0);
		int c = p.point(0, 0);
		int o = p.point(1, 1);
		int d = p.point(0, 0);
		int e = p.point(0, 0);
		int f = p.point(0, 0);
		p.grading(1, a, 0, "", "?<W-66:W/4;W/2");		// 2 >= 0: W/4
		p.grading(1, b, 0, "", "?<W-70:W/4;W/2");		// -2 < 0: W/2
		p.grading(1, c, 0, "", "?B:W/8;W/4");			// B 92 / W 68 >= 1.3: broad
		p.grading(3, d, o, "0", "[7:L1]");				// back's L1 graded: 11
		p.grading(21, 0, 0, "9", "");					// past a gap in the keys
		// The records so far are keyed 0 to 4, and the jump at 4 goes to 9, this record; [7:L2] −
		// 10.5 = 0.5 is not below 0, so e takes W/4 = 1.
		p.key(9).grading(1, e, 0, "", "?<[7:L2]-10.5:W/4;W/2");
		// STOP ends the run with −1 and keeps its up text as the message, so f's record never
		// runs.
		p.grading(24, 0, 0, "done", "STOP");
		p.grading(1, f, 0, "", "W/4");
		pattern ptn = grade(92f);
		at(ptn, a, 1, 0);
		at(ptn, b, 2, 0);
		at(ptn, c, 1, 0);
		at(ptn, d, 12, 1);
		at(ptn, e, 1, 0);
		at(ptn, f, 0, 0);
		assertEquals(-1, result);
		assertEquals("done", message);
	}

	@Test
	public void marksStylesAndStringsAsDrawn() throws Exception {
		int o = p.point(0, 0);
		int top = p.point(0, 10);
		p.line(0, o, p.point(10, 0));
		int m = p.point(5, 5, 1, 0);
		int g = p.point(8, 8, 2, 0);
		int n = p.point(9, 1);
		int s = p.point(2, 8);
		int t = p.point(3, 3);
		p.mark(2, 0, 0, 0, m, UNIT, 0, 0, 0);			// measurement mark
		p.mark(4, 0, 0, 0, g, 4 * UNIT, 0, 0, 0);		// grain line
		p.mark(3, 3, 0, 0, n, UNIT, 0, 0, 0);			// notch (a cross)
		p.string(s, "old", 0, 5);
		p.grading(15, 0, 0, "L1", "1");					// dashed
		// The measurement mark on m is expected to read 3.0cm afterwards.
		p.grading(6, m, 0, "3", "");
		p.grading(16, s, 0, "new", "");
		p.grading(22, g, 0, "P" + o + ",P" + top, "(30)");
		p.grading(23, n, 0, "3", "");
		p.grading(24, t, o, "AH", "[0:L1]");
		pattern ptn = grade();

		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		ptn.allflush(canvas, new Point(800, 600), new Point(0, 0), 0, false);
		ShadowCanvas sc = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++) texts.add(sc.getDrawnTextEvent(i).text);
		assertTrue(texts.toString(), texts.contains("3.0cm"));
		assertTrue(texts.contains("new"));
		assertTrue(texts.contains("AH: 10.05cm(4.0in)"));

		float ipc = ptn.GetIntervalPerCm();
		Point base = ptn.GetGBasePt();
		// Screen position of the deleted notch's point (9, 1); screen y grows downward, so the cm
		// y is subtracted.
		float nx = base.x + 9 * ipc, ny = base.y - 1 * ipc;
		int onAxis = 0;
		ShadowCanvas.LinePaintHistoryEvent longest = null;
		for (int i = 0; i < sc.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent l = sc.getDrawnLine(i);
			// Strokes lying exactly on the x axis are pieces of L1; more than three means it was
			// drawn dashed.
			if (l.startY == base.y && l.stopY == base.y) onAxis++;
			assertTrue("a line of the deleted notch", Math.hypot((l.startX + l.stopX) / 2 - nx, (l.startY + l.stopY) / 2 - ny) > 3);
			// With L1 cut into dashes, the grain line is expected to be the longest stroke.
			if (longest == null || len(l) > len(longest)) longest = l;
		}
		assertTrue("dashes " + onAxis, onAxis > 3);
		// grain line turned to the direction o->top (90) plus 30
		assertEquals(120.0, Math.toDegrees(Math.atan2(longest.stopY - longest.startY, longest.startX - longest.stopX)), 1.0);
	}

	/**
	 * Pixel length of one drawn stroke.
	 */
	private static double len(ShadowCanvas.LinePaintHistoryEvent l) {
		return Math.hypot(l.stopX - l.startX, l.stopY - l.startY);
	}
}
