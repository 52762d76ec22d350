package androidx.databinding;

/**
 * The app-wide mapper DataBindingUtil creates on first use, as the data binding compiler writes it:
 * it merges the app's own mapper (which in turn lists the base adapters mapper as a dependency).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.alnovel.android.smoothcam.DataBinderMapperImpl());
  }
}
