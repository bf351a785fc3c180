/*
 * Draws patterns through ImageView onto a 1600 × 1200 bitmap under Robolectric, then reads back
 * the recorded strokes, circles, arcs and texts. show builds a pattern from the first part of a
 * written design and sets it on the view; draw renders once and returns the canvas history. Each
 * element sits in its own 10 cm cell, and cells are mapped to pixels through the pattern's pixels
 * per cm and base point, with y flipped. Other tests check the start text when no picture can be
 * read, and that a tap zooms while a corner press restores the scale.
 */
package com.quariren.patrnpit8;

import static com.quariren.DesignFile.UNIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.quariren.DesignFile;
import com.quariren.design.design;
import com.quariren.pattern.pattern;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTest {
	private static final int W = 1600, H = 1200;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ImageView view;
	private pattern ptn;

	@Before
	public void newView() {
		view = new ImageView(RuntimeEnvironment.getApplication(), null);
	}

	private void show(DesignFile d) throws Exception {
		File f = d.write(new File(tmp.getRoot(), "v.dat"));
		design des = new design(f.getPath());
		des.openDesign(f.getPath());
		ptn = new pattern(des, f.getPath(), des.getPartsPos(0), des.getPartsKey(0));
		view.setPattern(ptn);
	}

	private ShadowCanvas draw() {
		Canvas c = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
		view.draw(c);
		return shadowOf(c);
	}

	/** The lines drawn for the part, the grid left out. */
	private static List<ShadowCanvas.LinePaintHistoryEvent> partLines(ShadowCanvas sc) {
		List<ShadowCanvas.LinePaintHistoryEvent> lines = new ArrayList<>();
		for (int i = 0; i < sc.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent l = sc.getDrawnLine(i);
			// Grid lines span the full width or height of the canvas, so any stroke that does is
			// dropped.
			if (!(l.startX == 0 && l.stopX == W) && !(l.startY == 0 && l.stopY == H)) lines.add(l);
		}
		return lines;
	}

	private static List<String> texts(ShadowCanvas sc) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++) t.add(sc.getDrawnTextEvent(i).text);
		return t;
	}

	/** How many lines lie within the 10 cm cell whose lower left corner is (x, y) cm. */
	private int inCell(List<ShadowCanvas.LinePaintHistoryEvent> lines, int x, int y) {
		float ipc = ptn.GetIntervalPerCm();
		Point base = ptn.GetGBasePt();
		// Screen y grows downward, so the cell's top lies 10 cm of pixels above its bottom.
		float left = base.x + x * ipc, right = left + 10 * ipc, bottom = base.y - y * ipc, top = bottom - 10 * ipc;
		int n = 0;
		for (ShadowCanvas.LinePaintHistoryEvent l : lines) {
			// Bounds are strict: a stroke touching a cell edge is not counted.
			if (Math.min(l.startX, l.stopX) > left && Math.max(l.startX, l.stopX) < right
					&& Math.min(l.startY, l.stopY) > top && Math.max(l.startY, l.stopY) < bottom) n++;
		}
		return n;
	}

	@Test
	public void eachElementLeavesItsStrokes() throws Exception {
		DesignFile d = new DesignFile("V");
		DesignFile.Part p = d.part("all", 1);
		// Corner points spanning the 50 × 20 cm layout of cells used below.
		p.point(0, 0);
		p.point(50, 20);
		p.line(0, p.point(1, 5), p.point(9, 5));
		p.line(1, p.point(11, 5), p.point(19, 5));
		p.curve(p.point(21, 2), p.point(29, 2), p.curvePoint(5000, 5000), 1);
		p.arc(p.point(35, 5), 3, 0, 0);
		p.mark(4, 0, 90, 0, p.point(45, 5), 6 * UNIT, 0, 0, 0);				// grain line
		p.mark(3, 3, 0, 0, p.point(5, 15), 2 * UNIT, 0, 0, 0);				// notch, a cross
		p.mark(0, 0, 0, 0, p.point(15, 15), UNIT, UNIT, UNIT, 1);			// button
		int q1 = p.point(22, 12);
		p.mark(1, 1, 0, 0, q1, UNIT, UNIT, q1, p.point(28, 12));			// pleat
		p.mark(2, 0, 0, 0, p.point(35, 15), (int) (12.5 * UNIT), 0, 0, 0);	// measurement
		p.string(p.point(45, 15), "Front", 0, 5);
		p.line(5, p.point(41, 12), p.point(49, 12));							// a style with no dashes
		show(d);
		ShadowCanvas sc = draw();
		List<ShadowCanvas.LinePaintHistoryEvent> lines = partLines(sc);
		assertEquals("solid line", 1, inCell(lines, 0, 0));
		assertTrue("dashed line", inCell(lines, 10, 0) >= 3);
		// The expected counts have the curve drawn as 32 segments and the whole ellipse as 64.
		assertEquals("curve", 32, inCell(lines, 20, 0));
		assertEquals("arc", 64, inCell(lines, 30, 0));
		assertEquals("grain line", 3, inCell(lines, 40, 0));
		assertEquals("notch", 2, inCell(lines, 0, 10));
		assertEquals("button", 2, inCell(lines, 10, 10));
		assertEquals("pleat", 2, inCell(lines, 20, 10));
		assertEquals("solid for a style with no dashes", 1, inCell(lines, 40, 10));
		assertEquals(1, sc.getCirclePaintHistoryCount());
		List<String> t = texts(sc);
		// The label outside grading mode is expected with a trailing space.
		assertTrue(t.toString(), t.contains("12.5cm") && t.contains("Front") && t.contains("*original* "));

		// Grading mode changes the label; it is switched off again afterwards.
		view.setGradingMode(true);
		assertTrue(texts(draw()).contains("*your size*"));
		view.setGradingMode(false);
	}

	/** Where (x, y) cm falls on screen. */
	private PointF onScreen(double x, double y) {
		float ipc = ptn.GetIntervalPerCm();
		Point base = ptn.GetGBasePt();
		// x runs right from the base point, and y runs upward by subtracting pixels.
		return new PointF(base.x + (float) x * ipc, base.y - (float) y * ipc);
	}

	private static void near(PointF want, double x, double y, double pixels) {
		assertEquals(want.x, x, pixels);
		assertEquals(want.y, y, pixels);
	}

	@Test
	public void notchesAndPleatArcsStandOnTheirPoints() throws Exception {
		DesignFile d = new DesignFile("V");
		DesignFile.Part p = d.part("marks", 1);
		p.point(0, 0);
		p.point(40, 20);
		p.mark(3, 1, 0, 0, p.point(5, 5), 2 * UNIT, 0, 0, 0);		// a line ending in a circle
		p.mark(3, 2, 30, 0, p.point(15, 5), 2 * UNIT, 0, 0, 0);		// two lines, one each side
		p.mark(3, 4, 0, 0, p.point(25, 5), 2 * UNIT, 0, 0, 0);		// two half discs
		int q = p.point(32, 12);
		p.mark(1, 3, 0, 0, q, UNIT, UNIT, q, p.point(38, 12));		// a pleat's arc from (32, 13)
		show(d);
		ShadowCanvas sc = draw();
		List<ShadowCanvas.LinePaintHistoryEvent> lines = partLines(sc);

		ShadowCanvas.CirclePaintHistoryEvent circle = sc.getDrawnCircle(0);
		// The circle sits at the end of the 2 cm notch, (7, 5), and its radius is one tenth of a
		// cm in pixels.
		near(onScreen(7, 5), circle.centerX, circle.centerY, 1.5);
		assertEquals(ptn.GetIntervalPerCm() / 10, circle.radius, 1.5);

		// Index 0 is the first notch's line, so 1 and 2 are the two lines of the second notch;
		// their starts average to its point.
		ShadowCanvas.LinePaintHistoryEvent l1 = lines.get(1), l2 = lines.get(2);
		near(onScreen(15, 5), (l1.startX + l2.startX) / 2, (l1.startY + l2.startY) / 2, 1.5);

		// Two half discs plus the pleat's arc.
		assertEquals(3, sc.getArcPaintHistoryCount());
		for (int i = 0; i < 2; i++) {
			ShadowCanvas.ArcPaintHistoryEvent half = sc.getDrawnArc(i);
			near(onScreen(25, 5), half.oval.centerX(), half.oval.centerY(), 1.5);
			// Canvas angles run clockwise from the x axis, so 90 points straight down the screen.
			assertEquals("starts straight down", 90, (half.startAngle + 360) % 360, 1);
			assertEquals(180, Math.abs(half.sweepAngle), 1);
		}
		ShadowCanvas.ArcPaintHistoryEvent arc = sc.getDrawnArc(2);
		// The point on the oval at the start angle, found from the oval's centre and half axes.
		double a = Math.toRadians(arc.startAngle);
		near(onScreen(32, 13), arc.oval.centerX() + arc.oval.width() / 2 * Math.cos(a),
				arc.oval.centerY() + arc.oval.height() / 2 * Math.sin(a), 5);	// whole degrees
	}

	@Test
	public void aPictureThatCannotBeReadLeavesTheStartPicture() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Files.write(tmp.newFile("x.jpg").toPath(), "no picture".getBytes());
		view.setPattern(null);
		// x.jpg holds plain text beside the x.dat path; with no pattern set, the start message is
		// expected to remain.
		view.changeImage(new File(tmp.getRoot(), "x.dat").getPath());
		assertTrue(texts(draw()).contains("Start with the menu!!"));
	}

	private ShadowCanvas.LinePaintHistoryEvent centimetre() {
		List<ShadowCanvas.LinePaintHistoryEvent> lines = partLines(draw());
		// Only the 1 cm line from (0, 0) to (1, 0) may be left once the grid is dropped; it starts
		// on the base point and spans one cm of pixels.
		assertEquals(1, lines.size());
		ShadowCanvas.LinePaintHistoryEvent l = lines.get(0);
		Point base = ptn.GetGBasePt();
		assertEquals(base.x, l.startX, 0);
		assertEquals(base.y, l.startY, 0);
		assertEquals(ptn.GetIntervalPerCm(), l.stopX - l.startX, 1);
		return l;
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are 0; only the action and position matter here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void scaleAndOriginFollowTheZoom() throws Exception {
		DesignFile d = new DesignFile("V");
		DesignFile.Part p = d.part("cm", 1);
		p.line(0, p.point(0, 0), p.point(1, 0));
		p.point(20, 10);
		show(d);
		float scale1 = centimetre().stopX - centimetre().startX;
		// A tap at the centre is expected to double the pixels per cm, within 2 pixels.
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		touch(MotionEvent.ACTION_UP, W / 2, H / 2);
		float scale2 = centimetre().stopX - centimetre().startX;
		assertEquals(2 * scale1, scale2, 2);
		touch(MotionEvent.ACTION_DOWN, 5, H - 5);		// the restore button
		// The restored scale must match the first one exactly.
		assertEquals(scale1, centimetre().stopX - centimetre().startX, 0);
	}
}
