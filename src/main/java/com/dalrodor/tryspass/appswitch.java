/*
 * Shows an app switcher: a grid of top apps that outside code steps through and launches through
 * static methods. onCreate loads appsutil.getTopPackages with the maxNumOfAppInSwitcher preference
 * (default 4) as the count. Unless staticAppSwitcher is set, it starts a poll that highlights the
 * second cell, or the first when there is only one app. switchNextApp_S moves the highlight around
 * in a cycle, and launchCurrentApp_S starts the highlighted app and closes the switcher. Both act
 * through the static instance, and they do nothing while it is null.
 */
package com.dalrodor.tryspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class appswitch extends Activity {
    GridView grid ;
    ArrayList<appsutil.PInfo> mData;
    myAdapter ma;
    public static boolean onTop=false;
    /**
     * Index of the highlighted cell; onCreate sets it to match the cell the poll highlights.
     */
    int currentAppIndex=0;
    /**
     * One marker view per cell, filled in by getView; an entry stays null until the grid builds
     * that cell, which is why switchNextApp checks for null and the poll waits.
     */
    View [] mMarkers;
    View [] cells;
    /**
     * Set in onCreate and cleared by closeswitchapp, launchCurrentApp or onDestroy; isOn reports
     * whether it is set.
     */
    public static appswitch instance=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        setContentView(R.layout.activity_appswitch);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1;
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        grid=(GridView)this.findViewById(R.id.grid);
        final int maxNumOfAppInSwitcher= hometouchutil.getPrefInt(getBaseContext(),"maxNumOfAppInSwitcher",4);
        mData= appsutil.getTopPackages(getBaseContext(),true,maxNumOfAppInSwitcher,false);

        if(mData.size()>0) {
            ma = new myAdapter(this, mData.size());
            grid.setNumColumns(mData.size() <= 4 ? mData.size() : 4);
            grid.setAdapter(ma);
            // With staticAppSwitcher true no cell is highlighted at start, and currentAppIndex
            // stays 0.
            boolean staticAppSwitcher= hometouchutil.getPrefBool( getBaseContext(),"staticAppSwitcher",false);
            if(!staticAppSwitcher){
                if(mData.size()>1) {
                    currentAppIndex=1;
                    // Markers exist only after the grid lays out its cells, so highlighting is
                    // deferred to the poll.
                    handler.postDelayed(rRecursivelyCheckTillMarksNotNull, 50);
                }else{
                    currentAppIndex=0;
                    handler.postDelayed(rRecursivelyCheckTillMarksNotNull, 50);
                }

            }
        }else{
            this.finish();
        }
    }
    public static void switchNextApp_S(){
        if(instance!=null){
            instance.switchNextApp();
        }
    }
    private void switchNextApp(){
        // With one app or none there is nothing to cycle to.
        if(mData==null || mData.size()<=1)
            return;
        if(mMarkers[currentAppIndex]!=null) {
            mMarkers[currentAppIndex].setBackgroundColor(Color.parseColor("#f5f5f5"));
            mMarkers[currentAppIndex].invalidate();
        }
        // Wraps around: with 4 apps the index goes 1, 2, 3, 0, 1.
        if(currentAppIndex==mData.size()-1){
            currentAppIndex=0;
        }else{
            currentAppIndex++;
        }
        if(mMarkers[currentAppIndex]!=null) {
            mMarkers[currentAppIndex].setBackgroundColor(getResources().getColor(R.color.myBlue));
            mMarkers[currentAppIndex].invalidate();
        }
    }
    public static void closeswitchapp(){
        if(instance!=null) {
            instance.finish();
            instance = null;
        }
    }
    public static void launchCurrentApp_S(){
        if(instance!=null){
            instance.launchCurrentApp();
        }
    }
    private void launchCurrentApp(){
        if(mData!=null && mData.size()>0) {
            // An index outside the list gives null, and then only the closing steps run.
            appsutil.PInfo swaptoapp=currentAppIndex<mData.size() && currentAppIndex>=0? mData.get(currentAppIndex):null;
            if(swaptoapp!=null)getBaseContext().startActivity(swaptoapp.lauchIntent);
        }
        // instance is cleared at once, so isOn returns false even before onDestroy runs.
        this.finish();
        instance=null;
    }

    public static boolean isOn(){
        return instance!=null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Brought to the front, the switcher closes the tryspass screen.
        tryspass.closetryspass();
        onTop=true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        onTop=false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears instance only if it still refers to this activity, so a newer switcher created
        // before this one is destroyed keeps its reference.
        if(instance==this)
            instance=null;
    }
    private class myAdapter extends BaseAdapter {
        Context mContext;
        appsutil.PInfo dataItem;

        public myAdapter(Context context, int cellsNum){
            mContext = context;
            // Both arrays are sized to the app count that onCreate passes, which is mData.size().
            mMarkers = new View[cellsNum];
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
            log("getView:" + position);
            // A cached cell is returned as it is and convertView is ignored, so each position
            // keeps one view, and its marker stays the one switchNextApp colors.
            if (cells[position] != null)return cells[position];
            dataItem = (appsutil.PInfo) getItem(position);
                if (convertView == null ) {
                    // Setup new UI element, since the current one is null
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.appswitch_cell, parent, false);
                }

                ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                TextView text = (TextView) convertView.findViewById(R.id.listText);

                imgIcon.setImageDrawable(dataItem.icon);
                text.setText(trimString(dataItem.appname, 10, true));
                mMarkers[position] = convertView.findViewById(R.id.mark);

                cells[position] = convertView;
                final Intent li = dataItem.lauchIntent;
                // Tapping a cell launches its app directly; unlike launchCurrentApp, it does not
                // finish the switcher.
                cells[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (li != null) {
                            getBaseContext().startActivity(li);
                        }
                    }
                });

            return cells[position];
        }
    }
    static void log(String txt){
    }
    /**
     * Cuts at the last space within maxTrim characters, otherwise to maxTrim-2 characters plus
     * ".." when addEllips is set; with 10, "Weather Radar Live" becomes "Weather".
     */
    private static String trimString(String str,int maxTrim,boolean addEllips){
        if(str.length()<=maxTrim)return str;
        String prestr=str.substring(0,maxTrim);
        int lastIndexOfBlank=prestr.lastIndexOf(" ");
        if(lastIndexOfBlank>0)return str.substring(0,lastIndexOfBlank);
        return str.substring(0,maxTrim-2)+(addEllips?"..":"");
    }

    final Handler handler=new Handler();
    /**
     * Poll budget: each retry adds 300 ms, so after the first check at 50 ms it retries at most 33
     * times (33 × 300 = 9900, still under 10000; the next would reach 10200).
     */
    int maxWaitMiliSecond=10000;
    int curWaitMilisecond=0;
    // Polls until the grid has created the marker to highlight, then marks it
    final Runnable rRecursivelyCheckTillMarksNotNull = new Runnable() {
        public void run() {
            // Any exception ends the poll with no retry and no highlight.
            try {
                // Index 0 for a single app and 1 otherwise, matching currentAppIndex as set in
                // onCreate.
                if (mMarkers[mData.size() == 1 ? 0 : 1] == null) {
                    curWaitMilisecond += 300;
                    if (curWaitMilisecond < maxWaitMiliSecond) {
                        handler.postDelayed(rRecursivelyCheckTillMarksNotNull, 300);
                    }
                } else {
                    mMarkers[mData.size() == 1 ? 0 : 1].setBackgroundColor(getResources().getColor(R.color.myBlue));
                }
            }catch(Exception e){}
        }
    };
}
