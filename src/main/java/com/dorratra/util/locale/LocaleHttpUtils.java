package com.dorratra.util.locale;

import com.dorratra.utilities.properties.Messages;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * LocaleHttpUtils.
 * 
 * Resolves locale specific folders and URLs for HTTP requests, using the
 * client's locale first and the server's default locale second.
 */
public class LocaleHttpUtils {

	// test for URL locale variant parameter name
	public static final String LOCALE_TEST_PARAM = "_LOCALETEST_";
	
	/*
	 * Returns resolved locale string. 
	 * 
	 * First try client's Locale, then try server default locale.
	 * If the chosen locale is the base locale, or no matching folder
	 * exists, an empty string is returned.
	 * 
	 * E.g. if base directory is baseDir
	 * 
	 * then following directory structures are searched:
	 * 
	 * Client's Locale: baseDir/clientLocale
	 * Server Locale: baseDir/serverLocale
	 * 
	 * @param req may be null
	 * @param baseLocalePath base directory; null yields an empty string
	 * @return Resolved locale, or empty string if no locale specific folder is to be used
	 */
	public static String getLocaleSpecificFolder(HttpServletRequest req, File baseLocalePath)
	{
        String clientLocale;
        
        // without a base directory there is no locale folder
		if (baseLocalePath == null) {
			return "";
		}

        // check if client's locale is OK
        if (req != null) {
            // getClientLocale returns null when the request has no locale, and isBaseLocale then
            // throws a NullPointerException, because it calls equalsIgnoreCase on that value.
            clientLocale = getClientLocale(req);
            if (LocaleUtils.isBaseLocale(clientLocale)) {
                return "";
            }
            // The folder test only checks that baseLocalePath/locale exists. Any existing entry
            // passes, whether it is a directory or a plain file.
            if (folderExists(baseLocalePath,clientLocale)){
            	return clientLocale;
            }
        }

        // check if server locale exists
        clientLocale = getServerLocale();
        if (LocaleUtils.isBaseLocale(clientLocale)) {
        	return "";
        }
        if (folderExists(baseLocalePath,clientLocale)){
        	return clientLocale;

        }
        return "";
	}
	
	/*
	 * Returns resolved locale string. 
	 * 
	 * First try client's Locale, then try server default locale.
	 * If the chosen locale is the base locale, or no matching URL
	 * exists, an empty string is returned.
	 * 
	 * E.g. if base URL is baseURL
	 * 
	 * then following URLs are tested:
	 * 
	 * Client's Locale: baseURL/clientLocale/file
	 * Server Locale: baseURL/serverLocale/file
	 * 
	 * @param req may be null
	 * @param baseLocalePath base URL; null or empty yields an empty string
	 * @param file can be null, null will be treated as empty string to test for existence of URL<br>
	 * a leading '/' is added if it is missing<br>
	 * @return Resolved locale, or empty string if no locale specific URL is to be used
	 */
	public static String getLocaleSpecificFolder(HttpServletRequest req, String baseLocalePath, String file)
	{
        String clientLocale;
        
        // without a base URL there is no locale folder
		if (baseLocalePath == null || baseLocalePath.equals("")) {
			return "";
		}

		if (file == null) {
			file = "";
		}
		
		// make sure a non-empty file begins with the separator
		if (!file.equals("") && !file.startsWith("/")){
			// A file "help.html" becomes "/help.html", so the probe reads base/fr/help.html rather
			// than base/frhelp.html.
			file = '/'+file;
		}

        // check if client's locale is OK
        if (req != null) {
            clientLocale = getClientLocale(req);
            if (LocaleUtils.isBaseLocale(clientLocale)) {
                return "";
            }

            // need to construct the full URL with file spec
            String localeSpecificURL = baseLocalePath + '/' + clientLocale + file;
            if(urlExists(localeSpecificURL)){
            	return clientLocale;
            }
        }

        // check if server locale exists
        clientLocale = getServerLocale();
        if (LocaleUtils.isBaseLocale(clientLocale)) {
        	return "";
        }

        // need to construct the full URL with file spec
        String localeSpecificURL = baseLocalePath + '/' + clientLocale + file;
        if(urlExists(localeSpecificURL)){
        	return clientLocale;
        }

        // use empty string as no locale
        return "";
	}

	/*
	 * Returns resolved locale URL. 
	 * 
	 * First try client's Locale, then try server default locale.
	 * If neither exists, return default URL given as argument.
	 * 
	 * E.g. if default file is:
	 * 
	 * doc/en/default.xml  (default URL argument) 
	 * 
	 * and client locale is 'fr' and server locale is 'de', then following file 
	 * structures is searched:
	 * 
	 * Client's Locale: doc/en/default_fr.xml
	 * Server Locale: doc/en/default_de.xml
	 * Then   default: doc/en/default.xml
	 * 
	 * If client or server locale is the base locale, then default URL
	 * is immediately returned.
	 * 
	 * @param req  request object.  May be null. 
	 * @param defaultURL null or empty string is returned unchanged
	 * @return Resolved URL. This can either be default URL or locale specific URL depending on whether those resources exists in the search for order.
	 */
	public static String getLocaleSpecificURL(HttpServletRequest req, String defaultURL) {
		
		if (defaultURL == null || defaultURL.equals("")) {
			return defaultURL;
		}
		
		// split default URL into prefix and postfix, so insert locale between prefix and postfix
		int dotIndex = defaultURL.lastIndexOf('.');
		if (dotIndex < 0) {
			dotIndex = defaultURL.length();
		}
		String urlPrefix = defaultURL.substring(0, dotIndex);
		String urlPostfix = defaultURL.substring(dotIndex, defaultURL.length());

		// first check if client's locale is available
		if (req != null) {
			String clientLocale = getClientLocale(req);
			// If the client asks for the base locale, the default URL wins at once, and the server
			// locale is never tried.
			if (LocaleUtils.isBaseLocale(clientLocale)) {
				return defaultURL;
			}
			String clientURL = urlPrefix + '_' +  clientLocale  + urlPostfix;
			if(urlExists(clientURL)){
				return clientURL;
			}
		}

		// now check if server's locale exists
		String clientLocale = getServerLocale();
		if (LocaleUtils.isBaseLocale(clientLocale)) {
			return defaultURL;
		}
		String serverURL = urlPrefix + '_' + clientLocale + urlPostfix;
		if(urlExists(serverURL)){
			return serverURL;
		}
		return defaultURL;
	}
	
	/*
	 * Test that the file pointed to by an URL is there, using a HEAD request.
	 * @param urlPath full path to file
	 * @return boolean true if the server answers with status 200
	 */
	public static boolean urlExists(String urlPath){
		try {
			// The test parameter is appended with '?', so a urlPath that already has a query
			// string gets a second '?'. The server can recognise these probes by the parameter
			// name.
			HttpURLConnection huc = (HttpURLConnection) new URL(urlPath + "?" + LOCALE_TEST_PARAM + "=1").openConnection();
			// HEAD asks only for the status, so the body of the resource is not transferred.
			huc.setRequestMethod("HEAD");
			int responseCode = huc.getResponseCode();
			// Only an exact 200 counts. Redirects, other 2xx codes and any exception, such as a
			// malformed URL or an I/O failure, all report false.
			if(responseCode == 200){
				return true;
			}
			else{
				return false;
			}
		} catch (Exception e){
			return false;
		}
	}
	
	// true if path/locale exists
	private static boolean folderExists (File path, String locale){
		File localeFile = new File(path, locale);
		if (localeFile != null && localeFile.exists()) {
			return true;
		}
		else return false;
	}
	
	private static String getClientLocale (HttpServletRequest req){
		Locale clientLocale = req.getLocale();
		if (clientLocale == null){
			return null;
		}
		else {
			// Only the language is kept, so "fr-CA" and "fr" resolve to the same folder.
			return clientLocale.getLanguage();
		}
	}
	/**
	 * Returns the locale to respond with.
	 * If the test message for the requested locale equals the one of the
	 * fallback locale, no localized resource is available and the fallback
	 * locale is returned; otherwise the requested locale is returned.
	 *  
	 * @param requestLocale requested locale
	 */
	public static Locale getResponseLocale(Locale requestLocale){
		// test message for the requested locale
		String keyStrLocale = Messages.getString(requestLocale, "Locale_Test_Message");
		// test message for the fallback locale
		String keyStrEngLocale = Messages.getString(LocaleUtils.getFallbackLocale(), "Locale_Test_Message");
		// if they are the same return fallback, otherwise the requested locale
		if (keyStrLocale.equalsIgnoreCase(keyStrEngLocale)){
			return LocaleUtils.getFallbackLocale();
		}
		else {
			return requestLocale;
		}
	}
	
	private static String getServerLocale(){
		return Locale.getDefault().getLanguage();
	}
		
}
