package com.fh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fh.hdutil.AppUtils;

import java.util.Locale;

/**
 * Applies the saved language (prefs "data", "languageMode") to the screen it is built for, so a
 * screen rebuilt after a language change shows the new language.
 */
public class SettingChange {

    /**
     * Only the resources of this context change, so build this before the screen inflates its
     * layout.
     */
    public SettingChange(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // With no saved choice, the value from AppUtils.getAppLanguage() decides.
        Locale locale = getLocale(preferences.getInt("languageMode", AppUtils.getAppLanguage()));
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Language codes as the settings screen stores them: 0 zh, 1 en, 2 de, 3 fr, 4 ja, 5 it, 6 ru. */
    private static Locale getLocale(int languageMode) {
        switch (languageMode) {
            case 0: return Locale.CHINESE;
            case 2: return Locale.GERMAN;
            case 3: return Locale.FRENCH;
            case 4: return Locale.JAPANESE;
            case 5: return Locale.ITALIAN;
            // Locale has no Russian constant, so this one is built by hand.
            case 6: return new Locale("ru", "RU");
            // Code 1 and any unknown code both give English.
            default: return Locale.ENGLISH;
        }
    }
}
