package com.quariren.pattern;

class CString {
	short valid;			// 1:Valid, 0: deleted
	int PointKey;			// Point Key
	/**
	 * Comment starts non-null, so it can be read before it is set.
	 */
	String Comment = new String();	// Comment
	short Value;			// *** Have not decided yet ***
	short Color;			// 0..8; ByLayer = 8, ByBlock = 9
	short Direction;		// Horizontal 0,  Vertical 1
	short High;				//? Strign height
}
