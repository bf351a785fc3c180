package com.quariren.patrnpit8;

/**
 * Holds a type code and two float values. Its fields are set directly.
 */
class RangeTab
{
	int type;
	float fval1;	// 1st float value
	float fval2;	// 2nd float value
}
