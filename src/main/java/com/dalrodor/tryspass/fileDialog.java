package com.dalrodor.tryspass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File chooser dialog: walks the folders from the given one, fires fileSelected for the file picked
 */
public class fileDialog {
    private static final String PARENT_DIR = "..";
    private final Activity activity;
    private final String fileEndsWith;
    private final ListenerList<FileSelectedListener> fileListenerList = new ListenerList<>();
    private final ArrayList<File> entries = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private File currentPath;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public fileDialog(Activity activity, File folder, String fileEndsWith) {
        this.activity = activity;
        this.fileEndsWith = fileEndsWith;
        loadFileList(folder);
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListenerList.add(listener);
    }

    public Dialog showDialog() {
        final ListView list = new ListView(activity);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(currentPath.getPath()).setView(list).show();
        list.setOnItemClickListener((parent, view, which, id) -> {
            final File chosen = entries.get(which);
            if (chosen.isDirectory()) {
                loadFileList(chosen);
                dialog.setTitle(currentPath.getPath());
                adapter.notifyDataSetChanged();
            } else {
                dialog.dismiss();
                fileListenerList.fireEvent(listener -> listener.fileSelected(chosen));
            }
        });
        return dialog;
    }

    private void loadFileList(File folder) {
        currentPath = folder;
        entries.clear();
        names.clear();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add(PARENT_DIR);
        }
        File[] files = folder.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files)
            if (file.isDirectory()) {
                entries.add(file);
                names.add(file.getName() + "/");
            }
        for (File file : files)
            if (file.isFile() && (fileEndsWith == null || file.getName().endsWith(fileEndsWith))) {
                entries.add(file);
                names.add(file.getName());
            }
    }
}
