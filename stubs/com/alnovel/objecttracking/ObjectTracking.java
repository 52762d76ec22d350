/*
 * Stand-in for the object-tracking library's rectangle type (com.alnovel.objecttracking, not
 * served): a box given by its top-left corner and size. "hight" is spelt as the app uses it.
 */
package com.alnovel.objecttracking;

public class ObjectTracking {

    public static class TrackingRect {
        public int x;
        public int y;
        public int width;
        public int hight;

        public TrackingRect(int x, int y, int width, int hight) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.hight = hight;
        }

        @Override
        public String toString() {
            return "TrackingRect(" + x + "," + y + "," + width + "," + hight + ")";
        }
    }
}
