/*
 * Filters a string iterator down to the keys that, after trimming and optional lowercasing, begin
 * with a prefix. hasNext and next share a one-key lookahead, where hasKey marks whether
 * nextElement holds a match not yet returned.
 */
package com.dorratra.util.properties;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 
 * A class for iterate only over those entries key starts with a particular prefix.   
 * 
 */
class PrefixedKeysIterator implements Iterator<String>
{
	private final Iterator<String> iterator;

	private final String keyPrefix;

	private String nextElement;

	private boolean hasKey;
	
	private boolean caseSensitiveCompare;

	public PrefixedKeysIterator(final Iterator<String> mainIterator,
			                    final String keyPrefix,
			                    final boolean caseSensitiveCompare) {
		this.iterator = mainIterator;
		this.caseSensitiveCompare = caseSensitiveCompare;
		if (!this.caseSensitiveCompare && keyPrefix != null)
		{
			this.keyPrefix = keyPrefix.toLowerCase();
		}
		else 
		{
			this.keyPrefix = keyPrefix;
		}
	}

	@Override
	public boolean hasNext() {
		if (!this.hasKey && !setNextElement()) {
			return false;
		}
		return true;
	}

	@Override
	public String next() {
		if (!this.hasKey && !setNextElement()) {
			throw new NoSuchElementException();
		}
		hasKey = false;
		return this.nextElement;
	}

	@Override
	public void remove() {
		// Not Supported
	}

	/**
	 * Consumes wrapped keys until one matches; a null prefix or iterator yields nothing.
	 */
	private boolean setNextElement() {
		String key;
		while (keyPrefix != null 
				&& iterator != null 
				&& this.iterator.hasNext()) {
			key = this.iterator.next();
			// The key must be strictly longer than the prefix, measured before trimming, so a bare
			// prefix never matches.
			if (key != null 
					&& key.length() > keyPrefix.length()) 
			{

				String keyTrimed = this.caseSensitiveCompare? key.trim() : key.toLowerCase().trim();
				if (keyTrimed.startsWith(keyPrefix)) {
					// Returns the original key, not its trimmed or lowercased form.
					this.nextElement = key;
					this.hasKey = true;
					return true;
				}
			}
		}
		return false;
	}

}
