package com.dalrodor.tryspass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Shows the screen captures, newest first; tapping one opens it in the image viewer
 */
public class screenshotview extends Activity {
    static File[] mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshotview);
        try {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        } catch (Exception ignored) {
        }
        final File[] files = mData.clone();
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        final int cellHeight = getResources().getDisplayMetrics().heightPixels / 3;
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(screenshotview.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                image.setImageBitmap(BitmapFactory.decodeFile(files[position].getPath(), options));
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(files[position]), "image/png").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
