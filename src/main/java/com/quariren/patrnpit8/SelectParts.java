/*
 * Shows a list of part names passed in the launching intent and returns the index of the one the
 * user picks. onCreate reads the "ask" string list into PartsName, which backs both the ListView
 * and the label showing the current choice. Tapping a row stores its position in selPos and
 * updates the label. The confirm button sends that index back with RESULT_OK, while any other exit
 * leaves the RESULT_CANCELED set at startup.
 */
package com.quariren.patrnpit8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class SelectParts extends Activity implements View.OnClickListener {
    private String[] PartsName;
    /**
     * Static, so it is shared by all instances; onCreate resets it to 0, making the first row the
     * default answer.
     */
    private static int selPos;
    private static int noParts;
    private TextView TxtSelPart;
    private TextView TxtComment;
    private Button BtnComfirm;
    private ListView ListParts;
    private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("intent", "SelectParts intent in");
        // Set before anything else so that leaving with the back key reports a cancel instead of a
        // selection.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        noParts = 0;
        selPos = 0;
        if(extras !=null) {
            ArrayList<String> text = extras.getStringArrayList("ask");
            if(text != null) {
                noParts = text.size();
                PartsName = new String[noParts];
                int i;
                for(i=0;i<noParts;i++) {
                    PartsName[i] = text.get(i);
                }

            } else {
                // With no list, a single placeholder row is shown, and confirming it returns "0".
                PartsName = new  String[1];
                PartsName[0] = "???";   // NULL Data
            }
        } else {
            PartsName = new  String[1];
            PartsName[0] = "???";   // NULL Data
        }

        boolean japanese = false;
        String lang = Locale.getDefault().getLanguage();
        // matches needs the whole language code to equal "ja"; for Japanese the layout's own texts
        // are kept, otherwise they are replaced from string resources.
        if(lang.matches("ja")) japanese = true;

        setContentView(R.layout.select_parts);
        TxtComment = (TextView) findViewById(R.id.TxtComment);
        if(!japanese) TxtComment.setText(R.string.parts_comment);
        TxtSelPart = (TextView) findViewById(R.id.TxtSelPart);
        TxtSelPart.setText(PartsName[0]);
        BtnComfirm = (Button) findViewById(R.id.BtnComfirm);
        if(!japanese) BtnComfirm.setText(R.string.parts_button);
        // onClick parses this tag to tell which button fired.
        BtnComfirm.setTag("1");
        BtnComfirm.setOnClickListener(this);
        ListParts = (ListView)findViewById(R.id.ListParts);
        @SuppressWarnings("rawtypes")
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PartsName);
        ListParts.setAdapter(arrayAdapter);
        ListParts.setSelection(0);
        ListParts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes PartsName directly because the adapter was built from that
                // same array.
                selPos = position;
                TxtSelPart.setText(PartsName[position]);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    @Override
    public void onClick(View v) {
        int id = Integer.parseInt((String)v.getTag());
        if(id == 1) {
            Intent intent = new Intent();
            // The index goes back as a decimal string, so tapping the third row and confirming
            // returns "2".
            intent.putExtra("text", Integer.toString(selPos));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListParts.setAdapter(null);
        ListParts.setOnItemClickListener(null);
        PartsName = null;
    }
}
