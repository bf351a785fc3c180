/*
 * Maps a size label to a name and a range position.
 */
package com.quariren.patrnpit8;

class ChkSTab {
    String size;
    String szNameUS;
    int srangePos;
}
