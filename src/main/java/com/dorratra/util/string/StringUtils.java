package com.dorratra.util.string;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Helpers for inserting text into blocks of text and for handling
 * dotted property names.
 */
public class StringUtils {

	/**
	 * Take a textBlock of text, a search regular expression, and new text to be
	 *		inserted.  The new text is inserted on a new line directly after the
	 *		last line of text matching the search expression.
	 *
	 * @param textblock			Original textblock
	 * @param textToInsert		Text to insert
	 * @param locatorRegEx		Where to put it?
	 * @return textblock String returned textblock with insertion
	 */
	public static String insertLineAfterLine( String textblock, String textToInsert, String locatorRegEx ) throws IOException {
		// Output lines end with the platform separator, whatever separators the input used.
		String lineSep = System.getProperty("line.separator");

		Pattern pattern = Pattern.compile(""); //dummy pattern for storage scope

		try {
			pattern = Pattern.compile(locatorRegEx);

		} catch (PatternSyntaxException pse) {
			System.out.println("Invalid regular expression: " + locatorRegEx);
			pse.printStackTrace();
			// An invalid expression leaves the text unchanged instead of throwing.
			return textblock; //get out with orig textblock
		}

		int lineCtr = 0, lineLoc=0;
		Matcher m;

		StringReader sr = new StringReader(textblock);
		BufferedReader in = new BufferedReader(sr);
		String line = in.readLine();

		//first pass just to find location.
		while(line != null)
		{
			lineCtr++;
			m = pattern.matcher(line);
			if (m.find()) {
				// Later matches overwrite earlier ones, so the insert goes after the last matching
				// line.
				lineLoc = lineCtr;
				System.out.println("\tMatch at line #" + lineCtr);
			}

			line = in.readLine();
		}

		lineCtr = 0;
		line = null;
		// A StringReader with no mark resets to the start, letting the second pass reread the same
		// text.
		sr.reset();
		in = new BufferedReader(sr);
		line = in.readLine();
		StringBuffer buf = new StringBuffer("");

		//second pass to build up new buffer.
		while(line != null)
		{
			lineCtr++;

			buf.append(line).append(lineSep);

			// With no match, lineLoc stays 0, lineCtr starts at 1, and nothing is inserted, though
			// separators are still normalized.
			if (lineCtr == lineLoc) {
				buf.append(textToInsert).append(lineSep);
				System.out.println("\tInsert after line #" + lineCtr);
			}

			line = in.readLine();
		}

		//buf now contains all lines including the insertion.
		return buf.toString();
	}

	/**
	 * Take a textBlock of text, a search regular expression, and new text to be
	 *		inserted.  Scan the textBlock of text for the last line matching the
	 * 		search string.  Insert the new text at the end of the paragraph
	 *		containing that line.
	 *
	 * @param textblock			Original textblock
	 * @param textToInsert		Text to insert
	 * @param locatorRegEx		Where to put it?
	 * @return textblock String returned textblock with insertion
	 */
	public static String insertLineAfterParagraph( String textblock, String textToInsert, String locatorRegEx ) throws IOException {
		String lineSep = System.getProperty("line.separator");

		//dummy patterns for storage scope
		Pattern insPattern = Pattern.compile("");
		Pattern locPattern = Pattern.compile("");

		//blank line:
		// ^                            beginning
		//  ( |\t)*?                    " " or tab, 0 or more times (lazy)
		//  $                           end....
		try {
			// Matches lines that are empty or contain only spaces and tabs.
			insPattern = Pattern.compile("^( |\\t)*?$");
			locPattern = Pattern.compile(locatorRegEx);

		} catch (PatternSyntaxException pse) {
			System.out.println("Invalid regular expression: " + locatorRegEx);
			pse.printStackTrace();
			return textblock; //get out with orig textblock
		}

		int lineCtr = 0, lineCt=0, lineLoc=0, lineBit=0;
		Matcher m;

		StringReader sr = new StringReader(textblock);
		BufferedReader in = new BufferedReader(sr);
		String line = in.readLine();

		//first pass - find location
		while(line != null) {
			lineCtr++;
			m = locPattern.matcher(line);
			if (m.find()) {
				lineLoc = lineCtr;
				System.out.println("\tMatch at line #" + lineCtr);
			}

			line = in.readLine();
		}

		lineCt = lineCtr;
		lineCtr = 0;
		line = null;
		sr.reset();
		in = new BufferedReader(sr);

		line = in.readLine();

		StringBuffer buf = new StringBuffer("");

		//second pass
		while(line != null) {
			lineCtr++;

			m = insPattern.matcher(line);
			buf.append(line).append(lineSep);

			// Without a match lineLoc is 0, so the text goes after the first blank line or,
			// failing that, after the last line.
			if (lineCtr >= lineLoc &&  lineBit == 0) {

				//is this a blank line or the end of data block?
				if (m.find() || lineCtr >= lineCt) {
					// lineBit makes the insert happen once; the extra separator leaves a blank
					// line after the inserted text.
					buf.append(textToInsert).append(lineSep).append(lineSep);
					lineBit = 1;
					System.out.println("\tBlank line or EOD at line #" + lineCtr);
					System.out.println("\tInsert after line #" + lineCtr);
				}
			}

			line = in.readLine();
		}

		return buf.toString();
	}

	/**
	 * Finds number of items in passed property
	 *
	 * @param String prop - i.e. foo.bar.wook
	 * @return int, the number of props
	 */
	public static int getPropLength(String prop) {
		// split() drops trailing empty strings, so "a.b." counts 2 items and "" counts 1.
		String[] splitProp = prop.split("\\.");
		return splitProp.length;
	}

	/**
	 * Finds number of items in passed property and if 3 or more, returns
	 *	the first 3 only, each followed by a dot
	 *
	 * @param String prop - i.e. foo.bar.wook
	 * @return String, the shortened prop
	 */
	public static String shortenProp(String prop) {
		StringBuffer buf = new StringBuffer("");
		String[] splitProp = prop.split("\\.");
		int len = splitProp.length;

		// For "foo.bar.wook.x" this returns "foo.bar.wook." with a trailing dot; shorter names
		// come back unchanged, without one.
		if (len >= 3) {
			int x = 0;
			while (x <= 2) {
				buf.append(splitProp[x]).append(".");
				x++;
			}
			return buf.toString();
		} else {
			return prop;
		}
	}
}
