/*
 * Exposes a java.util.jar.Attributes through the IStringDictionaryReader interface, forwarding
 * each query to the wrapped object.
 */
package com.dorratra.util.adt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;

public class AttributesStringDictionaryReader implements IStringDictionaryReader {
	private final Attributes fAttributes;
	
	/**
	 * The constructor.
	 * 
	 * @param attributes - The attributes to wrap.
	 */
	public AttributesStringDictionaryReader(Attributes attributes) {
		fAttributes = attributes;
	}
	
	@Override
	public String getValue(String key) {
		return fAttributes.getValue(key);
	}
	
	@Override
	public int size() {
		return fAttributes.size();
	}

	@Override
	public boolean isEmpty() {
		return fAttributes.isEmpty();
	}

	@Override
	public boolean containsKey(String key) {
		// Attributes keys are Attributes.Name objects, so a plain String key would never match;
		// Name comparison ignores case.
		return fAttributes.containsKey(new Attributes.Name(key));
	}

	@Override
	public boolean containsValue(String value) {
		return fAttributes.containsValue(value);
	}
	
	@Override
	public Map newMap() {
		// A new HashMap from each Name's string form to its value, so changes to it leave the
		// wrapped attributes unchanged.
		Map results = new HashMap();
		for (Iterator iterator = fAttributes.keySet().iterator(); iterator.hasNext();) {
			Attributes.Name key = (Attributes.Name)iterator.next();
			String value = (String)fAttributes.get(key);
			results.put(key.toString(), value);
		}
		return results;
	}
}
