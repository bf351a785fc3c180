package com.quariren.pattern;

class CMark {
	short valid;			// Validity 1:Valid 0: deleted
	short Kind;				// 0:Dot mark  1:IP mark  2: Measurement mark 3:Notch mark
							// 4:Grain line  5: Collection point 
	short SubKind;			// Subkind Dot type 0-3, IP mark
	double Angle;			// Angle for dot mark (all subcategories)
	short Color;			// 0..8; ByLayer = 8, ByBlock = 9
	/**
	 * For dot marks Flag is a bit set combined with OR, so fixation plus mirror is 0x01 | 0x04 =
	 * 0x05; for measurement marks it holds a single value from 1 to 3.
	 */
	short Flag;				// Dot mark 0x01: Fixation 0x02:Start Pint 0x04:Mirror
							// 0x08 Edge Flipping, 0x10 flip top/bottom
							// IP-Mark : 0x01: Fixation
							// Measurement mark 1:Length 2:width 3: The other half
	int PointKey;			// Insertion point
	/**
	 * Size1 to Size4 are read according to Kind and SubKind.
	 */
	int Size1;				// Dot-mark
	int Size2;				// Dot-mark Only ... ref1 - ref2
	int Size3;				// Dot-mark Only ... ref3-ref4
	int Size4;
}
