/*
 * Shows a splash screen chosen by Style.style, then either a one-time guide picture roll or
 * MainActivity. onCreate first settles the save path handed to TextureMovieEncoder. It then starts
 * a logo fade (init plus listener), a GifView animation, or a still image with a fixed delay. The
 * splash paths end by sending what 0 or 1 to the shared handler: 0 opens MainActivity and
 * finishes, 1 marks the guide as seen and fills a PuctureRoll from addData, whose click later
 * sends 0. The fields first and nowlang are filled in onCreate, so the listener, the GIF callbacks
 * and addData depend on it having run.
 */
package com.alnovel.android.smoothcam.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.anim.SimpleAnim;
import com.alnovel.android.smoothcam.function.publictool.Style;
import com.alnovel.android.smoothcam.function.welcome.GifView;
import com.alnovel.android.smoothcam.function.welcome.PuctureRoll;
import com.alnovel.android.smoothcam.protocol.Bangjudge;
import com.alnovel.android.smoothcam.tool.CTAG;
import com.ixnono.magicfilter.encoder.video.TextureMovieEncoder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WelcomeActivity extends BaseActivity{


    private ViewPager vp;
    private SharedPreferences preference;
    private GifView gifView;
    private ViewGroup logoLayout;
    private ImageView iview;
    private static final String TAG = "WelcomeActivity";
    /**
     * Drawable ids of the guide pages, rebuilt by addData each time message 1 is handled.
     */
    private List<Integer> list;
    /**
     * Holds defaultv until message 1 has stored "notfirst", so it decides whether the guide is
     * shown.
     */
    private String first;
    /**
     * Preference key whose value is the folder recordings are saved to.
     */
    public static String DEFAULT_FILE_PATH = "default_file_path";

     private String  SHARE_FIRST_ENTRE = "first_entre";
     /**
      * Also the fallback for a missing key, so a fresh install reads as a first entry.
      */
     private String defaultv = "first";
     /**
      * Locale prefix compared with nowlang in addData's default branch.
      */
     private String langutue = "zh_CN";
    /**
     * Filled from Locale.getDefault().toString(), e.g. "zh_CN" or "fr_FR", in onCreate.
     */
    private String nowlang = "";
     /**
      * Computed once at class load from the primary external storage; onCreate falls back to it
      * when a stored path can't be confirmed.
      */
     public static String customPath=Environment.getExternalStorageDirectory().getPath()+ File.separator+"Stabilizer";
     /**
      * Default for DEFAULT_FILE_PATH when nothing is stored.
      */
     public static String system_path=Environment.getExternalStorageDirectory().getPath()+ File.separator+"DCIM/Camera";
 private static   String sdpath;

    /**
     * Attached by init to the logo fade, so the guide-or-main choice happens only after the fade
     * ends.
     */
    private Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            if (Style.style == Style.styles.UA8){
                handler.sendEmptyMessage(0);
                return;
            }

            if(first.equals(defaultv)){//第一次进入应用
                    handler.sendEmptyMessage(1);
            }else{
                handler.sendEmptyMessage(0);
            }




        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Picks three page drawables by style, then by locale and Bangjudge.isbang. For example, in
     * the default branch with nowlang "zh_CN" and isbang false, the pages are guidance1, guidance2
     * and guidance3. With "en_US" and isbang false, they are guidance1_ to guidance3_.
     */
    private void addData(){
        //给list赋值

        list = new ArrayList<>();
        if (Style.style == Style.styles.UA1) {
            if (Bangjudge.isbang(this)) {
                this.list.add(R.drawable.ua1_long_1);
                this.list.add(R.drawable.ua1_long_2);
                this.list.add(R.drawable.ua1_long_3);
            } else {
                this.list.add(R.drawable.ua1_namol_1);
                this.list.add(R.drawable.ua1_namol_2);
                this.list.add(R.drawable.ua1_nomal_3);
            }

        }else if (Style.style == Style.styles.UA2){

            this.list.add(R.drawable.ua2_wel_01);
            this.list.add(R.drawable.ua2_wel_02);
            this.list.add(R.drawable.ua2_wel_03);

        }else if (Style.style == Style.styles.UA4){

            this.list.add(R.drawable.ua4_wel_ha_01);
            this.list.add(R.drawable.ua4_wel_ha_02);
            this.list.add(R.drawable.ua4_wel_ha_03);

        }else if (Style.style == Style.styles.UA3){

            // UA3 chooses only between French and English art; any locale not starting with fr_FR
            // gets the English set.
            if (nowlang.startsWith("fr_FR")){
                this.list.add(R.drawable.ua3_wel_fa_01);
                this.list.add(R.drawable.ua3_wel_fa_02);
                this.list.add(R.drawable.ua3_wel_fa_03);
            }else {
                this.list.add(R.drawable.ua3_wel_en_01);
                this.list.add(R.drawable.ua3_wel_en_02);
                this.list.add(R.drawable.ua3_wel_en_03);
            }

        }else {
            if (nowlang.startsWith(langutue)) {
                if (Bangjudge.isbang(this)) {
                    this.list.add(R.drawable.guidance4_);
                    this.list.add(R.drawable.guidance5_);
                    this.list.add(R.drawable.guidance6_);
                } else {
                    this.list.add(R.drawable.guidance1);
                    this.list.add(R.drawable.guidance2);
                    this.list.add(R.drawable.guidance3);
                }
            }else {
                if (Bangjudge.isbang(this)) {
                    this.list.add(R.drawable.guidance4);
                    this.list.add(R.drawable.guidance5);
                    this.list.add(R.drawable.guidance6);
                } else {
                    this.list.add(R.drawable.guidance1_);
                    this.list.add(R.drawable.guidance2_);
                    this.list.add(R.drawable.guidance3_);
                }
            }
        }
    }

     /**
      * Stops repeated taps on the roll from sending message 0 more than once, which would start
      * MainActivity again each time.
      */
     boolean jumped=false;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){


        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    String[] reqPermissions = { //权限
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        reqPermissions[3] = Manifest.permission.ACCESS_FINE_LOCATION;
                    }

                    // Calling finish right after the start takes this screen off the back stack,
                    // so Back from MainActivity does not return to the splash.
                    startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
                    finish();

                    break;

                case 1:

                    // gifView is set only for the UA3 and NORMAL styles, hence the null check.
                    if(gifView!=null){

                        gifView.setVisibility(View.GONE);

                    }
                    // Stored before the guide is shown, so leaving mid-guide still counts as seen.
                    // apply writes asynchronously.
                    preference.edit().putString(SHARE_FIRST_ENTRE, "notfirst").apply();
                    addData();
                    PuctureRoll roll = (PuctureRoll)findViewById(R.id.welcome_picture_roll);
                    // addData must run first, since list is created there.
                    roll.addPicture(list);
                    roll.setVisibility(View.VISIBLE);
                    if(Style.style==Style.styles.UA3){
                        roll.setHasPoint(false);
                    }
                    roll.onclickback(new PuctureRoll.Rollback() {
                        @Override
                        public void click(int msg) {
                            if(!jumped) {
                                jumped=true;
                                handler.sendEmptyMessage(0);
                            }
                        }
                    });

                    roll.prepare();
                    // logoLayout is null for the GIF styles, which never call init.
                    if(logoLayout!=null)
                    logoLayout.setBackgroundColor(0xFFFFFFFF);

                    break;

                default:
                    break;
            }
        }

    };


    /**
     * Reads every mounted volume through StorageManager's getVolumePaths by reflection. Any
     * exception, including a missing method, is printed and yields null, so callers must check for
     * null.
     */
    public static String[] getAllSdPaths(Context mContext)
    {
        String[]allSdPaths=null;
        StorageManager sManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

        try {
            Method getVolumePaths = sManager.getClass().getMethod("getVolumePaths");
            allSdPaths = (String[]) getVolumePaths.invoke(sManager);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return allSdPaths;
    }




    /**
     * Chooses the view that shows Style.welcome_icon for each style, then fades it in. The
     * listener then decides where to go next.
     */
    public  void init(){
            switch(Style.style){
                case UA1:
                    logoLayout = (ViewGroup)findViewById(R.id.start_bark_pic);
                    ImageView icon = (ImageView) findViewById(R.id.start_back_icon);
                    icon.setImageResource(Style.welcome_icon);
                    icon.setVisibility(View.VISIBLE);
                    break;
                case UA2:
                    logoLayout = (ViewGroup)findViewById(R.id.start_bark_pic);
                    logoLayout.setBackgroundResource(Style.welcome_icon);
                    break;
                case UA4:
                case UA6:
                    logoLayout = (ViewGroup)findViewById(R.id.start_bark_pic);
                    ImageView iconimahe = (ImageView) findViewById(R.id.welcome_image);
                    iconimahe.setImageResource(Style.welcome_icon);
                    iconimahe.setVisibility(View.VISIBLE);
                    break;
                case UA8:
                    logoLayout = (ViewGroup)findViewById(R.id.start_bark_pic);
                    logoLayout.setBackgroundResource(Style.welcome_icon);
                    // UA8 shows the logo for 2000 ms and then goes straight to MainActivity.
                    logoLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(0);
                        }
                    },2000);

                    // Returning here skips the fade below, so for UA8 the listener is never
                    // attached.
                    return;
                case KB:
                    logoLayout = (ViewGroup)findViewById(R.id.logo);
                    logoLayout.setBackgroundResource(Style.welcome_icon);
                    break;
                default:
                    logoLayout = (ViewGroup)findViewById(R.id.start_bark_pic);
                    logoLayout.setBackgroundResource(Style.welcome_icon);
                    break;

            }
        logoLayout.setVisibility(View.VISIBLE);
        Animation alphaAnim = SimpleAnim.getAlphaAnim(this);
        alphaAnim.setAnimationListener(listener);
        logoLayout.startAnimation(alphaAnim);
     }

     /**
      * Builds the app's cache path under a given volume root as a plain string, without creating
      * it. For example, "/storage/sd" gives "/storage/sd/Android/data/<package>/cache/".
      */
     public static String getExternalFileDir(String path, Context mContext) {
        String dataDir = "/Android/data/";
        File targetFile = mContext.getExternalCacheDir();
        if (targetFile != null) targetFile.exists();
        String realPath = path + dataDir + mContext.getPackageName() + "/cache"+File.separator ;
        return realPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        nowlang=Locale.getDefault().toString();

        preference = PreferenceManager.getDefaultSharedPreferences(this);
        first = preference.getString(SHARE_FIRST_ENTRE, defaultv);
        iview=(ImageView) findViewById(R.id.welcome_image);

        // A stored path that is neither of the two known folders is taken as a secondary volume.
        // It is kept only if the app cache directory on the second volume returned by
        // getAllSdPaths exists. Otherwise, including when fewer than two volumes or null are
        // returned, customPath is used.
        String sp = preference.getString(DEFAULT_FILE_PATH, system_path);
        if(!sp.equals(customPath)&&!sp.equals(system_path)){

            if(getAllSdPaths(this)!=null&&getAllSdPaths(this).length>1){
                String externalFileDir=getExternalFileDir(getAllSdPaths(this)[1],this);
                File file=new File(externalFileDir);
                if(!file.exists()){
                    sp=customPath;
                }
            }else{
                sp=customPath;
            }

        }
        // Shared static that the encoder reads as its output folder, so it is set before any
        // recording screen opens.
        TextureMovieEncoder.default_path=sp;

        CTAG.showLog("i","mess");
        Log.i("手机型号","activity.WelcomeActivity "+getSystemModel()+"系统语言："+nowlang+"刘海屏："+Bangjudge.isbang(this));
        // Branches not listed here send no message, so the screen stays on the splash.
        switch(Style.style){
            case KB:
            case UA1:
            case UA2:
            case UA4:
            case UA8:
                init();
                break;
            case UA3:
                gifView=(GifView) findViewById(R.id.gifview);
                this.gifView.setVisibility(View.VISIBLE);
                this.gifView.addGIF(R.drawable.ua3_startpage);
                this.gifView.addframeAnimation(new GifView.frameAnimation() {
                    @Override
                    public void onframefinish() {
                        // Same rule as the listener: the guide only on first entry, otherwise
                        // straight to MainActivity.
                        if(first.equals(defaultv)){
                            handler.sendEmptyMessage(1);
                        }else{
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                this.gifView.prepare();
            break;
            case  UA6:
            case  UA7:
                this.iview.setImageResource(Style.welcome_icon);
                this.iview.setVisibility(View.VISIBLE);
                // Still-image styles skip the first-entry check and always go to MainActivity
                // after 2000 ms.
                handler.sendEmptyMessageDelayed(0,2000);
            break;
            case NORMAL:
                gifView=(GifView) findViewById(R.id.gifview);
                this.gifView.setVisibility(View.VISIBLE);
                this.gifView.addGIF(R.drawable.startpage);
                this.gifView.addframeAnimation(new GifView.frameAnimation() {
                    @Override
                    public void onframefinish() {
                        if(first.equals(defaultv)){
                            handler.sendEmptyMessage(1);
                        }else{
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
                this.gifView.prepare();
            break;

    }

    }


    @Override
    protected void onDestroy() {
        // Clears pending handler messages, such as the delayed message 0, so MainActivity isn't
        // started after this screen has been destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns Build.MODEL, the device model name, used only in the startup log above.
     */
    public static String getSystemModel(){
        String model=android.os.Build.MODEL;
        return model;
    }
}
