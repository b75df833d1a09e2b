package com.dorratra.util;

/**
 * Figures out current Java version and provides utility methods for version
 * testing/comparison.
 */

public class JavaVersion
{
	private static String kVersionProperty = "java.version";

	// Version numbers & fuzzy flag
	private final int fMajor;
	private final int fMinor;
	private final int fRelease;
	private final int fBuild;
	private final boolean fFuzzy;

	/**
	 * Create a new instance with the given major, minor, and release values.
	 * 
	 * @param major
	 * @param minor
	 * @param release
	 * @param build
	 * @param fuzzy
	 *            flag for whether version values may have been omitted
	 */
	private JavaVersion(int major, int minor, int release, int build,
			boolean fuzzy)
	{
		fMajor = major;
		fMinor = minor;
		fRelease = release;
		fBuild = build;
		fFuzzy = fuzzy;
	}

	/**
	 * Create a new instance with the given major, minor, and release values.
	 * 
	 * @param major
	 * @param minor
	 * @param release
	 */
	public JavaVersion(int major, int minor, int release)
	{
		this(major, minor, release, -1, false);
	}

	/**
	 * Create a new instance with the given major, minor, release, and build
	 * values.
	 * 
	 * @param major
	 * @param minor
	 * @param release
	 * @param build
	 */
	public JavaVersion(int major, int minor, int release, int build)
	{
		this(major, minor, release, build, false);
	}

	/**
	 * This empty constructor is used by the parseJavaVersion method. This makes
	 * the version "1.0.0" by default.
	 */
	private JavaVersion()
	{
		this(1, 0, 0, -1, true);
	}

	/**
	 * Searches for and generates an integer from the given string.
	 * 
	 * @param wholeString
	 *            the string that should contain an integer
	 * @return that integer, or <= 0 if none found
	 */
	private static int parsePart(String wholeString)
	{
		String substr = wholeString;
		int num = -1;
		int slen = 0;
		int index = 0;

		// if wholeString is missing
		if (wholeString == null)
		{
			return 0;
		}
		else
		{
			slen = wholeString.length();

			// looking for a substring with just a number which comes in the
			// end
			// example: substring = "ab2" which returns 2
			for (index = 0; index < slen; index++)
			{
				try
				{
					substr = wholeString.substring(index, slen);
					num = Integer.parseInt(substr);
				}
				catch (Exception e)
				{
				}
				;

				if (num > 0)
					break;

			}

			// no substring found, looking for the longest substring with just
			// a number that comes in the beginning
			// example: substring = "32a" which returns 32
			if (num < 0)
			{
				for (index = slen - 1; index > 0; index--)
				{
					try
					{
						substr = wholeString.substring(0, index);
						num = Integer.parseInt(substr);
					}
					catch (Exception e)
					{
					}
					;

					if (num > 0)
						return num;

				}
				return num;
			}
			return num;
		}
	}

	/**
	 * Gets Major version number of this version.
	 * 
	 * @return Major version number
	 */
	public int getMajor()
	{
		return fMajor;
	}

	/**
	 * Gets Minor version number of this version.
	 * 
	 * @return Minor version number
	 */
	public int getMinor()
	{
		return fMinor;
	}

	/**
	 * Gets Release version number of this version.
	 * 
	 * @return Release version number
	 */
	public int getRelease()
	{
		return fRelease;
	}

	/**
	 * Gets Build number of this version.
	 * 
	 * @return Build number
	 */
	public int getBuild()
	{
		return fBuild;
	}

	/**
	 * Get fuzziness flag of this object. This is set when a version part
	 * could not be parsed.
	 * 
	 * @return
	 */
	public boolean isFuzzy()
	{
		return fFuzzy;
	}

	/**
	 * Generate string representation of this version.
	 * 
	 * @return String representation of this instance
	 */
	public String toString()
	{
		return "JavaVersion: major=" + fMajor + " minor=" + fMinor
				+ " release=" + fRelease + " build=" + fBuild + " fuzzy="
				+ fFuzzy;
	}

	/**
	 * Test whether there's enough information to put out the version just as
	 * major.minor (no release).
	 * 
	 * @return
	 */
	public boolean hasMinorString()
	{
		if ((getMajor() >= 0) && (getMinor() >= 0))
			return true;
		else
			return false;
	}

	/**
	 * Get the version as major.minor.
	 * 
	 * @return the version in the form of "maj.min" or null if not all there
	 */
	public String getMinorString()
	{
		if (hasMinorString())
			return getMajor() + "." + getMinor();
		else
			return null;
	}

	/**
	 * Takes the java version string associated with a JVM and returns a
	 * corresponding JavaVersion object.
	 * 
	 * @param currentVersion
	 *            a string detailing installed JVM version
	 * 
	 */
	public static JavaVersion parseJavaVersion(String currentVersion)
	{
		// if currentVersion is missing
		if (currentVersion == null)
		{
			return new JavaVersion();
		}

		// assume we have full version info
		String partOne = null;
		String partTwo = null;
		String partThree = null;
		String partFour = null;
		String buildString = null;
		int index = 0;
		int major = 0;
		int minor = 0;
		int release = 0;
		int build = -1;
		int lastIndex = 0;
		int buildIndex = 0;
		boolean fuzzy = false;

		// find the '_' and partition it
		buildIndex = currentVersion.indexOf('_', buildIndex);
		if (buildIndex >= 0)
		{
			buildString = currentVersion.substring(buildIndex + 1);
			try
			{
				build = Integer.parseInt(buildString);
			}
			catch (NumberFormatException nfe)
			{
				// go with default value set above (-1).
			}
			currentVersion = currentVersion.substring(0, buildIndex);
		}

		index = currentVersion.indexOf('.', index);
		if (index <= 0) // no more info
		{
			// partone
			partOne = currentVersion.substring(lastIndex, currentVersion.length());
		}
		else
		// still some info
		{
			// parttwo
			partOne = currentVersion.substring(lastIndex, index);
			lastIndex = ++index;
			index = currentVersion.indexOf('.', index);
			if (index <= 0) // no more info
			{
				partTwo = currentVersion.substring(lastIndex, currentVersion.length());
			}
			else
			// still some info
			{
				// partthree
				partTwo = currentVersion.substring(lastIndex, index);
				lastIndex = ++index;
				index = currentVersion.indexOf('.', index);
				if (index <= 0) // no more info
				{
					partThree = currentVersion.substring(lastIndex, currentVersion.length());
				}
				else
				// still some info
				{
					// partFourth
					partThree = currentVersion.substring(lastIndex, index);
					lastIndex = ++index;
					index = currentVersion.indexOf('.', index);
					if (index <= 0) // no more info
					{
						partFour = currentVersion.substring(lastIndex, currentVersion.length());
					}
					else
					{
						partFour = currentVersion.substring(lastIndex, index);
						lastIndex = ++index;
					}
				} // else
			} // else
		} // else

		major = parsePart(partOne);
		if (major < 0)
			fuzzy = true;

		minor = parsePart(partTwo);
		if (minor < 0)
			fuzzy = true;

		release = parsePart(partThree);
		if (release < 0)
			fuzzy = true;

		// if build still hasn't got a value, then the partFour string *should*
		// have the build number string.
		if (build < 0 && partFour != null)
		{
			build = parsePart(partFour);
		}

		return new JavaVersion(major, minor, release, build, fuzzy);
	}

	/**
	 * Return the Java version of the current JVM.
	 * 
	 * @return
	 */
	public static JavaVersion getCurrentVersion()
	{
		return parseJavaVersion(System.getProperty(kVersionProperty));
	}
}
