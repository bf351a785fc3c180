/*
 * Header values that design reads, kept as fixed 40-slot arrays.
 */
package com.quariren.design;

class fileHeader {

    String	designName;
    String[] size;
    String[] sizeContents;
    float[]  sizeValue;
    float[]  sizeInValue;
}
