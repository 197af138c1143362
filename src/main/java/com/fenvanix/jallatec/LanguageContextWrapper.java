/*
 * Produces a context whose resources use the given language and country, wrapped as a
 * ContextWrapper. From API 17 a new configuration context is created, and from API 24 the
 * process-wide default LocaleList is also replaced. On older versions the passed context's own
 * Resources are updated in place, so the wrapper holds the original context.
 */
package com.fenvanix.jallatec;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String _langcode, String _country) {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();

        Locale newLocale  = new Locale(_langcode, _country);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The configuration object belongs to res and is changed in place before the new
            // context copies it.
            configuration.setLocale(newLocale);

            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            context = context.createConfigurationContext(configuration);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(newLocale);

            context = context.createConfigurationContext(configuration);

        } else {
            configuration.locale = newLocale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
            res.flushLayoutCache();
        }

        return new LanguageContextWrapper(context);
    }
}
