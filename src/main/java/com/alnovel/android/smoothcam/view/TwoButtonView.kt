/*
 * Provides a compound dialog body with a title, a content text and two buttons inflated from one
 * layout. It attaches no behaviour of its own: the caller supplies the content text, title
 * visibility and both click listeners, as LiveTrackingDialog does for its confirmation.
 */
package com.alnovel.android.smoothcam.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.alnovel.android.smoothcam.R

class TwoButtonView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    private val tvTitle: TextView
    private val tvContent: TextView
    private val btLeft: Button
    private val btRight: Button

    init {
        inflate(context, R.layout.widget_double_btn_view, this)
        tvTitle = findViewById(R.id.dialog_title)
        tvContent = findViewById(R.id.dialog_content)
        btLeft = findViewById(R.id.dialog_left_btn)
        btRight = findViewById(R.id.dialog_right_btn)
    }

    fun setContentColor(@ColorInt color: Int) {
        tvContent.setTextColor(color)
    }

    /**
     * Takes a string resource id, not literal text.
     */
    fun setContentText(@StringRes msgId: Int) {
        tvContent.setText(msgId)
    }
    fun setHasTitle(hasTitle: Boolean) {
        // GONE removes the title from the layout entirely instead of leaving blank space.
        tvTitle.visibility = if (hasTitle) View.VISIBLE else View.GONE
    }

    fun setHeight(height: Int) {
    }

    fun setLeftClick(onClickListener: OnClickListener) {
        // A button holds only one listener, so calling this again replaces the previous one.
        btLeft.setOnClickListener(onClickListener)
    }

    fun setRightClick(onClickListener: OnClickListener) {
        btRight.setOnClickListener(onClickListener)
    }
}
