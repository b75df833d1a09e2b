package com.dorratra.rave.agent.config.parser;

import com.dorratra.rave.agent.config.ConfigException;

import org.w3c.dom.Element;

public final class PropertyParser {

	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	private static final String SECOND ="second";
	
	private static final String BYTES = "bytes";
	private static final String KBYTES = "kbytes";
	private static final String MBYTES = "mbytes";
	
	private Element element;
	
	public PropertyParser (Element element) throws ConfigException {
		this.element = element;
	}
	
	/**
	 * Returns the name of the property
	 * @return
	 * @throws ConfigException
	 */
	public String getName() throws ConfigException {
		return getAttributeValue("name");
	}

	/**
	 * Returns the value of the property
	 * @return
	 * @throws ConfigException
	 */
	public String getValue() throws ConfigException {
		return getAttributeValue("value");
	}
	
	/**
	 * Returns value of the specified attribute. 
	 * @param attributeName
	 * @param defaultAttributeVal : default value of the attribute if it doesn't exist
	 * @return
	 * @throws ConfigException
	 */
	public String getAttributeValue (String attributeName, String defaultAttributeVal) throws ConfigException {
		return ElementParserHelper.getAttribute(element, attributeName, defaultAttributeVal);
	}
	
	/**
	 * Gets required attribute value
	 * @param attributeName 
	 * @return
	 * @throws ConfigException
	 */
	public String getAttributeValue (String attributeName) throws ConfigException {
		return ElementParserHelper.getRequiredAttribute(element, attributeName);
	}
	
	/**
	 * Returns the value of the optional attribute
	 * @param attributeName
	 * @return
	 * @throws ConfigException
	 */
	public String getOptionalAttributeValue (String attributeName) throws ConfigException {
		return ElementParserHelper.getOptionalAttribute(element, attributeName);
	}
	
	/**
	 * Gets the boolean attribute value. 
	 * @return
	 * @throws ConfigException
	 */
	public boolean getBooleanValue () throws ConfigException {
		return ElementParserHelper.getBooleanAttribute(element, "value");
	}

	/**
	 * Gets the 'value' attribute as int value. 
	 * @return
	 * @throws ConfigException
	 */
	public int getIntValue () throws ConfigException {
		return ElementParserHelper.getRequiredIntegerAttribute(element, "value");
	}
	
	/**
	 * Gets the value attribute as a time unit multiplier
	 * @param attributeName : unit attribute name
	 * @param defaultMultiplier : default multiplier
	 * @return
	 * @throws ConfigException
	 */
	public int getTimeUnitMultiplier (String attributeName, int defaultMultiplier) throws ConfigException {
		String val = getOptionalAttributeValue(attributeName);
		if (val == null) return defaultMultiplier;
		// Units match by prefix of the full word, so "s", "sec" and "second" all give 1; an empty
		// value also matches and gives 1 because every string starts with "". Order matters: the
		// first unit tried wins for any shared prefix.
		if (SECOND.startsWith(val.toLowerCase())) return 1;
		else if (MINUTE.startsWith(val.toLowerCase())) return 60;
		else if (HOUR.startsWith(val.toLowerCase())) return 60*60;
		else throw new ConfigException("Invalid unit for time for property  '" + getName() + "'; Value: " + val);
	}
	
	/**
	 * Gets the 'value' attribute's data size multiplier
	 * @param attributeName : unit attribute name
	 * @param defaultMultiplier : default multiplier
	 * @return
	 * @throws ConfigException
	 */
	public int getDataSizeUnitMultilplier(String attributeName, int defaultMultiplier) throws ConfigException {
		String val = getOptionalAttributeValue(attributeName);
		if (val == null) return defaultMultiplier;
		// Prefix match: "b" gives 1, "k" or "kb" gives 1024, "m" gives 1048576; an empty value
		// matches "bytes" first and gives 1.
		if (BYTES.startsWith(val.toLowerCase())) return 1;
		else if (KBYTES.startsWith(val.toLowerCase())) return 1024;
		else if (MBYTES.startsWith(val.toLowerCase())) return 1024*1024;
		else throw new ConfigException("Invalid unit for data size for property  '" + getName() + "'; Value: " + val);
	}
	
	/**
	 * Returns the property as a String.
	 */
	@Override
	public String toString () {
		try {
			// Both name and value are required attributes; if either is absent the error message
			// is returned instead of throwing.
			return "'" + getName() + "' / '" + getValue() + "'";
		} catch (ConfigException e) {
			return e.getMessage();
		}
	}
}
