/*
 * Lets the user step through a list of size entries passed in the "ask" extra, adjusting each with
 * buttons or a slider, and returns every value in the "reply" extra. Each entry is a
 * comma-separated string of four parts: code, label, a third value and the starting value. Values
 * are kept in cm in fchange. The inch unit divides by 2.54 for display and multiplies back on
 * input, except for codes listed in m_NConvTab. Next, Prev and Exit each require
 * ChkSizeVal.ChkSValue to accept the current value. Next and Prev skip entries that InputValid
 * rejects.
 */
package com.quariren.patrnpit8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class InputSize extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
// Define Layout Size
	private final static int FP = ViewGroup.LayoutParams.FILL_PARENT;
	private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Static, so it is shared across instances; onCreate sets it from the default locale on every
	 * launch.
	 */
	private static boolean m_bJapanese = true;
	private TextView TxtTitle;

	private TextView TxtSize;
	private TextView TxtSizeName;
	private TextView TxtSeekTitle;
	private ProgressBar SProgress;

	private SeekBar SSeekBar;
	private Spinner SpnUnit;
	private ChkSizeVal m_chksize;

	/**
	 * sSize holds the codes and lSize the labels, parallel to fchange and indexed by curPos.
	 */
	private static String[] sSize;
	private static String[] lSize;
	/**
	 * Number of entries received; it stays 0 with no "ask" extra, although the arrays are still
	 * made one long.
	 */
	private static int noSize = 0;
	/**
	 * Codes whose values are never unit converted; ConvValid searches only the first m_NoNConvTab
	 * of the 20 slots.
	 */
	private static String[] m_NConvTab;
	private static int m_NoNConvTab;

	/**
	 * Next presses minus Prev presses, shown on SProgress, whose maximum is noSize.
	 */
	private static int progress;
	/**
	 * When true, the slider position is doubled, so the 0-100 track covers 0-200.
	 */
	private static boolean m_bSProgress;

	/**
	 * Index of the entry being edited.
	 */
	private static int curPos = 0;
	/**
	 * Current values, always in cm whatever unit is displayed.
	 */
	private static float[] fchange;
	private float[] forigin;
	/**
	 * Spinner position: 0 for cm, 1 for inch.
	 */
	private static int Unit;
	private static final float finch = 2.54f;

	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		Log.d("intent", "InputSize intent in");
		// Any exit other than the Exit button's success path returns no reply.
		setResult(RESULT_CANCELED);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// These statics outlive the instance, so they are reset on each create.
		noSize = 0;
		curPos = 0;
		progress = 0;
		int size;
		if (extras != null)
		{
			ArrayList<String> ask = extras.getStringArrayList("ask");
			if (ask != null)
			{
				noSize = ask.size();
				size = noSize;
			}
			else
			{
				// A length of one keeps index 0 in range for the display code below.
				size = 1;
			}
		}
		else
		{
			size = 1;
		}
		sSize = new String[size];
		lSize = new String[size];
		forigin = new float[size];
		fchange = new float[size];
		// Reused for every entry. An entry with fewer than four parts keeps the previous entry's
		// leftover parts, and one with more than four overruns the array.
		String[] strArry = new String[4];
		if (extras != null)
		{
			ArrayList<String> ask = extras.getStringArrayList("ask");
			if (ask != null)
			{
				for (int i = 0; i < ask.size(); i++)
				{
					breakParts(ask.get(i), strArry);
					sSize[i] = strArry[0];
					lSize[i] = strArry[1];
					// Malformed numbers become 0 through StringToFloat.
					forigin[i] = StringToFloat(strArry[2]);
					fchange[i] = StringToFloat(strArry[3]);
				}
			}
		}

		m_NConvTab = new String[20];
		m_NConvTab[0] = "A";
		m_NConvTab[1] = "AA";
		m_NConvTab[2] = "BD";
		m_NConvTab[3] = "MI";
		m_NConvTab[4] = "SOK";
		m_NConvTab[5] = "SOZ";
		m_NConvTab[6] = "XXH";
		m_NConvTab[7] = "XXW";
		m_NConvTab[8] = "ZA";
		m_NConvTab[9] = "ZB";
		m_NConvTab[10] = "ZE";
		m_NConvTab[11] = "ZF";
		m_NConvTab[12] = "ZG";
		m_NConvTab[13] = "ZP";
		m_NConvTab[14] = "ZZ";
		m_NConvTab[15] = "ZZE";
		m_NoNConvTab = 16;

		// Starts at -1 because of the pre-increment. With noSize 3 it tests 0, 1, 2 and stops at
		// the first entry InputValid accepts; if none passes, curPos stays 0.
		int j = -1;
		m_chksize = new ChkSizeVal();
		while (j < noSize - 1)
		{
			if (m_chksize.InputValid(sSize[++j]))
			{
				curPos = j;
				break;
			}
		}

		Display display = (getWindowManager()).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Physical size in inches. For example, 480 px at 240 dpi is 2 inches, which is under 3.5,
		// so the scale falls back to 1 and text is not enlarged.
		float display_width_inch = width / metrics.xdpi;
		float display_height_inch = height / metrics.ydpi;
		float scale = metrics.scaledDensity;
		if ((display_width_inch < 3.5) || (display_height_inch < 3.5))
		{
			scale = 1.0f;
		}
		if (scale == 0.0)
		{
			scale = 1.0f;
		}
	// Get language
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// matches needs the whole language code to be exactly "ja".
		if (language.matches("ja"))
		{
			m_bJapanese = true;
		}
		else
		{
			m_bJapanese = false;
			for (int i = 0; i < size; i++)
			{
				// Outside Japanese, labels from the entries are replaced by GetszNameUS looked up
				// by code.
				lSize[i] = m_chksize.GetszNameUS(sSize[i]);
			}
		}
	// Size information panel
		setContentView(R.layout.inputsize);

		TxtTitle = (TextView) findViewById(R.id.TxtTitle);
		if (m_bJapanese)
		{
			TxtTitle.setText(" +,-ボタンで貴女のサイズを入れてください。");
		}
		else
		{
			TxtTitle.setText(" Set your size with +,-button.");
		}
		TxtTitle.setTextSize(20 * scale);

		TxtSizeName = (TextView) findViewById(R.id.TxtSizeName);
		TxtSizeName.setText(sSize[curPos] + ":" + lSize[curPos]);
		TxtSizeName.setBackgroundColor(Color.YELLOW);
		TxtSizeName.setTextSize(20 * scale);
		TxtSizeName.setTextColor(Color.BLACK);

		TxtSize = (TextView) findViewById(R.id.TxtSize);
		TxtSize.setText(FloatToString(fchange[curPos]));
		TxtSize.setBackgroundColor(Color.rgb(255, 172, 128));
		TxtSize.setTextSize(40 * scale);
		TxtSize.setTextColor(0xffff0000);
		SProgress = (ProgressBar) findViewById(R.id.ProgSize);
		SProgress.setMax(noSize);
		SProgress.setProgress(progress);

	// Set unit panel
		SpnUnit = (Spinner) findViewById(R.id.SpnUnit);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);

		adapter.add(" cm ");
		adapter.add("inch");
		SpnUnit.setAdapter(adapter);
		SpnUnit.setSelection(0);
		SpnUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id)
			{
				Unit = pos;
				// In inch mode the stored cm value is divided for display. For example, 80 cm
				// shows as 31.5 unless the code is in m_NConvTab.
				if (Unit == 0 || (ConvValid(sSize[curPos]) == false))
				{
					TxtSize.setText(FloatToString(fchange[curPos]));
				}
				else
				{
					TxtSize.setText(FloatToString(fchange[curPos] / finch));
				}
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	// Set slider panel
		TxtSeekTitle = (TextView) findViewById(R.id.TxtSeekTitle);
		SeekBar SSeekBar = (SeekBar) findViewById(R.id.SSeekBar);
		SSeekBar.setHorizontalScrollBarEnabled(true);
		SSeekBar.setMax(100);
		SSeekBar.setProgress((int) fchange[curPos]);
		// The 1-200 range is chosen only when the starting value exceeds 100.
		m_bSProgress = fchange[curPos] > 100;
		TxtSeekTitle.setText(m_bSProgress ? "1-200" : "1-100");
		SSeekBar.setOnSeekBarChangeListener(this);

	// + - N E Xボタンパネル

		Button BtnPlus = (Button) findViewById(R.id.BtnPlus);
		BtnPlus.setText(" + ");
		// Tags are parsed as integers in onClick to select the action.
		BtnPlus.setTag("1");
		BtnPlus.setTextSize(25 * scale);
		BtnPlus.setOnClickListener(this);
		Button BtnPlus1 = (Button) findViewById(R.id.BtnPlus1);
		BtnPlus1.setText(" + ");
		BtnPlus1.setTag("3");
		BtnPlus1.setTextSize(20 * scale);
		BtnPlus1.setOnClickListener(this);
		Button BtnMinus = (Button) findViewById(R.id.BtnMinus);
		BtnMinus.setText(" - ");
		BtnMinus.setTag("2");
		BtnMinus.setTextSize(28 * scale);
		BtnMinus.setOnClickListener(this);
		Button BtnMinus1 = (Button) findViewById(R.id.BtnMinus1);
		BtnMinus1.setText(" - ");
		BtnMinus1.setTag("4");
		BtnMinus1.setTextSize(24 * scale);
		BtnMinus1.setOnClickListener(this);
		Button BtnNext = (Button) findViewById(R.id.BtnNext);
		if (m_bJapanese)
		{
			BtnNext.setText(" 次  ");
		}
		else
		{
			BtnNext.setText("Next");
		}
		BtnNext.setTextSize(20 * scale);
		BtnNext.setTag("5");
		BtnNext.setOnClickListener(this);
		Button BtnPrev = (Button) findViewById(R.id.BtnPrev);
		if (m_bJapanese)
		{
			BtnPrev.setText(" 前  ");
		}
		else
		{
			BtnPrev.setText("Prev");
		}
		BtnPrev.setTextSize(20 * scale);
		BtnPrev.setTag("6");
		BtnPrev.setOnClickListener(this);
		Button BtnExit = (Button) findViewById(R.id.BtnExit);
		if (m_bJapanese)
		{
			BtnExit.setText("終了 ");
		}
		else
		{
			BtnExit.setText("Exit");
		}
		BtnExit.setTextSize(20 * scale);
		BtnExit.setTag("7");
		BtnExit.setOnClickListener(this);
	}

	protected void onResume()
	{
		super.onResume();
	}

	protected void onDestroy()
	{
		// The checker is ended before the references are released.
		m_chksize.onEndChkSize();
		m_chksize = null;
		sSize = null;
		lSize = null;
		forigin = null;
		fchange = null;
		System.gc();

		super.onDestroy();
	}

/***********************************************************/
	private void breakParts(String org, String[] Parts)
/*
	Function; To break data(string) into parts
	org;	Incoming data(string)
	Parts;	Outgoing array
*/
	{
		int i = 0;
		StringTokenizer st = new StringTokenizer(org, ",");
		String token;

		while (st.hasMoreTokens())
		{
			token = st.nextToken();
			Parts[i++] = token;
		}
	}
/*************************************************************/
	private String FloatToString(float ans)
	{
		// Rounds to one decimal: 31.496 becomes 314.96, then 315, then 31.5.
		ans = Math.round(ans * 10) / 10.0f;
		return Float.toString(ans);
	}
/*************************************************************/
	private float StringToFloat(String value)
	{
		float ans = 0f;
		try
		{
			ans = Float.valueOf(value);
		}
		catch (NumberFormatException e)
		{
		}
		return ans;
	}
/*************************************************************/
	private boolean ConvValid(String sSize)
/*
	sSize; Incoming size string
	返し値; サイズ変換可否
*/
	{
		// Returns false when the code is in the no-conversion table, so its value is shown and
		// stepped as stored.
		for (int i = 0; i < m_NoNConvTab; i++)
		{
			if (sSize.equals(m_NConvTab[i]))
			{
				return false;
			}
		}
		return true;
	}
/*************************************************************/
	public void onProgressChanged(SeekBar SSeekBar, int progress, boolean fromUser)
	{
		int i;
		if (m_bSProgress)
		{
				// In the 1-200 mode, position 60 gives 120.
				i = progress * 2;
		}
		else
		{
			i = progress;
		}
		TxtSize.setText(FloatToString(i));
		// The slider value is taken in displayed units. In inch mode it is converted to cm, so 30
		// becomes 76.2.
		fchange[curPos] = i;
		if (Unit == 1 && ConvValid(sSize[curPos]))
		{
			fchange[curPos] *= finch;
		}

	}
/*************************************************************/
	public void onStartTrackingTouch(SeekBar SSeekBar)
	{
	}
/*************************************************************/
	public void onStopTrackingTouch(SeekBar SSeekBar)
	{
	}

/*************************************************************/
	public void onClick(View v)
	{
		float finc;
		int j = 0;
		int btnTag = Integer.parseInt((String) v.getTag());
		// One press moves one displayed unit, 1 cm or 2.54 cm. The display divides by the same
		// step to show the displayed unit.
		if (Unit == 0 || (ConvValid(sSize[curPos]) == false))
		{
			finc = 1.0f;
		}
		else
		{
			finc = finch;
		}

		String rangeerr;
		if (m_bJapanese)
		{
			rangeerr = "範囲外!\n範囲：";
		}
		else
		{
			rangeerr = "Out of the range!\nrange:";
		}
		switch (btnTag)
		{
		case 1: // +
		case 2: // -
			if (btnTag == 1)
			{
				fchange[curPos] += finc;
			}
			else
			{
				fchange[curPos] -= finc;
			}
			TxtSize.setText(FloatToString(fchange[curPos] / finc));
			break;
		case 3: // ++
		case 4: // --
			if (btnTag == 3)
			{
				// The fine buttons move a tenth of a displayed unit.
				fchange[curPos] += 0.1f * finc;
			}
			else
			{
				fchange[curPos] -= 0.1f * finc;
			}
			TxtSize.setText(FloatToString(fchange[curPos] / finc));
			break;
		case 5: // Next
			// The current value must pass the range check before leaving it; GetRange supplies the
			// allowed range for the warning.
			if (m_chksize.ChkSValue(sSize[curPos], fchange[curPos]) == false)
			{
				String range = m_chksize.GetRange();
				alertDialog(rangeerr + range);
			}
			else
			{
				// Counted even when no later valid entry exists and curPos stays put.
				progress++;
				SProgress.setProgress(progress);
				j = curPos;
				// Scans forward to the next entry InputValid accepts.
				while (j < noSize - 1)
				{
					if (m_chksize.InputValid(sSize[++j]))
					{
						curPos = j;
						break;
					}
				}
				TxtSizeName.setText(sSize[curPos] + ":" + lSize[curPos]);
				if (Unit == 0 || (ConvValid(sSize[curPos]) == false))
				{
					TxtSize.setText(FloatToString(fchange[curPos]));
				}
				else
				{
					TxtSize.setText(FloatToString(fchange[curPos] / finch));
				}
				// The slider range is re-chosen for the newly shown entry.
				if(fchange[curPos] > 100)
				{
					m_bSProgress = true;
					TxtSeekTitle.setText("1-200");
				}
				else
				{
					m_bSProgress = false;
					TxtSeekTitle.setText("1-100");
				}
			}
			break;

		case 6:	// Prev
			if (m_chksize.ChkSValue(sSize[curPos], fchange[curPos]) == false)
			{
				String range = m_chksize.GetRange();
				alertDialog(rangeerr + range);
			}
			else
			{
				progress--;
				SProgress.setProgress(progress);
				j = curPos;
				// Scans backward; on reaching 0 without a match, curPos is unchanged.
				while (j > 0)
				{
					if (m_chksize.InputValid(sSize[--j]))
					{
						curPos = j;
						break;
					}
				}
				TxtSizeName.setText(sSize[curPos] + ":" + lSize[curPos]);
				if (Unit == 0 || (ConvValid(sSize[curPos]) == false))
				{
					TxtSize.setText(FloatToString(fchange[curPos]));
				}
				else
				{
					TxtSize.setText(FloatToString(fchange[curPos] / finch));
				}
				if(fchange[curPos] > 100)
				{
					m_bSProgress = true;
					TxtSeekTitle.setText("1-200");
				}
				else
				{
					m_bSProgress = false;
					TxtSeekTitle.setText("1-100");
				}
			}
			break;

		case 7: // Completion
			if (m_chksize.ChkSValue(sSize[curPos], fchange[curPos]) == false)
			{
				String range = m_chksize.GetRange();
				alertDialog(rangeerr + range);
			}
			else
			{
				Intent intent = new Intent();
				// The first element is the unit, 0 or 1. Each value follows in cm times ten,
				// rounded as shown: 80.5 becomes 805.
				ArrayList<Integer> reply = new ArrayList<Integer>();
				if (Unit == 0)
					reply.add(0);
				else
					reply.add(1);
				// Every entry is sent, including ones skipped by InputValid, with its value as
				// received or as last edited.
				for (int i = 0; i < noSize; i++)
				{
					finc = fchange[i];
					finc *= 10.0f;
					reply.add(Math.round(finc));
				}
				intent.putIntegerArrayListExtra("reply", reply);
				setResult(RESULT_OK, intent);
				finish();
			}
		// Case 7 has no break and reaches default, which only breaks.
		default:
			break;
		}

	}
/*****************************************************************/
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		// A back press is consumed on key-down with a toast, so the screen stays open and the
		// reply can come only from the Exit button.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				String endmsg = "";
				if (m_bJapanese)
				{
					endmsg = "入力データが失われます。終了ボタンを押してください。";
				}
				else
				{
					endmsg = "Push Exit button or lost the inputted data.";
				}

				Toast.makeText(this, endmsg, Toast.LENGTH_LONG).show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

/*************************************************************/
	private void alertDialog(String s)
	{
		// The dialog only informs; OK or cancelling dismisses it, and editing continues.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setMessage(s);
		builder.setPositiveButton("OK", null);
		builder.setCancelable(true);
		builder.create().show();
	}
}
