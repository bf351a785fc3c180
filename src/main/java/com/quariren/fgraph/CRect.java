/*
 * Rectangle bounds held as four integer edges.
 */
package com.quariren.fgraph;

class CRect {
    int left;
    int right;
    int bottom;
    int top;
}
