package com.alnovel.android.smoothcam.event;

/**
 * The main screen's colours for the chosen tab: status bar, title bar and bottom bar colours, and
 * title bar and bottom bar drawables (0 leaves that part unchanged).
 */
public class ColorEvent {
    private final int top;
    private final int mid;
    private final int bot;
    private final int drawable_mid;
    private final int drawable_bot;

    public ColorEvent(int top, int mid, int bot, int drawable_mid, int drawable_bot) {
        this.top = top;
        this.mid = mid;
        this.bot = bot;
        this.drawable_mid = drawable_mid;
        this.drawable_bot = drawable_bot;
    }

    public int getTop() {
        return top;
    }

    public int getMid() {
        return mid;
    }

    public int getBot() {
        return bot;
    }

    public int getDrawable_mid() {
        return drawable_mid;
    }

    public int getDrawable_bot() {
        return drawable_bot;
    }
}
