/*
 * Shows a translucent overlay that switches a background face-tracking mode on and off and offers
 * shortcuts to launch other apps. Which state the overlay is in is held only in the visibility of
 * its groups: groupOpen means idle, groupClose1 means tracking, and groupClose2 is a later
 * tracking state that onResume switches to after shouldChange() has armed it. Turning tracking on
 * is a two-step handshake. A tap on the switch checks notifications and creates the detector, and
 * the host must then forward its result to onActivityResult, which starts the detector. The close
 * icon raises a TwoButtonView confirmation whose right button stops tracking and hides the
 * overlay.
 */
package com.alnovel.android.smoothcam.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat

import com.alnovel.android.smoothcam.R
import com.alnovel.android.smoothcam.activity.CameraActivity
import com.alnovel.android.smoothcam.activity.LiveTrackingHelpActivity
import com.alnovel.android.smoothcam.util.BackgroundFaceDetect
import com.alnovel.android.smoothcam.util.SystemUtils

import utils.sys.DensityUtil

/**
 * Needs to be hosted by a CameraActivity, because openApp and onActivityResult cast context to it
 * and startTracking casts it to Activity.
 */
class LiveTrackingDialog(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet), View.OnClickListener {

    private val cl: ConstraintLayout
    private val ivHelp: ImageView
    private val ivClose: ImageView

    private val tvSwitch: TextView

    private val ivTiktok: ImageView
    private val ivTiktok2: ImageView
    private val ivKuaishou: ImageView
    private val ivKuaishou2: ImageView
    private val ivOthers: ImageView
    private val ivOthers2: ImageView

    private val groupOpen: Group

    private val groupClose1: Group

    private val groupClose2: Group

    private val groupDialog: Group

    private val twoButtonView: TwoButtonView

    /**
     * Must be set through setLiveTrackingCallback before the switch is tapped while tracking,
     * because onClick calls closeTrack with no check and an unset lateinit throws.
     */
    private lateinit var callback: LiveTrackingCallback

    /**
     * Only shouldChange() sets this, and only when the overlay and groupClose1 are both visible.
     * onResume reads it and stopTracking clears it.
     */
    private var shouldChange = false

    /**
     * Stays null until the switch is first tapped in the idle state, so the safe calls make
     * blueToothDisconnected, onActivityResult and stopTracking do nothing before then.
     */
    private var backgroundFaceDetect: BackgroundFaceDetect? = null

    init {
        inflate(context, R.layout.widget_live_tracking, this)
        setBackgroundColor(BG_COLOR_TRANSLUCENCY)

        cl = findViewById(R.id.cl)

        ivClose = findViewById(R.id.iv_close)
        ivClose.setOnClickListener(this)
        ivHelp = findViewById(R.id.iv_help)
        ivHelp.setOnClickListener(this)

        tvSwitch = findViewById(R.id.tv_switch)
        tvSwitch.setOnClickListener(this)

        groupOpen = findViewById(R.id.group_open)
        groupClose1 = findViewById(R.id.group_close1)
        groupClose2 = findViewById(R.id.group_close2)

        ivTiktok = findViewById(R.id.iv_tik_tok)
        ivTiktok.setOnClickListener(this)
        ivKuaishou = findViewById(R.id.iv_kuai_shou)
        ivKuaishou.setOnClickListener(this)
        ivOthers = findViewById(R.id.iv_others)
        ivOthers.setOnClickListener(this)

        ivTiktok2 = findViewById(R.id.iv_tik_tok_small)
        ivKuaishou2 = findViewById(R.id.iv_kuai_shou_small)
        ivOthers2 = findViewById(R.id.iv_others_small)
        ivTiktok2.setOnClickListener(this)
        ivKuaishou2.setOnClickListener(this)
        ivOthers2.setOnClickListener(this)

        twoButtonView = findViewById(R.id.tbv)

        groupDialog = findViewById(R.id.group_dialog)

        // Hides only the confirmation, so tracking keeps running.
        twoButtonView.setLeftClick(OnClickListener { groupDialog.visibility = View.GONE })
        twoButtonView.setHasTitle(false)
        twoButtonView.setContentText(R.string.ensure_close_live)
        // Assigning visibility here goes through the overridden setVisibility, which also
        // collapses the dialog group.
        twoButtonView.setRightClick(OnClickListener {
            stopTracking(context)
            visibility = View.GONE
            groupDialog.visibility = View.GONE
        })

        twoButtonView.setHeight(DensityUtil.dp2px(context, 114f))
    }

    /**
     * On false, onClick returns before creating the detector, so after enabling notifications the
     * user has to tap the switch again.
     */
    private fun checkNotificationEnable(): Boolean {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) {
            openNotificationSetting()
            return false
        }
        return true
    }

    /**
     * Runs on every show. groupClose2 is hidden here because showOpen only handles groupOpen and
     * groupClose1. The background is reset to undo the black background set by onResume.
     */
    private fun initView() {
        groupClose2.visibility = View.GONE
        showOpen()
        setBackgroundColor(BG_COLOR_TRANSLUCENCY)
    }

    // Tries each known package variant; unknown packages just go back to the launcher.
    private fun openApp(pkgName: String?, notFoundMsg: String?) {
        // Because || short-circuits, the first call that returns true ends the chain. For example,
        // if the second package starts, the third is never tried, and find stays false only when
        // every variant returns false.
        var find = false
        when (pkgName) {
            PKG_NAME_TIK_TOK -> {
                find = SystemUtils.startApplicationWithPackageName(context, PKG_NAME_TIK_TOK)
                        || SystemUtils.startApplicationWithPackageName(context, PKG_NAME_TIK_TOK2)
                        || SystemUtils.startApplicationWithPackageName(context, PKG_NAME_TIK_TOK3)
            }

            PKG_NAME_KUAI_SHOU -> {
                find = SystemUtils.startApplicationWithPackageName(context, PKG_NAME_KUAI_SHOU)
                        || SystemUtils.startApplicationWithPackageName(context, PKG_NAME_KUAI_SHOU2)
            }

            else -> {
                // Also handles null from the "others" icons. It returns before the message check,
                // so notFoundMsg is ignored on this path.
                SystemUtils.returnLauncher(context)
                return
            }
        }
        if (!find) {
            (context as CameraActivity).showText(notFoundMsg)
        }
    }

    private fun openNotificationSetting() {
        val intent = Intent()
        if (context == null) {
            return
        }
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // Above N_MR1 the provider extra keys are used, and older releases get the
            // app_package/app_uid keys instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
            } else {
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Fall back to the app details screen
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            // The same intent is reused, so the extras from the failed attempt are still attached
            // alongside the new action and data.
            intent.putExtra("package", context.packageName)
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    /**
     * Leaves groupClose2 and the background as they are. Callers that need a full reset go through
     * initView.
     */
    private fun showOpen() {
        groupOpen.visibility = View.VISIBLE
        groupClose1.visibility = View.GONE
        tvSwitch.text = context.getString(R.string.open_live_face_tracking)
    }

    /**
     * Only creates the detector. Tracking starts later, in onActivityResult, once the host reports
     * RESULT_OK.
     */
    private fun startTracking() {
        backgroundFaceDetect = BackgroundFaceDetect(context as Activity)
    }

    fun blueToothDisconnected(context: Context) {
        backgroundFaceDetect?.blueToothDisconnected(context)
    }

    /**
     * Only RESULT_OK moves the overlay into the tracking state. Any other code shows the cancel
     * message and keeps the idle state.
     */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            groupOpen.visibility = View.GONE
            groupClose1.visibility = View.VISIBLE
            tvSwitch.text = context.getString(R.string.close_live_face_tracking)
            backgroundFaceDetect?.startTracking(resultCode, data)
        } else {
            (context as CameraActivity).showText(context.getString(R.string.cancel_shooting))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                groupDialog.visibility = View.VISIBLE
            }
            R.id.iv_tik_tok, R.id.iv_tik_tok_small -> {
                openApp(PKG_NAME_TIK_TOK, context.getString(R.string.app_not_installed))
            }
            R.id.iv_kuai_shou_small, R.id.iv_kuai_shou -> {
                openApp(PKG_NAME_KUAI_SHOU, context.getString(R.string.app_not_installed))
            }
            R.id.iv_others_small, R.id.iv_others -> {
                openApp(null, null)
            }
            R.id.iv_help -> {
                context?.startActivity(Intent(context, LiveTrackingHelpActivity::class.java))
            }
            R.id.tv_switch -> {
                // groupOpen visible means idle, so the tap starts the enable handshake. Otherwise
                // a tracking state is active and the tap stops it.
                if (groupOpen.visibility == View.VISIBLE) {
                    if (!checkNotificationEnable()) {
                        return
                    }
                    startTracking()
                } else {
                    // From groupClose1 the overlay returns to idle and stays on screen. From
                    // groupClose2, the state reached through onResume, the whole overlay is
                    // hidden. The callback is notified on both paths.
                    if (groupClose1.visibility == View.VISIBLE) {
                        stopTracking(context)
                        showOpen()
                    } else {
                        stopTracking(context)
                        visibility = View.GONE
                    }
                    callback.closeTrack()
                }
            }
        }
    }

    fun onResume() {
        // All three conditions must hold. For example, if tracking was stopped after
        // shouldChange() armed the flag, stopTracking has cleared it and nothing changes here.
        if (visibility == View.VISIBLE
                && groupClose1.visibility == View.VISIBLE
                && shouldChange) {
            groupClose1.visibility = View.GONE
            groupClose2.visibility = View.VISIBLE
            tvSwitch.text = context.getString(R.string.close)
            setBackgroundColor(BG_COLOR_BLACK)
        }
    }

    fun rotate(orientation: Float) {
        // Rotates only the inner layout, so the translucent background of this view stays
        // unrotated.
        cl.rotation = orientation
    }

    fun setLiveTrackingCallback(callback: LiveTrackingCallback) {
        this.callback = callback
    }

    /**
     * Every show therefore starts from the idle state through initView, and every hide collapses a
     * confirmation that is still open.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            initView()
        } else {
            groupDialog.visibility = View.GONE
        }
    }

    fun shouldChange() {
        // Takes a snapshot at call time, so later changes to visibility do not update it until
        // this is called again.
        shouldChange = visibility == View.VISIBLE && groupClose1.visibility == View.VISIBLE
    }

    fun stopTracking(context: Context) {
        // Cleared first so that a later onResume cannot switch to groupClose2 once tracking has
        // stopped.
        shouldChange = false
        backgroundFaceDetect?.stopTracking(context)
    }

    interface LiveTrackingCallback {
        fun closeTrack()
    }

    companion object {
        val BG_COLOR_TRANSLUCENCY = Color.parseColor("#88000000")
        val BG_COLOR_BLACK = Color.parseColor("#111111")

        val PKG_NAME_TIK_TOK = "com.ss.android.ugc.aweme"
        val PKG_NAME_TIK_TOK2 = "com.ss.android.ugc.aweme.lite"
        val PKG_NAME_TIK_TOK3 = "com.ss.android.ugc.live"
        val PKG_NAME_KUAI_SHOU = "com.smile.gifmaker"
        val PKG_NAME_KUAI_SHOU2 = "com.kuaishou.nebula"
    }
}
