/*
 * One vlog mode as the preview lists show it: its title, its hint (page 2 only), the raw preview
 * clip played in its card, and whether the card is live (playable, with its mask off). An entry
 * whose title is -1 is the blank placeholder that ends the page-1 grid.
 */
package com.alnovel.android.smoothcam.vlog.bean;

public class VlogPreviewBean {
    /** String resource of the mode's name; -1 for the placeholder. */
    public int titleRes;
    /** String resource of the mode's description; -1 when there is none (page 1). */
    public int hintRes = -1;
    /** Raw resource of the preview clip; -1 = none. */
    public int videoRawId;
    /** A live card plays its clip; a card that is not live keeps its mask on and is skipped. */
    public boolean isLive;

    public VlogPreviewBean(int titleRes, int videoRawId, boolean isLive) {
        this.titleRes = titleRes;
        this.videoRawId = videoRawId;
        this.isLive = isLive;
    }

    public VlogPreviewBean(int titleRes, int hintRes, int videoRawId, boolean isLive) {
        this(titleRes, videoRawId, isLive);
        this.hintRes = hintRes;
    }

    /** The placeholder after the last mode: no title, never played. */
    public boolean isPlaceholder() {
        return titleRes == -1;
    }
}
