/*
 * One row of the camera screen's mode strips and setting lists. Observable, so that a bound row
 * repaints when a property changes (the adapters change the selection without notifying):
 * each setter of a @Bindable property reports it by its BR id.
 */
package com.alnovel.android.smoothcam.bean;

import android.graphics.drawable.Drawable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.alnovel.android.smoothcam.BR;

public class MyItem extends BaseObservable {

    private String name;
    private Drawable drawable;
    private Drawable selectedDrawable;
    private boolean selected;
    private boolean switchOn;
    /** 0 switch row, 1 opens a setting page, 2 option in a list, 5 live tracking. */
    private int type;
    /** Which setting an option of type 2 changes (1 beauty, 2 white balance, 3 grid, ...). */
    private int selectType;
    /** Which switch a row of type 0 drives (1 HDR, 2 face beauty). */
    private int selectPosition;
    /** Which page a row of type 1 opens (1 camera options, 2 gimbal options). */
    private int mode;
    /** Camera parameter value of the option, e.g. the white balance key "daylight". */
    private String value;
    /** 1: the option is a video size, otherwise a photo size. */
    private int resolutionType;
    private boolean clickable = true;

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        notifyPropertyChanged(BR.drawable);
    }

    @Bindable
    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        notifyPropertyChanged(BR.selectedDrawable);
    }

    @Bindable
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyPropertyChanged(BR.selected);
    }

    @Bindable
    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
        notifyPropertyChanged(BR.switchOn);
    }

    @Bindable
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        notifyPropertyChanged(BR.type);
    }

    @Bindable
    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
        notifyPropertyChanged(BR.selectType);
    }

    @Bindable
    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyPropertyChanged(BR.selectPosition);
    }

    @Bindable
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyPropertyChanged(BR.mode);
    }

    @Bindable
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        notifyPropertyChanged(BR.value);
    }

    public int getResolutionType() {
        return resolutionType;
    }

    public void setResolutionType(int resolutionType) {
        this.resolutionType = resolutionType;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
