package com.dalrodor.tryspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class langlist extends Activity {
    public static boolean onTop = false;
    private static String[] langname;
    private static String[] langcode;
    private static ArrayList<String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langlist);
        if(langname==null)
            langname = new String[]{"العربية", "Deutsche", "English","Ελληνικά","Español", "Français", "italiano", "Magyar", "فارسی", "Polskie", "Português", "русский","ไทย" ,"Türk","Tiếng Việt","한글"};
        if(langcode==null)
            langcode = new String[]{"ar", "de", "en","el","es", "fr", "it", "hu", "fa", "pl", "pt", "ru","th", "tr","vi","ko"};

        data = new ArrayList<>();
        for (int i = 0; i < langcode.length; i++) {
            data.add(i, langcode[i]);
        }
        ListView lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(new myAdapter(this, data));
    }

    private Drawable getLangFlagDrawable(int x) {
        switch (x) {
            case 0:
                return getResources().getDrawable(R.drawable.ar);
            case 1:
                return getResources().getDrawable(R.drawable.de);
            case 2:
                return getResources().getDrawable(R.drawable.en);
            case 3:
                return getResources().getDrawable(R.drawable.el);
            case 4:
                return getResources().getDrawable(R.drawable.es);
            case 5:
                return getResources().getDrawable(R.drawable.fr);
            case 6:
                return getResources().getDrawable(R.drawable.it);
            case 7:
                return getResources().getDrawable(R.drawable.hu);
            case 8:
                return getResources().getDrawable(R.drawable.fa);
            case 9:
                return getResources().getDrawable(R.drawable.pl);
            case 10:
                return getResources().getDrawable(R.drawable.pt);
            case 11:
                return getResources().getDrawable(R.drawable.ru);
            case 12:
                return getResources().getDrawable(R.drawable.th);
            case 13:
                return getResources().getDrawable(R.drawable.tr);
            case 14:
                return getResources().getDrawable(R.drawable.vi);
            case 15:
                return getResources().getDrawable(R.drawable.ko);
            default:
                return null;
        }
    }

    public class myAdapter extends ArrayAdapter<String> {
        public myAdapter(Context context, ArrayList<String> lang) {
            super(context, 0, lang);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.langlist_row, parent, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgIcon);
            imageView.setImageDrawable(getLangFlagDrawable(position));
            TextView textView = (TextView) convertView.findViewById(R.id.listText);
            textView.setText(langname[position]);
            convertView.setTag(langcode[position]);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hometouchutil.setPrefString(langlist.this, hometouchutil.prefKey.currentLanguageCodeString, v.getTag().toString());
                    // reset the cached language item so it is rebuilt
                    quickset.commandsPopupItems[0] = null;
                    finish();
                }
            });
            return convertView;
        }
    }

    // When leaving, go back to the main screen and close this list
    @Override
    protected void onPause() {
        super.onPause();
        Intent n = new Intent(this.getBaseContext(), tryspass.class);
        startActivity(n);
        data = null;
        onTop = false;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tv=(TextView) findViewById(R.id.title);
        tv.setText(tryspass.originalSelectLanguage);
        tryspass.closetryspass();
        onTop = true;
    }
}
