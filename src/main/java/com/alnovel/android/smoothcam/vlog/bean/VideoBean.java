/*
 * A recorded vlog take. PhotographyFragment declares a queue of them but reads no member, so the
 * type carries none.
 */
package com.alnovel.android.smoothcam.vlog.bean;

public class VideoBean {
}
