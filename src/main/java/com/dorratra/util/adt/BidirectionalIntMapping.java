package com.dorratra.util.adt;

import java.util.Arrays;

/**
 * A one-to-one mapping between source and target indices of the same size, with forward and
 * reverse tables kept as inverses.
 */
public final class BidirectionalIntMapping {
	private int[] fForwardMappings;
	private int[] fReverseMappings;
	
	private int fSize;
	
	public BidirectionalIntMapping(int size) {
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
		int initialCapacity = (fSize == 0) ? 10 : (int)fSize;
		fForwardMappings = new int[initialCapacity];
		fReverseMappings = new int[initialCapacity];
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
	 * Get the size of the mappings.
	 * 
	 * @return The size of the mapping container.
	 */
	public int getSize() {
		return fSize;
	}

	/**
	 * Insert a new row at the given index, linked to a new target at the end of the list.
	 * 
	 * @param index - The index to which the new row will be inserted.
	 * @exception IllegalArgumentException if the specified index falls outside the range of the list.  That is, an exception is
	 * thrown for all index values less than zero or greater than the size of the list.
	 */
	public void insert(int index) {
		// With no target given, the new row maps to a new target appended after all existing ones.
		insert(index, fSize);
	}

	/**
	 * Insert a new row at the given source index and link to the given target destination.
	 * 
	 * @param index - The index to which the new row will be inserted.
	 * @exception IllegalArgumentException if the specified index falls outside the range of the list or the target falls
	 * outside the range of the list.  That is, an exception is thrown for all index values less than zero
	 * or greater than the size of the (pre-inserted) list.  When inserting the row, the new mapping is allowed to map to
	 * a row beyond the end of the list (size).
	 */
	public void insert(int index, int newTarget) {
		if (index < 0 || index > fSize)
			throw new IllegalArgumentException("index of " + index + " is outside the range [0," + fSize + "]");
		if (newTarget < 0 || newTarget > fSize)
			throw new IllegalArgumentException("target of " + newTarget + " is outside the range [0," + fSize + "]");

		ensureCapacity(fSize + 1);
		// shift all of the forward mappings down
		if ((fSize - index) > 0) {
			System.arraycopy(fForwardMappings, index, fForwardMappings, index + 1, (fSize - index));
		}
		// shift all of the reverse mappings down
		if ((fSize - newTarget) > 0) {
			// Opens a slot at newTarget in the reverse table, in the same way as the forward
			// shift.
			System.arraycopy(fReverseMappings, newTarget, fReverseMappings, newTarget + 1, (fSize - newTarget));
		}
		fSize++;
		
		// update any mappings that come after the new row
		for (int i = 0; i < fSize; i++) {
			if (fForwardMappings[i] >= newTarget) {
				// bump up the forward mapping to account for the inserted row
				fForwardMappings[i]++;
			}
			if (fReverseMappings[i] >= index) {
				// bump up the reverse mapping point to account for the inserted row
				fReverseMappings[i]++;
			}
		}
		// complete the row insert
		fForwardMappings[index] = newTarget;
		fReverseMappings[newTarget] = index;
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

		// The target is read before shifting because the forward slot at index is overwritten by
		// the compaction.
		int oldTarget = fForwardMappings[index];
		fSize--;
		if ((fSize - index) > 0) {
			System.arraycopy(fForwardMappings, index + 1, fForwardMappings, index, (fSize - index));
		}
		if ((fSize - oldTarget) > 0) {
			System.arraycopy(fReverseMappings, oldTarget + 1, fReverseMappings, oldTarget, (fSize - oldTarget));
		}
		for (int i = 0; i < fSize; i++) {
			// Strictly greater: the removed target's own value is gone, and only values above it
			// shift down.
			if (fForwardMappings[i] > oldTarget) {
				// fix up the forward mapping to account for the removed row
				fForwardMappings[i]--;
			}
			if (fReverseMappings[i] > index) {
				// fix up the reverse mapping point to account for the removed row
				fReverseMappings[i]--;
			}
		}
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
		if (destIndex < 0 || destIndex >= fSize) {
			throw new IllegalArgumentException("index of " + destIndex + " is outside the range [0," + fSize + ")"); 
		}
		return fReverseMappings[destIndex];
	}
	
	/**
	 * Link srcIndex to destIndex.  The source previously linked to destIndex is linked to the destination
	 * previously linked from srcIndex, so the two mappings are swapped.
	 * 
	 * @param srcIndex - the source index to link
	 * @param destIndex - the destination index to link to
	 */
	public void setMapping(int srcIndex, int destIndex) {
		if (srcIndex < 0 || srcIndex >= fSize)
			throw new IllegalArgumentException("source index of " + srcIndex + " is outside the range [0," + fSize + ")");
		if (destIndex < 0 || destIndex >= fSize)
			throw new IllegalArgumentException("dest index of " + destIndex + " is outside the range [0," + fSize + ")");
		
		int previousDest = fForwardMappings[srcIndex];
		int previousSrc = fReverseMappings[destIndex];
		
		// Swapping both pairs keeps the tables inverse; when srcIndex already maps to destIndex,
		// all four writes rewrite the same values.
		fForwardMappings[srcIndex] = destIndex;
		fReverseMappings[destIndex] = srcIndex;
		fForwardMappings[previousSrc] = previousDest;
		fReverseMappings[previousDest] = previousSrc;
	}
	
	/**
	 * Move the mapping starting at srcIndex to the destination at destIndex, shifting the other destinations accordingly.
	 * 
	 * @param srcIndex - the source index whose mapping is moved
	 * @param destIndex - the destination index the mapping is moved to
	 */
	public void moveMapping(int srcIndex, int destIndex) {
		if (srcIndex < 0 || srcIndex >= fSize)
			throw new IllegalArgumentException("source index of " + srcIndex + " is outside the range [0," + fSize + ")");
		if (destIndex < 0 || destIndex >= fSize)
			throw new IllegalArgumentException("dest index of " + destIndex + " is outside the range [0," + fSize + ")");
		
		int previousDest = fForwardMappings[srcIndex];
		
		// delete the mapping to previousDest
		for (int i = 0; i < fSize; i++) {
			if (fForwardMappings[i] > previousDest) {
				// fix up the forward mapping to account for the removed row
				fForwardMappings[i]--;
			}
			if (fForwardMappings[i] >= destIndex) {
				// increase the forward mapping point to account for the new row
				fForwardMappings[i]++;
			}
		}
		// complete move
		fForwardMappings[srcIndex] = destIndex;
		
		// fix up the reverse mappings to remove the previousDest
		if ((fSize - previousDest - 1) > 0) {
			System.arraycopy(fReverseMappings, previousDest + 1, fReverseMappings, previousDest, (fSize - previousDest - 1));
		}
		for (int i = 0; i < fSize; i++) {
			if (fReverseMappings[i] > srcIndex) {
				// fix up the reverse mapping point to account for the removed row
				fReverseMappings[i]--;
			}
		}
		// fix up the reverse mappings to add the destIndex
		if ((fSize - destIndex - 1) > 0) {
			System.arraycopy(fReverseMappings, destIndex, fReverseMappings, destIndex + 1, (fSize - destIndex - 1));
		}
		for (int i = 0; i < fSize; i++) {
			if (fReverseMappings[i] >= srcIndex) {
				// increase the reverse mapping point to account for the new row
				fReverseMappings[i]++;
			}
		}
		// complete move
		fReverseMappings[destIndex] = srcIndex;
	}
	
	/**
	 * Clone this mapping
	 * 
	 * @return a copy of this mapping table
	 */
	public Object clone() {
		BidirectionalIntMapping clone = new BidirectionalIntMapping(fSize);
		clone.fForwardMappings = (int[])fForwardMappings.clone(); 
		clone.fReverseMappings = (int[])fReverseMappings.clone();
		return clone;
	}

	/**
	 * Dumps a string representation of this object.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[").append(BidirectionalIntMapping.class.getSimpleName());
		buffer.append("|fForwardMappings=").append(Arrays.toString(fForwardMappings));
		buffer.append(", fReverseMappings=").append(Arrays.toString(fReverseMappings));
		buffer.append(", fSize=").append(fSize);
		buffer.append("]");
		return buffer.toString();
	}
}
