package com.dorratra.util.preflight.modules;

import com.dorratra.util.JavaVersion;
import com.dorratra.util.preflight.PreflightMessage;

/**
 * Java version module for use in preflight testing 
 * 
 */
public class JavaVersionModule implements IPreflightModule
{	
	/**
	 * Constructor
	 *
	 * @param pCheckMajor The major revision to check for
	 * @param pCheckMinor The minor revision to check for
     * @param pCheckMicro The micro revision to check for
	 * @param pErrorMessage the error message to display on failure.  Localization is in your
	 * hands.
     * @param pWarningMessage the warning message to display if the version is fuzzy
	 */
	public JavaVersionModule (final int pCheckMajor, final int pCheckMinor, final int pCheckMicro, final String pErrorMessage, final String pWarningMessage)
	{
		fCheckMajor = pCheckMajor;
        fCheckMinor = pCheckMinor;
		fCheckMicro = pCheckMicro;
        fErrorMessage = pErrorMessage;
        fWarningMessage = pWarningMessage;
        // The system version is read once, when the module is constructed. Later changes to the
        // property are not seen.
        fSystemFull = System.getProperty(kVersionProperty);
        fSystemVersion = JavaVersion.getCurrentVersion();
	}

	/**
	 * doCheck
	 *
	 * @return results of check
	 */
	public PreflightMessage[] IPreflightModule_doCheck ()
	{
        String lineSeparator = System.getProperty("line.separator");

        // A fuzzy version produces an unsuccessful but non-fatal warning. The numeric comparison
        // is skipped.
        if (fSystemVersion.isFuzzy())
        {
            String message = "Your Java Virtual Machine reports the following fuzzy version number: " + fSystemFull + lineSeparator + fWarningMessage;
            return new PreflightMessage[] { new PreflightMessage (message, false, false) };
        }

        // This is a lexicographic comparison of major, then minor, then release. With a required
        // version of 1.5.0, 1.6.0 passes, 1.5.2 passes, and 1.4.9 fails.
        if (fSystemVersion.getMajor() >= fCheckMajor)
        {
            if (fSystemVersion.getMajor() != fCheckMajor || fSystemVersion.getMinor() >= fCheckMinor)
            {
                if (fSystemVersion.getMajor() != fCheckMajor || fSystemVersion.getMinor() != fCheckMinor || fSystemVersion.getRelease() >= fCheckMicro)
                {
                    return new PreflightMessage[] { new PreflightMessage ("Success") };
                }
            }
        }
        String message = "Your Java Virtual Machine reports the following version number: " + fSystemVersion.getMajor() + "." + fSystemVersion.getMinor() + "." + fSystemVersion.getRelease() + lineSeparator + fErrorMessage;
        // Any version below the required one is reported as a fatal failure.
        return new PreflightMessage[] { new PreflightMessage (message, false, true) };
	}

	private static String kVersionProperty = "java.version";

    private final int fCheckMajor, fCheckMinor, fCheckMicro;
	private String fSystemFull;
    private final String fErrorMessage, fWarningMessage;
    private final JavaVersion fSystemVersion;
}
