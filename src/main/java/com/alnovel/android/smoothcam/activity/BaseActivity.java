package com.alnovel.android.smoothcam.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.alnovel.android.smoothcam.language.LocalManageUtil;

/** The base of the app's screens: each shows the language chosen in LanguageActivity. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
