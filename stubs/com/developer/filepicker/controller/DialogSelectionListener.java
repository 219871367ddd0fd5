package com.developer.filepicker.controller;

/** Stand-in for the file picker library's DialogSelectionListener: gets the chosen files' paths. */
public interface DialogSelectionListener {
    void onSelectedFilePaths(String[] files);
}
