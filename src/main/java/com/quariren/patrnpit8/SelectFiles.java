/*
 * Lets the user pick a design file and returns its name in the "text" extra. Candidates are names
 * containing ".dat" in the public Patrnpit/Designs directory, plus Downloads files whose names
 * start with "ptpi_", contain ".dat" and do not share a name with a Designs entry. bfnames runs
 * parallel to fnames and records which folder each name came from. A Downloads choice is copied
 * into Designs, together with the .jpg of the same base name, before returning. Any exception
 * while listing leaves the single placeholder "no design".
 */
package com.quariren.patrnpit8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

public class SelectFiles extends Activity implements View.OnClickListener
{
	private final static String PatrnpitDir = "Patrnpit";
	private final static String DesignsDir = "/Designs";
	private TextView TxtComment;
	private TextView TxtSelDesign;
	private Button BtnComfirm;
	private Button BtnCancel;
	private ListView ListFiles;
	private File file;
	private String[] fnames;
	private boolean[] bfnames;	// true: Designs folder, false: Downloads folder
	private boolean bselFile;
	/**
	 * Stays empty when nothing was found; OK then returns no "text" extra.
	 */
	private String selFile;
	/**
	 * Number of real list rows, used to reject clicks on the header and footer views.
	 */
	private int m_files = 0;
	private boolean m_bJapanese;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		boolean bnone = true;

// Designフォルダとダウンロードフォルダからファイルを取得
		try
		{
			File dir1 = Environment.getExternalStoragePublicDirectory(PatrnpitDir + DesignsDir);
			File dir2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// list() gives null for a missing directory; the resulting exception is caught below
			// and falls back to the placeholder.
			String[] fnames1 = dir1.list();
			String[] fnames2 = dir2.list();
			int nfiles1 = fnames1.length;
			int nfiles2 = fnames2.length;
			// Marks Downloads entries to leave out, either duplicate names or names that fail the
			// ptpi_ and .dat test.
			boolean[] fdup = new boolean[nfiles2];

			if ((nfiles1 + nfiles2) > 0)
			{
//	.datを抽出
				int cnt = 0;
				int cnt2 = 0;
				// indexOf > 0 means ".dat" occurs anywhere after the first character, not only at
				// the end.
				for (int idx = 0; idx < nfiles1; idx++)
					if (fnames1[idx].indexOf(".dat") > 0)
						cnt++;
				// Starts from the Designs count and adds each qualifying Downloads file.
				int cnt3 = cnt;
// ダウンロードフォルダ内のファイルでDesignsフォルダにあるファイルを除く
				if (nfiles2 > 0)
				{
					for (int idx2 = 0; idx2 < nfiles2; idx2++)
					{
						fdup[idx2] = false;
						for (int idx3 = 0; idx3 < nfiles1; idx3++)
						{
							if (fnames1[idx3].equals(fnames2[idx2]))
							{
								fdup[idx2] = true;
								break;
							}
						}
// かつダウンロードしたファイル名はptpi_で始まるファイルだけ
						if (fdup[idx2] == false)
							if (fnames2[idx2].indexOf(".dat") > 0 && fnames2[idx2].indexOf("ptpi_") == 0)
								cnt3++;
							else
								fdup[idx2] = true;
					}
				}
// ファイルのリストを作る
				if (cnt3 > 0)
				{
					bnone = false;
					fnames = new String[cnt3];
					bfnames = new boolean[cnt3];
					// Designs names come first, then Downloads, so the true flags in bfnames form
					// a prefix.
					for (int idx = 0; idx < nfiles1; idx++)
						if (fnames1[idx].indexOf(".dat") > 0)
						{
							fnames[cnt2] = fnames1[idx];
							bfnames[cnt2] = true;
							cnt2++;
						}
					for (int idx = 0; idx < nfiles2; idx++)
						if (fdup[idx] == false)
						{
							fnames[cnt2] = fnames2[idx];
							bfnames[cnt2] = false;
							cnt2++;
						}
					selFile = fnames[0];
					bselFile = bfnames[0];
				}
				// Ends equal to cnt3.
				m_files = cnt2;
			}
		}
		catch (Exception e) {
		}
		if (bnone)
		{
			// bfnames is not allocated here; the ".dat" test on click keeps the placeholder from
			// ever being read through it.
			fnames = new String[1];
			fnames[0] = "no design";
			selFile = "";
			m_files = 1;
		}
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if (language.matches("ja"))
			m_bJapanese = true;
		else
			m_bJapanese = false;

		setContentView(R.layout.select_design);

		TxtComment = (TextView) findViewById(R.id.TxtComment);
		if (m_bJapanese == false)
		{
			TxtComment.setText(R.string.design_comment);
		}
		TxtSelDesign = (TextView) findViewById(R.id.TxtSelDesign);
		TxtSelDesign.setText(selFile);
		BtnComfirm = ((Button) findViewById(R.id.BtnOK));
		BtnComfirm.setTag("1");
		BtnComfirm.setOnClickListener(this);
		BtnCancel = ((Button) findViewById(R.id.BtnCancel));
		BtnCancel.setTag("2");
		BtnCancel.setOnClickListener(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fnames);
		ListFiles = (ListView) findViewById(R.id.ListDesign);
		TextView tv = new TextView(this);
		tv.setText("top of files");
		ListFiles.addHeaderView(tv);
		tv = new TextView(this);
		tv.setText("bottom of files");
		ListFiles.addFooterView(tv);
		ListFiles.setAdapter(adapter);
		ListFiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 is the header and m_files + 1 is the footer, so position 1 maps to
				// fnames[0].
				if (position > 0 && position <= m_files)
				{
					if (fnames[position - 1].indexOf(".dat") > 0)
					{
						selFile = fnames[position - 1];	// Subtract for header
						bselFile = bfnames[position - 1];	// Subtract for header
						TxtSelDesign.setText(selFile);
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		int btnTag = Integer.parseInt((String) v.getTag());
		switch (btnTag)
		{
		case 1: // OK
			if (selFile.length() != 0)
			{
				intent.putExtra("text", selFile);
				// The .dat file is copied first, then the .jpg with the same base name, so
				// ptpi_x.dat also brings ptpi_x.jpg. The extra still holds the .dat name.
				if (bselFile == false)	// if on downloads
				{
					File dir1 = Environment.getExternalStoragePublicDirectory(PatrnpitDir + DesignsDir);
					File dir2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					CopyFile(dir2.getPath() + "/" + selFile, dir1.getPath() + "/" + selFile);
					int idx = selFile.indexOf(".dat");
					if (idx > 0)
					{
						selFile = selFile.substring(0, idx) + ".jpg";
						CopyFile(dir2.getPath() + "/" + selFile, dir1.getPath() + "/" + selFile);
					}
				}
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 2: // Cancel
			// Cancel also reports RESULT_OK, but without the "text" extra.
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void CopyFile(String fr, String to)
	{
		byte[] buf = new byte[256];
		int cnt = 0;

		try (FileInputStream stream1 = new FileInputStream(fr); FileOutputStream stream2 = new FileOutputStream(to))
		{
            // Full 256-byte blocks are written while each read fills the buffer. The first shorter
            // read is written partly and ends the copy: 600 bytes go as 256, 256 and 88. End of
            // stream (-1) writes nothing.
            while ((cnt = stream1.read(buf)) == 256)
            {
            	stream2.write(buf);
            }
            if (cnt > 0)
            {
            	stream2.write(buf, 0, cnt);
            }
		}
		catch (FileNotFoundException e){}
		catch (Exception e)
		{
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
