package com.dorratra.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static string helpers: list parsing, replacing and wrapping.
 */
public class StringUtils
{
	private StringUtils()
	{
	}

	/**
	 * @return true if the string is null or holds only whitespace
	 */
	public static boolean isEmpty(String string)
	{
		return string == null || string.trim().length() == 0;
	}

	public static boolean nullHandlingEquals(String string1, String string2)
	{
		return WilyUtilities.nullHandlingEquals(string1, string2);
	}

	/**
	 * @return the string trimmed, or null for null
	 */
	public static String trim(String string)
	{
		return string == null ? null : string.trim();
	}

	/**
	 * Splits the list at any of the delimiter characters and trims each piece; empty pieces are dropped.
	 *
	 * @return the pieces, or null for a null list
	 */
	public static String[] parseAndTrimList(String list, String delimiters)
	{
		return parseAndTrimList(list, delimiters, false);
	}

	/**
	 * Splits the list at any of the delimiter characters and trims each piece.
	 *
	 * @param keepEmpty true to keep empty pieces, such as the ones before a leading and after a trailing delimiter
	 * @return the pieces, or null for a null list
	 */
	public static String[] parseAndTrimList(String list, String delimiters, boolean keepEmpty)
	{
		if (list == null)
		{
			return null;
		}
		List pieces = new ArrayList();
		int start = 0;
		for (int i = 0; i <= list.length(); i++)
		{
			if (i == list.length() || delimiters.indexOf(list.charAt(i)) >= 0)
			{
				String piece = list.substring(start, i).trim();
				if (keepEmpty || piece.length() > 0)
				{
					pieces.add(piece);
				}
				start = i + 1;
			}
		}
		return (String[]) pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * @return the non-empty trimmed pieces of the list as a set, empty for a null list
	 */
	public static Set parseAndTrimListToSet(String list, String delimiters)
	{
		Set set = new HashSet();
		String[] pieces = parseAndTrimList(list, delimiters);
		for (int i = 0; pieces != null && i < pieces.length; i++)
		{
			set.add(pieces[i]);
		}
		return set;
	}

	/**
	 * Replaces every occurrence of the pattern by the replacement.
	 */
	public static String replace(String string, String pattern, String replacement)
	{
		return multipleReplace(string, new String[] {pattern}, new String[] {replacement});
	}

	/**
	 * Replaces, in one pass from left to right, each occurrence of from[i] by to[i]; replaced text is not
	 * looked at again. At one position the first matching pattern wins.
	 */
	public static String multipleReplace(String string, String[] from, String[] to)
	{
		if (string == null)
		{
			return null;
		}
		StringBuffer result = new StringBuffer(string.length());
		int index = 0;
		while (index < string.length())
		{
			int match = -1;
			for (int i = 0; i < from.length && match < 0; i++)
			{
				if (from[i].length() > 0 && string.startsWith(from[i], index))
				{
					match = i;
				}
			}
			if (match < 0)
			{
				result.append(string.charAt(index++));
			}
			else
			{
				result.append(to[match]);
				index += from[match].length();
			}
		}
		return result.toString();
	}

	/**
	 * Replaces each character that is neither a letter nor a digit by the replacement.
	 */
	public static String replaceNonAlphaNumericCharacters(String string, char replacement)
	{
		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if (!Character.isLetterOrDigit(chars[i]))
			{
				chars[i] = replacement;
			}
		}
		return new String(chars);
	}

	/**
	 * Wraps the text at spaces into lines of at most the given width; a word longer than the width stands on a
	 * line of its own. Line breaks in the text are kept.
	 */
	public static String[] wordWrap(String text, int width)
	{
		List lines = new ArrayList();
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++)
		{
			String[] words = paragraphs[p].trim().split(" +");
			StringBuffer line = new StringBuffer();
			for (int w = 0; w < words.length; w++)
			{
				if (line.length() > 0 && line.length() + 1 + words[w].length() > width)
				{
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0)
				{
					line.append(' ');
				}
				line.append(words[w]);
			}
			lines.add(line.toString());
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}
}
