/*
 * Pairs a title with an int image value, both fixed at construction. The constructor takes the
 * image first, then the title.
 */
package com.example.ligup.ligup.viewModels.entities;

public class LateralMenuItemMemory {
    private String title;
    private int img;

    public String getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }

    public LateralMenuItemMemory(int img, String title) {
        this.img = img;
        this.title = title;
    }
}
