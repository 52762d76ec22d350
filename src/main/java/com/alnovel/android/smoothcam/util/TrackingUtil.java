/*
 * Converts rectangles between screen touch space, a fixed 720x480 tracking frame and window
 * coordinates, and turns a detected face into a signed target point. A touch drag from a
 * MagicViewEvent becomes a normalised rectangle. The first getTrackingRect scales such a rectangle
 * into the tracking frame and reorients it, and convertRectangle maps a tracker rectangle back
 * onto the preview View. These methods mutate and return the rectangle they are given and also
 * write intermediate results to shared static fields.
 */
package com.alnovel.android.smoothcam.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.alnovel.objecttracking.ObjectTracking;
import com.alnovel.objecttracking.ObjectTrackingManager;
import com.ixnono.magicfilter.camera.CameraEngine;
import com.ixnono.magicfilter.event.MagicViewEvent;

public class TrackingUtil {
    private static final String TAG = "TrackingUtil";
    private static int h1;
    private static int h2;
    private static float pro1x;
    private static float pro1y;
    /**
     * Tracking frame that view rectangles are scaled into: 480 high and 720 wide.
     */
    private static int theight = 480;
    private static int twidth = 720;
    private static int w1;
    private static int w2;
    private static int x1;
    private static int x2;
    private static int y1;
    private static int y2;

    /**
     * Scales the rectangle, turns it 180 degrees, mirrors it for the front camera, then rotates it
     * 90 degrees, mutating the passed object. Example with a 1440x960 view: x200 y100 w400 h200
     * scales by 0.5 to x100 y50 w200 h100. turn180 then gives x420 y330, and the 90-degree step
     * gives x50 y420 w100 h200.
     */
    public static ObjectTracking.TrackingRect getTrackingRect(ObjectTracking.TrackingRect rectangle, int width, int height, boolean isFrontCamera) {
        pro1x = (float) twidth / width;
        pro1y = (float) theight / height;
        // The float products are narrowed back into the integral fields by compound assignment,
        // truncating toward zero.
        rectangle.x *= pro1x;
        rectangle.y *= pro1y;
        rectangle.width *= pro1x;
        rectangle.hight *= pro1y;
        ObjectTracking.TrackingRect rec = turn180(rectangle);
        // After the 180-degree turn, the front camera is mirrored horizontally inside the 720-wide
        // frame.
        if (isFrontCamera) {
            rec.x = twidth - rec.width - rec.x;
        }
        // Rotate the rectangle by 90 degrees within the tracking frame
        int rotatedWidth = rec.hight;
        // The 90-degree turn swaps width and height and measures the new x back from the 480-high
        // edge, so the result lies in a 480-wide, 720-high frame.
        x1 = theight - rec.y - rotatedWidth;
        y1 = rec.x;
        w1 = rotatedWidth;
        h1 = rec.width;
        rec.x = x1;
        rec.y = y1;
        rec.width = w1;
        rec.hight = h1;
        return rec;
    }

    /**
     * 点击设定跟踪区域
     */
    public static ObjectTracking.TrackingRect getTrackingRect(MagicViewEvent event, float offsetY) {
        // The two pointer positions may come in any order. The min/max swaps below make left at
        // most right and top at most bottom, so a drag in any direction gives a non-negative size.
        RectF touchRect = new RectF(event.getEvent1().getX(), event.getEvent1().getY(),
                event.getEvent2().getX(), event.getEvent2().getY());
        RectF shifted = new RectF(touchRect.left, touchRect.top + offsetY, touchRect.right, touchRect.bottom + offsetY);
        Rect rect = new Rect();
        if (shifted.left > shifted.right) {
            // The int casts truncate the float edges toward zero.
            rect.left = (int) shifted.right;
            rect.right = (int) shifted.left;
        } else {
            rect.left = (int) shifted.left;
            rect.right = (int) shifted.right;
        }
        if (shifted.top > shifted.bottom) {
            rect.top = (int) shifted.bottom;
            rect.bottom = (int) shifted.top;
        } else {
            rect.top = (int) shifted.top;
            rect.bottom = (int) shifted.bottom;
        }
        ObjectTracking.TrackingRect rectangle = new ObjectTracking.TrackingRect(rect.left, rect.top,
                rect.right - rect.left, rect.bottom - rect.top);
        Log.d("debug", String.format("toutch = %d\t%d\t%d\t%d", rectangle.x, rectangle.y,
                rectangle.width, rectangle.hight));
        return rectangle;
    }

    /**
     * 图片旋转180度
     */
    private static ObjectTracking.TrackingRect turn180(ObjectTracking.TrackingRect rec) {
        // Reflects the rectangle through the frame centre: x becomes 720 minus width minus x, and
        // y becomes 480 minus height minus y. The size is kept and the rectangle lands in the
        // opposite corner.
        x1 = twidth - rec.width - rec.x;
        y1 = theight - rec.hight - rec.y;
        rec.x = x1;
        rec.y = y1;
        return rec;
    }

    /**
     * Subtracts the remapped position from the preview's right and bottom edges in window
     * coordinates, so the result is mirrored in both axes relative to the tracker rectangle. The
     * scaling itself comes from ObjectTrackingManager's reMapXScreen and reMapYScreen.
     */
    public static ObjectTracking.TrackingRect convertRectangle(ObjectTracking.TrackingRect rect, View preview) {
        int[] phone = new int[2];
        preview.getLocationInWindow(phone);
        int left = phone[0] + preview.getWidth()
                - ObjectTrackingManager.getManager().reMapXScreen(rect.x,
                preview.getWidth());
        int top = phone[1] + preview.getHeight()
                - ObjectTrackingManager.getManager().reMapYScreen(rect.y,
                preview.getHeight());
        int width = ObjectTrackingManager.getManager().reMapXScreen(rect.width,
                preview.getWidth());
        int height = ObjectTrackingManager.getManager().reMapYScreen(rect.hight,
                preview.getHeight());
        // Screen coordinates to preview coordinates
        left -= width;
        top -= height;

        ObjectTracking.TrackingRect rectangle = new ObjectTracking.TrackingRect(left, top, width, height);
        return rectangle;
    }

    /**
     * Returns a two-element array. The x value is the face centre scaled by the preview's
     * width/height ratio, and the y value is the raw centre; with a 1280x720 preview, a centre at
     * (100, 50) gives about (177.8, 50). The front camera at 270 negates y, at 90 it negates x,
     * and every other case keeps both signs.
     */
    public static Float[] getFaceTracking(boolean isFrontCamera, int orientation, Rect face) {
        Float[] target = new Float[2];
        // The width is cast to float first, so a zero previewHeight yields infinity or NaN instead
        // of throwing.
        float radio = (float) CameraEngine.getCameraInfo().previewWidth / CameraEngine.getCameraInfo().previewHeight;
        if (isFrontCamera && orientation == 270) {
            target[0] = face.centerX() * radio;
            target[1] = (float) -face.centerY();
        } else if (isFrontCamera && orientation == 90) {
            target[0] = -(face.centerX() * radio);
            target[1] = (float) face.centerY();
        } else {
            target[0] = face.centerX() * radio;
            target[1] = (float) face.centerY();
        }
        return target;
    }

}
