package com.quariren.patrnpit8;

import static com.quariren.DesignFile.UNIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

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
import org.robolectric.RuntimeEnvironment;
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
		float left = base.x + x * ipc, right = left + 10 * ipc, bottom = base.y - y * ipc, top = bottom - 10 * ipc;
		int n = 0;
		for (ShadowCanvas.LinePaintHistoryEvent l : lines) {
			if (Math.min(l.startX, l.stopX) > left && Math.max(l.startX, l.stopX) < right
					&& Math.min(l.startY, l.stopY) > top && Math.max(l.startY, l.stopY) < bottom) n++;
		}
		return n;
	}

	@Test
	public void eachElementLeavesItsStrokes() throws Exception {
		DesignFile d = new DesignFile("V");
		DesignFile.Part p = d.part("all", 1);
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
		show(d);
		ShadowCanvas sc = draw();
		List<ShadowCanvas.LinePaintHistoryEvent> lines = partLines(sc);
		assertEquals("solid line", 1, inCell(lines, 0, 0));
		assertTrue("dashed line", inCell(lines, 10, 0) >= 3);
		assertEquals("curve", 32, inCell(lines, 20, 0));
		assertEquals("arc", 64, inCell(lines, 30, 0));
		assertEquals("grain line", 3, inCell(lines, 40, 0));
		assertEquals("notch", 2, inCell(lines, 0, 10));
		assertEquals("button", 2, inCell(lines, 10, 10));
		assertEquals("pleat", 2, inCell(lines, 20, 10));
		assertEquals(1, sc.getCirclePaintHistoryCount());
		List<String> t = texts(sc);
		assertTrue(t.toString(), t.contains("12.5cm") && t.contains("Front") && t.contains("*original* "));

		view.setGradingMode(true);
		assertTrue(texts(draw()).contains("*your size*"));
		view.setGradingMode(false);
	}

	private ShadowCanvas.LinePaintHistoryEvent centimetre() {
		List<ShadowCanvas.LinePaintHistoryEvent> lines = partLines(draw());
		assertEquals(1, lines.size());
		ShadowCanvas.LinePaintHistoryEvent l = lines.get(0);
		Point base = ptn.GetGBasePt();
		assertEquals(base.x, l.startX, 0);
		assertEquals(base.y, l.startY, 0);
		assertEquals(ptn.GetIntervalPerCm(), l.stopX - l.startX, 1);
		return l;
	}

	private void touch(int action, float x, float y) {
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
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		touch(MotionEvent.ACTION_UP, W / 2, H / 2);
		float scale2 = centimetre().stopX - centimetre().startX;
		assertEquals(2 * scale1, scale2, 2);
		touch(MotionEvent.ACTION_DOWN, 5, H - 5);		// the restore button
		assertEquals(scale1, centimetre().stopX - centimetre().startX, 0);
	}
}
