/*
 * Resolves XML external entities from class resources: only the last path segment of the system id
 * is kept, prefixed and looked up through the given class, and a null return lets the parser fall
 * back to its default resolution.
 */
package com.dorratra.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CustomResourceEntityResolver implements EntityResolver {
	private final Class fClassContext; 
	private final String fResourcePrefix;
	
	public CustomResourceEntityResolver(Class classContext, String resourcePrefix) {
		assert classContext != null;
		assert resourcePrefix != null;
		
		fClassContext = classContext;
		fResourcePrefix = resourcePrefix;
	}
	
	/**
	 * @see org.xml.sax.EntityResolver#resolveEntity(String, String)
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		// resolve only the file name part of the system id against the class resources
		String file = systemId.substring(systemId.lastIndexOf('/') + 1, systemId.length());
		// For prefix "dtd/" and system id "a/b/c.dtd" the lookup name is "dtd/c.dtd".
		URL url = fClassContext.getResource(fResourcePrefix + file); 

		// Stays null when the resource is missing or its stream cannot be opened.
		InputSource inputSource = null;
		try {
			if (url != null) {
				InputStream is = url.openStream();
				inputSource = new InputSource(is);
			}
		} catch (IOException e) {
		} 
		
		return inputSource;
	}

}
