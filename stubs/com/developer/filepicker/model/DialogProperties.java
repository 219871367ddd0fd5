package com.developer.filepicker.model;

import java.io.File;

/**
 * Stand-in for the file picker library's DialogProperties: the settings a FilePickerDialog reads.
 * The stand-in dialog picks one file (modes and types 0) from under root; extensions null means any.
 */
public class DialogProperties {
    public int selection_mode;
    public int selection_type;
    public File root;
    public File error_dir;
    public File offset;
    public String[] extensions;
    public boolean show_hidden_files;
}
