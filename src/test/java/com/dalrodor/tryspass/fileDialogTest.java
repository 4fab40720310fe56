package com.dalrodor.tryspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class fileDialogTest {

    @After
    public void tearDown() {
        quickset.custButton = -1;
        quickset.instance = null;
    }

    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(list.getAdapter().getItem(i));
        return items;
    }

    @Test
    public void walksIntoAFolderAndHandsTheChosenFileToItsListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File root = new File(activity.getCacheDir(), "docs");
        File sub = new File(root, "sub");
        file(root, "top.txt");
        File doc = file(sub, "doc.pdf");
        file(sub, "notes.txt");
        List<File> chosen = new ArrayList<>();

        fileDialog chooser = new fileDialog(activity, root, ".pdf");
        chooser.addFileListener(chosen::add);
        AlertDialog dialog = (AlertDialog) chooser.showDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        assertEquals(List.of("..", "sub/"), items(list));
        list.performItemClick(null, 1, 1);
        assertEquals(List.of("..", "doc.pdf"), items(list));
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("..", "sub/"), items(list));
        list.performItemClick(null, 1, 1);
        assertTrue(dialog.isShowing());
        list.performItemClick(null, 1, 1);

        assertEquals(List.of(doc), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quicksetOffersIconsForTheChosenDocumentAndStoresItForTheButton() throws Exception {
        quickset panel = Robolectric.buildActivity(quickset.class).setup().get();
        File folder = new File(panel.getCacheDir(), "docs");
        File doc = file(folder, "report.pdf");
        testapps.install("com.example.reader", testapps.viewer("application/pdf"));
        quickset.custButton = 7;

        fileDialog chooser = new fileDialog(panel, folder, null);
        chooser.addFileListener(quickset.fsl);
        ((ListView) shadowOf((AlertDialog) chooser.showDialog()).getView()).performItemClick(null, 1, 1);

        GridView icons = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(7, icons.getAdapter().getCount());
        icons.performItemClick(null, 2, 2);
        assertEquals(doc.getAbsolutePath(), hometouchutil.getPrefString(panel, "cusDocument7", ""));
    }
}
