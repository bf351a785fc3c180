/*
 * Line record linking a part, a line and its two points.
 */
package com.quariren.grading;

class CConfInf {
    int PartsNo;
    int LineNo;
    int LineStyle;
    float LLength;
    int PtFrom;
    int PtTo;
}
