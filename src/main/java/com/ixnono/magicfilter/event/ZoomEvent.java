/*
 * EventBus event posted when the camera zoom level changes, with the level and the camera's
 * maximum level.
 */
package com.ixnono.magicfilter.event;

public class ZoomEvent {
    private final int currentZoom;
    private final int maxZoom;

    public ZoomEvent(int currentZoom, int maxZoom) {
        this.currentZoom = currentZoom;
        this.maxZoom = maxZoom;
    }

    public int getCurrentZoom() {
        return currentZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }
}
