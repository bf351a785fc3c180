package com.quariren.pattern;

import android.graphics.Point;

class CCurvePt {
	short valid;			// 1:Valid 0: deleted
	/**
	 * The Point is created with each record, so a new record can have its coordinates set without
	 * allocating one.
	 */
	Point pt = new Point(); // Point coordination, relative
}
