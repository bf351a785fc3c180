/*
 * Checks that design reads the header, sizes and part table of a file built by DesignFile, that
 * two opened designs keep separate data, and that damaged or missing files set bFileError.
 */
package com.quariren.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quariren.DesignFile;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesignTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dress() throws Exception {
		DesignFile d = new DesignFile("Dress").size("W", "ウエスト", 64f).size("B", "バスト", 84f);
		d.part("front", 5).point(1, 2);
		d.part("back", 7).point(3, 4);
		return d.write(new File(tmp.getRoot(), "dress.dat"));
	}

	/**
	 * The path is passed to both the constructor and openDesign; the tests read results only after
	 * openDesign.
	 */
	private design open(File f) {
		design d = new design(f.getPath());
		d.openDesign(f.getPath());
		return d;
	}

	@Test
	public void readsHeaderSizesAndPartsTable() throws Exception {
		design d = open(dress());
		assertFalse(d.bFileError);
		assertEquals("Dress", d.getDesignName());
		assertEquals(2, d.getnoSizes());
		assertEquals("B", d.getsizeSign(1));
		assertEquals(84f, d.getsizeValue(1), 0);
		// Before any user value is set, the input value is expected to equal the file's value.
		assertEquals(84f, d.getsizeInValue(1), 0);
		assertEquals("ウエスト", d.getSizeContents(0));
		assertEquals(2, d.getnoParts());
		assertEquals("back", d.getPartsName(1));
		assertEquals(7, d.getPartsKey(1));
		// getPartsSeq maps key 7 back to its index 1 in the part table.
		assertEquals(1, d.getPartsSeq(7));
		// header 1984 bytes, parts table 2 x 52; a block of one point is 7 counts + 20 bytes
		assertEquals(2088, d.getPartsPos(0));
		// The grading block follows the 48-byte element block; with no grading records, the next
		// part starts at that same offset.
		assertEquals(2088 + 48, d.getGradingPos(0));
		assertEquals(2088 + 48, d.getPartsPos(1));
	}

	@Test
	public void eachDesignKeepsItsOwnFile() throws Exception {
		design d = open(dress());
		// Opening a file with no parts after the dress must leave the dress design's name, part
		// count and file name as they were.
		design skirt = open(new DesignFile("Skirt").write(new File(tmp.getRoot(), "skirt.dat")));
		assertEquals("Skirt", skirt.getDesignName());
		assertEquals("Dress", d.getDesignName());
		assertEquals(2, d.getnoParts());
		assertTrue(d.getFilename().endsWith("dress.dat"));
	}

	@Test
	public void badFilesSetFileError() throws Exception {
		File f = dress();
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.seek(56);	// the part count
			// Little-endian 1000, far more parts than the file holds.
			r.write(new byte[] { (byte) 0xe8, 3, 0, 0 });
		}
		assertTrue(open(f).bFileError);

		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			// A fresh handle starts at offset 0, so this replaces the first byte of the 16-byte
			// tag.
			r.write('X');
		}
		assertTrue(open(f).bFileError);

		// A path that was never written.
		assertTrue(open(new File(tmp.getRoot(), "none.dat")).bFileError);
	}
}
