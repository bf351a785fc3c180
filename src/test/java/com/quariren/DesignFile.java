/*
 * Builds binary design files in memory for the tests and writes them to disk. A DesignFile
 * collects size entries and parts. Each Part collects records in seven element tables, whose keys
 * are their 1-based positions, and grading records, whose keys come from a counter. bytes() lays
 * out a fixed header, one 52-byte entry per part, and then each part's element block followed by
 * its grading block. Every integer is little-endian and every text is zero-padded UTF-8.
 */
package com.quariren;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes design files for the tests in the layout of DESIGN.md: header, parts table, and for each
 * part its seven tables followed by its grading records. Lengths are in real units (UNIT cm).
 */
public class DesignFile {
	/**
	 * Fixed-point scale for lengths: cm(1.5) is stored as 150000.
	 */
	public static final int UNIT = 100000;
	// record layouts of the seven tables: i int32, h int16, s 64-byte text
	private static final String[] FORMATS = { "iiiii", "hhhhii", "hii", "hhhhhhiihiiii", "hhhhiiiiiiii", "hhhihhiiiii", "hishhhh" };

	private final String name;
	/**
	 * Each entry holds sign, contents and the value as text; bytes() parses the value back to a
	 * float.
	 */
	private final List<String[]> sizes = new ArrayList<>();
	private final List<Part> parts = new ArrayList<>();

	public DesignFile(String name) {
		this.name = name;
	}

	public DesignFile size(String sign, String contents, float cm) {
		sizes.add(new String[] { sign, contents, Float.toString(cm) });
		return this;
	}

	public Part part(String partName, int key) {
		Part p = new Part(partName, key);
		parts.add(p);
		return p;
	}

	/**
	 * Rounds to the nearest unit, so cm(2.000004) is 200000 and cm(-1) is -100000.
	 */
	public static int cm(double v) {
		return (int) Math.round(v * UNIT);
	}

	public static class Part {
		final String name;
		final int key;
		/**
		 * Lists indexed by table number (0 points, 1 lines, 2 curve points, 3 curves, 4 arcs, 5
		 * marks, 6 strings); each Object[] must match its FORMATS entry in length and type, or
		 * block() misreads it.
		 */
		final List<List<Object[]>> tables = new ArrayList<>();
		final List<Object[]> gradings = new ArrayList<>();
		private int nextKey = 0;

		Part(String name, int key) {
			this.name = name;
			this.key = key;
			for (int i = 0; i < 7; i++) tables.add(new ArrayList<>());
		}

		/**
		 * Returns the table size after the append, so keys are 1-based and per table: the first
		 * point and the first line are both key 1.
		 */
		private int add(int table, Object... values) {
			tables.get(table).add(values);
			return tables.get(table).size();
		}

		/** A point at (x, y) cm; returns its key. */
		public int point(double x, double y) {
			return add(0, cm(x), cm(y), 0, 0, 0);
		}

		public int point(double x, double y, int markKey, int auxPoint) {
			return add(0, cm(x), cm(y), markKey, auxPoint, 0);
		}

		public int line(int style, int start, int end) {
			// Six values for hhhhii: the style is the third int16, and the start and end point
			// keys are the two int32s.
			return add(1, 1, 0, style, 1, start, end);
		}

		public int curvePoint(int x, int y) {
			return add(2, 1, x, y);
		}

		public int curve(int start, int end, int spStart, int spEnd) {
			// Thirteen values for hhhhhhiihiiii; the record puts end before start and spEnd before
			// spStart.
			return add(3, 1, 0, 0, 0, 1, 0, 0, end, 0, 0, start, spEnd, spStart);
		}

		/** An arc: radius in cm, angles in degrees (0 sweep: the whole ellipse). */
		public int arc(int center, double radius, int start, double sweep) {
			// The sweep is stored in thousandths of a degree and truncated, so 90 becomes 90000;
			// start is written unchanged.
			return add(4, 1, 0, 0, 1, 0, (int) (sweep * 1000), cm(radius), 0, center, start, 0, 0);
		}

		public int mark(int kind, int subKind, double angleDeg, int flag, int point, int s1, int s2, int s3, int s4) {
			// The angle is also stored in thousandths of a degree; point and s1 to s4 are written
			// unchanged, so callers pass lengths already multiplied by UNIT.
			return add(5, 1, kind, subKind, (int) (angleDeg * 1000), 0, flag, point, s1, s2, s3, s4);
		}

		public int string(int point, String text, int direction, int high) {
			return add(6, 1, point, text, 0, 0, direction, high);
		}

		/** The next grading record takes this key; keys otherwise follow on from 0. */
		public Part key(int key) {
			nextKey = key;
			return this;
		}

		public void grading(int process, int ptNo, int org, String up, String right) {
			// Takes the current key and advances it, so after key(9) the next two records get 9
			// and 10.
			gradings.add(new Object[] { nextKey++, process, ptNo, org, up, right });
		}
	}

	/**
	 * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each shift emits the next
	 * byte: 258 becomes 02 01 00 00.
	 */
	private static void i32(ByteArrayOutputStream o, int v) {
		o.write(v);
		o.write(v >> 8);
		o.write(v >> 16);
		o.write(v >> 24);
	}

	private static void i16(ByteArrayOutputStream o, int v) {
		o.write(v);
		o.write(v >> 8);
	}

	/**
	 * Always writes exactly n bytes: the UTF-8 bytes cut at n, then zeros; ウエスト is 12 bytes, so a
	 * 40-byte field gets 28 zeros.
	 */
	private static void text(ByteArrayOutputStream o, String s, int n) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		o.write(b, 0, Math.min(b.length, n));
		for (int i = b.length; i < n; i++) o.write(0);
	}

	/**
	 * Each table is written as its count and then its records; a part with one point gives 7 * 4 +
	 * 20 = 48 bytes.
	 */
	private static byte[] block(Part p) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int t = 0; t < 7; t++) {
			i32(o, p.tables.get(t).size());
			for (Object[] rec : p.tables.get(t)) {
				for (int i = 0; i < rec.length; i++) {
					char c = FORMATS[t].charAt(i);
					if (c == 's') text(o, (String) rec[i], 64);
					else if (c == 'h') i16(o, (Integer) rec[i]);
					else i32(o, (Integer) rec[i]);
				}
			}
		}
		return o.toByteArray();
	}

	private static byte[] gradingBlock(Part p) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// 148 bytes per record: key, a zero int, the process as int16, a constant 1 as int16,
		// point and origin as int32, then two 64-byte texts.
		for (Object[] g : p.gradings) {
			i32(o, (Integer) g[0]);
			i32(o, 0);
			i16(o, (Integer) g[1]);
			i16(o, 1);
			i32(o, (Integer) g[2]);
			i32(o, (Integer) g[3]);
			text(o, (String) g[4], 64);
			text(o, (String) g[5], 64);
		}
		return o.toByteArray();
	}

	public byte[] bytes() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Header of 16 + 40 + 8 + 160 + 160 + 1600 = 1984 bytes; the three 40-slot arrays are
		// zero-filled past the entries.
		text(o, "HCAD", 16);
		text(o, name, 40);
		i32(o, parts.size());
		i32(o, sizes.size());
		for (int i = 0; i < 40; i++) text(o, i < sizes.size() ? sizes.get(i)[0] : "", 4);
		for (int i = 0; i < 40; i++) i32(o, Float.floatToIntBits(i < sizes.size() ? Float.parseFloat(sizes.get(i)[2]) : 0f));
		for (int i = 0; i < 40; i++) text(o, i < sizes.size() ? sizes.get(i)[1] : "", 40);
		// Offset where the data blocks begin, after the part entries; with two parts it is 1984 +
		// 104 = 2088.
		int pos = o.size() + 52 * parts.size();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (Part p : parts) {
			byte[] b = block(p);
			byte[] g = gradingBlock(p);
			// Each 52-byte entry holds a 32-byte name, the key, two zeros, then the absolute
			// offsets of the element block and of the grading block that directly follows it.
			text(o, p.name, 32);
			i32(o, p.key);
			i32(o, 0);
			i32(o, 0);
			i32(o, pos + data.size());
			i32(o, pos + data.size() + b.length);
			data.write(b, 0, b.length);
			data.write(g, 0, g.length);
		}
		byte[] d = data.toByteArray();
		o.write(d, 0, d.length);
		return o.toByteArray();
	}

	public File write(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes());
		}
		return file;
	}
}
