/*
 * Lists the languages by turning each LocalManageUtil.LANGUAGES entry into a row name, with the
 * null entry becoming the "follow system" text. It checks the saved choice and, on a tap, saves
 * the row's index and relaunches the app. Row names and LANGUAGES share one order, which is what
 * lets a name map back to an index.
 */
package com.alnovel.android.smoothcam.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.adapter.LanguageAdapter;
import com.alnovel.android.smoothcam.language.LocalManageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the app's language: "follow the phone" or one of LocalManageUtil.LANGUAGES, each named
 * in its own language. A new choice is saved and the app starts again from its launcher screen,
 * so every screen shows it.
 */
public class LanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findViewById(R.id.iv_language_back).setOnClickListener(v -> finish());

        final List<String> names = new ArrayList<>();
        for (Locale locale : LocalManageUtil.LANGUAGES) {
            names.add(locale == null ? getString(R.string.language_follow_system) : displayName(locale));
        }
        LanguageAdapter adapter = new LanguageAdapter(this);
        // getSelectLanguage returns an index into LANGUAGES, and so into names, whose text marks
        // the row that starts checked.
        adapter.setLanguageList(names, names.get(LocalManageUtil.getSelectLanguage(this)));
        adapter.setOnChoseLanguageListener(language -> {
            // indexOf turns the tapped name back into its LANGUAGES index.
            LocalManageUtil.saveSelectLanguage(this, names.indexOf(language));
            restartApp();
        });
        RecyclerView list = findViewById(R.id.rv_language);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Names a locale in its own language with the first letter capitalised by that locale's rules,
     * for example "français" becomes "Français". An empty name is returned unchanged.
     */
    private static String displayName(Locale locale) {
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    private void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // CLEAR_TASK drops every open screen, so each one is created again and picks up the
            // new locale in attachBaseContext.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Finishes even when the package has no launch intent.
        finish();
    }
}
