/*
 * Holds one int id per bindable property name, numbered from 0 in name order with uppercase
 * letters before lowercase, so selectPosition and selectType come before selected. Generated
 * bindings and the mapper's lookup use these numbers, so adding a name shifts the ids of every
 * name after it.
 */
package com.alnovel.android.smoothcam;

/** Bindable property ids, as the data binding compiler numbers them (DataBinderMapperImpl.InnerBrLookup). */
public class BR {
  /**
   * Notifying a change with id 0 refreshes every bound property of an observable, not one of them.
   */
  public static final int _all = 0;
  public static final int cameraActivity = 1;
  public static final int drawable = 2;
  public static final int firstname = 3;
  public static final int item = 4;
  public static final int main = 5;
  public static final int media = 6;
  public static final int mode = 7;
  public static final int name = 8;
  public static final int photoinfo = 9;
  public static final int picker = 10;
  public static final int selectPosition = 11;
  public static final int selectType = 12;
  public static final int selected = 13;
  public static final int selectedDrawable = 14;
  public static final int switchOn = 15;
  public static final int title = 16;
  public static final int type = 17;
  public static final int value = 18;
  public static final int view = 19;
}
