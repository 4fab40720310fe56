package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class screenshotviewTest {

    @After
    public void tearDown() {
        screenshotview.mData = null;
    }

    private static File capture(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void showsCapturesNewestFirstAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "HomeTouch_screen_shots");
        dir.mkdirs();
        File older = capture(dir, "shot1.png", 1_000_000L);
        File newer = capture(dir, "shot2.png", 2_000_000L);
        screenshotview.mData = new File[]{older, newer};

        screenshotview activity = Robolectric.buildActivity(screenshotview.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        assertEquals(older, grid.getAdapter().getItem(1));
        assertNotNull(((ImageView) grid.getAdapter().getView(1, null, grid)).getDrawable());

        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(older), view.getData());
        assertEquals("image/png", view.getType());
    }
}
