package com.dorratra.rave.agent.config.parser;

import com.dorratra.rave.agent.config.ConfigException;
import com.dorratra.util.PropertyNotFoundException;
import com.dorratra.util.PropertySubstitutionStringParser;
import com.dorratra.util.properties.IndexedProperties;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * This class holds all helper methods to parse XML elements.
 */
public class ElementParserHelper {

	/**
	 * The object to be used as a locking point while accessing agent properties.
	 */
	private static final Object kLockingObject = new Object();
	
	/**
	 * The agent properties which may be used while substituting properties in a property string.
	 */
	private static IndexedProperties agentProps;
	
	/**
	 * This method will set the agent properties that will be used for substituting properties in 
	 * config file.
	 * @param props
	 */
	public static final void setAgentProps(IndexedProperties props) {
		// Writes go through the same lock as reads in getOptionalAttribute, so a substitution
		// never sees a half-published property set.
		synchronized (kLockingObject) {
			agentProps = props;
		}
	}
	
	/**
	 * This method returns the agent properties.
	 * @return
	 */
	public static final IndexedProperties getAgentProps() {
		// Reading under the lock pairs with setAgentProps so callers on other threads see the
		// latest assigned properties.
		synchronized (kLockingObject) {
			return agentProps;
		}
	}

	/**
	 * This method will parse an xml element and return 
	 * the String value of the required attribute as specified in the XML element.
	 * Property substitution will be done.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final String getRequiredAttribute (Element element, String attributeName) throws ConfigException {
		return getRequiredAttribute(element, attributeName, true);
	}
	
	/**
	 * This method will parse an xml element and return 
	 * the String value of the required attribute as specified in the XML element.
	 * Property substitution will be done.
	 * @param element
	 * @param attributeName
	 * @param substituteProperties : Substitute properties in text?
	 * @return
	 */
	public static final String getRequiredAttribute (Element element, String attributeName, boolean substituteProperties) throws ConfigException {
		// Null here only means the attribute is absent; an empty value passes as present.
		String val = getOptionalAttribute(element, attributeName, substituteProperties);
		if (val == null) throw new ConfigException("Missing Required Attribute: " + attributeName);
		return val;
	}

	/**
	 * This method will parse a xml element and return the String 
	 * value of the optional attribute in that xml element if the attribute exists and
	 * return the default String value if the attribute doesn't exist in xml element.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final String getAttribute (Element element, String attributeName, String defaultValue) throws ConfigException {
		return getAttribute(element, attributeName, defaultValue, true);
	}
	
	/**
	 * This method will parse a xml element and return the String 
	 * value of the optional attribute in that xml element if the attribute exists and
	 * return the default String value if the attribute doesn't exist in xml element.
	 * @param element
	 * @param attributeName
	 * @param substituteProperties : Substitute properties in text?
	 * @return
	 */
	public static final String getAttribute (Element element, String attributeName, String defaultValue, boolean substituteProperties) throws ConfigException {
		String val = getOptionalAttribute(element, attributeName, substituteProperties);
		// The default is used only when the attribute is absent, never when it is present but
		// empty.
		if (val == null) val = defaultValue;
		return val;
	}
	
	/**
	 * This method will return the String value of the specified attribute if the attribute
	 * exists; otherwise it will return 'null'.
	 * Property substitution will be done.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final String getOptionalAttribute (Element element, String attributeName) throws ConfigException {
		return getOptionalAttribute(element, attributeName, true);
	}
	
	/**
	 * This method will return the String value of the specified attribute if the attribute
	 * exists; otherwise it will return 'null'.
	 * @param element
	 * @param attributeName
	 * @param substituteProperties : Substitute properties in text?
	 * @return
	 */
	public static final String getOptionalAttribute (Element element, String attributeName, boolean substituteProperties) throws ConfigException {
		// The whole lookup and substitution runs under the same lock as setAgentProps, so a
		// concurrent swap of agentProps cannot change the property set midway through one
		// attribute; substitution uses whatever props were last set, which may still be null if
		// setAgentProps was never called.
		synchronized (kLockingObject) {
			Attr attribute = element.getAttributeNode(attributeName);
			// An absent attribute gives null, which callers treat as "not set"; an attribute
			// present with an empty value is returned as an empty string, not null.
			if (attribute == null) return null;
			if (substituteProperties) {
				PropertySubstitutionStringParser parser;
				try {
					// Substitution happens while the parser is built, so an unknown property fails
					// here and is turned into a ConfigException naming that property.
					parser = new PropertySubstitutionStringParser(attribute.getValue(), agentProps);
				} catch (PropertyNotFoundException e) {
					throw new ConfigException("Property not found: " + e.getPropertyName());
				}
				return parser.getPropertySubstitutedString();
			}
			return attribute.getValue();
		}
	}

	/**
	 * This method will parse a given String and return its boolean 
	 * value if the String carries a boolean value.
	 * @param value
	 * @return
	 */
	private static final boolean parseBooleanValue(String attribute, String value) throws ConfigException {
		// Only "true" or "false", in any letter case, are accepted; anything else, including an
		// empty string, is a config error rather than silently false.
		if (value.equalsIgnoreCase("true")) return true;
		else if (value.equalsIgnoreCase("false")) return false;
		else throw new ConfigException("Non boolean value in boolean attribute '" + attribute + "'; Value: " + value);
	}
	
	/**
	 * This method will parse a xml element and return the  
	 * boolean value if that xml element have the specified boolean attribute.
	 * This assumes that the attribute value take either 'true' or 'false' values.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final boolean getBooleanAttribute (Element element, String attributeName, boolean defaultValue) throws ConfigException {
		return getBooleanAttribute(element, attributeName, defaultValue, true);
	}
	
	/**
	 * This method will parse a xml element and return the  
	 * boolean value if that xml element have the specified boolean attribute.
	 * This assumes that the attribute value take either 'true' or 'false' values.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final boolean getBooleanAttribute (Element element, String attributeName, boolean defaultValue, boolean substituteProperties) throws ConfigException {
		String attribute = getOptionalAttribute(element, attributeName, substituteProperties);
	    // A missing attribute yields the default, but a present one with a bad value still throws.
	    if (attribute == null) return defaultValue;
		return parseBooleanValue(attributeName, attribute);
	}
		
	/**
	 * This method will parse a xml element and return the
	 * boolean value if that xml element has a required boolean
	 * attribute. This assumes that the attribute value take either
	 * 'true' or 'false' values.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final boolean getBooleanAttribute (Element element, String attributeName) throws ConfigException {
		String attribute = getRequiredAttribute(element, attributeName);
		return parseBooleanValue(attributeName, attribute);
	}
	
	/**
	 * This method will parse a given xml element and 
	 * return its int value of the specified required attribute.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final int getRequiredIntegerAttribute (Element element, String attributeName) throws ConfigException {
		String attribute = getRequiredAttribute(element, attributeName);
		try {
			// Values outside int range fail here too, and are reported as invalid numbers.
			return Integer.parseInt(attribute);
		} catch (NumberFormatException e) {
			throw new ConfigException("Invalid numeric attribute '" + attributeName + "'. Value: " + attribute);
		}
	}
	
	/**
	 * This method will parse a given xml element and 
	 * return its int value of the specified optional 
	 * attribute. It will assume an default int value if the specified
	 * attribute doesn't exist in the xml element.
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static final int getOptionalIntegerAttribute (Element element, String attributeName, int defaultValue) throws ConfigException {
		// This always substitutes properties, so a "${...}" style value is resolved before
		// parsing.
		String attribute = getOptionalAttribute(element, attributeName);
		if (attribute == null) return defaultValue;
		try {
			return Integer.parseInt(attribute);
		} catch (NumberFormatException e) {
			throw new ConfigException("Invalid numeric attribute '" + attributeName + "'. Value: " + attribute);
		}
	}
}
