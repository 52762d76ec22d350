package com.alnovel.android.smoothcam.bean;

/** One photo or video of the album: its file, the date shown for it and, for videos, the duration. */
public class AlbumPhotoBean {

    private String fileName;
    private String formatDate;
    private String filePath;
    /** Set for videos only. */
    private String videoDuration;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }
}
