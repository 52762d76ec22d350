/*
 * Maps this app's layout resources to their generated data-binding classes and turns binding
 * variable ids into names for the data-binding runtime. getDataBinder first turns a layout
 * resource id into a small local number through INTERNAL_LAYOUT_ID_LOOKUP. It then switches on
 * that number, checks the root view's tag against the expected "layout/<name>_0" string and builds
 * the matching binding class. getLayoutId goes the other way, from tag string to resource id, and
 * convertBrIdToString maps a numeric variable id to its name. The lookup tables and the switch
 * must list the same fifteen layouts with the same tags, or lookups end in null, 0 or an
 * exception.
 */
package com.alnovel.android.smoothcam;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alnovel.android.smoothcam.databinding.ActivityCameraBindingImpl;
import com.alnovel.android.smoothcam.databinding.ActivityCameraLandBindingImpl;
import com.alnovel.android.smoothcam.databinding.ActivityCameraPortraitBindingImpl;
import com.alnovel.android.smoothcam.databinding.ActivityMain2BindingImpl;
import com.alnovel.android.smoothcam.databinding.ActivityMainBindingImpl;
import com.alnovel.android.smoothcam.databinding.ActivityMediaBindingImpl;
import com.alnovel.android.smoothcam.databinding.ActivityVersionBindingImpl;
import com.alnovel.android.smoothcam.databinding.CameraModeBindingImpl;
import com.alnovel.android.smoothcam.databinding.FlashModeBindingImpl;
import com.alnovel.android.smoothcam.databinding.ItemMediaInfoBindingImpl;
import com.alnovel.android.smoothcam.databinding.ItemModeBindingImpl;
import com.alnovel.android.smoothcam.databinding.ItemMyTypeBindingImpl;
import com.alnovel.android.smoothcam.databinding.ItemSettingBindingImpl;
import com.alnovel.android.smoothcam.databinding.LayoutMovetimelapseTipBindingImpl;
import com.alnovel.android.smoothcam.databinding.MoveTimePlasePageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static and is not changed after class initialization, so any instance answers every
 * lookup the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for a key it does not
   * hold, so 0 stands for "not one of these layouts" in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYCAMERA = 1;

  private static final int LAYOUT_ACTIVITYCAMERALAND = 2;

  private static final int LAYOUT_ACTIVITYCAMERAPORTRAIT = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYMAIN2 = 5;

  private static final int LAYOUT_ACTIVITYMEDIA = 6;

  private static final int LAYOUT_ACTIVITYVERSION = 7;

  private static final int LAYOUT_CAMERAMODE = 8;

  private static final int LAYOUT_FLASHMODE = 9;

  private static final int LAYOUT_ITEMMEDIAINFO = 10;

  private static final int LAYOUT_ITEMMODE = 11;

  private static final int LAYOUT_ITEMMYTYPE = 12;

  private static final int LAYOUT_ITEMSETTING = 13;

  private static final int LAYOUT_LAYOUTMOVETIMELAPSETIP = 14;

  private static final int LAYOUT_MOVETIMEPLASEPAGE = 15;

  /**
   * Keyed by the generated R.layout resource id and valued by the local numbers above; the
   * capacity of 15 matches the number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.activity_camera, LAYOUT_ACTIVITYCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.activity_camera_land, LAYOUT_ACTIVITYCAMERALAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.activity_camera_portrait, LAYOUT_ACTIVITYCAMERAPORTRAIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.activity_main2, LAYOUT_ACTIVITYMAIN2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.activity_media, LAYOUT_ACTIVITYMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.activity_version, LAYOUT_ACTIVITYVERSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.camera_mode, LAYOUT_CAMERAMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.flash_mode, LAYOUT_FLASHMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.item_media_info, LAYOUT_ITEMMEDIAINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.item_mode, LAYOUT_ITEMMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.item_my_type, LAYOUT_ITEMMYTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.item_setting, LAYOUT_ITEMSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.layout_movetimelapse_tip, LAYOUT_LAYOUTMOVETIMELAPSETIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alnovel.android.smoothcam.R.layout.move_time_plase_page, LAYOUT_MOVETIMEPLASEPAGE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns a one-element list holding the base-adapters library's own mapper, which the
    // data-binding runtime can consult alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns null when layoutId is not one of the fifteen layouts here. For a known layout, the
   * root view must carry a tag, and that tag must be the exact string for that same layout.
   * Example: R.layout.item_mode maps to 11, and the switch reaches the item_mode case. A view
   * tagged "layout/item_mode_0" then yields an ItemModeBindingImpl, while any other tag throws
   * IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero is the SparseIntArray miss value, so unknown layouts skip straight to the null return.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag fails here with an exception rather than returning
      // null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own tag, so a mismatched tag throws instead of building a
      // different binding. For example, a "layout/activity_camera_land_0" view passed with
      // R.layout.activity_camera_portrait is rejected.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCAMERA: {
          if("layout/activity_camera_0".equals(tag)) {
            return new ActivityCameraBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCAMERALAND: {
          if("layout/activity_camera_land_0".equals(tag)) {
            return new ActivityCameraLandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera_land is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCAMERAPORTRAIT: {
          if("layout/activity_camera_portrait_0".equals(tag)) {
            return new ActivityCameraPortraitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera_portrait is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN2: {
          if("layout/activity_main2_0".equals(tag)) {
            return new ActivityMain2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEDIA: {
          if("layout/activity_media_0".equals(tag)) {
            return new ActivityMediaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_media is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERSION: {
          if("layout/activity_version_0".equals(tag)) {
            return new ActivityVersionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_version is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERAMODE: {
          if("layout/camera_mode_0".equals(tag)) {
            return new CameraModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_FLASHMODE: {
          if("layout/flash_mode_0".equals(tag)) {
            return new FlashModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for flash_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDIAINFO: {
          if("layout/item_media_info_0".equals(tag)) {
            return new ItemMediaInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_media_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMODE: {
          if("layout/item_mode_0".equals(tag)) {
            return new ItemModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMYTYPE: {
          if("layout/item_my_type_0".equals(tag)) {
            return new ItemMyTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_my_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSETTING: {
          if("layout/item_setting_0".equals(tag)) {
            return new ItemSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMOVETIMELAPSETIP: {
          if("layout/layout_movetimelapse_tip_0".equals(tag)) {
            return new LayoutMovetimelapseTipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_movetimelapse_tip is invalid. Received: " + tag);
        }
        case  LAYOUT_MOVETIMEPLASEPAGE: {
          if("layout/move_time_plase_page_0".equals(tag)) {
            return new MoveTimePlasePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for move_time_plase_page is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the table, because every local number from 1 to 15
    // has a case above that either returns or throws.
    return null;
  }

  /**
   * Multi-root variant: a null or empty array returns null, and for a known layout only the first
   * view's tag is checked for null. No layout here is built on this path, so every outcome that
   * does not throw is null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to its R.layout id; for example,
   * "layout/flash_mode_0" gives R.layout.flash_mode, and a null or unknown tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The null check guards the unboxing, since HashMap.get returns null for a tag that is not in
    // the table.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its name through InnerBrLookup; for example, 11 gives
   * "selectPosition". An id outside 0 to 19 gives null, because SparseArray.get returns null for
   * missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The table sits in a nested class, so it is built only when Java first initializes
   * InnerBrLookup, on the first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      // Id 0 is the "_all" entry; ids 1 to 19 follow the names in character-code order, which is
      // why "selectType" comes before "selected".
      sKeys.put(0, "_all");
      sKeys.put(1, "cameraActivity");
      sKeys.put(2, "drawable");
      sKeys.put(3, "firstname");
      sKeys.put(4, "item");
      sKeys.put(5, "main");
      sKeys.put(6, "media");
      sKeys.put(7, "mode");
      sKeys.put(8, "name");
      sKeys.put(9, "photoinfo");
      sKeys.put(10, "picker");
      sKeys.put(11, "selectPosition");
      sKeys.put(12, "selectType");
      sKeys.put(13, "selected");
      sKeys.put(14, "selectedDrawable");
      sKeys.put(15, "switchOn");
      sKeys.put(16, "title");
      sKeys.put(17, "type");
      sKeys.put(18, "value");
      sKeys.put(19, "view");
    }
  }

  /**
   * Tag-to-resource table for getLayoutId. Its keys must be the same strings the getDataBinder
   * cases compare against, or a tag resolved here would be rejected there.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_camera_0", com.alnovel.android.smoothcam.R.layout.activity_camera);
      sKeys.put("layout/activity_camera_land_0", com.alnovel.android.smoothcam.R.layout.activity_camera_land);
      sKeys.put("layout/activity_camera_portrait_0", com.alnovel.android.smoothcam.R.layout.activity_camera_portrait);
      sKeys.put("layout/activity_main_0", com.alnovel.android.smoothcam.R.layout.activity_main);
      sKeys.put("layout/activity_main2_0", com.alnovel.android.smoothcam.R.layout.activity_main2);
      sKeys.put("layout/activity_media_0", com.alnovel.android.smoothcam.R.layout.activity_media);
      sKeys.put("layout/activity_version_0", com.alnovel.android.smoothcam.R.layout.activity_version);
      sKeys.put("layout/camera_mode_0", com.alnovel.android.smoothcam.R.layout.camera_mode);
      sKeys.put("layout/flash_mode_0", com.alnovel.android.smoothcam.R.layout.flash_mode);
      sKeys.put("layout/item_media_info_0", com.alnovel.android.smoothcam.R.layout.item_media_info);
      sKeys.put("layout/item_mode_0", com.alnovel.android.smoothcam.R.layout.item_mode);
      sKeys.put("layout/item_my_type_0", com.alnovel.android.smoothcam.R.layout.item_my_type);
      sKeys.put("layout/item_setting_0", com.alnovel.android.smoothcam.R.layout.item_setting);
      sKeys.put("layout/layout_movetimelapse_tip_0", com.alnovel.android.smoothcam.R.layout.layout_movetimelapse_tip);
      sKeys.put("layout/move_time_plase_page_0", com.alnovel.android.smoothcam.R.layout.move_time_plase_page);
    }
  }
}
