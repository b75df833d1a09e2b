/*
 * Tests parsing, formatting and best-match selection of locales, and the HTTP helpers that pick a
 * locale-specific folder or URL from a request's locale. Each test runs with the JVM default
 * locale set to English and restores the saved default afterward, because several expectations
 * depend on the default as a fallback. Requests are dynamic proxies that answer only getLocale.
 * The URL tests start a loopback HTTP server that records every request line and returns 200 for
 * two chosen paths, so the helpers' probing can be observed.
 */
package com.dorratra.util.locale;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.*;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocaleHelpersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Locale saved;

    @Before public void saveLocale() {
        saved = Locale.getDefault();
        // A fixed English default keeps the fallback results the same on any machine.
        Locale.setDefault(Locale.ENGLISH);
    }

    @After public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * The handler returns the given locale for getLocale and null for every other method, so any
     * other call the helpers make sees null.
     */
    private static HttpServletRequest request(final Locale locale) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getLocale") ? locale : null);
    }

    @Test public void parsesFormatsAndPicksBestLocale() {
        assertEquals(new Locale("de", "CH"), LocaleUtils.stringToLocale("de-CH"));
        assertEquals("de-CH", LocaleUtils.localeToString(LocaleUtils.stringToLocale("de-CH")));
        HashSet available = new HashSet(Arrays.asList(new String[] {"de", "fr-FR", "en"}));
        // Locale.FRANCE matches "fr-FR" exactly, while de-CH has no exact entry and falls back to
        // the language-only "de".
        assertEquals("fr-FR", LocaleUtils.bestAvailableLocale(available, Locale.FRANCE));
        assertEquals("de", LocaleUtils.bestAvailableLocale(available, new Locale("de", "CH")));
        // A US English request against a set holding only "fr" yields null while the default is
        // English.
        assertNull(LocaleUtils.bestAvailableLocale(new HashSet(Arrays.asList(new String[] {"fr"})), Locale.US));
        Locale.setDefault(Locale.FRANCE);
        // With the default now France, a Japanese request that matches nothing resolves to
        // "fr-FR", so the default locale is tried after the requested one.
        assertEquals("fr-FR", LocaleUtils.bestAvailableLocale(available, Locale.JAPAN));
        assertFalse(LocaleUtils.haveLocalizedResource(Locale.GERMAN, "com.dorratra.properties.CoreCommonStrings",
                getClass().getClassLoader()));
        assertEquals(LocaleUtils.getFallbackLocale(), LocaleHttpUtils.getResponseLocale(Locale.GERMAN));
    }

    @Test public void picksLocaleFolderForClientThenServer() throws Exception {
        File base = tmp.getRoot();
        new File(base, "de").mkdir();
        // Only a "de" folder exists, so a German-Germany client gets "de", while a US client gets
        // the empty string because no "en" folder was made.
        assertEquals("de", LocaleHttpUtils.getLocaleSpecificFolder(request(Locale.GERMANY), base));
        assertEquals("", LocaleHttpUtils.getLocaleSpecificFolder(request(Locale.US), base));
        Locale.setDefault(Locale.GERMAN);
        // With the default switched to German, a French client with no "fr" folder falls back to
        // the default's folder "de".
        assertEquals("de", LocaleHttpUtils.getLocaleSpecificFolder(request(Locale.FRENCH), base));
    }

    @Test public void urlWithoutExtensionFallsBackToItself() {
        // With a null request and no file extension in the path, the URL comes back unchanged.
        assertEquals("doc/readme", LocaleHttpUtils.getLocaleSpecificURL(null, "doc/readme"));
    }

    @Test public void probesLocaleUrlsWithHeadOnLoopback() throws Exception {
        // Shared with the handler lambda; each entry is "METHOD URI" in arrival order.
        final List requests = new ArrayList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            String path = ex.getRequestURI().getPath();
            // Length -1 sends headers with no body; every path except the two listed gets 404.
            ex.sendResponseHeaders(path.equals("/doc/default_fr.xml") || path.equals("/doc/fr/x.html") ? 200 : 404, -1);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc";
            // A French client finds "default_fr.xml", with the language inserted before the
            // extension. A Japanese client gets no 200 response, so it receives the original URL.
            assertEquals(base + "/default_fr.xml", LocaleHttpUtils.getLocaleSpecificURL(request(Locale.FRANCE), base + "/default.xml"));
            assertEquals(base + "/default.xml", LocaleHttpUtils.getLocaleSpecificURL(request(Locale.JAPANESE), base + "/default.xml"));
            // The three-argument folder variant probes base/fr/x.html and returns "fr" on success,
            // or the empty string when no probe answers 200.
            assertEquals("fr", LocaleHttpUtils.getLocaleSpecificFolder(request(Locale.FRENCH), base, "x.html"));
            assertEquals("", LocaleHttpUtils.getLocaleSpecificFolder(request(Locale.JAPANESE), base, "x.html"));
            // The first recorded request shows that probes use HEAD and append the query
            // _LOCALETEST_=1.
            assertEquals("HEAD /doc/default_fr.xml?_LOCALETEST_=1", requests.get(0));
        } finally {
            server.stop(0);
        }
    }
}
