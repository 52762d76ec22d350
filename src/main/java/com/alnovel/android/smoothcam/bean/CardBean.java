package com.alnovel.android.smoothcam.bean;

/**
 * One entry of the first wheel of an options picker (whole degrees of the speed picker); the
 * picker shows its text.
 */
public class CardBean {
    private final String text;

    public CardBean(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
