/*
 * Shows a grid of apps for the user to pick one, either for a quick-action type named by the
 * APP_TYPE extra or for a custom slot, then launches the pick. For browser, email, sms, tel and
 * camera, onCreate calls appsutil.getInstalledAppPerType with 10 and that type; any other value
 * loads appsutil.getInstalledApps with true and 1000. An empty list finishes the screen at once. A
 * tap on a cell stores the choice in appsutil, quickset and the preferences through hometouchutil,
 * then starts the app. The picker finishes whenever it is paused.
 */
package com.dalrodor.tryspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class apppick extends Activity {
    GridView grid ;
    ArrayList<appsutil.PInfo> mData;
    myAdapter ma;
    /**
     * Holds the APP_TYPE extra; for custom slots it is also the preference key under which the
     * chosen package is saved.
     */
    String apptype="";
    View [] cells;
    public static boolean onTop=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apppick);
        // Dim-behind is set but with dimAmount 0, so the content behind is not darkened, and alpha
        // 1 keeps this window fully opaque.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1;
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);

        // Full width, but only as tall as the grid needs.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Intent i=getIntent();
        // Null when the extra is absent; the constant-first comparisons below then fall through to
        // the full app list.
        apptype=i.getStringExtra("APP_TYPE");
        grid=(GridView)this.findViewById(R.id.grid);
        if("browser".equals(apptype))
        {
            mData = appsutil.getInstalledAppPerType(this,10,"browser");
        }else if( "email".equals(apptype))
        {
            mData = appsutil.getInstalledAppPerType(this,10,"email");
        }else if( "sms".equals(apptype))
        {
            mData = appsutil.getInstalledAppPerType(this,10,"sms");
        }else if( "tel".equals(apptype))
        {
            mData = appsutil.getInstalledAppPerType(this,10,"tel");
        }else if( "camera".equals(apptype))
        {
            mData = appsutil.getInstalledAppPerType(this,10,"camera");
        }else {
            mData = appsutil.getInstalledApps(this,true,1000);
        }
        if(mData.size()>0) {
            ma = new myAdapter(this, mData.size());
            // At most 4 columns: 3 apps give 3 columns, and 9 apps give 4 columns over 3 rows.
            grid.setNumColumns(mData.size() <= 4 ? mData.size() : 4);
            grid.setAdapter(ma);
        }else{
            // With nothing to pick, the screen closes instead of showing an empty grid.
            this.finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        onTop=true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        onTop=false;
        // Because it finishes on pause, launching the picked app or leaving in any other way
        // closes the picker.
        this.finish();
    }

    /**
     * Adapter that reads mData directly and uses each position as its item id.
     */
    private class myAdapter extends BaseAdapter{
        Context mContext;
        appsutil.PInfo dataItem;

        public myAdapter(Context context, int cellsNum){
            mContext = context;
            cells=new View[cellsNum];
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            log("getView:"+position);
            // dataItem is one field overwritten on every call, so the click listener captures li,
            // st and ic as locals to keep each cell bound to its own app.
            dataItem = (appsutil.PInfo) getItem(position);
            if ( convertView == null ) {
                // Setup new UI element, since the current one is null
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate( R.layout.apppick_row, parent, false );
            }

            final ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
            imgIcon.setImageDrawable(dataItem.icon);


            TextView text = (TextView)convertView.findViewById(R.id.listText);
            // Names longer than 10 characters are shortened to fit the cell; see trimString.
            text.setText(trimString(dataItem.appname,10,true));

            final Intent li=dataItem.lauchIntent;
            // NEW_TASK makes the picked app start in its own task rather than on top of the
            // picker's task.
            li.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final String st=dataItem.pkgname;
            final Drawable ic=dataItem.icon;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(li!=null) {

                        if( "browser".equals(apptype))
                        {
                            // Stores the choice only when the picked intent does not equal the
                            // stored one; the app is launched in every case.
                            if(!quickset.browserIntent.equals(li))
                            {
                                // The package name goes into appsutil and into the preference of
                                // the same name, and the intent and icon go into quickset.
                                appsutil.currentBrowserPackageName = st;
                                hometouchutil.setPrefString(mContext, "currentBrowserPackageName", appsutil.currentBrowserPackageName);
                                quickset.browserIntent = li;
                                quickset.browserIcon=ic;

                            }
                        }else if( "email".equals(apptype))
                        {
                            if(!quickset.mailIntent.equals(li)) {
                                appsutil.currentEmailPackageName = st;
                                hometouchutil.setPrefString(mContext, "currentEmailPackageName", appsutil.currentEmailPackageName);
                                quickset.mailIntent = li;
                                quickset.mailIcon=ic;
                            }
                        }else if( "sms".equals(apptype))
                        {
                            if(!quickset.smsIntent.equals(li)){
                                appsutil.currentSMSPackageName = st;
                                hometouchutil.setPrefString(mContext, "currentSMSPackageName", appsutil.currentSMSPackageName);
                                quickset.smsIntent = li;
                                quickset.smsIcon=ic;
                            }
                        }else if( "tel".equals(apptype))
                        {
                            if(!quickset.telIntent.equals(li)){
                                appsutil.currentTelPackageName= st;
                                hometouchutil.setPrefString(mContext, "currentTelPackageName", appsutil.currentTelPackageName);
                                quickset.telIntent = li;
                                quickset.telIcon=ic;
                            }
                        }else if( "camera".equals(apptype))
                        {
                            if(!quickset.cameraIntent.equals(li)){
                                appsutil.currentCameraPackageName= st;
                                hometouchutil.setPrefString(mContext, "currentCameraPackageName", appsutil.currentCameraPackageName);
                                // Unlike the other types, no icon is stored for the camera choice.
                                quickset.cameraIntent = li;
                            }
                        }else {
                            // Any other type is a custom slot: the package is saved under the
                            // APP_TYPE key and the matching cusDocument preference is emptied,
                            // e.g. cusAppPackageBtn7 empties cusDocument7, and any key not listed
                            // empties cusDocument10.
                            hometouchutil.setPrefString(mContext, apptype, st);
                            if(apptype.equals("cusAppPackageBtn5")){ hometouchutil.setPrefString(apppick.this, "cusDocument5", "");
                            }else if(apptype.equals("cusAppPackageBtn6")){ hometouchutil.setPrefString(apppick.this, "cusDocument6", "");
                            }else if(apptype.equals("cusAppPackageBtn7")){ hometouchutil.setPrefString(apppick.this, "cusDocument7", "");
                            }else if(apptype.equals("cusAppPackageBtn8")){ hometouchutil.setPrefString(apppick.this, "cusDocument8", "");
                            }else if(apptype.equals("cusAppPackageBtn9")){ hometouchutil.setPrefString(apppick.this, "cusDocument9", "");
                            }else{ hometouchutil.setPrefString(apppick.this, "cusDocument10", "");}

                        }

                        // Runs for every type once the choice is stored; onPause then finishes the
                        // picker.
                        mContext.startActivity(li);

                    }
                }
            });

            return convertView;
        }

    }
    /**
     * Returns str unchanged when it has at most maxTrim characters; otherwise it cuts at the last
     * space within the first maxTrim characters, with no ellipsis. If there is no such space past
     * index 0, it keeps maxTrim-2 characters plus ".." when addEllips is set. With maxTrim 10,
     * "Photo Editor Plus" becomes "Photo" and "Calculator Pro" becomes "Calculat..".
     */
    private static String trimString(String str,int maxTrim,boolean addEllips){
        if(str.length()<=maxTrim)return str;
        String prestr=str.substring(0,maxTrim);
        int lastIndexOfBlank=prestr.lastIndexOf(" ");
        if(lastIndexOfBlank>0)return str.substring(0,lastIndexOfBlank);
        return str.substring(0,maxTrim-2)+(addEllips?"..":"");
    }
    /**
     * Discards its message, so the getView trace call has no effect.
     */
    static void log(String msg)
    {
    }
}
