package com.dorratra.util.properties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Inexistent properties may be defined using a combination of other keys. 
 * This class helps to do so.
 */
public class MultiPropertyKeyAdapter {
    private final Properties properties;
    private final EnvironmentPropertiesHandler  envPropertyhandler;
    private final Map updatedPropertyKeys = new Hashtable();
    
    /**
     * The propertiesToAdapt are adapted to updated property keys if needed. All the methods 
     * use this adapted copy of properties. 
     * @param propertiesToAdapt the properties to copy
     */
    public MultiPropertyKeyAdapter(Properties propertiesToAdapt) 
    {
        Properties properties = new Properties();
        envPropertyhandler = EnvironmentPropertiesHandler.getInstance();

        //Thread safety
        synchronized (propertiesToAdapt) 
        {   
            properties.putAll(propertiesToAdapt);
        }
        this.properties = properties;
    }
    
    /**
     * 
     * @param key
     * @return <code>true</code> if the key exists in the map
     */
    public boolean propertyExists(String key)
    {
        if (key == null)
        {
            return false;
        }
        return properties.containsKey(key);
    }

    /**
     * This stores the given mappedkey for a require key. Lookup in the keys is performed in the
     * order they were added. key a new property key
     * mappedkey is a key in properties used to bind the keys
     * @param mappedkey
     * @param key
     */
    public void setKeyMapping(final Object mappedkey, final String key)
    {
        if (key == null || mappedkey == null)
        {
            
            throw new NullPointerException("Key(s) can't be null");
        }
        if (!updatedPropertyKeys.containsKey(key))
        {
            List mappedkeys = new ArrayList();
            if (!mappedkeys.contains(mappedkey))
            {
                mappedkeys.add(mappedkey);
                updatedPropertyKeys.put(key, mappedkeys);
            }
            
        }
        else 
        {
            List mappedkeys = (List) updatedPropertyKeys.get(key);
            mappedkeys.add(mappedkey);
        }
    }

    /**
     * Gives adapted copy of properties in an order , 1) stores value if it is a system property, 
     * 2) stores value if it is an environment entry, 3) try to backtrack to a defined property
     * in a plain properties file and pulls the value 4) returns the defined property value
     * from plain files as it is.  
     * @return the adapted copy
     */
    public Properties getAdaptedProperties()
    {
        Properties copy = new Properties();
        copy.putAll(properties);
        updatePropertyKeys(copy);
        return copy;
    }

    /**
     * Gets the value for a mapped key following the precedence rules.
     * @param key
     * @return the value or <code>null</code>
     */
    public String getMappedPropertyValue(final String key)
    {
        if (key == null)
        {
            throw new NullPointerException("Key can't be null");
        }
        List mappedKeys = (List)  updatedPropertyKeys.get(key);
        if (mappedKeys == null)
        {
            return null;
        }
        String propertyValue = getValueAsPerPrecedence(mappedKeys, (Properties) properties.clone());
        return propertyValue;
    }

    /**
     * Returns value for a system property.
     * @param mappedkey
     * @return the value or <code>null</code>
     */
    private String getSystemPropertyValue(final String mappedkey)
    {
        if (mappedkey == null)
        {
            return null;
        }
        return System.getProperty(mappedkey);
    }

    /**
     * Makes sure that value from the plain properties file is transferred to the corresponding defined keys.
     * @param properties2
     */
    private void updatePropertyKeys(Properties properties2)
    {
        Iterator iter = updatedPropertyKeys.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            List mappedKeys = (List)entry.getValue();
            
            String propertyValue = getValueAsPerPrecedence(mappedKeys, properties2);  
            if (propertyValue != null)
            {
                properties2.put(key, propertyValue);
            }
        }
    }

    /**
     * Finds property value from mapped keys following the precedence rule:    
     * 1) stores value if it is a system property,   
     * 2) stores value if it is an environment entry,
     * 3) try to backtrack to a defined property in a plain properties   
     * file and pulls the value 
     * 
     * Backtrack: See example for this comment: //Here we do back track
     * @param keysInPrecedenceOrder
     * @param properties
     * @return the value or <code>null</code>
     */
    private String getValueAsPerPrecedence(List keysInPrecedenceOrder, Properties properties)
    {
        String propertyValue = null;
        
        //first look for the property value defined as a java system property  
        int i = 0;
        while (i < keysInPrecedenceOrder.size())
        {
            Object mappedKey = keysInPrecedenceOrder.get(i);
            if (mappedKey instanceof DerivedProperty)
            {
                DerivedProperty prop = (DerivedProperty)mappedKey;
                propertyValue = getSystemPropertyValue(prop.getPropertyName()); 
            }
            else 
            {
                //cast will be ok
                String mappedkey = (String)mappedKey;
                propertyValue = getSystemPropertyValue(mappedkey);
                if (propertyValue != null && propertyValue.length() > 0)
                {
                    
                    //Here we do back track
                    properties.remove(mappedkey);
                }
            }
            
            if (propertyValue == null || propertyValue.length() <= 0)
            {
                i++;
            }
            else 
            {
                break;
            }
            
        }
        //next look for the property value defined in env Vars
        if (propertyValue == null || propertyValue.length() <= 0)
        {
            i = 0;
            while (i < keysInPrecedenceOrder.size())
            {
                Object mappedKey = keysInPrecedenceOrder.get(i);
                if (mappedKey instanceof DerivedProperty)
                {
                    DerivedProperty prop = (DerivedProperty)mappedKey;
                    propertyValue = envPropertyhandler.getProperty(prop.getPropertyName());
                }
                else 
                {
                    //cast will be ok
                    String mappedkey = (String)mappedKey;
                    propertyValue = envPropertyhandler.getProperty(mappedkey);
                }
                
                if (propertyValue == null || propertyValue.length() <= 0)
                {
                    i++;
                }
                else 
                {
                    break;
                }
            }
        }
        //next look for the property value defined in a plain properties conf file
        if (propertyValue == null || propertyValue.length() <= 0)
        {
            i = 0;
            while (i < keysInPrecedenceOrder.size())
            {
                Object mappedKey = keysInPrecedenceOrder.get(i);
                if (mappedKey instanceof DerivedProperty)
                {
                    DerivedProperty prop = (DerivedProperty)mappedKey;
                    propertyValue = prop.getValue();
                }
                else 
                {
                    //cast will be ok
                    String mappedkey = (String)mappedKey;
                    propertyValue = (String)properties.remove(mappedkey); 
                }
                
                if (propertyValue == null || propertyValue.length() <= 0)
                {
                    i++;
                }
                else 
                {
                    break;
                }
            }
        }
        return propertyValue;
    }
}
