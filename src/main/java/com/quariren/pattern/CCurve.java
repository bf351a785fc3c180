package com.quariren.pattern;

/**
 * Plain curve record with package-level fields and no methods; a record stays in place with valid
 * set to 0 when deleted.
 */
class CCurve {
	short valid;			// 1:Valid 0: deleted
	short ConvType;			// Conversion type
	short LineColor;		// 0..8; ByLayer = 8, ByBlock = 9
	short LineStyle;		// 0.. ; ByLayer = 8, ByBlock = 9
							//   0:Solid               1:-------
							//   2:-- -- --        3:-- -- -- --
							//   4:-- - -- -        5:-- - - --
							//   6:-- - - - --  7:-- - - - - --
	short LineWidth;		// length/500: 0-ByLayer =8,1=0.1mm, 2=0.2mm
							//     4=0.4mm, 8=0.8mm, 12=1.2mm, 16=1.6mm,24=2.4mm
	short EdVertLStyle;		// Ending Vertical Line Style
	int EdVertLine;			// Ending Vertical Line
	int EndPoint;			// Ending Point (? Need?)
	short StVertLStyle;		// Starting Vertical Line Style
	int StVertLine;			// Starting Vertical Line
	int StartPoint;			// Starting Point
	/**
	 * The SP_ points bound the whole spline group this curve belongs to, apart from its own
	 * StartPoint and EndPoint.
	 */
	int SP_EndPoint;		// Starting Point Endpoint of Spline Group
	int SP_StartPoint;		// Starting Point Stertpoint of Spline Group
}
