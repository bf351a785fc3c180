package com.quariren.pattern;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.quariren.design.design;
import com.quariren.fgraph.fgraph;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One part of a design: its points, lines, curve points, curves, ellipses, marks and strings, read
 * from the part's data block. Grading changes it in place and ImageView draws it through fgraph.
 * Elements are numbered from 1 in file order; 0 means none.
 */
public class pattern {
	private final static int UNIT_CM = 100000;	// 1cmに相当する座標値
	private final static int CURVE_STEPS = 16;	// 曲線の1区間の分割数
	private final static int ARC_STEPS = 64;	// 円弧の分割数
	// LineColor 0..8 の表示色 (8: ByLayer)
	private final static int[] LINE_COLORS = { Color.BLACK, Color.RED, 0xff008000, Color.BLUE,
			Color.MAGENTA, 0xff008080, 0xffff8000, Color.GRAY, Color.BLACK };

	private design	m_design;
	private int		m_partsKey;
	private ArrayList<CPoint>	m_Point = new ArrayList<CPoint>();
	private ArrayList<CLine>	m_Line = new ArrayList<CLine>();
	private ArrayList<CCurvePt>	m_CurvePt = new ArrayList<CCurvePt>();
	private ArrayList<CCurve>	m_Curve = new ArrayList<CCurve>();
	private ArrayList<CEllipse>	m_Ellipse = new ArrayList<CEllipse>();
	private ArrayList<CMark>	m_Mark = new ArrayList<CMark>();
	private ArrayList<CString>	m_String = new ArrayList<CString>();
	private fgraph	m_fgraph;	// 最後の allflush の表示変換

	/**
	 * Only for the readers.
	 */
	public pattern() {
	}

	/**
	 * Reads the part's seven tables at dataPos. A read error is printed, and what was read before
	 * it stays.
	 */
	public pattern(design des, String fileName, int dataPos, int partsKey) {
		m_design = des;
		m_partsKey = partsKey;
		try {
			RandomAccessFile f = new RandomAccessFile(fileName, "r");
			try {
				f.seek(dataPos);
				int i, n;
				n = Read32bitValue(f);
				for (i = 0; i < n; i++) {
					CPoint p = new CPoint(Read32bitValue(f), Read32bitValue(f));
					p.MarkKey = Read32bitValue(f);
					p.AuxPoint = Read32bitValue(f);
					p.SAllowKey = Read32bitValue(f);
					m_Point.add(p);
				}
				n = Read32bitValue(f);
				for (i = 0; i < n; i++) {
					CLine l = new CLine();
					l.valid = Read16bitValue(f);
					l.LineColor = Read16bitValue(f);
					l.LineStyle = Read16bitValue(f);
					l.LineWidth = Read16bitValue(f);
					l.StartPoint = Read32bitValue(f);
					l.EndPoint = Read32bitValue(f);
					m_Line.add(l);
				}
				n = Read32bitValue(f);
				for (i = 0; i < n; i++) {
					CCurvePt cp = new CCurvePt();
					cp.valid = Read16bitValue(f);
					cp.pt.x = Read32bitValue(f);
					cp.pt.y = Read32bitValue(f);
					m_CurvePt.add(cp);
				}
				n = Read32bitValue(f);
				for (i = 0; i < n; i++) {
					CCurve c = new CCurve();
					c.valid = Read16bitValue(f);
					c.ConvType = Read16bitValue(f);
					c.LineColor = Read16bitValue(f);
					c.LineStyle = Read16bitValue(f);
					c.LineWidth = Read16bitValue(f);
					c.EdVertLStyle = Read16bitValue(f);
					c.EdVertLine = Read32bitValue(f);
					c.EndPoint = Read32bitValue(f);
					c.StVertLStyle = Read16bitValue(f);
					c.StVertLine = Read32bitValue(f);
					c.StartPoint = Read32bitValue(f);
					c.SP_EndPoint = Read32bitValue(f);
					c.SP_StartPoint = Read32bitValue(f);
					m_Curve.add(c);
				}
				n = Read32bitValue(f);
				for (i = 0; i < n; i++) {
					CEllipse e = new CEllipse();
					e.valid = Read16bitValue(f);
					e.LineColor = Read16bitValue(f);
					e.LineStyle = Read16bitValue(f);
					e.LineWidth = Read16bitValue(f);
					e.Style = Read32bitValue(f);
					e.Angle = Read32bitValue(f);
					e.Radius = Read32bitValue(f);
					e.Radius1 = Read32bitValue(f);
					e.CenterPoint = Read32bitValue(f);
					e.StartPoint = Read32bitValue(f);
					e.PassPoint = Read32bitValue(f);
					e.EndPoint = Read32bitValue(f);
					m_Ellipse.add(e);
				}
				n = Read32bitValue(f);
				for (i = 0; i < n; i++) {
					CMark m = new CMark();
					m.valid = Read16bitValue(f);
					m.Kind = Read16bitValue(f);
					m.SubKind = Read16bitValue(f);
					m.Angle = Math.toRadians(Read32bitValue(f) / 1000.0);
					m.Color = Read16bitValue(f);
					m.Flag = Read16bitValue(f);
					m.PointKey = Read32bitValue(f);
					m.Size1 = Read32bitValue(f);
					m.Size2 = Read32bitValue(f);
					m.Size3 = Read32bitValue(f);
					m.Size4 = Read32bitValue(f);
					m_Mark.add(m);
				}
				n = Read32bitValue(f);
				for (i = 0; i < n; i++) {
					CString s = new CString();
					s.valid = Read16bitValue(f);
					s.PointKey = Read32bitValue(f);
					s.Comment = ReadStringB(f, 64).toString();
					s.Value = Read16bitValue(f);
					s.Color = Read16bitValue(f);
					s.Direction = Read16bitValue(f);
					s.High = Read16bitValue(f);
					m_String.add(s);
				}
			} finally {
				f.close();
			}
		}
		catch (Exception ex) {
			System.out.println("Exception: " + ex);
		}
	}

	//------ 読込み (リトルエンディアン)
	/**
	 * The text before the first 0 byte of the next n bytes, as UTF-8.
	 */
	public StringBuffer ReadStringB(RandomAccessFile f, int n) throws IOException {
		byte[] buf = new byte[n];
		f.readFully(buf);
		int len = 0;
		while (len < n && buf[len] != 0) len++;
		return new StringBuffer(new String(buf, 0, len, StandardCharsets.UTF_8));
	}

	public int Read32bitValue(RandomAccessFile f) throws IOException {
		return Integer.reverseBytes(f.readInt());
	}

	public short Read16bitValue(RandomAccessFile f) throws IOException {
		return Short.reverseBytes(f.readShort());
	}

	public float Read32bitFloat(RandomAccessFile f) throws IOException {
		return Float.intBitsToFloat(Read32bitValue(f));
	}

	//------ 取得
	public int getPartsKey() {
		return m_partsKey;
	}

	public design getDesign() {
		return m_design;
	}

	private static <T> T item(ArrayList<T> list, int no) {
		return (no >= 1 && no <= list.size()) ? list.get(no - 1) : null;
	}

	/**
	 * A new Point each call, so callers may change it; (0,0) for an unknown key.
	 */
	public Point getPoint1(int n) {
		CPoint p = item(m_Point, n);
		return p == null ? new Point(0, 0) : new Point(p.x, p.y);
	}

	public int getMarkKey(int pt) {
		CPoint p = item(m_Point, pt);
		return p == null ? 0 : p.MarkKey;
	}

	public boolean getLineInf(int no, int[] tpl) {
		CLine l = item(m_Line, no);
		if (l == null) return false;
		tpl[0] = l.StartPoint;
		tpl[1] = l.EndPoint;
		return true;
	}

	/**
	 * The design size with that sign: the file's value with previous, else the user's; 0 when none.
	 */
	public float getSizeValue(String sign, boolean previous) {
		if (m_design == null) return 0;
		for (int i = 0; i < m_design.getnoSizes() && i < 40; i++) {
			if (sign.equals(m_design.getsizeSign(i))) {
				return previous ? m_design.getsizeValue(i) : m_design.getsizeInValue(i);
			}
		}
		return 0;
	}

	//------ 要素を折れ線にする
	private static DPoint dpt(double x, double y) {
		DPoint d = new DPoint();
		d.dx = x;
		d.dy = y;
		return d;
	}

	private static double dist(DPoint a, double x, double y) {
		return Math.hypot(a.dx - x, a.dy - y);
	}

	/**
	 * A curve's pass points: its start, its curve points (relative to the chord) and its end.
	 */
	private ArrayList<DPoint> passPoints(int no) {
		CCurve c = item(m_Curve, no);
		if (c == null || c.valid == 0) return null;
		CPoint s = item(m_Point, c.StartPoint);
		CPoint e = item(m_Point, c.EndPoint);
		if (s == null || e == null) return null;
		ArrayList<DPoint> pass = new ArrayList<DPoint>();
		pass.add(dpt(s.x, s.y));
		double ex = e.x - s.x, ey = e.y - s.y;
		for (int k = c.SP_StartPoint; k > 0 && k <= c.SP_EndPoint; k++) {
			CCurvePt cp = item(m_CurvePt, k);
			if (cp == null) break;
			pass.add(dpt(s.x + (cp.pt.x * ex - cp.pt.y * ey) / 10000.0,
					s.y + (cp.pt.x * ey + cp.pt.y * ex) / 10000.0));
		}
		pass.add(dpt(e.x, e.y));
		return pass;
	}

	private static double spline(double p0, double p1, double p2, double p3, double t) {
		return 0.5 * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
				+ (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
	}

	/**
	 * Any element (style 1 line, 2 arc, 3 curve) as a polyline of real points; null when it is
	 * missing or deleted.
	 */
	private ArrayList<DPoint> polyline(int style, int no) {
		ArrayList<DPoint> pl = new ArrayList<DPoint>();
		switch (style) {
		case 1: {
			CLine l = item(m_Line, no);
			if (l == null || l.valid == 0) return null;
			CPoint s = item(m_Point, l.StartPoint);
			CPoint e = item(m_Point, l.EndPoint);
			if (s == null || e == null) return null;
			pl.add(dpt(s.x, s.y));
			pl.add(dpt(e.x, e.y));
			break;
		}
		case 2: {
			CEllipse el = item(m_Ellipse, no);
			if (el == null || el.valid == 0) return null;
			CPoint c = item(m_Point, el.CenterPoint);
			if (c == null) return null;
			double r = el.Radius;
			double r1 = el.Radius1 == 0 ? el.Radius : el.Radius1;
			double rot = Math.toRadians(el.Style / 1000.0);
			double sweep = el.Angle == 0 ? 2 * Math.PI : Math.toRadians(el.Angle / 1000.0);
			double t0 = 0;
			CPoint s = item(m_Point, el.StartPoint);
			if (s != null) {
				// 始点方向に当たる楕円のパラメータ
				double phi = Math.atan2(s.y - c.y, s.x - c.x) - rot;
				t0 = Math.atan2(r * Math.sin(phi), r1 * Math.cos(phi));
			}
			for (int i = 0; i <= ARC_STEPS; i++) {
				double t = t0 + sweep * i / ARC_STEPS;
				double x = r * Math.cos(t), y = r1 * Math.sin(t);
				pl.add(dpt(c.x + BSrotatePtX(rot, x, y), c.y + BSrotatePtY(rot, x, y)));
			}
			break;
		}
		case 3: {
			ArrayList<DPoint> pass = passPoints(no);
			if (pass == null) return null;
			int last = pass.size() - 1;
			for (int i = 0; i < last; i++) {
				DPoint p0 = pass.get(Math.max(i - 1, 0)), p1 = pass.get(i);
				DPoint p2 = pass.get(i + 1), p3 = pass.get(Math.min(i + 2, last));
				for (int k = 0; k < CURVE_STEPS; k++) {
					double t = (double) k / CURVE_STEPS;
					pl.add(dpt(spline(p0.dx, p1.dx, p2.dx, p3.dx, t), spline(p0.dy, p1.dy, p2.dy, p3.dy, t)));
				}
			}
			pl.add(pass.get(last));
			break;
		}
		default:
			return null;
		}
		return pl;
	}

	private static double length(ArrayList<DPoint> pl, int from, int to) {
		double len = 0;
		for (int i = from; i < to; i++) {
			len += dist(pl.get(i), pl.get(i + 1).dx, pl.get(i + 1).dy);
		}
		return len;
	}

	/**
	 * The foot from (px,py) on segment a–b, or on its whole line when infinite.
	 */
	private static DPoint footOnSegment(DPoint a, DPoint b, boolean infinite, double px, double py) {
		double rx = b.dx - a.dx, ry = b.dy - a.dy, l2 = rx * rx + ry * ry;
		double t = l2 == 0 ? 0 : ((px - a.dx) * rx + (py - a.dy) * ry) / l2;
		if (!infinite) t = Math.max(0, Math.min(1, t));
		return dpt(a.dx + t * rx, a.dy + t * ry);
	}

	/**
	 * The segment of pl whose foot from (px,py) is nearest.
	 */
	private static int nearestSegment(ArrayList<DPoint> pl, boolean infinite, double px, double py) {
		int best = 0;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i + 1 < pl.size(); i++) {
			double d = dist(footOnSegment(pl.get(i), pl.get(i + 1), infinite, px, py), px, py);
			if (d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return best;
	}

	//------ 計測 (実座標単位、角度は度)
	public double getLineLength(int no) {
		ArrayList<DPoint> pl = polyline(1, no);
		return pl == null ? 0 : length(pl, 0, 1);
	}

	public double getArcLength(int no) {
		ArrayList<DPoint> pl = polyline(2, no);
		return pl == null ? 0 : length(pl, 0, pl.size() - 1);
	}

	/**
	 * Between the curve's pass points from and to, numbered from 1 at its start; 0 is that end.
	 */
	public double getCurveLength(int no, int from, int to) {
		ArrayList<DPoint> pl = polyline(3, no);
		if (pl == null) return 0;
		int last = pl.size() - 1;
		int a = from <= 0 ? 0 : Math.min((from - 1) * CURVE_STEPS, last);
		int b = to <= 0 ? last : Math.min((to - 1) * CURVE_STEPS, last);
		return length(pl, Math.min(a, b), Math.max(a, b));
	}

	/**
	 * From point from to point no: 10 the distance, 11 the x difference, 12 the y difference.
	 */
	public double getPointLength(int style, int no, int from) {
		Point a = getPoint1(from);
		Point b = getPoint1(no);
		switch (style) {
		case 11:
			return b.x - a.x;
		case 12:
			return b.y - a.y;
		default:
			return dist2pts(a, b);
		}
	}

	/**
	 * From point pt to the whole line of line no.
	 */
	public double getDistance(int no, int pt) {
		ArrayList<DPoint> pl = polyline(1, no);
		if (pl == null) return 0;
		Point p = getPoint1(pt);
		return dist(footOnSegment(pl.get(0), pl.get(1), true, p.x, p.y), p.x, p.y);
	}

	private static double degree360(double rad) {
		double d = Math.toDegrees(rad) % 360.0;
		return d < 0 ? d + 360.0 : d;
	}

	/**
	 * The direction of line no leaving its end from, 0-360.
	 */
	public double getAngleLine(int no, int from) {
		int[] tpl = new int[2];
		if (!getLineInf(no, tpl)) return 0;
		if (from == tpl[1]) return degree360(GetAngleOfLine(getPoint1(tpl[1]), getPoint1(tpl[0])));
		return degree360(GetAngleOfLine(getPoint1(tpl[0]), getPoint1(tpl[1])));
	}

	/**
	 * The angle at point no between the rays to from and to; to = -1 measures the ray to from
	 * against the x axis.
	 */
	public double getAngle3pts(int no, int from, int to) {
		Point c = getPoint1(no);
		double a1 = degree360(GetAngleOfLine(c, getPoint1(from)));
		if (to == -1) return a1;
		double d = Math.abs(a1 - degree360(GetAngleOfLine(c, getPoint1(to))));
		return d > 180.0 ? 360.0 - d : d;
	}

	//------ 幾何
	public double dist2pts(Point a, Point b) {
		return Math.hypot((double) b.x - a.x, (double) b.y - a.y);
	}

	public double GetAngleOfLine(Point a, Point b) {
		return Math.atan2((double) b.y - a.y, (double) b.x - a.x);
	}

	/**
	 * The foot from p on the line a-b; false when a = b.
	 */
	public boolean VerticalFoot(Point p, Point a, Point b, int[] out) {
		if (a.equals(b)) return false;
		DPoint f = footOnSegment(dpt(a.x, a.y), dpt(b.x, b.y), true, p.x, p.y);
		out[0] = (int) Math.round(f.dx);
		out[1] = (int) Math.round(f.dy);
		return true;
	}

	/**
	 * The point len from a toward b; false when a = b.
	 */
	public boolean DivInternal(Point a, Point b, double len, int[] out) {
		double d = dist2pts(a, b);
		if (d == 0) return false;
		out[0] = (int) Math.round(a.x + (b.x - a.x) * len / d);
		out[1] = (int) Math.round(a.y + (b.y - a.y) * len / d);
		return true;
	}

	/**
	 * The point len beyond b on the ray a->b; false when a = b.
	 */
	public boolean DivExternal(Point a, Point b, double len, int[] out) {
		double d = dist2pts(a, b);
		if (d == 0) return false;
		out[0] = (int) Math.round(b.x + (b.x - a.x) * len / d);
		out[1] = (int) Math.round(b.y + (b.y - a.y) * len / d);
		return true;
	}

	public double BSrotatePtX(double rad, double x, double y) {
		return x * Math.cos(rad) - y * Math.sin(rad);
	}

	public double BSrotatePtY(double rad, double x, double y) {
		return x * Math.sin(rad) + y * Math.cos(rad);
	}

	//------ グレーディング操作
	/**
	 * Point pt moves by dh in x and dv in y; with flag the points whose AuxPoint is pt follow.
	 */
	public void MoveParallel(int pt, int dv, int dh, int flag, int n) {
		CPoint p = item(m_Point, pt);
		if (p == null) return;
		p.x += dh;
		p.y += dv;
		if (flag == 0) return;
		for (CPoint q : m_Point) {
			if (q != p && q.AuxPoint == pt) {
				q.x += dh;
				q.y += dv;
			}
		}
	}

	private void moveTo(int pt, double x, double y) {
		Point p = getPoint1(pt);
		MoveParallel(pt, (int) Math.round(y) - p.y, (int) Math.round(x) - p.x, 0, 0);
	}

	/**
	 * The (dx,dy) that takes pt to the point len along the element from its end nearer org; (0,0)
	 * when the element is missing. Nothing moves.
	 */
	public Point MoveMarkPt(int pt, int org, int len, int style, int no) {
		Point ret = new Point(0, 0);
		ArrayList<DPoint> pl = polyline(style, no);
		if (pl == null || item(m_Point, pt) == null) return ret;
		Point o = getPoint1(org);
		if (dist(pl.get(pl.size() - 1), o.x, o.y) < dist(pl.get(0), o.x, o.y)) Collections.reverse(pl);
		double rest = len;
		DPoint at = pl.get(pl.size() - 1);
		for (int i = 0; i + 1 < pl.size(); i++) {
			DPoint a = pl.get(i), b = pl.get(i + 1);
			double seg = dist(a, b.dx, b.dy);
			if (seg > 0 && rest <= seg) {
				at = dpt(a.dx + (b.dx - a.dx) * rest / seg, a.dy + (b.dy - a.dy) * rest / seg);
				break;
			}
			rest -= seg;
		}
		Point p = getPoint1(pt);
		ret.x = (int) Math.round(at.dx) - p.x;
		ret.y = (int) Math.round(at.dy) - p.y;
		return ret;
	}

	/**
	 * The end of each curve nearer pt becomes pt.
	 */
	public void Connect2Curves(int pt, int c1, int c2) {
		if (item(m_Point, pt) == null) return;
		Point p = getPoint1(pt);
		for (int no : new int[] { c1, c2 }) {
			CCurve c = item(m_Curve, no);
			if (c == null) continue;
			if (dist2pts(p, getPoint1(c.StartPoint)) <= dist2pts(p, getPoint1(c.EndPoint))) c.StartPoint = pt;
			else c.EndPoint = pt;
		}
	}

	/**
	 * The mark at pt (its MarkKey) takes v as Size1.
	 */
	public void RepValue(int pt, int v) {
		CMark m = item(m_Mark, getMarkKey(pt));
		if (m != null) m.Size1 = v;
	}

	/**
	 * pt moves to where the two elements cross (the crossing nearest pt); a line counts whole.
	 */
	public void MeetLine(int pt, int s1, int n1, int s2, int n2) {
		ArrayList<DPoint> a = polyline(s1, n1);
		ArrayList<DPoint> b = polyline(s2, n2);
		if (a == null || b == null || item(m_Point, pt) == null) return;
		Point p = getPoint1(pt);
		DPoint best = null;
		for (int i = 0; i + 1 < a.size(); i++) {
			DPoint a0 = a.get(i), a1 = a.get(i + 1);
			double rx = a1.dx - a0.dx, ry = a1.dy - a0.dy;
			for (int j = 0; j + 1 < b.size(); j++) {
				DPoint b0 = b.get(j), b1 = b.get(j + 1);
				double sx = b1.dx - b0.dx, sy = b1.dy - b0.dy;
				double den = rx * sy - ry * sx;
				if (den == 0) continue;
				double qx = b0.dx - a0.dx, qy = b0.dy - a0.dy;
				double t = (qx * sy - qy * sx) / den;
				double u = (qx * ry - qy * rx) / den;
				if ((s1 != 1 && (t < 0 || t > 1)) || (s2 != 1 && (u < 0 || u > 1))) continue;
				DPoint c = dpt(a0.dx + t * rx, a0.dy + t * ry);
				if (best == null || dist(c, p.x, p.y) < dist(best, p.x, p.y)) best = c;
			}
		}
		if (best != null) moveTo(pt, best.dx, best.dy);
	}

	/**
	 * pt, an end of the element, moves outward along the element's end direction so the length
	 * grows by v, or becomes v when absolute = 1; percent = 1 reads v/UNIT_CM as a percentage.
	 */
	public void StretchLine(int pt, int style, int no, int v, int absolute, int percent) {
		ArrayList<DPoint> pl = polyline(style, no);
		if (pl == null || item(m_Point, pt) == null) return;
		Point p = getPoint1(pt);
		int n = pl.size();
		double len = length(pl, 0, n - 1);
		double d = percent == 1 ? len * v / UNIT_CM / 100.0 : v;
		if (absolute == 1) d -= len;
		if (dist(pl.get(0), p.x, p.y) < dist(pl.get(n - 1), p.x, p.y)) Collections.reverse(pl);
		DPoint a = pl.get(n - 2), b = pl.get(n - 1);
		double seg = dist(a, b.dx, b.dy);
		if (seg == 0) return;
		moveTo(pt, p.x + (b.dx - a.dx) * d / seg, p.y + (b.dy - a.dy) * d / seg);
	}

	/**
	 * Curve no passes through pts[1..n-2], taken from its end nearer pts[0]; they become its new
	 * curve points, appended, and the old ones get valid 0.
	 */
	public void CurveThruPt(int no, int n, Point[] pts) {
		CCurve c = item(m_Curve, no);
		if (c == null) return;
		Point s = getPoint1(c.StartPoint);
		Point e = getPoint1(c.EndPoint);
		double ex = e.x - s.x, ey = e.y - s.y, l2 = ex * ex + ey * ey;
		if (l2 == 0) return;
		for (int k = c.SP_StartPoint; k > 0 && k <= c.SP_EndPoint && k <= m_CurvePt.size(); k++) {
			m_CurvePt.get(k - 1).valid = 0;
		}
		boolean fromEnd = dist2pts(pts[0], e) < dist2pts(pts[0], s);
		c.SP_StartPoint = 0;
		c.SP_EndPoint = 0;
		for (int i = 1; i <= n - 2; i++) {
			Point q = pts[fromEnd ? n - 1 - i : i];
			double qx = q.x - s.x, qy = q.y - s.y;
			CCurvePt cp = new CCurvePt();
			cp.valid = 1;
			cp.pt.x = (int) Math.round((qx * ex + qy * ey) * 10000 / l2);
			cp.pt.y = (int) Math.round((qy * ex - qx * ey) * 10000 / l2);
			m_CurvePt.add(cp);
			if (c.SP_StartPoint == 0) c.SP_StartPoint = m_CurvePt.size();
			c.SP_EndPoint = m_CurvePt.size();
		}
	}

	/**
	 * pt goes v from org, square to the element near org, on pt's side.
	 */
	public void MoveVertPt(int pt, int org, int style, int no, int v) {
		ArrayList<DPoint> pl = polyline(style, no);
		if (pl == null || item(m_Point, pt) == null) return;
		Point o = getPoint1(org);
		Point p = getPoint1(pt);
		int i = nearestSegment(pl, style == 1, o.x, o.y);
		DPoint a = pl.get(i), b = pl.get(i + 1);
		double seg = dist(a, b.dx, b.dy);
		if (seg == 0) return;
		double nx = -(b.dy - a.dy) / seg, ny = (b.dx - a.dx) / seg;
		if ((p.x - o.x) * nx + (p.y - o.y) * ny < 0) {
			nx = -nx;
			ny = -ny;
		}
		moveTo(pt, o.x + v * nx, o.y + v * ny);
	}

	/**
	 * Every point scales about org by (L+v)/L, L the element's length, on the axes asked; arc radii
	 * too when both are.
	 */
	public void EnlargeAll(int pt, int org, int style, int no, int v, boolean x, boolean y) {
		ArrayList<DPoint> pl = polyline(style, no);
		if (pl == null) return;
		double len = length(pl, 0, pl.size() - 1);
		if (len == 0) return;
		double k = (len + v) / len;
		Point o = getPoint1(org);
		for (CPoint p : m_Point) {
			if (x) p.x = (int) Math.round(o.x + (p.x - o.x) * k);
			if (y) p.y = (int) Math.round(o.y + (p.y - o.y) * k);
		}
		if (!(x && y)) return;
		for (CEllipse e : m_Ellipse) {
			e.Radius = (int) Math.round(e.Radius * k);
			e.Radius1 = (int) Math.round(e.Radius1 * k);
		}
	}

	public void ChangeLineStyle(int style, int no, short ls) {
		switch (style) {
		case 1:
			CLine l = item(m_Line, no);
			if (l != null) l.LineStyle = ls;
			break;
		case 2:
			CEllipse e = item(m_Ellipse, no);
			if (e != null) e.LineStyle = ls;
			break;
		case 3:
			CCurve c = item(m_Curve, no);
			if (c != null) c.LineStyle = ls;
			break;
		}
	}

	/**
	 * The strings at pt take text.
	 */
	public void ReplaceChar(int pt, String text) {
		for (CString s : m_String) {
			if (s.PointKey == pt) s.Comment = text;
		}
	}

	/**
	 * Sets the arc's Radius (0), Angle (1) or Style (2).
	 */
	public void AdjustArc(int no, int flag, int v) {
		CEllipse e = item(m_Ellipse, no);
		if (e == null) return;
		switch (flag) {
		case 0:
			e.Radius = v;
			break;
		case 1:
			e.Angle = v;
			break;
		case 2:
			e.Style = v;
			break;
		}
	}

	/**
	 * pt goes to its foot on the element.
	 */
	public void MoveToVertFoot(int pt, int style, int no) {
		ArrayList<DPoint> pl = polyline(style, no);
		if (pl == null || item(m_Point, pt) == null) return;
		Point p = getPoint1(pt);
		int i = nearestSegment(pl, style == 1, p.x, p.y);
		DPoint f = footOnSegment(pl.get(i), pl.get(i + 1), style == 1, p.x, p.y);
		moveTo(pt, f.dx, f.dy);
	}

	/**
	 * The mark's Angle becomes the direction pts[0]->pts[1] plus deg.
	 */
	public void MarkAngle(int mark, int deg, Point[] pts) {
		CMark m = item(m_Mark, mark);
		if (m != null) m.Angle = GetAngleOfLine(pts[0], pts[1]) + Math.toRadians(deg);
	}

	/**
	 * The marks at pt of that Kind get valid 0.
	 */
	public void DeleteMark(int kind, int pt) {
		for (CMark m : m_Mark) {
			if (m.PointKey == pt && m.Kind == kind) m.valid = 0;
		}
	}

	/**
	 * A string at pt, or its new text; vertical when org->pt is steeper than 45 degrees.
	 */
	public void RegString(int pt, int org, String text) {
		for (CString s : m_String) {
			if (s.valid != 0 && s.PointKey == pt) {
				s.Comment = text;
				return;
			}
		}
		Point p = getPoint1(pt);
		Point o = getPoint1(org);
		CString s = new CString();
		s.valid = 1;
		s.PointKey = pt;
		s.Comment = text;
		s.High = 5;
		if (Math.abs(p.y - o.y) > Math.abs(p.x - o.x)) s.Direction = 1;
		m_String.add(s);
	}

	//------ 描画
	private static int lineColor(int c) {
		return (c >= 0 && c < LINE_COLORS.length) ? LINE_COLORS[c] : Color.BLACK;
	}

	private void drawElement(Paint pnt, int style, int no, short color, short width, short ls) {
		ArrayList<DPoint> pl = polyline(style, no);
		if (pl == null) return;
		pnt.setColor(lineColor(color));
		m_fgraph.setStroke(pnt, width, ls);
		Point prev = m_fgraph.realTodisp(new Point((int) Math.round(pl.get(0).dx), (int) Math.round(pl.get(0).dy)));
		for (int i = 1; i < pl.size(); i++) {
			Point next = m_fgraph.realTodisp(new Point((int) Math.round(pl.get(i).dx), (int) Math.round(pl.get(i).dy)));
			m_fgraph.pline(pnt, prev, next, ls, i == 1, false);
			prev = next;
		}
	}

	/**
	 * Maps the part's bounding box onto d at offset and draws every valid line, arc, curve, mark
	 * and string.
	 */
	public void allflush(Canvas canvas, Point d, Point offset, float factor, boolean eg) {
		int minx = 0, miny = 0, maxx = 0, maxy = 0;
		for (int i = 0; i < m_Point.size(); i++) {
			CPoint p = m_Point.get(i);
			if (i == 0 || p.x < minx) minx = p.x;
			if (i == 0 || p.y < miny) miny = p.y;
			if (i == 0 || p.x > maxx) maxx = p.x;
			if (i == 0 || p.y > maxy) maxy = p.y;
		}
		Rect map = new Rect(minx, miny, Math.max(maxx - minx, 1), Math.max(maxy - miny, 1));
		m_fgraph = new fgraph(canvas, map, new Rect(offset.x, offset.y, d.x, d.y), factor);
		short egs = (short) (eg ? 1 : 0);
		int i;

		Paint pnt = new Paint();
		pnt.setAntiAlias(true);
		for (i = 1; i <= m_Line.size(); i++) {
			CLine l = m_Line.get(i - 1);
			if (l.valid != 0) drawElement(pnt, 1, i, l.LineColor, l.LineWidth, l.LineStyle);
		}
		for (i = 1; i <= m_Ellipse.size(); i++) {
			CEllipse e = m_Ellipse.get(i - 1);
			if (e.valid != 0) drawElement(pnt, 2, i, e.LineColor, e.LineWidth, e.LineStyle);
		}
		for (i = 1; i <= m_Curve.size(); i++) {
			CCurve c = m_Curve.get(i - 1);
			if (c.valid != 0) drawElement(pnt, 3, i, c.LineColor, c.LineWidth, c.LineStyle);
		}

		Paint mp = new Paint();
		mp.setAntiAlias(true);
		mp.setStyle(Paint.Style.STROKE);
		int textSize = (int) (GetIntervalPerCm() / 2);	// 5mm
		for (CMark m : m_Mark) {
			if (m.valid == 0) continue;
			mp.setColor(lineColor(m.Color));
			Point at = getPoint1(m.PointKey);
			switch (m.Kind) {
			case 0:
				m_fgraph.DrawButton(mp, at, m.Angle, m.SubKind, (short) m.Size4, m.Size1, m.Size2, m.Size3, egs);
				break;
			case 1:
				m_fgraph.DrawPleat(this, mp, at, m.SubKind, m.Size1, m.Size2, m.Flag, m.Size3, m.Size4, m.Angle, egs);
				break;
			case 2:
				m_fgraph.DrawText(mp, m_fgraph.printf("%fcm", (float) m.Size1 / UNIT_CM), m_fgraph.realTodisp(at), textSize, 0, egs);
				break;
			case 3:
				m_fgraph.DrawAijirusi(mp, at, m.Angle, m.Size2, m.SubKind, m.Size1, egs);
				break;
			case 4:
				m_fgraph.DrawJinome(mp, at, m.Angle, m.Size1, egs);
				break;
			}
		}
		mp.setStyle(Paint.Style.FILL);
		for (CString s : m_String) {
			if (s.valid == 0) continue;
			mp.setColor(lineColor(s.Color));
			m_fgraph.DrawText(mp, s.Comment, m_fgraph.realTodisp(getPoint1(s.PointKey)),
					(int) (GetIntervalPerCm() * s.High / 10), s.Direction == 1 ? -90 : 0, egs);
		}
	}

	/**
	 * Pixels to the cm of the last allflush.
	 */
	public float GetIntervalPerCm() {
		return UNIT_CM / m_fgraph.getfactor();
	}

	/**
	 * Where the origin falls on screen in the last allflush.
	 */
	public Point GetGBasePt() {
		return m_fgraph.realTodisp(new Point(0, 0));
	}

	/**
	 * With P, Q points p and q and n the unit normal of P->Q (left; right when reverse != 0) turned
	 * by angle: A[i] = P + n(phase + i size), C[i] = Q + n(phase + i size).
	 */
	public void PleatPoints(short mk, int size, int phase, int reverse, int p, int q, double angle, Point[] A, Point[] C) {
		Point pp = getPoint1(p);
		Point qq = getPoint1(q);
		double len = dist2pts(pp, qq);
		if (len == 0) return;
		double nx = -(qq.y - pp.y) / len, ny = (qq.x - pp.x) / len;
		if (reverse != 0) {
			nx = -nx;
			ny = -ny;
		}
		double tx = BSrotatePtX(angle, nx, ny), ty = BSrotatePtY(angle, nx, ny);
		for (int i = 0; i < 4; i++) {
			double s = phase + (double) i * size;
			A[i].set(pp.x + (int) Math.round(tx * s), pp.y + (int) Math.round(ty * s));
			C[i].set(qq.x + (int) Math.round(tx * s), qq.y + (int) Math.round(ty * s));
		}
	}
}
