/*
 * One entry of the camera filter picker: the preview image (a mipmap id), the label (a string id)
 * and whether it is the chosen filter. FilterAdapter reads and writes the fields directly.
 */
package com.alnovel.android.smoothcam.bean;

public class FilterBean {
    public int imageId;
    public int textId;
    public boolean isSelected;

    public FilterBean(int imageId, int textId, boolean isSelected) {
        this.imageId = imageId;
        this.textId = textId;
        this.isSelected = isSelected;
    }
}
