/*
 * Both getBundle methods pass ResourceBundle the one shared Utf8Control, whose newBundle reads
 * .properties files through a UTF-8 reader and leaves every other format, such as class bundles,
 * to the standard Control.
 */
package com.dorratra.util.text;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads <code>.properties</code> resource bundles whose files are written in UTF-8. Each getBundle
 * throws MissingResourceException when no bundle is found.
 */
public class Utf8ResourceBundle {

    /**
     * Utf8Control has no fields, so one instance serves both getBundle overloads.
     */
    private static final ResourceBundle.Control kUtf8Control = new Utf8Control();

    private Utf8ResourceBundle() {
    }

    public static ResourceBundle getBundle(String baseName, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale, kUtf8Control);
    }

    public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
        return ResourceBundle.getBundle(baseName, locale, loader, kUtf8Control);
    }

    private static class Utf8Control extends ResourceBundle.Control {

        public ResourceBundle newBundle(String baseName, Locale locale, String format,
                ClassLoader loader, boolean reload)
                throws IllegalAccessException, InstantiationException, IOException {
            // The standard Control asks for "java.class" before "java.properties"; only the latter
            // is read here.
            if (!format.equals("java.properties")) {
                return super.newBundle(baseName, locale, format, loader, reload);
            }
            // For example, base name "msgs" and locale de_DE give the resource
            // "msgs_de_DE.properties"; dots in a base name become slashes.
            String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
            URL url = loader.getResource(resourceName);
            if (url == null) {
                // Returning null tells ResourceBundle to go on with the next candidate locale or
                // format.
                return null;
            }
            URLConnection connection = url.openConnection();
            // On a reload, URL caching is bypassed so an edited file is read afresh.
            connection.setUseCaches(!reload);
            InputStream stream = connection.getInputStream();
            try {
                return new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
            } finally {
                // The bundle has read all entries by now; the stream is closed also when parsing
                // fails.
                stream.close();
            }
        }
    }
}
