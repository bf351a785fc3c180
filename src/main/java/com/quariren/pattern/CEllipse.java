package com.quariren.pattern;

/**
 * Plain ellipse record; CenterPoint and the three end keys hold point keys, not coordinates.
 */
class CEllipse {
	short valid;			// 1:Valid 0: deleted
	short LineColor;		// 0..8; ByLayer = 8, ByBlock = 9
	short LineStyle;		// 0..7; ByLayer=8
							//   0:Solid               1:-------
							//   2:-- -- --         3:-- -- -- --
							//   4:-- - -- -        5:-- - - --
							//   6:-- - - - --  7:-- - - - - --
	short LineWidth;		// length/500: 0-ByLayer =8,1=0.1mm, 2=0.2mm
							// 4=0.4mm, 8=0.8mm, 12=1.2mm, 16=1.6mm, 24=2.4mm
	int Style;    			// Rotation Angle
	int Angle;				// Ellipse Angle
	int Radius;				// Large radius
	int Radius1;			// Small radius
	int CenterPoint;		// Point key to the center
	int StartPoint;			// Kind 11
	int PassPoint; 			// Kind 13 only
	int EndPoint; 			// Kind 11 only
}
