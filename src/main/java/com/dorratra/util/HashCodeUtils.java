package com.dorratra.util;

/**
 * Helpers to build hash codes from several fields.
 */
public final class HashCodeUtils {

    private HashCodeUtils() {
    }

    /** Folds value into hash. */
    public static int accumulateHashCode(int hash, int value) {
        return 31 * hash + value;
    }

    /** Folds the hash code of o (0 for null) into hash. */
    public static int accumulateHashCode(int hash, Object o) {
        return accumulateHashCode(hash, o == null ? 0 : o.hashCode());
    }

    /** Hash of a long, as Long.hashCode. */
    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
