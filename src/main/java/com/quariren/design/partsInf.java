/*
 * One parts record: name, key, print position and data offsets.
 */
package com.quariren.design;

class partsInf {

    String partsName;
    int partsKey;
    int printPosX, printPosY;
    int dataPos;
    int gradingPos;

}
