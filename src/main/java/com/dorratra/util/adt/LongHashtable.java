package com.dorratra.util.adt;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A hash table that uses longs as the keys. Keys are stored shifted by one.
 */
public final class LongHashtable {
	private static final int kDefaultInitialCapacity = 11;
	private static final float kLoadFactor = 1.0f;

	private Entry[]	fTable;
	private int	fCount;

	public LongHashtable() {
		this(kDefaultInitialCapacity);
	}

	public LongHashtable(int initialCapacity) {
		if (initialCapacity < 1) {
			throw new IllegalArgumentException("Capacity must be positive: " + initialCapacity);
		}
		
		fCount = 0;
		fTable = new Entry[initialCapacity];
	}

	public synchronized int getSize() {
		return fCount;
	}

	public synchronized void put(long key0, Object value) {
		// Keys are stored one higher, so a stored key of 0 stands for the caller's -1.
		long key = key0 + 1;
		// Only the low 31 bits feed the index, so keys that differ only in higher bits share a
		// bucket.
		int index = (int)(key & 0x7FFFFFFF) % fTable.length;
		Entry e = fTable[index];
		
		for (; e != null; e = e.fNext) {
			if (e.fKey == key) {
				e.fValue = value;
				return;
			}
		}

		e = fTable[index];
		Entry newEntry = new Entry(key, value, e);
		fTable[index] = newEntry;
		++fCount;
		
		// With load factor 1.0, a table of 11 grows to 23 when the 12th entry is added.
		if (fCount > fTable.length * kLoadFactor) {
			rehash();
		}
	}

	public Object get(long key0) {
		long key = key0 + 1;
		// The table is read once into a local so the whole lookup uses the same array even if put
		// grows it meanwhile.
		final Entry[] table = fTable;
		int index = (int) (key & 0x7FFFFFFF) % table.length;
		if (key == 0) {
			// Lookups of key -1 are done under the table lock.
			synchronized (this) {
				for (Entry e = table[index]; e != null; e = e.fNext) {
					if (e.fKey == key) {
						return e.fValue;
					}
				}
				return null;
			}
		} else {
			for (Entry e = table[index]; e != null; e = e.fNext) {
				if (e.fKey == key) {
					return e.fValue;
				}
			}
			return null;
		}
	}

	private void rehash() {
		// The new length is 2n+1, and every entry is copied to its bucket in the new array before
		// the field is switched.
		final Entry[] newTable = new Entry[fTable.length * 2 + 1];

		for (int i = 0; i < fTable.length; i++) {
			Entry e = fTable[i];
			Entry nextE = null;
			
			for (; e != null; e = nextE) {
				nextE = e.fNext;
				
				final int newIndex = (int)(e.fKey & 0x7FFFFFFF) % newTable.length;
				final Entry newNext = newTable[newIndex];
				newTable[newIndex] = new Entry(e.fKey, e.fValue, newNext);
			}
		}

		fTable = newTable;
	}

	public synchronized Enumeration elements() {
		// The enumerator walks this array from the last bucket down and is not locked while it
		// runs.
		return new HashtableEnumerator(fTable);
	}

	private static final class Entry {
		Entry		fNext;
		long 		fKey;
		Object 		fValue;
		
		private Entry(long key, Object val, Entry next) {
			fKey   = key;
			fValue = val;
			fNext  = next;
		}
	}

	private static final class HashtableEnumerator implements Enumeration {
		int			fIndex;
		Entry[]		fTableSnapshot;
		Entry		fEntry;

		HashtableEnumerator(Entry[] table) {
			fTableSnapshot = table;
			fIndex = table.length;
		}

		public boolean hasMoreElements() {
			// If we have a cached Entry ready to be returned, return true
			if (fEntry != null) {
				return true;
			}

			do {
				// Going down
				if (fIndex-- <= 0) {
					return false;
				}
				fEntry = fTableSnapshot[fIndex];
			} while (fEntry == null); // No entry in this bucket, continue one bucket down

			return true;
		}

		public Object nextElement() {
			if (fEntry == null) {
				// Going down
				while ((fIndex-- > 0) && ((fEntry = fTableSnapshot[fIndex]) == null))
					;
			}
			if (fEntry != null) {
				Entry e = fEntry;
				fEntry = e.fNext;
				return e.fValue;
			}
			throw new NoSuchElementException("HashtableEnumerator");
		}
	}

}
