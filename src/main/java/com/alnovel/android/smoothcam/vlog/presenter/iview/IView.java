/*
 * Empty marker interface that view contracts such as ISmartFollowView extend.
 */
package com.alnovel.android.smoothcam.vlog.presenter.iview;

public interface IView {
}
