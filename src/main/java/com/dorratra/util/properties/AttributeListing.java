package com.dorratra.util.properties;

import com.dorratra.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class to manage sets of attributes represented in a HashMap and as
 * a string in the form:
 *  name1=value1&name2=value2&..&namen=valuen
 *  
 */
public class AttributeListing 
{
    
    public static final String kUseBlameAttribute = "useblame";
    
    public static final String kNewTracerAttribute = "newmode";
    
    public static final String kSourceFileLineParameter = "source";
    
    public static final String kExternalSeparator = ",";
    private static final String kExternalSeparatorEncoded = "%2C";

    private static final String kEncodingChar = "%";
    
    public static final String kAttributeValueSeparator = "=";
    private static final String kAttributeValuePairSeparator = "&";
    
    private static final String kEncodingCharEncoded = "%25";
    private static final String kAttributeValueSeparatorEncoded = "%3D";
    private static final String kAttributeValuePairSeparatorEncoded = "%26";
    private static final String[] kUnencodedValues = {
        kEncodingChar, kAttributeValueSeparator, kAttributeValuePairSeparator, kExternalSeparator};
    private static final String[] kEncodedValues = {
        kEncodingCharEncoded, kAttributeValueSeparatorEncoded, kAttributeValuePairSeparatorEncoded, kExternalSeparatorEncoded};
    
    /** This is where the attribute/value pairs are stored. */
    private final HashMap /* <String, String> */ fAttributes = new HashMap();

    /**
     * Constructs an empty instance of this class with no attribute/value pairs.
     */
    public AttributeListing()
    {
    }

    /**
     * Constructs an instance of this class with the attribute/value pairs
     * taken from the attribute listing string.
     * @param attributeListing the string of a attribute/value pairs to be
     * loaded initially into this class.
     */
    public AttributeListing(String attributeListing)
    {
        this();
        load(attributeListing);
    }
    
    /**
     * Adds an attribute value pair.
     * @param attribute the name of the attribute.
     * @param value the value to be associated with the attribute.
     */
    public void put(String attribute, String value)
    {
        fAttributes.put(attribute, value);
    }

    /**
     * Gets a value for an attribute.
     * @param attribute the name of the attribute whose value is desired.
     * @return String, the value of the attribute or <tt>null</tt> if there
     * is no value for that attribute.
     */
    public String get(String attribute)
    {
        return (String) fAttributes.get(attribute);
    }
    
    /**
     * Removes any value associated with the specified attribute.
     * @param attribute the name of the attribute whose value is to be removed.
     */
    public void remove(String attribute)
    {
        fAttributes.remove(attribute);
    }
    
    /**
     * Removes all attribute/value pairs.
     */
    public void clear()
    {
        fAttributes.clear();
    }
    
    /**
     * Gets the number of attribute/value pairs currently stored.
     * @return int the number of attributes.
     */
    public int size()
    {
        return fAttributes.size();
    }
    
    /**
     * Two objects are equal if they are both instances of this class and have
     * exactly the same attribute/value pairs.
     * @param obj the object to compare this object with.
     * @return boolean <tt>true</tt> if the two objects are equal, 
     * <tt>false</tt> otherwise.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof AttributeListing)
        {
            AttributeListing other = (AttributeListing) obj;
            return fAttributes.equals(other.fAttributes);
        }
        return false;
    }
    
    /**
     * The hash code for this attribute listing. This returns the hash code for the
     * internal map of attributes.
     * @return int the hash code for this object.
     */
    public int hashCode()
    {
        return fAttributes.hashCode();
    }
    
    /**
     * Loads a set of attribute/value pairs from a map into this object.
     * Nothing is loaded if the map is null.
     * @param attributeSet a Map containing attributes and values.
     */
    public void load(Map /* <String, String> */ attributeSet)
    {
    	// should not allow to load a null Set 
    	if (attributeSet!=null)
    	{
	    	Set keySet = attributeSet.keySet();
	        Iterator it = keySet.iterator();
	        String name;
	        String value;
	        while ( it.hasNext() )
	        {
	            name = (String) it.next();
	            value = (String) attributeSet.get(name);
	            put(name, value);
	        }
    	}
    }
    
    /**
     * Loads a set of attribute/value pairs from a string into this object. 
     * @param attributeListing the string containing attributes and values.
     */
    public void load(String attributeListing)
    {
        fAttributes.clear();
        if (attributeListing != null)
        {
            int offset = 0;
            int length = attributeListing.length();
    
            while (offset < length)
            {
                int equalPos = attributeListing.indexOf(kAttributeValueSeparator, offset);
                if (equalPos == -1)
                {
                    break;
                }
                String name = attributeListing.substring(offset, equalPos);
                offset = equalPos + kAttributeValueSeparator.length();
        
                int ampersandPos = attributeListing.indexOf(kAttributeValuePairSeparator, offset);
                if (ampersandPos == -1)
                {
                    ampersandPos = length;               
                }
                String value = attributeListing.substring(offset, ampersandPos);
                offset = ampersandPos + kAttributeValuePairSeparator.length();
                
                put(decode(name), decode(value));
            }
        }
    }
    
    /**
     * Saves the attribute/value pairs as a string that can be used to load
     * the pairs back into another instance. The pairs are sorted by attribute
     * name.
     * @return String with the attribute/value pairs encoded.
     */
    public String save()
    {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        ArrayList names = new ArrayList(fAttributes.keySet());
        Collections.sort(names);
        Iterator it = names.iterator();
        while (it.hasNext())
        {
            if (!firstTime)
            {
                sb.append(kAttributeValuePairSeparator);
            }
            String name = (String) it.next();
            String value = (String) fAttributes.get(name);
            
            sb.append(encode(name));
            sb.append(kAttributeValueSeparator);
            sb.append(encode(value));
            firstTime = false;
        }
        return sb.toString();
    }

    /**
     * Gets an iterator over the attribute names. This is not
     * thread safe.
     * @return Iterator over all the attribute names.
     */
    public Iterator getKeys()
    {
        return fAttributes.keySet().iterator();
    }
    
    /**
     * Dumps all the attribute/value pairs to System.out. This is used 
     * only for debugging.
     */
    public void debug_show()
    {
        System.out.println("There are "+fAttributes.size()+" pairs:");
        Iterator keys = fAttributes.keySet().iterator();
        while (keys.hasNext())
        {
            String name = (String)keys.next();
            String value = (String)fAttributes.get(name);
            System.out.println("\t["+name+"] = ["+value+"]");
        }
    }
    
    /**
     * Encodes a string replacing the special interpretable characters with
     * '%xx' where xx in the hex value of the character.
     * @param input the string to be encoded.
     * @return String the encoded string.
     */
    private static String encode(String input)
    {
        return StringUtils.multipleReplace(input, kUnencodedValues, kEncodedValues);
    }

    /**
     * Decodes a string replacing the hex digit encoded characters
     * with their original characters. Encoded character are specified
     * as %xx where xx is the hex value.
     * @param input the string to be decoded.
     * @return String the decoded string.
     */
    private static String decode(String input)
    {
        return StringUtils.multipleReplace(input, kEncodedValues, kUnencodedValues);
    }
    
    /**
     * Gets a string representation of this object.
     * @return the string representation of this object.
     */
    public String toString()
    {
        return getClass().getName() + fAttributes;
    }
}
