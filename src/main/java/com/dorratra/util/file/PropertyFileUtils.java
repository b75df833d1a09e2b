package com.dorratra.util.file;

import com.dorratra.util.string.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Static utility methods for the extraction and editing
 * of the contents of a *.properties file.
 */
public class PropertyFileUtils {

    /**
     * Loads a properties file and converts it into a Properties object
     * @param fileStr Name (including path) of the file
     */
    public static Properties convertFileToProperties(String fileStr) {
        return convertFileToProperties(new File(fileStr));
    }

    /**
     * Loads a properties file and converts it into a Properties object
     * @param file File to convert
     */
    public static Properties convertFileToProperties(File file) {
        // A missing file yields an empty Properties rather than null, and a read error leaves
        // whatever was loaded before the failure.
        Properties props = new Properties();
        if (file.exists()) {
            try {
                // The stream is closed even if load throws.
                FileInputStream input = new FileInputStream(file);
                try {
                    props.load(input);
                } finally {
                    input.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return props;
    }

	/**
	 * Returns true if prop matches any key of propTable. A '*' in a key
	 * matches any text, so the key hm.message.*.description matches
	 * the prop hm.message.blarp.description
	 * @param prop the property to look for
	 * @param propTable the properties table
	 * @return true if a matching key is found, false otherwise
	 */
	public static boolean propertyExistsInTable(String prop, Properties propTable) {
		boolean result = false;
		// propertyNames also walks any defaults chained into the table, not just its own entries.
		Enumeration propEnum = propTable.propertyNames();
		while (propEnum.hasMoreElements()) {
			String key = propEnum.nextElement().toString();
			// convert key into regex format
			String expr = "";
			// replace '.' with '\.'
			expr = key.replaceAll("\\.","\\\\.");
			// replace '*' with '(.*)'
			expr = expr.replaceAll("\\*","\\(.*\\)");
			// String.matches needs the whole prop to match, so a key that is only a prefix of prop
			// does not count.
			if (prop.matches(expr)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
    /**
     * Determines whether a given property should be inserted to a given file.
     * Returns true if prop, shortened by one statement, can be found in file,
     * which would mean the property is descendant from something already in the file.
     * Properties with fewer than 3 statements return false.
     * @param prop the property to check
     * @param fileStr name (including path) of the file
     * @return true if property should be inserted to file, false otherwise.
     */
    public static boolean propertyShouldBeInsertedToFile(String prop, String fileStr) {
        return propertyShouldBeInsertedToFile(prop, new File(fileStr));
    }

    /**
     * Determines whether a given property should be inserted to a given file.
     * Returns true if prop, shortened by one statement, can be found in file,
     * which would mean the property is descendant from something already in the file.
     * Properties with fewer than 3 statements return false.
     * @param prop the property to check
     * @param file the file to search
     * @return true if property should be inserted to file, false otherwise.
     */
    public static boolean propertyShouldBeInsertedToFile(String prop, File file) {
        boolean result = false;
        // a prop shorter than 3 statements (a.b.c) has no parent to look up
        if (StringUtils.getPropLength(prop) < 3) {
            return result;
        }
        // see if prop, shortened to one less statement, exists in file
        String shortProp = StringUtils.shortenProp(prop);
        // Dots are escaped so the shortened prop is searched for literally rather than with '.'
        // matching any character.
        String escapedShortProp = shortProp.replaceAll("\\.","\\\\\\.");
        try {
            result = FileUtils.isExpressionInFile(escapedShortProp, file);
        } catch (IOException ioe) {
            // A read failure is printed and reported as false, the same as not found.
            ioe.printStackTrace();
        }
        return result;
    }

	/**
	 * Method to look up the value of a given property in a Properties table.
	 * Keys are compared case-insensitively.
	 * @param prop the property whose value we're looking for
	 * @param propTable the properties table
	 * @return the value of prop, or an empty string if it is not found
	 */
	public static String getPropertyValue(String prop, Properties propTable) {
		String result = "";
		Enumeration propEnum = propTable.propertyNames();
		while (propEnum.hasMoreElements()) {
			String key = propEnum.nextElement().toString();
			// The first key that matches ignoring case wins; when two keys differ only in case,
			// which one is returned depends on enumeration order.
			if (prop.intern().equalsIgnoreCase(key.intern())) {
				result = propTable.getProperty(key);
				break;
			}
		}
		return result;
	}
	
    /**
     * Method to extract the value of a given property from a properties file.
     * This method makes no assumption about whether key is a varargs key or a
     * hard-coded key. For example, calling this method with key ex.introscope.agentmanager.processid.(.*)
     * will yield a result based SOLELY on whether the file literally has a key with that name
     * @param key The property whose value we're looking for. May be in varargs format
     *   (ex. agent.(.*).agentmonitor.(.*).name) or in hard-coded format
     *   (ex. agent.AggregateTransaction.agentmonitor.Transactions.name)
     * @param fileStr Name (including path) of the file
     * @return the value of prop
     */
    public static String extractPropertyFromFile(String key, String fileStr) {
        return extractPropertyFromFile(key, new File(fileStr));
    }

    /**
     * Method to extract the value of a given property from a properties file.
     * This method makes no assumption about whether key is a varargs key or a
     * hard-coded key. For example, calling this method with key ex.introscope.agentmanager.processid.(.*)
     * will yield a result based SOLELY on whether the file literally has a key with that name
     * @param key The property whose value we're looking for. May be in varargs format
     *   (ex. agent.(.*).agentmonitor.(.*).name) or in hard-coded format
     *   (ex. agent.AggregateTransaction.agentmonitor.Transactions.name)
     * @param file File to extract the property from
     * @return the value of prop
     */
    public static String extractPropertyFromFile(String key, File file) {
        String val = "";
        Properties propTable = convertFileToProperties(file);
        Enumeration propEnum = propTable.propertyNames();
        while (propEnum.hasMoreElements()) {
            String propKey = propEnum.nextElement().toString();
            // The comparison is exact and case-sensitive, and key is not treated as a regex, so a
            // key like agent.(.*).name matches only itself.
            if (propKey.equals(key)) {
                val = propTable.getProperty(propKey);
                break;
            }
        }
        return val;
    }

    /**
     * Method to change the value of a given property in a properties file.
     * @param fileStr Name (including path) of the file
     * @param propertyToEdit the property to edit. It should exist in the file
     * @param newValue the new value to set
     */
    public static String editPropertyInFile(String fileStr, String propertyToEdit, String newValue)
        throws IOException {
        String result = editPropertyInFile(new File(fileStr), propertyToEdit,
            newValue);
        return result;
    }

    /**
     * Method to change the value of a given property in a properties file.
     * Permits setting of paddingSpace
     * @param fileStr Name (including path) of the file
     * @param propertyToEdit the property to edit. It should exist in the file
     * @param newValue the new value to set
     * @param paddingSpace characters to add to either side of the "=" sign. For
     * example, "\t", or "", or " "
     */
    public static String editPropertyInFile(String fileStr, String propertyToEdit, String newValue, String paddingSpace) throws IOException {
        String result = editPropertyInFile(new File(fileStr), propertyToEdit,
            newValue, paddingSpace);
        return result;
    }

    /**
     * Method to change the value of a given property in a properties file.
     * @param file File to edit. Note: method will modify this file
     * @param propertyToEdit the property to edit. It should exist in the file
     * @param newValue the new value to set
     */
    public static String editPropertyInFile(File file, String propertyToEdit, String newValue) throws IOException {
        String result = editPropertyInFile(file, propertyToEdit, newValue, "");
        return result;
    }
    
    /**
     * Method to change the value of a given property in a properties file.
     * @param file File to edit. Note: method will modify this file
     * @param propertyToEdit the property to edit. It should exist in the file
     * @param newValue the new value to set
     * @param paddingSpace characters to add to either side of the "=" sign. For
     * example, "\t", or "", or " "
     */
    public static String editPropertyInFile(File file, String propertyToEdit, String newValue, String paddingSpace) throws IOException {
        // Any IOException while reading or writing the file propagates to the caller.
        String workstring = "";
        StringBuffer buf = new StringBuffer();
        workstring = FileUtils.convertFileToString(file);
        // escape backslashes in newValue
        String escapedValue = newValue.replaceAll("\\\\","\\\\\\\\\\\\\\\\");
        // escape $ if necessary
        escapedValue = escapedValue.replaceAll("\\$","\\\\\\$");
        // propertyToEdit is matched literally at the start of a line; the first such line is
        // replaced and everything to the end of that line is overwritten.
        String before = "(?m)^([ \\t\\f]*)" + Pattern.quote(propertyToEdit) + paddingSpace + "=" + paddingSpace + "(.*)";
        String after = "$1" + propertyToEdit + paddingSpace + "=" + paddingSpace + escapedValue;
        // If no line matches, the text is unchanged but is still written back to the file.
        workstring = workstring.replaceFirst(before,after);
        FileUtils.convertStringToFile(workstring, file);
        // The returned string is always empty.
        return buf.toString();
    }

    /**
     * Method to insert a given property and its value into a properties file.
     * @param fileStr Name (including path) of the file
     * @param propertyToInsert the property to insert. Cannot be in varargs format
     * @param valueToInsert the value to set
     */
    public static void insertPropertyToFile(String fileStr, String propertyToInsert, String valueToInsert) throws IOException {
        insertPropertyToFile(new File(fileStr), propertyToInsert, valueToInsert);
    }

    /**
     * Method to insert a given property and its value into a properties file.
     * Permits setting of paddingSpace
     * @param fileStr Name (including path) of the file
     * @param propertyToInsert the property to insert. Cannot be in varargs format
     * @param valueToInsert the value to set
     * @param paddingSpace characters to add to either side of the "=" sign
     */
    public static void insertPropertyToFile(String fileStr, String propertyToInsert, String valueToInsert, String paddingSpace) throws IOException {
        insertPropertyToFile(new File(fileStr), propertyToInsert, valueToInsert, paddingSpace);
    }

    /**
     * Method to insert a given property and its value into a properties file.
     * @param file File to insert the property into. Note: method will modify this file
     * @param propertyToInsert the property to insert. Cannot be in varargs format
     * @param valueToInsert the value to set
     */
    public static String insertPropertyToFile(File file, String propertyToInsert, String valueToInsert) throws IOException {
        return insertPropertyToFile(file, propertyToInsert, valueToInsert, "");
    }
    
    /**
     * Method to insert a given property and its value into a properties file.
     * The line is inserted after the last line containing the property, or else
     * after the last paragraph containing the shortened property.
     * @param file File to insert the property into. Note: method will modify this file
     * @param propertyToInsert the property to insert. Cannot be in varargs format
     * @param valueToInsert the value to set
     * @param paddingSpace characters to add to either side of the "=" sign
     * @return a description of where the line was inserted
     */
    public static String insertPropertyToFile(File file, String propertyToInsert, String valueToInsert, String paddingSpace) throws IOException {
        StringBuffer buf = new StringBuffer();
        // The dots are escaped so that both the search and the line-anchored insert treat the
        // property name literally.
        String escapedProp = propertyToInsert.replaceAll("\\.","\\\\\\.");
        String lineToInsert = propertyToInsert + paddingSpace + "=" + paddingSpace + valueToInsert;
        boolean shouldInsertAfterLine = false;
        try {
        	// If this check fails the IOException is printed and the method falls back to
        	// inserting after the paragraph.
        	shouldInsertAfterLine = FileUtils.isExpressionInFile(escapedProp, file);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        String workStr = "";
        try {
            // If the file is missing, workStr stays empty and only the inserted line is written
            // to it; other read failures propagate.
            workStr = FileUtils.convertFileToString(file);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (file.exists()) {
                throw ioe;
            }
        }
        // append that the line will be inserted
  		buf.append("Inserting line: \n\t");
  		buf.append(lineToInsert);
        if (shouldInsertAfterLine) {
    		// append that it will be inserted after a certain location
    		buf.append("After last line containing expression: \n\t");
    		buf.append(escapedProp);
        	workStr = StringUtils.insertLineAfterLine(workStr, lineToInsert, escapedProp);
        } else {
        	// insert after the paragraph of the shortened property
        	String shortProp = StringUtils.shortenProp(propertyToInsert);
        	String escShortProp = shortProp.replaceAll("\\.","\\\\\\.");
    		// append that it will be inserted after a certain location
    		buf.append("After last paragraph containing expression: \n\t");
    		buf.append(escShortProp);        	
        	workStr = StringUtils.insertLineAfterParagraph(workStr, lineToInsert, escShortProp);
        }
		try {
			FileUtils.convertStringToFile(workStr, file);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
        return buf.toString();
    }
    
    /**
     * Method to convert the contents of a Properties object to a string.
     * Defaults to tab-delimiting
     * @param table Properties to convert
     */
    public static String convertPropertiesToString(Properties table) {
    	return convertPropertiesToString(table, "\t");
    }

    /**
     * Method to convert the contents of a Properties object to a string.
     * Permits custom overriding of delimiter.
     * @param table Properties to convert
     * @param delimiter the delimiter to use between each property name and its
     * value in the final output
     */
    public static String convertPropertiesToString(Properties table,
        String delimiter) {
        StringBuffer buf = new StringBuffer();
        Enumeration propEnum = table.propertyNames();
        while (propEnum.hasMoreElements()) {
            String name = propEnum.nextElement().toString();
            String value = table.getProperty(name);
            buf.append(name).append(delimiter);
            // Entries come out in Hashtable order, not file order, one per line with the platform
            // line separator.
            buf.append(value).append(System.getProperty("line.separator"));
        }
        return buf.toString();
    }

    /**
     * Method to print the contents of a Properties object to the standard output.
     * Defaults to tab-delimiting
     * @param table Properties to print
     */
    public static void printProperties(Properties table) {
        System.out.println(convertPropertiesToString(table));
    }

    /**
     * Method to print the contents of a Properties object to the standard output.
     * Permits custom overriding of delimiter.
     * @param table Properties to print
     * @param delimiter the delimiter to use between each property name and its
     * value in the final output
     */
    public static void printProperties(Properties table, String delimiter) {
        System.out.println(convertPropertiesToString(table, delimiter));
    }

}
