package com.quariren.pattern;

class CLine {
	short valid;			//? Validity
	short LineColor;		// 0..8 ; ByLayer = 8, ByBlock = 9
	short LineStyle;		// 0.. ; ByLayer = 8, ByBlock = 9
							//   0:Solid               1:-------
							//   2:-- -- --        3:-- -- -- --
							//   4:-- - -- -        5:-- - - --
							//   6:-- - - - --  7:-- - - - - --
	short LineWidth;		// length/500: 0-ByLayer =8,1=0.1mm, 2=0.2mm
							//     4=0.4mm, 8=0.8mm, 12=1.2mm, 16=1.6mm, 24=2.4mm
	int StartPoint;			// Point key
	/**
	 * EndPoint is a point key, like StartPoint.
	 */
	int EndPoint;
	/**
	 * With a void return type and a lowercase "l" this is an ordinary method, not a constructor,
	 * so new CLine() never runs it.
	 */
	void Cline() {}
}
