/*
 * Carries a delete value, an optional file path and an open-manager flag as one event object; each
 * constructor fills a different subset, and the setters let a receiver change any field
 * afterwards.
 */
package com.alnovel.android.smoothcam.event;

public class MediaEvent {

    private int delete;
    private String path;

    private boolean openManager;

    /**
     * The delete-only form also turns openManager on, while the path form leaves it false.
     */
    public MediaEvent(int delete){
        this.openManager = true;
        this.delete = delete;
    }

    public MediaEvent(int delete, String path) {
        this.delete = delete;
        this.path = path;
    }

    public MediaEvent(boolean openManager){
        this.openManager = openManager;
    }

    public int getDelete() {
        return delete;
    }

    public String getPath() {
        return path;
    }

    public boolean isOpenManager() {
        return openManager;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setOpenManager(boolean openManager) {
        this.openManager = openManager;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
