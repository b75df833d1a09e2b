package com.dorratra.util.concurrent;

/**
 * Creates a set of Objects that serve as locks for various synchronization purposes. You can associate
 * each of these locks with the hashCode of an Object.    
 */
public class LockHash {

	final int m_hashMask;

	Object[] m_locks;

	/**
	 * @param hashExponent 2^hashExponent locks will be created.
	 */
	public LockHash(int hashExponent) {
		// Checked only when assertions are enabled; otherwise a zero or negative exponent produces
		// an unusable size.
		assert (hashExponent > 0 && hashExponent <= 16);
		// An exponent of 4 gives 16 locks and a mask of 15 (binary 1111).
		int numLocks = 1 << hashExponent;
		m_hashMask = numLocks - 1;
		m_locks = new Object[numLocks];
		for (int lockId = 0; lockId < numLocks; lockId++)
		{
			m_locks[lockId] = new Object();
		}
	}

	/**
	 * Return lock associated with given hashCode. Note, that this method may return the same
	 * lock for another given hashCode.
	 */
	public Object getLock(long hashCode) {
		// Only the low bits of hashCode are used. Keys that differ only in higher bits share one
		// lock, so callers must tolerate sharing a lock.
		return m_locks[(int) (hashCode & m_hashMask)];
	}

}
