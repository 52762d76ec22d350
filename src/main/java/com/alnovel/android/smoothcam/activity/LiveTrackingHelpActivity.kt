/*
 * Highlights the quoted phrase in the screen's first help text. onCreate sets up the window and
 * the title bar, then asks getTextIndex for the phrase bounds using the current locale's quotation
 * marks. It wraps that range in a RoundBackgroundColorSpan and sets the text back on the view.
 */
package com.alnovel.android.smoothcam.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.WindowManager
import android.widget.TextView
import com.alnovel.android.smoothcam.R
import com.alnovel.android.smoothcam.view.RoundBackgroundColorSpan
import com.alnovel.android.smoothcam.view.TitleBarView
import utils.sys.StatusBarUtil

class LiveTrackingHelpActivity : BaseActivity() {
    //根据不同语言，获取需要设置富文本颜色的起始和终止下标
    private fun getTextIndex(text: CharSequence): Pair<Int, Int> {
        // Matching is by substring of the locale string, so a value such as "zh_CN" takes the
        // first branch; branches are tried in order.
        val curLanguage = this.resources.configuration.locale.toString()
        var startIndex = 0
        var endIndex = 0
        if (curLanguage.contains("zh")) {
            startIndex = text.indexOf("“") + 1
            endIndex = text.indexOf("”")
        } else if (curLanguage.contains("ja")) {
            startIndex = text.indexOf("「") + 1
            endIndex = text.indexOf("」")
        } else if (curLanguage.contains("fr")) {
            startIndex = text.indexOf(";") + 1
            endIndex = text.lastIndexOf("& ‧‧;")
        } else if (curLanguage.contains("ko")) {
            // As in the other branches, start is advanced past the opening apostrophe and the span
            // stops before the closing one.
            startIndex = text.indexOf("'") + 1
            endIndex = text.lastIndexOf("'")
        }else {
            // Example: for Tap "Track" to start, the first quote is at 4 so start is 5, and the
            // last is at 10, so the span covers Track; a missing opening mark gives indexOf -1, so
            // start becomes 0.
            startIndex = text.indexOf("\"") + 1
            endIndex = text.lastIndexOf("\"")
        }
        return Pair(startIndex, endIndex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tracking_help)

        // layoutInDisplayCutoutMode exists only from API 28; older versions get the status bar
        // light-mode call instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            window.attributes = lp
        } else {
            StatusBarUtil.StatusBarLightMode(this, false)
        }
        // Runs after either branch, on every version.
        window.setStatusBarColor(Color.parseColor("#111111"))

        val titleBarView = findViewById<TitleBarView>(R.id.title_bar)
        titleBarView.setOnTitleViewListener(object : TitleBarView.OnTitleViewClickListener {
            override fun leftClick() {
                finish()
            }

            override fun rightImg2Click() {
                TODO("Not yet implemented")
            }
        })
        val tv0 = findViewById<TextView>(R.id.tv_0)
        val textSpan = SpannableString(tv0.text)
        // Indices are taken from the same text that was copied at 68, so they line up with
        // textSpan.
        val (startIndex, endIndex) = getTextIndex(tv0.text)
        textSpan.setSpan(
            RoundBackgroundColorSpan(
                Color.parseColor("#02B9FF"), Color.parseColor("#FFFFFF")
            ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Needed because the span was applied to a new SpannableString, not to the view's own
        // text.
        tv0.text = textSpan
    }
}
