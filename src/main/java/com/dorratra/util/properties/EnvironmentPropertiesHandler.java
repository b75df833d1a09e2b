package com.dorratra.util.properties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This Handler reads environment properties that begin with {@link #prefix}
 * and holds them in a {@link HashMap}
 */
public class EnvironmentPropertiesHandler {

	private final HashMap<String, String> envMap;

	private final String prefix = "apmenv_";

	private static volatile EnvironmentPropertiesHandler instance = null;

	private volatile boolean hasData = false;

	private EnvironmentPropertiesHandler() {
		envMap = new HashMap<String, String>();
		buildApmEnvEntriesMap();
	}

	/**
	 * gets an instance of this (Singleton)
	 *
	 * @return an instance
	 */
	public static EnvironmentPropertiesHandler getInstance() {
		if (instance == null) {
			synchronized (EnvironmentPropertiesHandler.class) {
				if (instance == null) {
					instance = new EnvironmentPropertiesHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * This will get the <code>key/value</code> from Environment Variables
	 * and newly construct the <code>key</code> by truncating {@code prefix} from it,
	 * replacing, '_' with '.', and lowercase all.
	 */
	private void buildApmEnvEntriesMap() {
		try {
			Map<String, String> env = System.getenv();
			if (env.isEmpty()) {
				return;
			}

			PrefixedKeysIterator itr = new PrefixedKeysIterator(env.keySet()
					.iterator(), prefix, false);
			StringBuilder builder = new StringBuilder(100);
			while (itr.hasNext()) {
				String key = itr.next();
				String value = env.get(key);
				if (value == null || value.length() <= 0) {
					continue;
				}
				key = parseKey(builder, key.toLowerCase().trim(), prefix);
				if (key.length() > 0) {
					this.envMap.put(key, value);
					this.hasData = true;
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	private String parseKey(final StringBuilder builder, final String key,
							final String prefix) {
		builder.setLength(0);
		int length = key.length();
		for (int i = prefix.length(); i < length; i++) {
			char x = key.charAt(i);
			if (x == '_') {
				builder.append('.');
			} else {
				builder.append(x);
			}
		}
		return builder.toString();
	}

	private static EnvironmentPropertiesHandler newSingletonInstance() {
		synchronized (EnvironmentPropertiesHandler.class) {
			instance = new EnvironmentPropertiesHandler();
			return instance;
		}
	}

	/**
	 * @return <code>true</code> if this handler has data
	 */
	public boolean hasData() {
		return hasData;
	}

	/**
	 * *NOTE*
	 * The <code>key</code> is lowercased before the lookup.
	 * <p/>
	 * Method will return null by default if no response is found, just like {@link java.util.Properties}
	 *
	 * @param key the keyword to find
	 * @return the value or null
	 */
	public String getProperty(String key) {
		if (hasData) {
			return envMap.get(key.toLowerCase());
		}
		return null;
	}

	/**
	 * gets all the entries for this envMap
	 *
	 * @return a set of entries if any<br>
	 * or <code>null</code> if none
	 */
	public Set<String> getAllKeys() {
		if (hasData) {
			return Collections.unmodifiableSet(this.envMap.keySet());
		}
		return null;
	}

}
