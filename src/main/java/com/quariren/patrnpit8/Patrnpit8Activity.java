/*
 * Runs the launcher screen, which walks the user through three steps from the options menu: pick a
 * design file, enter sizes, then pick a part to show. Each step opens another activity for a
 * result, and onActivityResult stores what comes back. The chosen design, whether sizes were
 * entered, and the index of the shown part are kept in fields. showParts reads the chosen part
 * and, once sizes exist, grades it before handing it to mImageView.
 */
package com.quariren.patrnpit8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.quariren.design.design;
import com.quariren.grading.grading;
import com.quariren.pattern.pattern;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The launcher: shows ImageView full screen and joins the screens of its options menu. A design
 * is chosen in SelectFiles, sizes are entered in InputSize and a part is chosen in SelectParts;
 * the part is graded to the sizes once they were entered.
 */
public class Patrnpit8Activity extends Activity
{
	private final static String DesignsDir = "Patrnpit/Designs";
	private final static int MENU_DESIGN = 1;
	private final static int MENU_SIZE = 2;
	private final static int MENU_PARTS = 3;
	private ImageView mImageView;
	private boolean m_bJapanese;
	private design mDesign;
	private grading mGrading;
	private boolean mSized;		// サイズが入力されたか
	private int mPartsIndex = -1;	// 表示中の部品

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// matches needs the whole language code to be "ja", so only Japanese locales get the
		// Japanese labels and messages.
		m_bJapanese = Locale.getDefault().getLanguage().matches("ja");
		setContentView(R.layout.main);
		mImageView = (ImageView) findViewById(R.id.ImageView);
		mImageView.setLanguage(m_bJapanese);
		mImageView.setPattern(null);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_DESIGN, 0, m_bJapanese ? "デザイン" : "Design");
		menu.add(0, MENU_SIZE, 1, m_bJapanese ? "サイズ" : "Size");
		menu.add(0, MENU_PARTS, 2, m_bJapanese ? "部品" : "Part");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == MENU_DESIGN)
		{
			startActivityForResult(new Intent(this, SelectFiles.class), MENU_DESIGN);
			return true;
		}
		// Every menu id other than MENU_DESIGN reaches this check, so both the size screen and the
		// part screen are blocked until a design loads.
		if (mDesign == null)
		{
			Toast.makeText(this, m_bJapanese ? "デザインを先に選んでください。" : "Select a design first.", Toast.LENGTH_LONG).show();
			return true;
		}
		ArrayList<String> ask = new ArrayList<String>();
		if (id == MENU_SIZE)
		{
			for (int i = 0; i < mDesign.getnoSizes(); i++)
			{
				// Each size is sent as a single string: sign, contents, file value and entered
				// value, joined by commas.
				ask.add(mDesign.getsizeSign(i) + "," + mDesign.getSizeContents(i) + ","
						+ mDesign.getsizeValue(i) + "," + mDesign.getsizeInValue(i));
			}
			startActivityForResult(new Intent(this, InputSize.class).putStringArrayListExtra("ask", ask), MENU_SIZE);
		}
		else
		{
			for (int i = 0; i < mDesign.getnoParts(); i++)
			{
				ask.add(mDesign.getPartsName(i));
			}
			startActivityForResult(new Intent(this, SelectParts.class).putStringArrayListExtra("ask", ask), MENU_PARTS);
		}
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result returns before invalidate and leaves every field as it was.
		if (resultCode != RESULT_OK || data == null) return;
		switch (requestCode)
		{
		case MENU_DESIGN:
			String name = data.getStringExtra("text");
			if (name == null) return;
			String path = Environment.getExternalStoragePublicDirectory(DesignsDir).getPath() + "/" + name;
			design des = new design(path);
			des.openDesign(path);
			if (des.bFileError)
			{
				mDesign = null;
				Toast.makeText(this, (m_bJapanese ? "ファイルが読めません: " : "Cannot read the file: ") + name, Toast.LENGTH_LONG).show();
			}
			else
			{
				mDesign = des;
				mImageView.changeImage(path);
			}
			// A new design clears the entered sizes and the shown part, even when the file failed
			// to load, because both refer to the old design.
			mSized = false;
			mPartsIndex = -1;
			mImageView.setPattern(null);
			break;
		case MENU_SIZE:
			ArrayList<Integer> reply = data.getIntegerArrayListExtra("reply");
			if (reply == null) return;
			// Reply element 0 is the display unit. Elements 1 and up map to sizes 0 and up,
			// divided by 10, so a reply of 725 sets 72.5.
			mImageView.setUnit(reply.get(0));
			for (int i = 1; i < reply.size(); i++)
			{
				mDesign.setsizeInValue(i - 1, reply.get(i) / 10.0f);
			}
			mSized = true;
			// The part already on screen is graded again with the new sizes.
			if (mPartsIndex >= 0) showParts(mPartsIndex);
			break;
		case MENU_PARTS:
			showParts(Integer.parseInt(data.getStringExtra("text")));
			break;
		}
		mImageView.invalidate();
	}

	// 部品を読み、サイズが入力されていればグレーディングして表示する
	private void showParts(int index)
	{
		mPartsIndex = index;
		String fname = mDesign.getFilename();
		pattern ptn = new pattern(mDesign, fname, mDesign.getPartsPos(index), mDesign.getPartsKey(index));
		if (mSized)
		{
			// The grading data runs from this part's grading position up to the next part's data
			// position. The last part passes -1.
			int grend = (index + 1 < mDesign.getnoParts()) ? mDesign.getPartsPos(index + 1) : -1;
			if (mGrading != null) mGrading.onEndGrading();
			mGrading = new grading(fname, mDesign.getGradingPos(index), grend);
			// A result of -1 only shows a toast; the part is still displayed.
			if (mGrading.allPlay(ptn) == -1)
			{
				Toast.makeText(this, mGrading.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		mImageView.setGradingMode(mSized);
		mImageView.setPattern(ptn);
	}

	protected void onDestroy()
	{
		mImageView.onEndImageView();
		if (mDesign != null) mDesign.onEndDesign();
		if (mGrading != null) mGrading.onEndGrading();
		super.onDestroy();
	}
}
