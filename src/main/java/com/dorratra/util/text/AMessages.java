/*
 * Static base for message classes: all lookups share one MultipleResourceBundleStringLocalizer
 * built at class initialisation. Unformatted lookups return the key wrapped in exclamation marks
 * when it is missing, while formatted lookups first render each argument as a locale-aware string
 * and then delegate to the localizer.
 */
package com.dorratra.util.text;

import com.dorratra.util.feedback.ApplicationFeedback;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

public abstract class AMessages {

    /**
     * The string localizer used to perform localization for this messages file.
     */
    protected static MultipleResourceBundleStringLocalizer localizer;

    static {
        // Built with an empty bundle-name array, this class's loader and unbuffered feedback; the
        // cast requires getModuleFeedback to return an ApplicationFeedback, or class
        // initialisation fails with a ClassCastException.
        localizer = new MultipleResourceBundleStringLocalizer(
                new ApplicationFeedback("Messages"), //$NON-NLS-1$
                AMessages.class.getClassLoader(), new String[] {});
        ((ApplicationFeedback)localizer.getModuleFeedback())
                .setShouldBuffer(false);
    }

    /**
     * Creates a messages file.
     */
    protected AMessages() {
        toString();
    }

    protected static String getString(final String key) {
        return getString(Locale.getDefault(), key);
    }

    protected static String getString(final Locale locale, final String key) {
        try {
            return localizer.IStringLocalizer_getLocalizedString(locale, key);
        } catch(final MissingResourceException e) {
            // A missing key such as "title" comes back as "!title!" rather than throwing.
            return new StringBuilder().append('!').append(key).append('!')
                    .toString();
        }
    }

    protected static String getString(final String key, final Object[] args) {
        return getString(Locale.getDefault(), key, args);
    }

    protected static String getString(final Locale locale,
            final String key,
            final Object[] args) {
        // Numbers use the locale's number format, dates its short date and short time format,
        // other objects their toString, and a null argument stays a null entry; args itself must
        // not be null.
        final String[] params = new String[args.length];
        for(int i = 0;i < args.length;i++) {
            if(args[i] instanceof Number) {
                final NumberFormat numFormat = NumberFormat
                        .getInstance(locale);
                params[i] = numFormat.format(args[i]);
            } else if(args[i] instanceof Date) {
                final DateFormat dateFormat = DateFormat.getDateTimeInstance(
                        DateFormat.SHORT,
                        DateFormat.SHORT,
                        locale);
                params[i] = dateFormat.format(args[i]);
            } else if(args[i] instanceof String) {
                params[i] = (String)args[i];
            } else if(args[i] != null) {
                params[i] = args[i].toString();
            }
        }

        // A MissingResourceException is not caught here, unlike the unformatted lookup, so it
        // reaches the caller.
        return localizer.IStringLocalizer_getFormattedLocalizedString(locale,
                key,
                params);
    }

}
