package com.dorratra.util.properties.lockable;

import com.dorratra.util.WilyStringBuilder;

/**
 * An individual key line in a lockable file, holding its key, value and
 * whether it is commented.
 */
public class KeyLine extends ProfileLine {

	/** key */
	private String fKey;
	
	/** Whether this key is commented*/
	private boolean fCommented;
	
	/** value of this key or null if none */
	private String fValue;
	
	/**
	 * Constructor.
	 * @param index is the index in the file
	 * @param key is the key
	 * @param commented is true if the line is commented; false otherwise
	 * @param value is the value of the key or null if none
	 */
	public KeyLine(int index, String key, boolean commented, String value) {
		super(index);
		fKey = key;
		fCommented = commented;
		fValue = value;
	}
	
	/**
	 * Constructor with null value
	 * @see KeyLine#KeyLine(int, String, boolean, String)
	 */
	public KeyLine(int index, String key, boolean commented) {
		this(index, key, commented, null);
	}
	
	/**
	 * Adds backslashes before special characters in the given string.
	 * @param s string to mangle
	 * @return string with backslashes before special characters
	 */
	private String escapeSpecialPropertyFileCharacters(String s) {
		WilyStringBuilder sb = new WilyStringBuilder();
		char[] input = s.toCharArray();
        for (int i = 0; i < input.length; i++) {
			// Only '=', ':' and '\\' are escaped; "a=b" becomes "a\\=b". The backslash itself is
			// escaped so the line reads back to the same text.
			if (input[i] == '=' || input[i] == ':' ||  input[i] == '\\') {
				sb.append('\\');
			} 
			sb.append(input[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Gets the line that this profile line represents
	 * @return line
	 */
	public String getLine() {

	    // Create '#'
	    WilyStringBuilder sb = new WilyStringBuilder(isCommented() ? "#" : "");
	    
	    // Escape and append key followed by "="
	    sb.append(escapeSpecialPropertyFileCharacters(fKey)).append("=");
	    
        // Escape and append value if it exists
		if (fValue != null) {
			// A null value writes "key=" with nothing after it, so reading the line back gives an
			// empty value, not null.
			sb.append(escapeSpecialPropertyFileCharacters(fValue));
		}
		
		// return it
		return sb.toString();
	}
	
	/**
	 * Gets the key from this KeyLine
	 * @return key
	 */
	public String getKey() {
		return fKey;
	}
	
	/**
	 * Returns whether this KeyLine is commented
	 * @return true if it is commented; false otherwise
	 */
	public boolean isCommented() {
		return fCommented;
	}
	
	/**
	 * @see ProfileLine#isKey()
	 */
	public boolean isKey() {
		// This line always reports being a key line.
		return true;
	}

	/**
	 * Returns the value of this KeyLine
	 * @return value or null if none
	 */
	public String getValue() {
		return fValue;
	}
	
	/**
	 * Sets whether this KeyLine is commented
	 * @param commented is true if it should be commented; false otherwise
	 */
	public void setCommented(boolean commented) {
		fCommented = commented;
	}

	/**
	 * Sets the value of this KeyLine
	 * @param value is the new value or null if none
	 */
	public void setValue(String value) {
		fValue = value;
	}
}
