/*
 * Checks garment measurement values against allowed ranges, and supplies English descriptions for
 * short measurement codes such as "B", "SOT" or "ZZ". The constructor fills two tables: a 100-slot
 * code table sorted alphabetically, where each entry points by index into a 20-slot range table.
 * GetszNameUS, ChkSValue and InputValid all find a code the same way, by searching one half of the
 * code table chosen by its first letter. ChkSValue stores a readable range text in shared state
 * that GetRange returns, so GetRange reflects the most recent ChkSValue call. After onEndChkSize
 * the tables are gone and every lookup method fails with a NullPointerException.
 */
package com.quariren.patrnpit8;

public class ChkSizeVal {

    /**
     * Number of code table slots; it also bounds the upper half searched for codes whose first
     * letter is after 'P'. It must stay declared above m_ChkSTab because field initializers run in
     * declaration order and the array size is read from it.
     */
    private int m_NoOfCTab = 100;
    /**
     * Code table in alphabetical order of code; slots 0 to 49 hold codes starting with 'A' to 'P',
     * and slots 50 to 99 hold the rest, starting at "S".
     */
    private ChkSTab[] m_ChkSTab = new ChkSTab[m_NoOfCTab];
    /**
     * Range table; a code table entry's srangePos is an index into it, so every srangePos must be
     * below 20.
     */
    private RangeTab[] m_RTab;
    /**
     * Text of the last range checked by ChkSValue, or " none " when no range applied.
     */
    private String m_StrRange;

    /**
     * Builds both tables in a fixed order; moving, adding or removing a code entry shifts every
     * later index and can push a code across the slot-50 boundary the lookups rely on.
     */
    public ChkSizeVal() {
        int i;

        // Every slot gets an object, including unused ones, because the lookup loops call equals
        // on the size of each slot in the searched half.
        for (i = 0; i < m_NoOfCTab; i++) {
            m_ChkSTab[i] = new ChkSTab();
        }
        // Entries are filled strictly in sequence through the post-increment on the last
        // assignment of each entry, so each block of three lines fills exactly one slot.
        i = 0;
        m_ChkSTab[i].size = "AAA";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move arm-hole/outside:+ inside:-";
        m_ChkSTab[i].size = "AHB";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "true length of back arm-hole";
        m_ChkSTab[i].size = "AHF";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "true length of front arm hole";
        m_ChkSTab[i].size = "AS";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "front superposed extention";
        m_ChkSTab[i].size = "AT";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "B";
        m_ChkSTab[i].srangePos = 13;
        m_ChkSTab[i++].szNameUS = "true length of bust";
        m_ChkSTab[i].size = "BD";
        m_ChkSTab[i].srangePos = 19;
        m_ChkSTab[i++].szNameUS = "bust darts be: 0 not: 1";
        m_ChkSTab[i].size = "BKH";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "clothes length of proterior shoulder";
        m_ChkSTab[i].size = "BT";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "BY";
        m_ChkSTab[i].srangePos = 3;
        m_ChkSTab[i++].szNameUS = "easing of bust";
        // Entries with an empty code still take a slot; counting them, "S" lands exactly at index
        // 50. No lookup can reach them by code, because an empty argument fails on charAt(0)
        // before the search.
        m_ChkSTab[i].size = "";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "C";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move neck-pt wider:- narrower:+";
        m_ChkSTab[i].size = "CAT";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adjust length of bodice inc:+ dec:-";
        m_ChkSTab[i].size = "DB";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "DH";
        m_ChkSTab[i].srangePos = 2;
        m_ChkSTab[i++].szNameUS = "adjust width of darts(tuck) inc:+ dec:-";
        m_ChkSTab[i].size = "EHA";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "width of back collar";
        m_ChkSTab[i].size = "EHB";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "width of back collar band (Y shirts)";
        m_ChkSTab[i].size = "EP";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move front center down:- up:+";
        m_ChkSTab[i].size = "FBD";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "FT";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "GB";
        m_ChkSTab[i].srangePos = 8;
        m_ChkSTab[i++].szNameUS = "Be or not contractio of back shoulder";
        m_ChkSTab[i].size = "GS";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "Contraction of front center on skirt";
        m_ChkSTab[i].size = "H";
        m_ChkSTab[i].srangePos = 14;
        m_ChkSTab[i++].szNameUS = "true length of hip(measure on underwear)";
        m_ChkSTab[i].size = "HA";
        m_ChkSTab[i].srangePos = 3;
        m_ChkSTab[i++].szNameUS = "height of hat inc:+ dec:-";
        m_ChkSTab[i].size = "HB";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "width of brim";
        m_ChkSTab[i].size = "HS";
        m_ChkSTab[i].srangePos = 15;
        m_ChkSTab[i++].szNameUS = "measured head girth";
        m_ChkSTab[i].size = "";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "HT";
        m_ChkSTab[i].srangePos = 13;
        m_ChkSTab[i++].szNameUS = "height/stature";
        m_ChkSTab[i].size = "HY";
        m_ChkSTab[i].srangePos = 4;
        m_ChkSTab[i++].szNameUS = "easing of hip";
        m_ChkSTab[i].size = "KAF";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "width of cuffs";
        m_ChkSTab[i].size = "KAG";
        m_ChkSTab[i].srangePos = 2;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "KAL";
        m_ChkSTab[i].srangePos = 15;
        m_ChkSTab[i++].szNameUS = "length of cuffs";
        m_ChkSTab[i].size = "KKT";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adjust length of waist to hip/inc:+ dec:-";
        m_ChkSTab[i].size = "KTT";
        m_ChkSTab[i].srangePos = 15;
        m_ChkSTab[i++].szNameUS = "height from back-neck-point to hem";
        m_ChkSTab[i].size = "LA";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "width of lapel";
        m_ChkSTab[i].size = "MA";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "width of goddet of Duffle hood";
        m_ChkSTab[i].size = "MOB";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "back fork/outside:+ inside:-";
        m_ChkSTab[i].size = "MOF";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "front fork/outside:+ inside:-";
        m_ChkSTab[i].size = "MUT";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "crotch to waist/front crotch depth";
        m_ChkSTab[i].size = "N";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "width of knee in clothes";
        m_ChkSTab[i].size = "NE";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adjust neck slope(gradient)/down:+ up:-";
        m_ChkSTab[i].size = "NSB";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "back neck in back bodice";
        m_ChkSTab[i].size = "NSF";
        m_ChkSTab[i].srangePos = 13;
        m_ChkSTab[i++].szNameUS = "front neck in front bodice";
        m_ChkSTab[i].size = "P";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "height of pocket";
        m_ChkSTab[i].size = "PA";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "width of pocket";
        m_ChkSTab[i].size = "PB";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adjusting center back slope of pants";
        m_ChkSTab[i].size = "PF";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adusting center front slope of pants";
        m_ChkSTab[i].size = "PT";
        m_ChkSTab[i].srangePos = 13;
        m_ChkSTab[i++].szNameUS = "height of cente front of pants";
        m_ChkSTab[i].size = "PXB";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "width of bodice pocket";
        m_ChkSTab[i].size = "PYB";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "height of bodice pocket";
        // Index 50: first code whose first letter is after 'P', so it starts the upper search
        // half.
        m_ChkSTab[i].size = "S";
        m_ChkSTab[i].srangePos = 13;
        m_ChkSTab[i++].szNameUS = "width of hem in clothes size";
        m_ChkSTab[i].size = "SA";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adjust front-back diff/inc:+ dec:-";
        m_ChkSTab[i].size = "SD";
        m_ChkSTab[i].srangePos = 2;
        m_ChkSTab[i++].szNameUS = "length of open fringe/hem to hip-line";
        m_ChkSTab[i].size = "SET";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "stature between back neck and waist";
        m_ChkSTab[i].size = "SKT";
        m_ChkSTab[i].srangePos = 13;
        m_ChkSTab[i++].szNameUS = "height of skirt on center front";
        m_ChkSTab[i].size = "SOA";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "length of sleeve opening";
        m_ChkSTab[i].size = "SOH";
        m_ChkSTab[i].srangePos = 13;
        m_ChkSTab[i++].szNameUS = "width of sleeve opening";
        m_ChkSTab[i].size = "SOK";
        m_ChkSTab[i].srangePos = 10;
        m_ChkSTab[i++].szNameUS = "incline angle of sleeve";
        m_ChkSTab[i].size = "SOT";
        m_ChkSTab[i].srangePos = 12;
        m_ChkSTab[i++].szNameUS = "sleeve length(clothes size)";
        m_ChkSTab[i].size = "SOY";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "sleeve cap height";
        m_ChkSTab[i].size = "SOZ";
        m_ChkSTab[i].srangePos = 5;
        m_ChkSTab[i++].szNameUS = "sleeve cap(ratio of cap high to bak AH)";
        m_ChkSTab[i].size = "SYB";
        m_ChkSTab[i].srangePos = 2;
        m_ChkSTab[i++].szNameUS = "adjust easing of back sleeve cap/inc:+ dec:-";
        m_ChkSTab[i].size = "SYF";
        m_ChkSTab[i].srangePos = 2;
        m_ChkSTab[i++].szNameUS = "adjust easing of front sleeve cap/inc:+ dec:-";
        m_ChkSTab[i].size = "UGT";
        m_ChkSTab[i].srangePos = 15;
        m_ChkSTab[i++].szNameUS = "length of back bodice center";
        m_ChkSTab[i].size = "UP";
        m_ChkSTab[i].srangePos = 2;
        m_ChkSTab[i++].szNameUS = "quater pants by hem up";
        m_ChkSTab[i].size = "UPA";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adjust AH(arm-hole) up:+ down:-";
        m_ChkSTab[i].size = "UPB";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move back neck-pt up:+ down:-";
        m_ChkSTab[i].size = "UPC";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "UPL";
        m_ChkSTab[i].srangePos = 1;
        m_ChkSTab[i++].szNameUS = "adjust front yoke/inc:+ dec:-";
        m_ChkSTab[i].size = "UPN";
        m_ChkSTab[i].srangePos = 2;
        m_ChkSTab[i++].szNameUS = "move front neck-pt up:+ down:-";
        m_ChkSTab[i].size = "UPS";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "adjust shoulder slope/up:+ down:-";
        m_ChkSTab[i].size = "";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "UPW";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "adjust waist wring/strait 0";
        m_ChkSTab[i].size = "UPZ";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "W";
        m_ChkSTab[i].srangePos = 14;
        m_ChkSTab[i++].szNameUS = "waist (measure on underwear)";
        m_ChkSTab[i].size = "WB";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "width of belt";
        m_ChkSTab[i].size = "WDS";
        m_ChkSTab[i].srangePos = 14;
        m_ChkSTab[i++].szNameUS = "waist (clothes size)";
        m_ChkSTab[i].size = "WN";
        m_ChkSTab[i].srangePos = 14;
        m_ChkSTab[i++].szNameUS = "measure waist on underwear";
        m_ChkSTab[i].size = "WUP";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move waist line/up:+ down:-";
        m_ChkSTab[i].size = "WY";
        m_ChkSTab[i].srangePos = 3;
        m_ChkSTab[i++].szNameUS = "easing of waist";
        m_ChkSTab[i].size = "";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "XXH";
        m_ChkSTab[i].srangePos = 6;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "XXW";
        m_ChkSTab[i].srangePos = 6;
        m_ChkSTab[i++].szNameUS = "contraction rate of rib-collar of T-shirts";
        m_ChkSTab[i].size = "YB";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move back darts/side:+ center:-";
        m_ChkSTab[i].size = "YF";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move front darts/side:+ center:-";
        m_ChkSTab[i].size = "YW";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "move waist side point/out:+ in:-";
        m_ChkSTab[i].size = "ZD";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "ZE";
        m_ChkSTab[i].srangePos = 19;
        m_ChkSTab[i++].szNameUS = "delete out periphery of collar/not:0 done:1";
        m_ChkSTab[i].size = "ZF";
        m_ChkSTab[i].srangePos = 19;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "ZG";
        m_ChkSTab[i].srangePos = 19;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "ZP";
        m_ChkSTab[i].srangePos = 19;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "ZSA";
        m_ChkSTab[i].srangePos = 1;
        m_ChkSTab[i++].szNameUS = "adjust front body width/inc:+ dec:-";
        m_ChkSTab[i].size = "ZZ";
        m_ChkSTab[i].srangePos = 19;
        m_ChkSTab[i++].szNameUS = "auxiary line/be:0 not:1";
        m_ChkSTab[i].size = "ZZA";
        m_ChkSTab[i].srangePos = 7;
        m_ChkSTab[i++].szNameUS = "width of tag";
        m_ChkSTab[i].size = "ZZB";
        m_ChkSTab[i].srangePos = 9;
        m_ChkSTab[i++].szNameUS = "height of back yoke";
        m_ChkSTab[i].size = "ZZC";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "height of back hem";
        m_ChkSTab[i].size = "ZZD";
        m_ChkSTab[i].srangePos = 11;
        m_ChkSTab[i++].szNameUS = "width of back tuck";
        m_ChkSTab[i].size = "";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        m_ChkSTab[i].size = "";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i++].szNameUS = "";
        // Slot 99, the last one, so there is no post-increment here.
        m_ChkSTab[i].size = "";
        m_ChkSTab[i].srangePos = 0;
        m_ChkSTab[i].szNameUS = "";

        // Twenty range entries; type 1 is an open interval, type 2 is half-open from fval1, type 7
        // accepts exactly fval1 or fval2, and ChkSValue has no case for any other type.
        m_RTab = new RangeTab[20];
        for (i = 0; i < 20; i++) {
            m_RTab[i] = new RangeTab();
        }
        i = 0;
        // Indexes 0 to 4 are symmetric type 1 intervals, for example index 2 allows values
        // strictly between -100 and +100.
        m_RTab[i].type = 1;
        m_RTab[i].fval1 = -30;
        m_RTab[i++].fval2 = +30;
        m_RTab[i].type = 1;
        m_RTab[i].fval1 = -50;
        m_RTab[i++].fval2 = +50;
        m_RTab[i].type = 1;
        m_RTab[i].fval1 = -100;
        m_RTab[i++].fval2 = +100;
        m_RTab[i].type = 1;
        m_RTab[i].fval1 = -200;
        m_RTab[i++].fval2 = +200;
        m_RTab[i].type = 1;
        m_RTab[i].fval1 = -500;
        m_RTab[i++].fval2 = +500;

        // Indexes 5 to 15 are type 2 intervals starting at zero, for example index 7 allows 0 up
        // to but not including 10.
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 0.9f;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 5;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 10;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 30;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 50;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 90;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 100;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 200;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 300;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 400;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 500;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 0;
        m_RTab[i].type = 2;
        m_RTab[i].fval1 = 0;
        m_RTab[i++].fval2 = 0;
        // Index 18, type -1: ChkSValue reports " none " and accepts any value for it, while
        // InputValid returns false for codes pointing here.
        m_RTab[i].type = -1;
        m_RTab[i].fval1 = 1;
        m_RTab[i++].fval2 = 0;
        // Index 19 accepts only exactly 0 or 1; the yes/no codes such as BD, ZE and ZZ point here.
        m_RTab[i].type = 7;
        m_RTab[i].fval1 = 0;
        m_RTab[i].fval2 = 1;

        // Initial text that GetRange returns if ChkSValue has not run yet.
        m_StrRange = " none ";
    }

    /**
     * Drops both tables; any later call to GetszNameUS, ChkSValue or InputValid then throws
     * NullPointerException when it reads the table.
     */
    public void onEndChkSize() {
        m_ChkSTab = null;
        m_RTab = null;
    }

    /**
     * Returns the English description for a code, which may be an empty string for entries that
     * have none, or "no comment" if the code is not in the table. sz must be non-null and
     * non-empty because its first character is read.
     */
    public String GetszNameUS(String sz) {

        int i;
        int StrSize;

        // Picks the search half from the first letter; for example "SOT" starts with 'S' > 'P' and
        // is searched in slots 50 to 99, while "PXB" is searched in 0 to 49. Comparison is by char
        // value, so lowercase codes always go to the upper half.
        if (sz.charAt(0) > 'P') {
            i =50; StrSize = m_NoOfCTab;
        } else {
            i =0; StrSize = 50;
        }
        // Linear search over at most 50 slots; the first exact, case-sensitive match wins.
        for (; i < StrSize; i++) {
            if (sz.equals(m_ChkSTab[i].size)) {
                return m_ChkSTab[i].szNameUS;
            }
        }
        return "no comment";
    }

    /**
     * Returns whether fval is allowed for code sz and records the range text for GetRange. Codes
     * not in the table and range types without a case are accepted with the text " none ".
     */
    public boolean ChkSValue(String sz, float fval) {

        int i;
        int ii, StrSize;

        // Same half selection as GetszNameUS; sz must be non-null and non-empty.
        if (sz.charAt(0) > 'P') {
            i =50; StrSize = m_NoOfCTab;
        } else {
            i =0; StrSize = 50;
        }
        for (; i < StrSize; i++) {
            if (sz.equals(m_ChkSTab[i].size)) {
                // srangePos selects the range rule, for example SOZ has position 5, which is type
                // 2 from 0 to 0.9.
                ii = m_ChkSTab[i].srangePos;
                switch (m_RTab[ii].type) {
                    case 1:
                        // Float concatenation gives text such as "-30.0<AAA<30.0" for AAA at
                        // position 0; both ends are excluded, so fval -30 fails and -29.9 passes.
                        m_StrRange = m_RTab[ii].fval1 + "<" + sz + "<" + m_RTab[ii].fval2;
                        if (m_RTab[ii].fval1 < fval && m_RTab[ii].fval2 > fval) {
                            return true;
                        }
                        return false;
                    case 2:
                        // Text such as "0.0=<SOZ<0.9" for position 5.
                        m_StrRange = m_RTab[ii].fval1 + "=<" + sz + "<" + m_RTab[ii].fval2;
                        // Adds a small tolerance before comparing; the double constant is narrowed
                        // back to float by the compound assignment. For SOZ, fval -0.00005 becomes
                        // 0.00005 and passes the lower bound, while fval 0.9 becomes 0.9001 and
                        // fails the upper bound.
                        fval += 0.0001;
                        if (m_RTab[ii].fval1 <= fval && m_RTab[ii].fval2 > fval) {
                            return true;
                        }
                        return false;
                    case 7:
                        // Text such as "BD0.0 or 1.0"; the test uses exact float equality, so 0.5
                        // or 1.0001 are rejected.
                        m_StrRange = sz + m_RTab[ii].fval1 + " or " + m_RTab[ii].fval2;
                        if (m_RTab[ii].fval1 == fval || m_RTab[ii].fval2 == fval) {
                            return true;
                        }
                        return false;
                }
                // Reached only for a range type with no case, such as the -1 at index 18.
                m_StrRange = " none ";
                return true;
            }
        }
        // Unknown code: the value is accepted rather than rejected.
        m_StrRange = " none ";
        return true;
    }

    /**
     * Returns the range text from the latest ChkSValue call, so call it after ChkSValue for the
     * same code to show the matching range.
     */
    public String GetRange() {
        return m_StrRange;
    }

    /**
     * Tells whether code sz takes input at all, based on the type of its range entry; it does not
     * check any value.
     */
    public boolean InputValid(String sz) {

        int i;
        int ii, StrSize;

        // Same half selection as the other lookups; sz must be non-null and non-empty.
        if (sz.charAt(0) > 'P') {
            i =50; StrSize = m_NoOfCTab;
        } else {
            i =0; StrSize = 50;
        }
        for (; i < StrSize; i++) {
            if (sz.equals(m_ChkSTab[i].size)) {
                ii = m_ChkSTab[i].srangePos;
                // range type -1 marks an entry that does not accept input
                if (m_RTab[ii].type != -1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Codes that are not found are treated as accepting input.
        return true;
    }
}
