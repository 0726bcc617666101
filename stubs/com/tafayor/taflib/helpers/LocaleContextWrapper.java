/*
 * Stand-in for com.tafayor.taflib.helpers.LocaleContextWrapper of the maker's helper library: a
 * context whose resources use the given language.
 */
package com.tafayor.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        if (language == null || language.isEmpty()) return new LocaleContextWrapper(context);
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}
