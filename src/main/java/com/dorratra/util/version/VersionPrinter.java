package com.dorratra.util.version;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class VersionPrinter {
	// **** constants: set of known resource string keys *************************
	

	/*
	 * String key representing the string to use for the release revision
	 * string in the properties.
	 */
	public final static String kReleaseStringKey = "Release_String_Key";
	
	/*
	 * String key representing the string to use for the build number 
	 * string in the properties.
	 */
	public final static String kBuildNumberStringKey = "Build_Number_String_Key";

	/*
	 * This constant refers to the key value in the resource bundle of the string
	 * which represents the product name and the release and build
	 * number of the product.
	 */
	private final static String kProductNameAndReleaseAndBuildString = "Version_Printer_Product_Name_And_Release_And_Build_String";
	
	/*
	 * This constant refers to the key value in the resource bundle of the string
	 * which represents the release and build of the product.
	 */
	private final static String kReleaseAndBuildString = "Version_Printer_Release_And_Build_String";
	
	
	/*
	 * This constant refers to the key value in the resource bundle of the string
	 * which represents the java version and java vendor in use.
	 */
	private final static String kJavaVersionAndVendorString = "Version_Printer_Java_Version_And_Vendor_String";
	/*
	 * This constant refers to the key value in the resource bundle of the string
	 * which represents the full product name including the word
	 * "version" if applicable.
	 */
	private final static String kFullProductName = "Version_Printer_Full_Product_Name";
	private final static String kLongCopyright = "Version_Printer_Long_Copyright";
	private final static String kProductIsARegisteredTrademark = "Version_Printer_Product_Is_A_Registered_Trademark";
	
	// **** locals ***************************************************************
	private final DateFormat fTimeFormat;
	private final ResourceBundle[] fResources;
	private final String fLocalizedFullName;
	
	// **** initializers *********************************************************
	{
		// Short date with long time, in the default locale; every line written by log starts with
		// this timestamp.
		fTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
	}
	
	// **** class methods ******************************************************************************
	public static void print(final ClassLoader classLoader, final String productResourceBase, final String fullNameKey) {
		// A new printer is built on each call, so bundles are loaded fresh every time and a
		// missing bundle is reported again each time.
		final VersionPrinter printer = new VersionPrinter(classLoader, productResourceBase, fullNameKey);
		printer.printBanner();
	}
	
	// **** constructor *************************************************************
	private VersionPrinter(final ClassLoader productClassLoader, final String productResourceBase, final String fullNameKey) {
		// product-specific resource strings
		fResources = this.makeResourceBundles(productClassLoader, this.getResources(productResourceBase));
		// Resolved once here because printBanner folds it into the first banner line; if the key
		// is not found, the key text itself is shown as the name.
		fLocalizedFullName = this.localize(fullNameKey);
	}

	// **** printBanner *************************************************************
	private void printBanner() {
		String release = this.localize(kReleaseStringKey);
		final String buildNumber = this.localize(kBuildNumberStringKey);
		// The order matters: release and build are formatted into one string first, and that
		// string then becomes the second argument of the product line. For example, release "5.0"
		// and build "12" become one string that is placed next to the full product name.
		release = this.localize(kReleaseAndBuildString, release, buildNumber); 
		release = this.localize(kProductNameAndReleaseAndBuildString, fLocalizedFullName, release);
		String vendor = System.getProperty("java.vendor");
		// The VM name and Java version are joined inside literal double quotes and passed as a
		// single argument, so the format string sees them as one value.
		String version = "\"" + System.getProperty("java.vm.name") + " " + System.getProperty("java.version") + "\"";
		version = this.localize(kJavaVersionAndVendorString, version, vendor);
		
		this.logInfo(release);
		this.logInfo(version);
		this.logInfo(this.localize(kFullProductName));
		this.logInfo(this.localize(kLongCopyright));
		this.logInfo(this.localize(kProductIsARegisteredTrademark));
	}
	
	/**
	 * The shared strings come first, so they win over the product bundle when both define a key;
	 * the product bundle only supplies keys the shared one lacks.
	 */
	private String[] getResources(final String productResourceBase) {
		return new String[] {
			"com.dorratra.properties.VersionPrinterStrings",
			productResourceBase,
		};
	}

	// **** makeResourceBundles *************************************************************
	/**
	 * Given a set of strings referring to resource bundles, this
	 * method returns an array of
	 * <code>ResourceBundle</code> references. Bundles that cannot
	 * be found are left as null.
	 *  
	 * @param classLoaderToUse the classloader to use to get the resources
	 * @param names list of resource bundles to load
	 * @return an array of loaded resource bundles.
	 */
	private ResourceBundle[] makeResourceBundles(final ClassLoader classLoaderToUse, final String[] names) {
		// Slots for bundles that fail to load stay null, and localize skips them. If neither
		// bundle loads, every lookup falls back to the key text.
		final ResourceBundle[] resourceBundles = new ResourceBundle[names.length];
		for (int i = 0; i < names.length; i++) {
			try {
				resourceBundles[i] = ResourceBundle.getBundle(names[i], Locale.getDefault(), classLoaderToUse);
			} catch (MissingResourceException e) {
				// A missing bundle is logged and skipped rather than thrown, so the banner still
				// prints with whatever strings were found.
				logError("Can't find localization resource: \"" + names[i] + "\".");
			}
		}
		return resourceBundles;
	}
	
	/**
	 * This method converts the aString into a string representing
	 * a localized value. The method of determining the localized value
	 * is by looking up the string in a <c>ResourceBundle</c>. 
	 * In case a resource does not exist for this aString
	 * an error is logged. The sequence of searching is 
	 * in the order the bundles are set in the
	 * <c>fResources</c> array.
	 * @param aString an international string used as a key into the
	 * ResourceBundles of localized strings.
	 * @return the value of the localized string. In case localization
	 * fails however, the key itself will be returned.
	 */
	public String localize(final String aString) {
		// Bundles are searched in array order, and the first one that has the key wins.
		for (int i = 0; i < fResources.length; i++) {
			if (this.fResources[i] != null) {
				try {
					return this.fResources[i].getString(aString);
				} catch (final MissingResourceException e) {
					// key not found in this set of strings; continue
				}
			}
		}
		// If no bundle has the key, the key itself is returned, so callers always get a non-null
		// string.
		logError("Can't find localized string: \"" + aString + "\".");
		return aString;
	}
	
	/**
	 * This method converts the first parameter into a string representing
	 * a localized value. The method of determining the localized value
	 * is by looking up aString in a <c>ResourceBundle</c>. 
	 * The string will be a <c>java.text.MessageFormat</c> string
	 * containing replacement patterns as per the <c>java.text.MessageFormat</c>
	 * class documentation.
	 * parameters 2+ will be the parameters for replacements in the ResourceBundle strings.
	 * @param aString an international string used as a key into the
	 * ResourceBundles of localized strings.
	 * @param parameter1 the first replacement string
	 * @param parameter2 the second replacement string
	 * @return the value of the localized string subject to the replacement
	 * of it's contained replacement fields with parameters 2+. In case localization
	 * fails however, the key itself is used as the format string.
	 * @see java.text.MessageFormat
	 */
	public String localize(final String aString, final String parameter1, final String parameter2) {
		
		final String localizedString = this.localize(aString);
		if (localizedString != null) {
			final Object[] arguments = {parameter1, parameter2};
			// When the key is missing, the key text is used as the pattern. It has no
			// placeholders, so the two parameters are dropped. A quote or brace in a found pattern
			// is read as MessageFormat syntax.
			return MessageFormat.format(localizedString, arguments);
		} else {
			return aString;
		}
	}

	
	// **** DEBUG METHODS ********************************************************
	
	private void logInfo(final String message) {
		this.log("INFO", message);
	}
	
	private void logError(final String message) {
		this.log("ERROR", message);
	}
	
	/**
	 * Format message. 
	 * <code>
	 * <br>format being:</br>
	 * <br>DATE [LEVEL] message</br>
	 * <br/><i>where:<br/>
	 * <ul>
	 * <li>DATE is the date based on the locale and current time of the message</li>
	 * <li>LEVEL is the string representing the level being used</li>
	 * <li>message is the message being logged</li>
	 * </ul>
	 * </code>
	 * @param level the level of the message
	 * @param message the message to log
	 */
	private void log(final String level, final String message) {
		// Each part is printed with separate calls, so output from other threads can interleave
		// within one line.
		System.out.print(fTimeFormat.format(new Date()));
		System.out.print(" [");
		System.out.print(level);
		System.out.print("] ");
		System.out.println(message);
	}
}
