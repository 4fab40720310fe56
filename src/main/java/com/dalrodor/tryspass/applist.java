/*
 * Shows a list of installed apps in which the user marks whole packages, or single activities of a
 * package, as exclusive; each change is saved through appsutil at once. onCreate stops at once
 * unless appsutil.isUSMRegistered returns true, then loads the apps into the static data field and
 * binds them to myAdapter. Each row's check icon has three states: checked when the package is
 * exclusive, semi-checked when only some of its activities are, and unchecked otherwise. A tap
 * toggles the package, and a long press opens a multi-choice dialog of its activities. Any pause
 * starts tryspass and finishes this screen.
 */
package com.dalrodor.tryspass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class applist extends Activity {


    private static void log(String txt){
    }

    /**
     * Shared by onCreate, the row listeners and onPause, which clears it; the click handlers write
     * each toggled flag back into it by position.
     */
    private static  ArrayList<appsutil.PInfo> data;
    /**
     * True from onResume until onPause, so other code can tell whether this list is in front.
     */
    public static boolean onTop=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means no views are built and the rest of onCreate is
        // skipped.
        if(!appsutil.isUSMRegistered(this)){
            this.finish();
            return;
        }
        setContentView(R.layout.activity_applist);

        Button btn=(Button)this.findViewById(R.id.doneButton);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same list object becomes the adapter's backing list, so getItem in the adapter reads
        // from what data refers to.
        data= appsutil.getInstalledApps(applist.this,true,0);
        ListView list = (ListView)findViewById(R.id.list);
        myAdapter ma=new myAdapter(applist.this,data);
        list.setAdapter(ma);

    }


    @Override
    protected void onResume() {
        super.onResume();
        tryspass.closetryspass();
        onTop=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause, whether from the Done button or from switching away, starts tryspass with
        // showView 0 and finishes this screen, so the next visit rebuilds the list in onCreate.
        Intent i=new Intent(this,tryspass.class);
        startActivity(i.putExtra("showView",0));

        // Dropping the static reference lets the list and its app icons be released once this
        // activity is gone.
        data=null;
        onTop=false;
        this.finish();
    }
    /**
     * Array adapter over the app entries; it passes 0 as the row resource because getView inflates
     * applist_row itself.
     */
    public class myAdapter extends ArrayAdapter<appsutil.PInfo> {

        public myAdapter( Context context, ArrayList<appsutil.PInfo> data ) {
            super( context, 0, data );
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            // Rows are recycled, so every listener below is set again on each bind and captures
            // this position's item and index.
            final appsutil.PInfo dataItem = getItem( position );
            if ( convertView == null ) {
                // Setup new UI element, since the current one is null
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                convertView = inflater.inflate( R.layout.applist_row, parent, false );
            }

            final ImageView imgCheck = (ImageView)convertView.findViewById(R.id.imgCheck);
            ImageView imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
            Drawable ic=dataItem.icon;
            imgIcon.setImageDrawable(ic);

            TextView text = (TextView)convertView.findViewById(R.id.listText);
            text.setText(dataItem.appname);

            // The row whose package name matches this code's own Java package hides its check
            // icon, and every handler below returns early for it, so it can never be toggled.
            if(dataItem.pkgname.equals("com.dalrodor.tryspass"))
            {
                imgCheck.setVisibility(View.GONE);
            }else{
                imgCheck.setVisibility(View.VISIBLE);
            }
            // Rule shared with the handlers below: for example, a package with isExclusive false
            // and two exclusive activities shows semichecked2, and with none it shows unchecked2.
            if(dataItem.isExclusive)
            {
                imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.checked2));
            }else{
                if(appsutil.getExclusiveActivitiesOfPackage(applist.this,dataItem.pkgname).size()>0)
                {
                    imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.semichecked2));
                }else {
                    imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.unchecked2));
                }


            }
            // Tapping the icon flips the package flag, saves it, mirrors it into data, then
            // redraws the icon by the same three-state rule.
            imgCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dataItem.pkgname.equals("com.dalrodor.tryspass"))
                    {return;}
                    dataItem.isExclusive=!dataItem.isExclusive;
                    appsutil.setAppExclusive(applist.this,dataItem.pkgname,dataItem.isExclusive);
                    // getItem reads from the list data refers to, so this normally writes to the
                    // same object that dataItem already is.
                    data.get(position).isExclusive=dataItem.isExclusive;

                    if(dataItem.isExclusive)
                    {
                        imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.checked2));
                    }else{
                        if(appsutil.getExclusiveActivitiesOfPackage(applist.this,dataItem.pkgname).size()>0)
                        {
                            imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.semichecked2));
                        }else {
                            imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.unchecked2));
                        }
                    }
                }
            });
            // Tapping elsewhere on the row performs the same toggle; the icon is looked up from v,
            // the clicked row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dataItem.pkgname.equals("com.dalrodor.tryspass"))
                    {return;}
                    dataItem.isExclusive=!dataItem.isExclusive;
                    appsutil.setAppExclusive(applist.this,dataItem.pkgname,dataItem.isExclusive);
                    data.get(position).isExclusive=dataItem.isExclusive;
                    ImageView imgCheck1 = (ImageView)v.findViewById(R.id.imgCheck);
                    if(dataItem.isExclusive)
                    {
                        imgCheck1.setImageDrawable(getResources().getDrawable(R.drawable.checked2));
                    }else{
                        if(appsutil.getExclusiveActivitiesOfPackage(applist.this,dataItem.pkgname).size()>0)
                        {
                            imgCheck1.setImageDrawable(getResources().getDrawable(R.drawable.semichecked2));
                        }else {
                            imgCheck1.setImageDrawable(getResources().getDrawable(R.drawable.unchecked2));
                        }
                    }
                }
            });
            // Returning true consumes the long press, so the row's click toggle does not also run.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(dataItem.pkgname.equals("com.dalrodor.tryspass"))
                    {return true;}
                    final String [] allactivityofpackage=appsutil.getAllActivityForPackage(getContext(),dataItem.pkgname,true);

                    // A null result means there are no activities to list; the press is still
                    // consumed.
                    if(allactivityofpackage==null)return true;
                    AlertDialog.Builder alert=new AlertDialog.Builder(applist.this);

                    String items[]=new String[allactivityofpackage.length];
                    boolean checkedItems[]=new boolean[allactivityofpackage.length];
                    ArrayList<String> exclusiveActivities=appsutil.getExclusiveActivitiesOfPackage(applist.this,dataItem.pkgname);
                    for(int i=0;i<checkedItems.length;i++)
                    {
                        // Labels keep only the text after the last dot, e.g.
                        // "com.example.app.MainActivity" becomes "MainActivity"; a name without a
                        // dot stays whole because lastIndexOf returns -1.
                        items[i]=allactivityofpackage[i].substring(allactivityofpackage[i].lastIndexOf(".")+1);
                        // Checked state is matched on full activity names, so shortening the
                        // labels only changes what is shown.
                        checkedItems[i]=exclusiveActivities.contains(allactivityofpackage[i]);
                    }
                    alert.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Each tick is saved at once under the full activity name, so closing
                            // the dialog without pressing Back keeps the changes.
                            appsutil.setActivityExclusive(applist.this, allactivityofpackage[which], isChecked);
                        }
                    }).setPositiveButton(R.string.back,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Back recomputes the icon because activity changes can move a
                            // non-exclusive package between semichecked2 and unchecked2.
                            if(dataItem.isExclusive)
                            {
                                imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.checked2));
                            }else{
                                if(appsutil.getExclusiveActivitiesOfPackage(applist.this,dataItem.pkgname).size()>0)
                                {
                                    imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.semichecked2));
                                }else {
                                    imgCheck.setImageDrawable(getResources().getDrawable(R.drawable.unchecked2));
                                }
                            }
                        }
                    }).setCancelable(true).setTitle(R.string.label_pickactivity).create().show();
                    return true;
                }
            });
            // Return the completed view to render on screen
            return convertView;
        }
    }

 }
