/*
 * Lists every matching file under root as one flat, sorted list, and a tap returns that file at
 * once; the library's dialog instead browses one folder at a time and confirms with a Select
 * button.
 */
package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the file picker library's FilePickerDialog: a list (id android.R.id.list) of the
 * paths of all files under properties.root with one of its extensions; a click hands that one path
 * to the listener and closes the dialog.
 */
public class FilePickerDialog extends Dialog {
    private final DialogProperties properties;
    private final List<String> paths = new ArrayList<>();
    private final Set<String> visited = new HashSet<>();
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context);
        this.properties = properties;
        // Unlike the library, this stub never reads selection_mode, selection_type, offset or
        // error_dir.
        collect(properties.root);
        Collections.sort(paths);
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onSelectedFilePaths(new String[]{paths.get(position)});
                }
            }
        });
        setContentView(list);
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || !visited.add(canonical(dir))) {
            return;
        }
        for (File file : files) {
            if (file.isHidden() && !properties.show_hidden_files) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file);
            } else if (hasExtension(file.getName())) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    /** Links can lead back to a folder already listed; each real folder is listed once. */
    private static String canonical(File dir) {
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            return dir.getAbsolutePath();
        }
    }

    private boolean hasExtension(String name) {
        if (properties.extensions == null || properties.extensions.length == 0) {
            return true;
        }
        for (String extension : properties.extensions) {
            if (name.toLowerCase(Locale.ROOT).endsWith("." + extension.toLowerCase(Locale.ROOT).replaceFirst("^\\.", ""))) {
                return true;
            }
        }
        return false;
    }
}
