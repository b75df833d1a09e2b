package com.dorratra.util.adt;

/**
 * A bidirectional int mapping that handles a limited set of operations suitable for filtering lists of values.
 * 
 * Rows may be hidden and shown.
 * 
 * @see com.dorratra.util.adt.BidirectionalIntMapping
 */
public final class BidirectionalIntFilter {
	/**
	 * A forward entry holding this value marks a hidden row; a shown row holds its position among
	 * the shown rows.
	 */
	public static final int kFilteredSentinal = -1;
	
	private int[] fForwardMappings;
	private int[] fReverseMappings;
	private int fSize;
	private int fFilteredSize;
	
	public BidirectionalIntFilter(int size) {
		initialize(size);
	}
	
	/**
	 * Initialize the translation table and size.  Clear all mappings.
	 * 
	 * @param size - the number of mappings.
	 */
	private void initialize(int size) {
		if (size < 0) {
			throw new IllegalArgumentException("Size must be non-negative");
		}
		
		fSize = size;
		fFilteredSize = size;
		// A zero size still allocates room for 10 so doubling in ensureCapacity never starts from
		// zero.
		int initialCapacity = (fSize == 0) ? 10 : (int)fSize;
		fForwardMappings = new int[initialCapacity];
		fReverseMappings = new int[initialCapacity];
		// Every row starts shown with an identity mapping, so filtered size equals size.
		for (int i = 0; i < fSize; i++) {
			fForwardMappings[i] = i;
			fReverseMappings[i] = i;
		}
	}
	
	/**
	 * Ensure the forward mapping array is at least of the given capacity, growing it exponentially if necessary.
	 * 
	 * @param capacity the minimum capacity
	 */
	private void ensureCapacity(int capacity) {
		while (fForwardMappings.length < capacity) {
			// Both arrays double together, so they always keep the same length.
			int[] newForwardMappings = new int[fForwardMappings.length * 2];
			System.arraycopy(fForwardMappings, 0, newForwardMappings, 0, fForwardMappings.length);
			fForwardMappings = newForwardMappings;
			
			int[] newReverseMappings = new int[fReverseMappings.length * 2];
			System.arraycopy(fReverseMappings, 0, newReverseMappings, 0, fReverseMappings.length);
			fReverseMappings = newReverseMappings;
		}
	}
	
	/**
	 * Set the size of the mappings, removing all existing mappings.
	 * 
	 * @param size - the new size.
	 */
	public void setSize(int size) {
		initialize(size);
	}
	
	/**
	 * Get the size of the mappings.  This may be different from the filtered size if some rows are hidden.
	 * 
	 * @return The size of the filter.
	 */
	public int getSize() {
		return fSize;
	}
	
	/**
	 * Get the filtered size of the filter, that is, the number of rows that are shown.
	 * 
	 * @return The filtered size of the filter.
	 */
	public int getFilteredSize() {
		return fFilteredSize;
	}

	/**
	 * Insert a new hidden row at the given index.
	 * 
	 * @param index - The index to which the new row will be inserted.
	 * @exception IllegalArgumentException if the specified index falls outside the range of the list.  That is, an exception is
	 * thrown for all index values less than zero or greater than the size of the list.
	 */
	public void insert(int index) {
		if (index < 0 || index > fSize)
			throw new IllegalArgumentException("index of " + index + " is outside the range [0," + fSize + "]");

		ensureCapacity(fSize + 1);

		// shift all of the forward mappings down
		if ((fSize - index) > 0) {
			System.arraycopy(fForwardMappings, index, fForwardMappings, index + 1, (fSize - index));
		}
		// The new row starts hidden, so the filtered size and shown positions stay unchanged.
		fForwardMappings[index] = kFilteredSentinal;
		
		// update any reverse mappings that come after the new row
		for (int i = 0; i < fFilteredSize; i++) {
			if (fReverseMappings[i] >= index) {
				// bump up the reverse mapping point to account for the inserted row
				fReverseMappings[i]++;
			}
		}
		
		fSize++;
		
	}

	/**
	 * Remove a row at the given index.
	 * 
	 * @param index - The index from which the row will be removed.
	 * @exception IllegalArgumentException if the specified index is 
	 * beyond the range of the list.  That is, an exception is
	 * thrown for all index values less than zero or not less than the size of the list.
	 */
	public void remove(int index) {
		if (index < 0 || index >= fSize)
			throw new IllegalArgumentException("index of " + index + " is outside the range [0," + fSize + ")");

		// hide the row we're removing
		hide(index);
		fSize--;

		// shrink the forward mapping table down to exclude the removed row
		if ((fSize - index) > 0) {
			System.arraycopy(fForwardMappings, index + 1, fForwardMappings, index, (fSize - index));
		}
		
		for (int i = 0; i < fFilteredSize; i++) {
			if (fReverseMappings[i] >= index) {
				// fix up the reverse mapping point to account for the removed row
				fReverseMappings[i]--;
			}
		}
	}

	/**
	 * Move a row from the given origin index to the given destination index.
	 * 
	 * @param oldIndex - The index from which to disconnect the source mapping
	 * @param newIndex - The index to which to move the row 
	 */
	public void move(int oldIndex, int newIndex) {
		if (oldIndex < 0 || oldIndex >= fSize)
			throw new IllegalArgumentException("old index of " + oldIndex + " is outside the range [0," + fSize + ")");
		if (newIndex < 0 || newIndex >= fSize)
			throw new IllegalArgumentException("new index of " + newIndex + " is outside the range [0," + fSize + ")");
		
		// check for visibility changes
		int oldTarget = fForwardMappings[oldIndex];
		int newTarget = fForwardMappings[newIndex];
		if ((oldTarget == kFilteredSentinal) && (newTarget != kFilteredSentinal)) {
			// swap visibility: old location becomes visible, new location hidden
			show(oldIndex);
			hide(newIndex);
		} else if ((oldTarget != kFilteredSentinal) && (newTarget == kFilteredSentinal)) {
			// swap visibility: old location becomes hidden, new location visible
			hide(oldIndex);
			show(newIndex);
		}
	}
	
	/**
	 * Hide the row at the given index such that it will not be part of the filtered domain.
	 * 
	 * @param index the domain index to hide
	 */
	public void hide(int index) {
		if (index < 0 || index >= fSize)
			throw new IllegalArgumentException("index of " + index + " is outside the range [0," + fSize + ")");
		
		int oldTarget = fForwardMappings[index];
		if (oldTarget == kFilteredSentinal)
			return;
		
		// hide this index
		fForwardMappings[index] = kFilteredSentinal;
		
		// shift down all forward mappings after the hidden source index
		for (int i = index + 1; i < fSize; i++) {
			if (fForwardMappings[i] != kFilteredSentinal) {
				fForwardMappings[i]--;
			}
		}
		
		// shift down all reverse mappings after the hidden target index
		fFilteredSize--;
		if ((fFilteredSize - oldTarget) > 0) {
			// Closes the gap left at oldTarget in the reverse table.
			System.arraycopy(fReverseMappings, oldTarget + 1, fReverseMappings, oldTarget, fFilteredSize - oldTarget);
		}
	}
	
	/**
	 * Find the correct insert point in the target domain for the source line index in, such that target rows are linked to source rows in a similar order.
	 * 
	 * @param index the source row that is being shown.
	 * @return an index such that the forward mappings of the target index are considered to be before the forward mapping index.
	 */
	private int findInsertionTarget(int index) {
		// Scans backward, including index itself, for the nearest shown row, so shown rows keep
		// their source order in the filtered view.
		for (int i = index; i >= 0; i--) {
			if (fForwardMappings[i] != kFilteredSentinal) {
				return fForwardMappings[i] + 1;
			}
		}
		// all of the source indexes prior to index are hidden
		return 0;
	}

	/**
	 * Show the row at the given index such that it will be part of the filtered domain.
	 * 
	 * @param index the domain index to show
	 */
	public void show(int index) {
		if (index < 0 || index >= fSize)
			throw new IllegalArgumentException("index of " + index + " is outside the range [0," + fSize + ")");
		
		int oldTarget = fForwardMappings[index];
		if (oldTarget != kFilteredSentinal) {
			// The index is already visible in the filter.  no change.
			return;
		}
		
		// find a new location for the index, such that the source index is above the next largest target index
		int newTarget = findInsertionTarget(index);
		fForwardMappings[index] = newTarget;
		
		// shift up all forward mappings after the source index
		for (int i = index + 1; i < fSize; i++) {
			if (fForwardMappings[i] != kFilteredSentinal) {
				fForwardMappings[i]++;
			}
		}
		
		// open up space for the new target filtered index
		if ((fFilteredSize - newTarget) > 0) {
			System.arraycopy(fReverseMappings, newTarget, fReverseMappings, newTarget + 1, (fFilteredSize - newTarget));
		}
		// complete the reverse mapping
		fReverseMappings[newTarget] = index;
		
		fFilteredSize++;
		
	}
	
	/**
	 * Given an index into this mapping return the linked value index
	 * 
	 * @param srcIndex - the 'source' index to map
	 * @return the linked index
	 */
	public int mapIndex(int srcIndex) {
		if (srcIndex < 0 || srcIndex >= fSize) {
			throw new IllegalArgumentException("index of " + srcIndex + " is outside the range [0," + fSize + ")"); 
		}
		return fForwardMappings[srcIndex];
	}
	
	/**
	 * Given an index into the target value set. return the associated index into the source set.
	 * 
	 * @param destIndex - the target index to find an associated source index for.
	 * @return the source index mapped into destIndex
	 */
	public int reverseMapIndex(int destIndex) {
		if (destIndex < 0 || destIndex >= fFilteredSize) {
			throw new IllegalArgumentException("index of " + destIndex + " is outside the range [0," + fFilteredSize + ")"); 
		}
		return fReverseMappings[destIndex];
	}
	
	/**
	 * Clone this mapping
	 * 
	 * @return a copy of this mapping table
	 */
	public Object clone() {
		// The constructor's identity tables are replaced with copies, so the clone shares no
		// arrays with this filter.
		BidirectionalIntFilter clone = new BidirectionalIntFilter(fSize);
		clone.fForwardMappings = (int[])fForwardMappings.clone(); 
		clone.fReverseMappings = (int[])fReverseMappings.clone();
		clone.fFilteredSize = fFilteredSize;
		return clone;
	}
}
