package com.dorratra.util.string;

/**
 * This class converts a number of Strings into one concatenated String. This
 * 		class is not meant to be all involved, it only does what we need.
 *		We don't have the overhead of synchronized operations, and the
 *		buffer only grows when an appended String does not fit.
 */
public final class NonSyncStringBuffer
{
	/**
	 * The default size of our String buffer.
	 */
	private static int kDefaultSize = 256;
	/**
	 * The string buffer
	 */
	private char[] fString;

	/**
	 * The current length of our String
	 */
	private int fStringLength = 0;

	/**
	 * Constructor - constructs a string buffer of the given size
	 */
	public NonSyncStringBuffer(int stringSize)
	{
		// A size of zero is allowed; append() grows the array on demand.
		fString = new char[stringSize];
	}

	/**
	 * Constructor - creates new String, with the given 2 strings in it.
	 */
	public NonSyncStringBuffer(String string1, String string2)
	{
		// Presizing to the exact total means neither append below has to grow the array.
		this(string1.length() + string2.length());
		append(string1);
		append(string2);
	}

	/**
	 * Constructor - creates new String, with the given 3 strings in it.
	 */
	public NonSyncStringBuffer(String string1, String string2,
										String string3)
	{
		this(string1.length() + string2.length() + string3.length());
		append(string1);
		append(string2);
		append(string3);
	}

	/**
	 * Constructor - constructs a string of the default size
	 */
	public NonSyncStringBuffer()
	{
		this(kDefaultSize);
	}

	/**
	 * Adds the given amount to the current size of the string. 
	 *			- Expensive - avoid if possible!!!
	 */
	private void addSize(int newAmount)
	{
		// Growth is exact, to the current length plus the new text, so appending "ab" then "cde"
		// to an empty 0-sized buffer reallocates twice, to 2 and then 5.
		if(fString.length < fStringLength + newAmount)
		{
			char[] oldString = fString;
			fString = new char[fStringLength + newAmount];
			// Copies the whole old array; characters past fStringLength are unused and get
			// overwritten later.
			System.arraycopy(oldString, 0, fString, 0, oldString.length);
		}
	}

	/**
	 * Appends the given string to this string.
	 */
	public void append(String newString)
	{
		int newLength = newString.length();
		addSize(newLength);
		newString.getChars(0, newLength, fString, fStringLength);
		fStringLength += newLength;
	}

	/**
	 * Creates a String and returns it. Any call to toString() will
	 *			force the creation of another String. 
	 */
	public String toString()
	{
		// Only the first fStringLength characters are used; spare capacity never shows in the
		// result.
		return new String(fString, 0, fStringLength);
	}

	/**
	 * A nice way in which to use this class, if the 
	 *			concatenated String is not rereferenced.
	 */
	public static String concat(String string1, String string2,
										 String string3)
	{
		return new NonSyncStringBuffer(string1, string2, string3).toString();
	}
}
