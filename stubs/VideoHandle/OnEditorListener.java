/*
 * Stand-in for VideoHandle.OnEditorListener of the EpMedia library (FFmpeg video editing for
 * Android). The EpEditor stand-in calls it from its worker thread, never the main thread.
 */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** progress: the share of the output written so far, 0 to 1. */
    void onProgress(float progress);
}
