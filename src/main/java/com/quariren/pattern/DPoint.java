/*
 * Holds a point as a pair of double-precision x and y coordinates.
 */
package com.quariren.pattern;

class DPoint {
	double dx;
	double dy;
}
