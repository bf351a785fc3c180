/*
 * Checks the design file picker against real files in the public Patrnpit/Designs and Downloads
 * folders. The tests cover which names it lists, what it returns on OK or Cancel, and that
 * choosing a download copies it, with its same-named picture, into the designs folder. Each test
 * starts with both folders emptied.
 */
package com.quariren.patrnpit8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectFilesTest {
	private File designs;
	private File downloads;

	@Before
	public void folders() {
		designs = Environment.getExternalStoragePublicDirectory("Patrnpit/Designs");
		downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		for (File dir : new File[] { designs, downloads }) {
			dir.mkdirs();
			// Emptied before each test so that files written by an earlier test cannot show up in
			// the list; mkdirs runs first so listFiles reads an existing folder.
			for (File f : dir.listFiles()) f.delete();
		}
	}

	private static byte[] put(File dir, String name, int size) throws Exception {
		byte[] b = new byte[size];
		// The bytes depend on position and name length so that copies can be compared exactly; for
		// "a.dat" they start 5, 12, 19 and wrap through the byte cast.
		for (int i = 0; i < size; i++) b[i] = (byte) (i * 7 + name.length());
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(b);
		}
		return b;
	}

	private static List<String> listed(SelectFiles a) {
		ListView list = a.findViewById(R.id.ListDesign);
		List<String> names = new ArrayList<>();
		// the header and the footer stand around the files
		for (int i = 1; i < list.getCount() - 1; i++) names.add((String) list.getItemAtPosition(i));
		return names;
	}

	@Test
	public void listsDesignsAndNewDownloadsAndCopiesTheChosenDownload() throws Exception {
		put(designs, "a.dat", 10);
		put(designs, "notes.txt", 10);
		put(designs, "ptpi_old.dat", 10);
		put(downloads, "ptpi_old.dat", 10);
		put(downloads, "other.dat", 10);
		byte[] dat = put(downloads, "ptpi_b.dat", 600);
		byte[] jpg = put(downloads, "ptpi_b.jpg", 256);
		SelectFiles a = Robolectric.buildActivity(SelectFiles.class).setup().get();
		List<String> names = listed(a);
		// Sorted because the check does not depend on listing order.
		names.sort(null);
		// Only these show: notes.txt and the jpg are left out, other.dat from Downloads too, and
		// ptpi_old.dat appears once though both folders hold it.
		assertEquals(List.of("a.dat", "ptpi_b.dat", "ptpi_old.dat"), names);

		ListView list = a.findViewById(R.id.ListDesign);
		// Position 0 is the header, so the search starts at 1.
		int pos = 1;
		while (!"ptpi_b.dat".equals(list.getItemAtPosition(pos))) pos++;
		list.performItemClick(null, pos, pos);
		assertEquals("ptpi_b.dat", ((TextView) a.findViewById(R.id.TxtSelDesign)).getText().toString());
		a.findViewById(R.id.BtnOK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("ptpi_b.dat", shadowOf(a).getResultIntent().getStringExtra("text"));
		// Both the chosen .dat and the .jpg sharing its base name are copied byte for byte into
		// the designs folder.
		assertArrayEquals(dat, Files.readAllBytes(new File(designs, "ptpi_b.dat").toPath()));
		assertArrayEquals(jpg, Files.readAllBytes(new File(designs, "ptpi_b.jpg").toPath()));
	}

	@Test
	public void cancelReturnsNoName() throws Exception {
		put(designs, "a.dat", 10);
		SelectFiles a = Robolectric.buildActivity(SelectFiles.class).setup().get();
		a.findViewById(R.id.BtnCancel).performClick();
		// Cancel still sets a result intent, but one without a name in it.
		assertFalse(shadowOf(a).getResultIntent().hasExtra("text"));
	}

	@Test
	public void emptyFoldersShowNoDesign() {
		SelectFiles a = Robolectric.buildActivity(SelectFiles.class).setup().get();
		// With no files the list holds a single placeholder row, and OK then returns no name.
		assertEquals(List.of("no design"), listed(a));
		a.findViewById(R.id.BtnOK).performClick();
		assertFalse(shadowOf(a).getResultIntent().hasExtra("text"));
	}
}
