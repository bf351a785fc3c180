/*
 * Grading rule for a point: right and up formula strings.
 */
package com.quariren.grading;

class CGrading {
    int PtNo;
    String RightFormula;
    String UpFormula;
    int Process;
    int OriginPt;
    int Valid;
}
