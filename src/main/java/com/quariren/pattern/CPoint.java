package com.quariren.pattern;

class CPoint {
	int x, y;
	/**
	 * Only the coordinates are set here; MarkKey, AuxPoint and SAllowKey start at 0.
	 */
	CPoint(int xx, int yy) {x = xx;y = yy;}
	int MarkKey;			// Mark/String Reference
	int AuxPoint;			// Auxiliary Point Data to a Curve Point
							// when AuxPoint <0 then use Auxpoint[i]
	int SAllowKey;			// Exposure data such as auxiliary line sewn
}
