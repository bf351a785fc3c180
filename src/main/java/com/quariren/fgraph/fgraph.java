/*
 * Maps integer drawing-space coordinates onto an Android Canvas, and draws dashed lines and a set
 * of fixed symbol shapes there. The constructor derives Factor, drawing units per pixel, and the
 * two centre points. realTodisp uses them for every conversion, so each symbol method other than
 * DrawText builds its points in drawing units, converts them and then draws. setStroke puts a
 * pixel dash pattern into pxlPtn, which pline walks. pline keeps its place in the pattern in
 * m_NowPos between calls, so consecutive segments continue one dash; setStroke must run before
 * pline draws any patterned style, since only setStroke creates pxlPtn.
 */
package com.quariren.fgraph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quariren.pattern.pattern;

/**
 * One instance is bound to one Canvas and one scale; after the constructor no method writes
 * Factor, CoordCpt or DispCpt, so a new view size or zoom needs a new instance.
 */
public class fgraph {
	private Canvas fg;		// 표시가 이루어지는 Canvas 클라스
	/**
	 * Drawing units per screen pixel; realTodisp divides centre offsets by it, and it also sets
	 * the pattern pixel lengths and the stroke width.
	 */
	private float Factor;
	
	private Point CoordCpt;	// 실좌표 중심(도면공간)
	private Point DispCpt;	// 표시 중심(표시공간)
	
	private int UNIT_CM = 100000;	// 1cm에 해당하는 좌표값
	private double PI = Math.PI;
	
	/**
	 * Style last applied by setStroke; it starts at -1, so the first call with any other style
	 * always applies.
	 */
	private int lstyle = -1;
	/**
	 * Pattern lengths in pattern units: positive entries are drawn and negative ones are gaps. The
	 * constructor scales each array into the px array of the same name.
	 */
	private float[] dash = { 90, -30 };
	private float[] dot = { 15, -15, 15, -15 };
	private float[] dashdot = { 60, -20, 15, -20 };
	private float[] dashdtdt = { 60, -20, 15, -20, 15, -20 };

	private float[] pxdash;
	private float[] pxdot;
	private float[] pxdashdot;
	private float[] pxdashdtdt;
	
	/**
	 * Active pixel pattern chosen by setStroke and ended by a 0 entry; if every entry is 0, pline
	 * draws a solid line.
	 */
	private float[] pxlPtn;
	/**
	 * Pixels already used in the current pattern cycle, carried from one pline call to the next.
	 */
	private long m_NowPos;
	
	/**
	 * Reads right and bottom of each Rect as width and height. Factor is the given factor when it
	 * is above 1; otherwise it is 1.5 times the larger map-to-screen ratio, so the whole map fits
	 * with a margin. Example: a 3,000,000 by 2,000,000 map on a 1000 by 800 view gives ratios 3000
	 * and 2500, so Factor is 4500 and CoordCpt is the map middle.
	 */
	public fgraph(Canvas ns_fg, Rect map_size, Rect disp_size, float factor) {
		fg = ns_fg;
		
		float tmp;
		// 여기서 Factor, CoordCpt, DispCpt등의 설정을 완료한다.
		// 가로/세로중 더 큰것을 적용한다.
		if ((float)map_size.right / disp_size.right < (float)map_size.bottom / disp_size.bottom) {
			tmp = (float)map_size.bottom / disp_size.bottom * 1.5f;
		}
		else {
			tmp = (float)map_size.right / disp_size.right * 1.5f;
		}

		if (factor > 1.0f) Factor = factor;
		else Factor = tmp;
		
		CoordCpt = new Point(); DispCpt = new Point();
		
		CoordCpt.x = map_size.left + map_size.right/2;
		CoordCpt.y = map_size.top + map_size.bottom/2;

		DispCpt.x = disp_size.left + disp_size.right/2;
		DispCpt.y = disp_size.top + disp_size.bottom/2;
		
		// 선 패턴의 픽셀 길이 배율
		float pxEqual = 1000;
				
		// Above 3000, pxEqual/Factor stays at 1000/4000 = 0.25, so dash pixel lengths stop
		// shrinking as Factor grows; above 15000 the ratio drops to 0.125. Below 3000 the lengths
		// scale as 1000/Factor, e.g. 0.5 at Factor 2000.
		if (Factor > 3000) {
			// Factor 4000을 기준으로 비례시킨다.
			pxEqual = pxEqual * (Factor / 4000.0f);
		}
		
		if (Factor > 15000) {
			pxEqual = pxEqual / 2;
		}
		
		pxdash = new float[2];
		for (int i = 0; i < 2; i++) {
			// Example at Factor 4500: 90*1125/4500 + 0.5 = 23 drawn pixels, and -30*1125/4500 +
			// 0.5 = -7 gap pixels. The result stays a float.
			pxdash[i] = dash[i] * pxEqual / Factor + 0.5f;
		}
		pxdot = new float[4];
		for (int i = 0; i < 4; i++) {
			pxdot[i] = dot[i] * pxEqual / Factor + 0.5f;
		}
		pxdashdot = new float[4];
		for (int i = 0; i < 4; i++) {
			pxdashdot[i] = dashdot[i] * pxEqual / Factor + 0.5f;
		}
		pxdashdtdt = new float[6];
		for (int i = 0; i < 6; i++) {
			pxdashdtdt[i] = dashdtdt[i] * pxEqual / Factor + 0.5f;
		}
		
		m_NowPos = 0;	// 초기화
	}
	
	/**
	 * Applies the width and pattern for style ls to pnt, but returns at once when ls equals the
	 * last applied style, even if pnt is a different Paint or the width has changed. Widths
	 * outside 1..5 fall back to 1. Above Factor 3000 the width is always 1; otherwise one pixel is
	 * added, so 1..5 become 2..6.
	 */
	public void setStroke(Paint pnt, int width, int ls) {
		if (lstyle == ls) return;
		
		// 선폭 확인 : 1~5 범위만 허용
		int check_width;
		if (width < 1 || width > 5) {
			check_width = 1;
		}
		else {
			check_width = width;
		}
		
		if (Factor > 3000) {
			check_width = 1;
		}
		else {
			// 1픽셀 늘린다.
			check_width++;
		}
		
		pnt.setStrokeWidth(check_width);
		pnt.setStyle(Paint.Style.STROKE);
		// Seven slots hold the longest pattern, six entries, plus its 0 terminator. Style 15 and
		// any unlisted style leave every slot 0, which pline draws as a solid line.
		pxlPtn = new float[7];	// 0으로 끝나는 선 패턴(양수 : 그리기, 음수 : 공백)
		
		int i;
		switch (ls) {
			case 1 :
				for (i = 0; i < pxdash.length; i++) {
					pxlPtn[i] = pxdash[i];
				}
				pxlPtn[i] = 0;
				break;
			case 2 :
				for (i = 0; i < pxdot.length; i++) {
					pxlPtn[i] = pxdot[i];
				}
				pxlPtn[i] = 0;
				break;
			case 3 :
				for (i = 0; i < pxdashdot.length; i++) {
					pxlPtn[i] = pxdashdot[i];
				}
				pxlPtn[i] = 0;
				break;
			case 4 :
				for (i = 0; i < pxdashdtdt.length; i++) {
					pxlPtn[i] = pxdashdtdt[i];
				}
				pxlPtn[i] = 0;
				break;
			// Style 9 uses the same dash pattern as style 1.
			case 9 :
				for (i = 0; i < pxdash.length; i++) {
					pxlPtn[i] = pxdash[i];
				}
				pxlPtn[i] = 0;
				break;
			case 15 :
				pnt.setStyle(Paint.Style.STROKE);
				break;
		}
		
		lstyle = ls;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	// 패턴이 있는 선을 여기서 개별적으로 그린다.
	
	private Point GetPt_out;
	/**
	 * Second result of GetPointByLength: how far the computed point lies beyond pt2, or 0 while
	 * the point is still on the segment.
	 */
	private long GetPt_over;
	
	/**
	 * Places GetPt_out at the given length past ptLast, on the ray from pt1 at angle ang, with y
	 * up as calc_ang measures it. Measuring from pt1 each time, rather than stepping from ptLast,
	 * keeps int truncation from building up along the segment. Returns true only while the point
	 * is on the segment and not yet equal to pt2; GetPt_out must be allocated before the first
	 * call.
	 */
	private boolean GetPointByLength(Point pt1, Point pt2, double ang, long length, Point ptLast) {
		double ltotal = dist2pts(pt1, ptLast) + length;
		GetPt_out.x = pt1.x + (int)(ltotal * Math.cos(ang));
		GetPt_out.y = pt1.y - (int)(ltotal * Math.sin(ang));

		if (CheckOnline(GetPt_out, pt1, pt2, false)) {	// 선분 위에 있다.
			GetPt_over = 0;
			// 선분의 끝에 도달했다?
			if (GetPt_out.equals(pt2)) return false;
			return true;
		}
		
		// 선분을 벗어났다면 남은 잔량을 구해야된다.
		GetPt_over = (long)dist2pts(pt2, GetPt_out);	// pt2를 넘어선 길이, 초과분(다음선분에 적용할것)
		
		return false;
	}
	
	/**
	 * Draws startPt to endPt in display pixels with the pattern from the last setStroke; the
	 * lstyle parameter only picks out 0, 13 and 15, which are drawn solid. With init false the
	 * pattern resumes at m_NowPos, so a polyline drawn as several calls keeps its dash phase at
	 * the joints; init true restarts at the first entry.
	 */
	public void pline(Paint pnt, Point startPt, Point endPt, short lstyle, boolean init, boolean pnt_refresh) {
		// 패턴 없이 그리는 선 종류
		if (lstyle == 0 || lstyle == 13 || (lstyle == 15) || pxlPtn[0] == 0) {
			fg.drawLine(startPt.x, startPt.y, endPt.x, endPt.y, pnt);
			return;
		}

		// A segment shorter than a pixel draws nothing and leaves m_NowPos unchanged.
		if (dist2pts(startPt, endPt) < 1) return;	// 길이 0인 선을 그릴수는 없다.

		long dx = endPt.x - startPt.x;
		long dy = endPt.y - startPt.y;
		
		double dtemp = Math.sqrt(dx*dx + dy*dy);
		double rad = calc_ang((int)dx, (int)dy, dtemp);	// 두 점이 이루는 선의 각도

		if (init) {
			m_NowPos = 0;
		}
		// 그 전에 m_NowPos 값에 따라서 (pxlPtn) 배열의 시작위치를 바꾸어 주어야 해.
		if (m_NowPos < 0) m_NowPos = 0;	// 음수 보정
		
		int pos_i = 0;
		long total = 0;
		// Finds the entry that holds m_NowPos by summing absolute entry lengths and wrapping at
		// the 0 terminator. Example with {23, -7, 0} and m_NowPos 25: total becomes 23, then 30,
		// and the loop stops. pos_i then steps back to 1, the gap, with 5 of its pixels left.
		while (m_NowPos >= total) {
			if (pxlPtn[pos_i] == 0) {
				pos_i = 0;
			}
			total = (long)(total + Math.abs(pxlPtn[pos_i++]));
		}
		// 마지막으로 더한 패턴 위치로 돌아간다.
		pos_i--;

		// 여기에서의 total값은 m_NowPos보다 크다(현재 패턴 구간의 끝).
		// GetPointByLength()용으로 필요해서 만들었음.
		GetPt_out = new Point();
		Point ptLast = new Point(startPt);
		// Each pass ends one pattern entry inside the segment: dashes are drawn, and gaps only
		// move ptLast. The first pass asks for the rest of the current entry, and each later pass
		// for the full next entry. Continuing the example, the 5-pixel gap is skipped, the
		// terminator resets the cycle, and the next pass asks for 23 pixels of dash.
		while (GetPointByLength(startPt, endPt, rad, total - m_NowPos, ptLast)) {
			Point ptOut = GetPt_out;
			
			// 양수 구간만 그린다.
			if (pxlPtn[pos_i] > 0) {
				fg.drawLine(ptLast.x, ptLast.y, ptOut.x, ptOut.y, pnt);
			}
			ptLast.x = ptOut.x; ptLast.y = ptOut.y;
			m_NowPos = total;	// 다음 선분의 시작 "이전" 위치
			// 패턴 위치를 전진한다.
			pos_i++;
			if (pxlPtn[pos_i] == 0) {	// 다시 원위치
				total = 0;
				m_NowPos = 0;	// 일종의 초기화
				pos_i = 0;
			}
			// total값은 다음에 사용하고 여기에서는 증가시킨다.
			total = (long)(total + Math.abs(pxlPtn[pos_i]));
		}
		
		// 그리는 구간이면 끝점까지 선을 하나 그어야 한다.
		m_NowPos = total - GetPt_over - 1;
		
		// m_NowPos was just set to the position of endPt in the cycle, total minus the overshoot,
		// minus 1; e.g. total 23 with a 4-pixel overshoot leaves 18 for the next call. The last
		// partial entry is drawn to endPt only when it is a dash.
		if (pxlPtn[pos_i] > 0) {
			fg.drawLine(ptLast.x, ptLast.y, endPt.x, endPt.y, pnt);
		}
	}
	
	// pt가 pt1과 pt2 사이의 범위 안에 있는지 확인한다.
	public boolean CheckOnline(Point pt, Point pt1, Point pt2, boolean sub) {
		// Tests only whether pt lies in the bounding box of pt1 and pt2, not whether it is on the
		// line; GetPointByLength already places its points along the line. Example: pt1 (0,0), pt2
		// (10,5) and pt (12,6) fail on x. With sub true, all three points are divided by 100 in
		// place, which changes the caller's objects.
		if (sub) {
			// 좌표를 1/100로 줄인다.
			pt.x = pt.x / 100; pt.y = pt.y / 100;
			pt1.x = pt1.x / 100; pt1.y = pt1.y / 100;
			pt2.x = pt2.x / 100; pt2.y = pt2.y / 100;
		}
		
		// y축을 기준으로 좌우판정
		double dtemp = (double)(pt2.x - pt1.x) * (pt.x - pt1.x);
		if (dtemp < 0.0f) {
			return false;
		}
		
		if (pt.x < Math.min(pt1.x, pt2.x) || pt.x > Math.max(pt1.x, pt2.x)) {
			return false;
		}
		
		// x축을 기준으로 상하판정
		dtemp = (double)(pt2.y - pt1.y) * (pt.y - pt1.y);
		if (dtemp < 0.0f) {
			return false;
		}
		
		if (pt.y < Math.min(pt1.y, pt2.y) || pt.y > Math.max(pt1.y, pt2.y)) {
			return false;
		}
		// 두 가지 기준을 통과하였다.
		return true;
	}
	///////////////////////////////////////////////////////////////////
	// 첫 번째 % 예약문자 자리에 숫자를 넣는 간단한 함수(기능도 제한적)
	public String printf(String org_str, float num) {
		// Replaces the first % and everything up to the next d or f with Float.toString(num),
		// ignoring any width or precision; e.g. "W=%.1fcm" with 2.5 gives "W=2.5cm". With no d or
		// f after the %, the text after the % is dropped. With no %, the string comes back
		// unchanged.
		int num_index = org_str.indexOf("%");
		if (num_index < 0) {
			return org_str;
		}
		
		StringBuffer my_str = new StringBuffer(org_str.substring(0, num_index));
		my_str.append(Float.toString(num));
	
		// 다음 예약문자 찾기
		int i;
		for (i = num_index + 1; i < org_str.length(); i++) {
			char k = org_str.charAt(i);
			if (k == 'd' || k == 'f') {
				break;
			}
		}
		
		if (i < org_str.length()) {
			my_str.append(org_str.substring(i + 1));
		}
		
		return my_str.toString();
	}
	///////////////////////////////////////////////////////////////////
	// 두 점 사이의 거리
	public double dist2pts(Point pt1, Point pt2) {
		// The squares are taken in double, so large drawing coordinates cannot overflow int when
		// multiplied.
		double dtemp = (double)(pt1.x - pt2.x) * (double)(pt1.x - pt2.x) +
				(double)(pt1.y - pt2.y) * (double)(pt1.y - pt2.y);
		dtemp = Math.sqrt(dtemp);

		return dtemp;
	}
	
	/**
	 * Returns the direction of (x, y) in radians, counterclockwise, with y taken as pointing down,
	 * so -y is the upward part. asin gives -π/2..π/2, the x sign moves the angle into the left
	 * quadrants, and anything not positive is lifted by 2π. Example: (-1, 1) gives asin -π/4, then
	 * -3π/4, then 5π/4. Straight along +x comes back as 2π, not 0, and leng under 0.1 gives 0.
	 */
	public double calc_ang(int x, int y, double leng) {
		// 들어오는 좌표의 y축은 상향감소, 하향증가가 적용된다.
		// x, y 성분과 길이를 주어서 호도법 각을 리턴하는 함수
		double ang = 0;
		if (leng < 0.1) { // 길이가 0.1 미만이면 0을 리턴한다.
			ang = 0;
		}
		else {
			double sinl = (double)(-y) / leng;
			if (sinl < -1) sinl = -1;
			
			if (sinl > 1) sinl = 1;
			ang = Math.asin(sinl);
			
			if (ang > 0) {  // 0 <= ang <= PI
				if (x < 0) {
					ang = PI - ang;
				}
			}
			else {
				if (x < 0) {
					ang = -PI - ang;
				}
				ang = PI * 2 + ang;
			}
		}

		return ang;
	}
	
	/**
	 * Clears the low two bits of each coordinate in place, so the caller's Point snaps down to a
	 * multiple of 4, toward negative infinity for negatives. It then flips y about CoordCpt and
	 * scales by Factor into a new Point. Example: CoordCpt (1,500,000, 1,000,000), DispCpt (500,
	 * 400) and Factor 4500 take (1,950,003, 1,000,000) to x 1,950,000, then to (600, 400).
	 */
	public Point realTodisp(Point _coord) {
		// 좌표를 4단위로 맞춘다(입력 좌표도 바뀐다)
		Point _disp = new Point();
		Point _coord1 = new Point();
		_coord.x = (_coord.x >> 2);
		_coord.x = (_coord.x << 2);
		_coord.y = (_coord.y >> 2);
		_coord.y = (_coord.y << 2);
		
		// 중심 기준 좌표(y축 반전)
		_coord1.x = _coord.x - CoordCpt.x;
		_coord1.y = -_coord.y + CoordCpt.y;
		
		// Disp로 좌표를 조절한다.
		_disp.x = DispCpt.x + (int)(_coord1.x / Factor);
		_disp.y = DispCpt.y + (int)(_coord1.y / Factor);
		
		return _disp;
	}
	
	public float getfactor() {
		return Factor;
	}
	///////////////////////////////////////////////////////////////////
	// 문자열 표시함수
	public void DrawText(Paint pnt, String str, Point pt1, int cmh, int texangle, int eg) {
		// ready
		fg.translate(pt1.x, pt1.y);
		// ready
		fg.rotate(texangle);
		// textsize
		pnt.setTextSize(cmh);
		// pt1 is used as a Canvas position as given and cmh as the pixel text size, with no
		// realTodisp. The rotation is in degrees about pt1, and the undo steps after drawing run
		// in reverse order to return the Canvas to its prior transform.
		fg.drawText(str, 0, 0, pnt);
		// end
		fg.rotate(-texangle);
		// end
		fg.translate(-pt1.x, -pt1.y);
	}
	///////////////////////////////////////////////////////////////////
	// Jinome 기호
	public void DrawJinome(Paint pnt, Point pt1, double way, long size, int eg) {
		// Draws a shaft from ptB to ptC, size long through pt1 along way, plus a barb ldiv long at
		// each end. ldiv is a share of size that shrinks at each larger band; e.g. size 1,000,000
		// gives 1,000,000/6. Points are built in drawing units with y up and then converted by
		// realTodisp.
		double ldiv;
		if (size < 400000) {
			ldiv = (double)size / 5.0f;
		}
		else if (size < 1500000) {
			ldiv = (double)size / 6.0f;
		}
		else if (size < 2500000) {
			ldiv = (double)size / 7.0f;
		}
		else if (size < 3000000) {
			ldiv = (double)size / 8.0f;
		}
		else {
			ldiv = (double)size / 10.0f;
		}
		
		double _dist = (double)size / 2.0;
		double ldist = ldiv;
		// 0.26179938557429533 : 약 15도
		double lmid = Math.sqrt(_dist * _dist + ldist * ldist - 2.0 * _dist * ldist * Math.cos(0.26179938557429533));
		double lmid_ang = Math.asin(ldist * Math.sin(0.26179938557429533) / lmid);
		
		Point ptA = new Point();
		ptA.x = pt1.x - (int)(lmid * Math.cos(way - lmid_ang));
		ptA.y = pt1.y - (int)(lmid * Math.sin(way - lmid_ang));
		
		Point ptB = new Point();
		ptB.x = pt1.x - (int)(_dist * Math.cos(way));
		ptB.y = pt1.y - (int)(_dist * Math.sin(way));

		Point ptC = new Point();
		ptC.x = pt1.x + (int)(_dist * Math.cos(way));
		ptC.y = pt1.y + (int)(_dist * Math.sin(way));
		
		// ptD mirrors ptA through pt1, so the two barbs are point-symmetric.
		Point ptD = new Point();
		ptD.x = pt1.x + (int)(lmid * Math.cos(way - lmid_ang));
		ptD.y = pt1.y + (int)(lmid * Math.sin(way - lmid_ang));
		
		ptA = realTodisp(ptA); 
		ptB = realTodisp(ptB);
		fg.drawLine(ptA.x, ptA.y, ptB.x, ptB.y, pnt);
		ptC = realTodisp(ptC);
		fg.drawLine(ptC.x, ptC.y, ptB.x, ptB.y, pnt);
		ptD = realTodisp(ptD);
		fg.drawLine(ptC.x, ptC.y, ptD.x, ptD.y, pnt);
	}
	
	// 단추(버튼) 표시
	public void DrawButton(Paint pnt, Point ptA, double btangle, short btmode, short btmark, long btsize, long btsize1, long btsize2, short eg) {
		// btmark turns the button angle and picks the lengths _mi and _mj that reach out from ptA
		// toward A and C. Marks 2 and 5 use the average of the two sizes on both sides, and a mark
		// outside 0..6 draws nothing. btmode 0 draws a cross with a circle, 1 a bar with end
		// ticks, 2 both, and any other mode nothing.
		double _mi;
		double _mj;
		switch (btmark) {
			case 0:
			case 1 :
				btangle = btangle - PI / 2.0f;		// 각도를 90도 돌린다.
				_mi = btsize1;		// A
				_mj = btsize2;		// C
				break;
			case 2:
				btangle = btangle - PI / 2.0f;		// A와 C를 평균화시켜주면 된다
				_mi = (btsize1 + btsize2) / 2.0;
				_mj = (btsize1 + btsize2) / 2.0;
				break;
			case 3:
				btangle = btangle + PI / 2.0f;
				_mi = btsize1;
				_mj = btsize2;
				break;
			case 4 :
				_mi = btsize1;
				_mj = btsize2;
				break;
			case 5:
				_mi = (btsize1 + btsize2) / 2.0;
				_mj = (btsize1 + btsize2) / 2.0;
				break;
			case 6:
				btangle = btangle + PI / 2.0f;
				_mi = btsize1;
				_mj = btsize2;
				break;
			default :
				return;
		}
		
		// 수직 방향 각도
		double btangle1 = btangle + PI / 2.0f;
		
		Point[] myPt = new Point[12];
		for (int u = 0; u < 12; u++) {
			myPt[u] = new Point();
		}
		Point ptA1 = new Point();
		Point ptC1 = new Point();
		Point ptT = new Point();
		
		// 단추 모양을 결정한다.
		myPt[0].x = ptA.x + (int)(btsize * Math.cos(btangle1));
		myPt[0].y = ptA.y + (int)(btsize * Math.sin(btangle1));
		
		myPt[1].x = ptA.x - (int)(btsize * Math.cos(btangle1));
		myPt[1].y = ptA.y - (int)(btsize * Math.sin(btangle1));

		myPt[2].x = ptA.x + (int)(btsize * Math.cos(btangle));
		myPt[2].y = ptA.y + (int)(btsize * Math.sin(btangle));

		myPt[3].x = ptA.x - (int)(btsize * Math.cos(btangle));
		myPt[3].y = ptA.y - (int)(btsize * Math.sin(btangle));
		
		// Half-length of the centre tick in modes 1 and 2, in drawing units; _xpe below is the
		// half-length of the end ticks.
		long _dsize = 40000;
		
		myPt[6].x = ptA.x + (int)(_dsize * Math.cos(btangle1));
		myPt[6].y = ptA.y + (int)(_dsize * Math.sin(btangle1));
			
		myPt[7].x = ptA.x - (int)(_dsize * Math.cos(btangle1));
		myPt[7].y = ptA.y - (int)(_dsize * Math.sin(btangle1));

		// A점과 C점의 끝위치
		myPt[10].x = ptA.x + (int)(_mi * Math.cos(btangle));
		myPt[10].y = ptA.y + (int)(_mi * Math.sin(btangle));

		myPt[11].x = ptA.x - (int)(_mj * Math.cos(btangle));
		myPt[11].y = ptA.y - (int)(_mj * Math.sin(btangle));
		
		long _xpe = 20000;
		
		myPt[4].x = myPt[10].x + (int)(_xpe * Math.cos(btangle1));
		myPt[4].y = myPt[10].y + (int)(_xpe * Math.sin(btangle1));

		myPt[5].x = myPt[10].x - (int)(_xpe * Math.cos(btangle1));
		myPt[5].y = myPt[10].y - (int)(_xpe * Math.sin(btangle1));
		
		myPt[8].x = myPt[11].x + (int)(_xpe * Math.cos(btangle1));
		myPt[8].y = myPt[11].y + (int)(_xpe * Math.sin(btangle1));

		myPt[9].x = myPt[11].x - (int)(_xpe * Math.cos(btangle1));
		myPt[9].y = myPt[11].y - (int)(_xpe * Math.sin(btangle1));
		
		// Draw
		ptA1 = realTodisp(myPt[0]); 
		ptC1 = realTodisp(myPt[1]);
		// 원의 반지름(표시좌표)
		double _cradius =  Math.sqrt((ptA1.x - ptC1.x) * (ptA1.x - ptC1.x) + 
				(ptA1.y - ptC1.y) * (ptA1.y - ptC1.y)) / 2;
		
		// The circle radius is half the display distance between myPt[0] and myPt[1], which lie
		// 2*btsize apart; e.g. btsize 90,000 at Factor 4500 puts them about 40 pixels apart, for a
		// radius near 20.
		switch (btmode) {
			case 0 :
				ptA1 = realTodisp(myPt[0]); 	// W1 From
				ptC1 = realTodisp(myPt[1]);		// W1 To
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				ptA1 = realTodisp(myPt[2]);		// W2 From
				ptC1 = realTodisp(myPt[3]);
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);

				// This realTodisp call also snaps the caller's ptA to a multiple of 4.
				ptA1 = realTodisp(ptA); 
				fg.drawCircle(ptA1.x, ptA1.y, (int)_cradius, pnt);
				
				break;
			case 1 :
				ptA1 = realTodisp(myPt[4]); 	// W4 From
				ptC1 = realTodisp(myPt[5]);		// W4 To
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				ptA1 = realTodisp(myPt[8]);		// W5 From
				ptC1 = realTodisp(myPt[9]);
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);

				ptA1 = realTodisp(myPt[10]);		// A From
				ptC1 = realTodisp(myPt[11]);

				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				
				// The averaged marks 2 and 5 get no centre tick.
				if (btmark != 2 && btmark != 5) {
					ptA1 = realTodisp(myPt[6]);		// W6 From
					ptC1 = realTodisp(myPt[7]);		// W6 To

					fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				}
				
				break;
			case 2 :
				ptA1 = realTodisp(myPt[0]); 	// W1 From
				ptC1 = realTodisp(myPt[1]);		// W1 To
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				ptA1 = realTodisp(myPt[2]);		// W2 From
				ptC1 = realTodisp(myPt[3]);
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);

				ptA1 = realTodisp(ptA); 
				fg.drawCircle(ptA1.x, ptA1.y, (int)_cradius, pnt);

				ptA1 = realTodisp(myPt[4]); 	// W4 From
				ptC1 = realTodisp(myPt[5]);		// W4 To
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				ptA1 = realTodisp(myPt[8]);		// W5 From
				ptC1 = realTodisp(myPt[9]);
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);

				ptA1 = realTodisp(myPt[10]);		// A From
				ptC1 = realTodisp(myPt[11]);

				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				
				if (btmark != 2 && btmark != 5) {
					ptA1 = realTodisp(myPt[6]);		// W6 From
					ptC1 = realTodisp(myPt[7]);		// W6 To

					fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				}
				
				break;
			default:
				break;
		}
	}

	///////////////////////////////////////////////////////////////////
	// 아이지루시
	public void DrawAijirusi(Paint pnt, Point ptA, double stdang, double way, short lntype, long size, short eg) {
		// lntype picks the shape at ptA: 1 a line ending in a circle, 2 two parallel lines, 3 a
		// cross, 4 two half discs, 5 two lines at a right angle; other values draw nothing. set1cm
		// and set2cm lie UNIT_CM/10 apart in y and serve only to turn that length into pixels.
		Point set1cm = new Point(0, UNIT_CM / 10);
		Point set2cm = new Point(0, UNIT_CM / 5);
		
		Point ptA1 = new Point();	// A
		Point ptC1 = new Point();	// C

		switch (lntype) {
			case 1 :
				// ptA에서 size만큼 선을 긋고 끝에 원을 그린다.
				ptC1.x = ptA.x + (int)(size * Math.cos(stdang));
				ptC1.y = ptA.y + (int)(size * Math.sin(stdang));
				
				ptA1 = realTodisp(ptA);
				ptC1 = realTodisp(ptC1);
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				
				// gap is twice the pixel length of UNIT_CM/10, and the radius is half of that, so
				// about 10000/Factor pixels, near 2 at Factor 4500; the two truncated conversions
				// can shift it by one.
				int gap = Math.abs(realTodisp(set1cm).y - realTodisp(set2cm).y) * 2;
				int half_gap = gap / 2;
				fg.drawCircle(ptC1.x, ptC1.y, half_gap, pnt);
				
				break;
			case 2 :
				// The two lines start UNIT_CM/2 to either side of ptA along stdang - way, and each
				// runs size along stdang.
				double span = UNIT_CM / 2;
				double fn = stdang - way;
				ptA1.x = ptA.x + (int)(span * Math.cos(fn));
				ptA1.y = ptA.y + (int)(span * Math.sin(fn));
				ptC1.x = ptA1.x + (int)(size * Math.cos(stdang));
				ptC1.y = ptA1.y + (int)(size * Math.sin(stdang));
				
				ptA1 = realTodisp(ptA1);
				ptC1 = realTodisp(ptC1);
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);

				ptA1.x = ptA.x - (int)(span * Math.cos(fn));
				ptA1.y = ptA.y - (int)(span * Math.sin(fn));
				ptC1.x = ptA1.x + (int)(size * Math.cos(stdang));
				ptC1.y = ptA1.y + (int)(size * Math.sin(stdang));
				
				ptA1 = realTodisp(ptA1);
				ptC1 = realTodisp(ptC1);
				
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				
				break;
			case 3 :
				// x
				long _myend = size / 2;
				
				// Both strokes are size long and centred on ptA.
				ptA1.x = (int)(_myend * Math.cos(stdang)) + ptA.x;
				ptA1.y = (int)(_myend * Math.sin(stdang)) + ptA.y;
				ptC1.x = -1 * (int)(_myend * Math.cos(stdang)) + ptA.x;
				ptC1.y = -1 * (int)(_myend * Math.sin(stdang)) + ptA.y;
				
				ptA1 = realTodisp(ptA1);
				ptC1 = realTodisp(ptC1);
				
				fg.drawLine(ptC1.x, ptC1.y, ptA1.x, ptA1.y, pnt);

				// 90도 돌려서 한번 더 긋는다.
				double jtemp = stdang + PI / 2.0;
				ptA1.x = (int)(_myend * Math.cos(jtemp)) + ptA.x;
				ptA1.y = (int)(_myend * Math.sin(jtemp)) + ptA.y;
				ptC1.x = -1 * (int)(_myend * Math.cos(jtemp)) + ptA.x;
				ptC1.y = -1 * (int)(_myend * Math.sin(jtemp)) + ptA.y;
				
				ptA1 = realTodisp(ptA1);
				ptC1 = realTodisp(ptC1);
				
				fg.drawLine(ptC1.x, ptC1.y, ptA1.x, ptA1.y, pnt);
				
				break;
			case 4 :
				long _myend_bold = size / 2;
				// angA and angC point opposite ways, a quarter turn off stdang, so each arc below
				// spans about half a circle.
				double angA = stdang - PI / 2.0;
				double angC = angA + PI;
				
				// drawPie : 중심의 표시좌표
				Point ptCenter = realTodisp(ptA);
				ptA1.x = (int)(_myend_bold * Math.cos(angA));
				ptA1.y = (int)(_myend_bold * Math.sin(angA));
				ptA1.x = ptA.x + ptA1.x;
				ptA1.y = ptA.y + ptA1.y;
				
				ptC1.x = (int)(_myend_bold * Math.cos(angC));	//C
				ptC1.y = (int)(_myend_bold * Math.sin(angC));
				ptC1.x = ptA.x + ptC1.x;
				ptC1.y = ptA.y + ptC1.y;
				
				ptA1 = realTodisp(ptA1);
				ptC1 = realTodisp(ptC1);
				double npx = dist2pts(ptA1, ptCenter);
				int _iradius = (int)npx;
				
				float angle1 = (float)(calc_ang(ptA1.x - ptCenter.x, ptA1.y - ptCenter.y, npx));
				float angle2 = (float)(calc_ang(ptC1.x - ptCenter.x, ptC1.y - ptCenter.y, npx));
				
				RectF rct = new RectF(ptCenter.x - _iradius, ptCenter.y - _iradius, ptCenter.x + _iradius, ptCenter.y + _iradius);
				// calc_ang counts counterclockwise with y up, while Canvas arcs count clockwise in
				// degrees, hence the negated start. The sweep angle1 - angle2 is about ±180
				// degrees, and its sign picks the side drawn; useCenter true closes each arc
				// through ptCenter.
				fg.drawArc(rct, (float)(-angle1 * 180.0 / PI), (float)((angle1 - angle2) * 180.0 / PI), true, pnt);

				// The inner arc uses 2/3 of the radius in long arithmetic, e.g. 45,000 becomes
				// 30,000.
				double _myend_small = _myend_bold * 2L / 3L;
				// A
				ptA1.x = (int)(_myend_small * Math.cos(angA));
				ptA1.y = (int)(_myend_small * Math.sin(angA));
				// C
				ptC1.x = (int)(_myend_small * Math.cos(angC));
				ptC1.y = (int)(_myend_small * Math.sin(angC));
				
				ptA1.x = ptA.x + ptA1.x;
				ptA1.y = ptA.y + ptA1.y;
				ptC1.x = ptA.x + ptC1.x;
				ptC1.y = ptA.y + ptC1.y;
				
				ptA1 = realTodisp(ptA1);
				ptC1 = realTodisp(ptC1);

				npx = dist2pts(ptA1, ptCenter);
				_iradius = (int)npx;				
				
				angle1 = (float)(calc_ang(ptA1.x - ptCenter.x, ptA1.y - ptCenter.y, npx));
				angle2 = (float)(calc_ang(ptC1.x - ptCenter.x, ptC1.y - ptCenter.y, npx));	// center : ptCenter
				
				rct = new RectF(ptCenter.x - _iradius, ptCenter.y - _iradius, ptCenter.x + _iradius, ptCenter.y + _iradius);

				fg.drawArc(rct, (float)(-angle1 * 180.0 / PI), (float)((angle1 - angle2) * 180.0 / PI), true, pnt);
				
				break;
			case 5 :
				// Both lines end at ptA; one runs size along stdang and the other size along
				// stdang minus a quarter turn.
				ptC1 = realTodisp(ptA);
				ptA1.x = ptA.x + (int)(size * Math.cos(stdang));
				ptA1.y = ptA.y + (int)(size * Math.sin(stdang));
				ptA1 = realTodisp(ptA1);
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				
				ptA1.x = ptA.x + (int)(size * Math.cos(stdang - PI / 2.0));
				ptA1.y = ptA.y + (int)(size * Math.sin(stdang - PI / 2.0));
				
				ptA1 = realTodisp(ptA1);
				fg.drawLine(ptA1.x, ptA1.y, ptC1.x, ptC1.y, pnt);
				
				break;
		}
		
		return;
	}
	///////////////////////////////////////////////////////////////////
	// 플리츠 표시
	public void DrawPleat(pattern pt_ptn, Paint pnt, Point st_pt, short mk, int pl_size, int pl_phase, int mi_gyaku, int pl_mslnt, int pl_sslnt, double addon_a, short eg) {
		
		// Hands the new ptA and ptC arrays to PleatPoints and then draws from the points they hold
		// afterwards; mk outside 1..5 draws nothing. mk 1 draws two straight pairs, mk 2, 4 and 5
		// draw two V shapes, and mk 3 draws one arc.
		if (mk < 1 || mk > 5) return;
		
		Point[] ptA = new Point[4];
		Point[] ptC = new Point[4];
		for (int i = 0; i < 4; i++) {
			ptA[i] = new Point(0, 0);
			ptC[i] = new Point(0, 0);
		}
		
		Point ptJ = new Point();
		Point ptJ1 = new Point();
		Point ptJ2 = new Point();
		
		pt_ptn.PleatPoints(mk, pl_size, pl_phase, mi_gyaku, pl_mslnt, pl_sslnt, addon_a, ptA, ptC);
		
		// ptA[i], ptC[i]의 중점
		ptJ.x = (ptA[0].x + ptC[0].x) / 2; ptJ.y = (ptA[0].y + ptC[0].y) / 2;
		ptJ1.x = (ptA[1].x + ptC[1].x) / 2; ptJ1.y = (ptA[1].y + ptC[1].y) / 2;
		ptJ2.x = (ptA[2].x + ptC[2].x) / 2; ptJ2.y = (ptA[2].y + ptC[2].y) / 2;
		
		Point ptJ_Display;
		Point ptRA;
		Point ptRC;
		double radius;
		int angle_1;
		int angle_2;
		
		// 실좌표에서 출발해서 디스플레이 좌표를 구한다
		switch (mk) {
			case 1 :
				ptA[0] = realTodisp(ptA[0]); 
				ptC[0] = realTodisp(ptC[0]);
				fg.drawLine(ptA[0].x, ptA[0].y, ptC[0].x, ptC[0].y, pnt);
				
				ptA[1] = realTodisp(ptA[1]); 
				ptC[1] = realTodisp(ptC[1]);
				fg.drawLine(ptA[1].x, ptA[1].y, ptC[1].x, ptC[1].y, pnt);
				
				break;
			case 2 :
			case 4 :
			case 5 :
				// Moves each A point down one slot, so each C[i] now pairs with the old A[i+1];
				// the midpoints are then recomputed from the new pairs.
				ptA[0].x = ptA[1].x;
				ptA[0].y = ptA[1].y;
				
				ptA[1].x = ptA[2].x;
				ptA[1].y = ptA[2].y;
				
				ptA[2].x = ptA[3].x;
				ptA[2].y = ptA[3].y;
				
				ptJ.x = (ptA[0].x + ptC[0].x) / 2;
				ptJ.y = (ptA[0].y + ptC[0].y) / 2;
				
				ptJ1.x = (ptA[1].x + ptC[1].x) / 2;
				ptJ1.y = (ptA[1].y + ptC[1].y) / 2;
				
				ptJ2.x = (ptA[2].x + ptC[2].x) / 2;
				ptJ2.y = (ptA[2].y + ptC[2].y) / 2;

				// ptC[3]과의 거리로 방향을 정한다.
				double dist_c;
				double dist_j;
				
				// mk 4 swaps the two distances, so for the same points it takes the opposite
				// direction from mk 2 and 5.
				if (mk == 4) {
					dist_c = dist2pts(ptC[3], ptA[0]);
					dist_j = dist2pts(ptC[3], ptA[2]);
				}
				else {
					dist_j = dist2pts(ptC[3], ptA[0]);
					dist_c = dist2pts(ptC[3], ptA[2]);
				}
				
				if (dist_j < dist_c) {	// 뒷방향이면 맞춘다.
					ptA[0].x = ptA[2].x;
					ptA[0].y = ptA[2].y;
					
					ptC[0].x = ptC[2].x;
					ptC[0].y = ptC[2].y;
					
					// ptJ now refers to the same Point object as ptJ2.
					ptJ = ptJ2;
				}
				
				ptA[0] = realTodisp(ptA[0]); 
				ptJ_Display = realTodisp(ptJ1);
				fg.drawLine(ptA[0].x, ptA[0].y, ptJ_Display.x, ptJ_Display.y, pnt);
				ptC[0] = realTodisp(ptC[0]); 
				fg.drawLine(ptC[0].x, ptC[0].y, ptJ_Display.x, ptJ_Display.y, pnt);
				
				ptA[1] = realTodisp(ptA[1]); 
				// Each V's apex sits one J-to-J1 step beyond the midpoint of its own pair, so both
				// Vs point the same way. ptJ1 was already snapped in place by the realTodisp call
				// above.
				ptJ1.x = 2 * ptJ1.x - ptJ.x; 
				ptJ1.y = 2 * ptJ1.y - ptJ.y;
				ptJ_Display = realTodisp(ptJ1);
				fg.drawLine(ptA[1].x, ptA[1].y, ptJ_Display.x, ptJ_Display.y, pnt);
				ptC[1] = realTodisp(ptC[1]); 
				fg.drawLine(ptC[1].x, ptC[1].y, ptJ_Display.x, ptJ_Display.y, pnt);
				
				break;
			case 3 :
				// 호의 중심을 구한다.
				double _dist = dist2pts(ptA[0], ptC[0]);
				// Arc centre: from the midpoint ptJ, step a full chord length at a right angle to
				// A–C. The y difference is negated because calc_ang flips y itself, while these
				// are drawing units with y up.
				double dang = calc_ang(ptA[0].x - ptC[0].x, -ptA[0].y + ptC[0].y, _dist) + PI / 2.0;

				ptJ2.x = ptJ.x + (int)(_dist * Math.cos(dang));
				ptJ2.y = ptJ.y + (int)(_dist * Math.sin(dang));
			
				ptJ_Display = realTodisp(ptJ2);
				
				ptRA = realTodisp(ptA[0]);
				ptRC = realTodisp(ptC[0]);

				radius = dist2pts(ptJ_Display, ptRA);
				// radian으로 뽑는다
				dang = calc_ang(ptRA.x - ptJ_Display.x, ptRA.y - ptJ_Display.y, radius);
				double ddtp = calc_ang(ptRC.x - ptJ_Display.x, ptRC.y - ptJ_Display.y, radius);
				int _iradius = (int)(radius);
				// 각도는 degree로 바꾼다.
				angle_1 = (int)(dang * 180.0 / PI);
				// If C lies counterclockwise of A by less than half a turn, angle_2 is C's angle
				// minus a quarter turn, otherwise plus. The sweep angle_1 - angle_2 in degrees
				// then runs from A toward that angle, closed to the centre by useCenter.
				if ((dang < ddtp && ddtp - dang < PI) || dang - ddtp > PI) {
					angle_2 = (int)((ddtp - PI / 2.0) * 180.0 / PI);
				}
				else {
					angle_2 = (int)((ddtp + PI / 2.0) * 180.0 / PI);
				}
				RectF oval = new RectF(ptJ_Display.x - _iradius, ptJ_Display.y - _iradius, ptJ_Display.x + _iradius, ptJ_Display.y + _iradius);
				fg.drawArc(oval, -angle_1, angle_1 - angle_2, true, pnt);
				
				break;
			}
		}
	
}
