/*
 * Reads a binary design file and exposes its header and parts table through getters that take an
 * index. The constructor allocates the four 40-slot header arrays. openDesign checks the four-byte
 * signature, then reads in order: the design name, the parts and size counts, 40 size labels, 40
 * float size values and 40 size descriptions. It then reads one record per part. Every getter
 * assumes openDesign ran without setting bFileError, because m_parts stays null until the parts
 * table is read.
 */
package com.quariren.design;

import com.quariren.pattern.pattern;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class design {

    private boolean	m_bGrading;
    private String	m_fileName;
    private fileHeader m_fHeader;
    private int		m_noPtn;
    private int		m_noSize;
    private partsInf[]	m_parts;

    /**
     * Set true by a signature mismatch, an implausible parts count or any exception during
     * reading, so callers should check it after openDesign.
     */
    public boolean bFileError;



    /**
     * The stored name only feeds getFilename, because openDesign reads the path passed to it; the
     * header arrays are always 40 long, whatever m_noSize later says.
     */
    public  design(String fileName) {
        m_fileName = fileName;
        m_fHeader = new fileHeader();
        m_fHeader.size = new String[40];
        m_fHeader.sizeContents = new String[40];
        m_fHeader.sizeValue = new float[40];
        m_fHeader.sizeInValue = new float[40];
    }

    /**
     * After this call both getters for parts and getters for the header throw NullPointerException
     * until the object is rebuilt.
     */
    public void onEndDesign() {

        m_parts = null;
        m_fHeader = null;
    }

    public void openDesign(String fileName){
        pattern ptn = new pattern();
        StringBuffer sBuff;
        int i;

        m_bGrading = false;

        try (RandomAccessFile file = new RandomAccessFile(fileName, "r")) {

            // file must start with the "HCAD" signature
            byte signature[] = { 'H','C','A','D' };
            bFileError = false;
            for (i=0; i<4; i++)
                if (file.readByte() != signature[i]) bFileError = true;

            if (!bFileError) {
                // Moves past the 12 bytes that follow the signature, so the design name starts at
                // byte offset 16.
                file.skipBytes(12);
                sBuff = ptn.ReadStringB(file, 40);
                m_fHeader.designName = sBuff.toString();

                m_noPtn = ptn.Read32bitValue(file);
                m_noSize = ptn.Read32bitValue(file);

                for (i=0; i<40; i++) {
                    sBuff = ptn.ReadStringB(file, 4);
                    m_fHeader.size[i] = sBuff.toString();
                }

                for (i=0; i<40; i++) {
                    m_fHeader.sizeValue[i] = ptn.Read32bitFloat(file);
                    // sizeInValue starts as a copy of the file value, so setsizeInValue can change
                    // it while getsizeValue keeps the original.
                    m_fHeader.sizeInValue[i] = m_fHeader.sizeValue[i];
                }

                for (i=0; i<40; i++) {
                    sBuff = ptn.ReadStringB(file, 40);
                    m_fHeader.sizeContents[i] = sBuff.toString();
                }

                // each parts record holds a 32 byte name and five 32 bit values
                long remaining = file.length() - file.getFilePointer();
                // Each record takes 32 + 5 * 4 = 52 bytes, so 10 parts need at least 520 bytes
                // left; the long cast keeps a large count from overflowing int before the
                // comparison.
                if (m_noPtn < 0 || (long) m_noPtn * (32 + 5 * 4) > remaining) {
                    bFileError = true;
                    // Returning here still closes the file through try-with-resources and leaves
                    // m_parts as it was.
                    return;
                }

                m_parts = new partsInf[m_noPtn];
                for (i=0; i<m_noPtn ;i++) {
                    sBuff = ptn.ReadStringB(file, 32);
                    m_parts[i] = new partsInf();
                    m_parts[i].partsName = sBuff.toString();
                    m_parts[i].partsKey = ptn.Read32bitValue(file);
                    m_parts[i].printPosX = ptn.Read32bitValue(file);
                    m_parts[i].printPosY = ptn.Read32bitValue(file);
                    m_parts[i].dataPos = ptn.Read32bitValue(file);
                    m_parts[i].gradingPos = ptn.Read32bitValue(file);
                }

            }
        }
        catch (FileNotFoundException ex) {
            System.out.println("Exception: " + ex);
            bFileError = true;
        }
        catch (Exception ex) {
            // An exception midway leaves the header and parts filled only up to the point of
            // failure.
            System.out.println("Exception: " + ex);
            bFileError = true;
        }
    }

    public String getFilename() {
        return m_fileName;
    }

    public int getnoParts() {
        return m_noPtn;
    }

    public int getPartsKey(int index) {
        return m_parts[index].partsKey;
    }

    public int getPartsPos(int index) {
        return m_parts[index].dataPos;
    }

    /**
     * Returns the index of the first part whose key matches; with keys {7, 9}, key 9 gives 1, and
     * an unknown key gives 0, the same as a match at index 0.
     */
    public int getPartsSeq(int partsKey) {
        int receivedSeq = 0;
        for (int i = 0; i < m_noPtn; i++) {
            if (m_parts[i].partsKey == partsKey) {
                receivedSeq = i;
                break;
            }
        }
        return receivedSeq;
    }

    public int getGradingPos(int index) {
        return m_parts[index].gradingPos;
    }

    public String getPartsName(int index) {
        return m_parts[index].partsName;
    }

    public String getDesignName() {
        return m_fHeader.designName;
    }

    public int getnoSizes() {
        return m_noSize;
    }

    /**
     * Valid indexes run from 0 to 39, and nothing checks them against m_noSize.
     */
    public String getsizeSign(int index) {
        return m_fHeader.size[index];
    }

    public float getsizeValue(int index) {
        return m_fHeader.sizeValue[index];
    }

    public float getsizeInValue(int index) {
        return m_fHeader.sizeInValue[index];
    }

    public void setsizeInValue(int index, float value) {
        m_fHeader.sizeInValue[index] = value;
    }

    public String getSizeContents(int index) {
        return m_fHeader.sizeContents[index];
    }
}
