package com.alnovel.android.smoothcam.editor.bean;

/**
 * State of an editor preview's play button: playing, paused, stopped at the end of a trimmed range
 * (the next play seeks back to its start), or finished (the next play restarts everything).
 */
public enum VideoPlayStatus {
    editorPlaying,
    editorPausing,
    editorSeek,
    editorRestart
}
