package com.dorratra.rave.utils;

/**
 * Helpers to build hash codes from several fields; the same folding as
 * com.dorratra.util.HashCodeUtils, to which it delegates.
 */
public final class HashCodeUtils
{
   private HashCodeUtils()
   {
   }

   public static int accumulateHashCode(int hash, int value)
   {
      return com.dorratra.util.HashCodeUtils.accumulateHashCode(hash, value);
   }

   public static int accumulateHashCode(int hash, long value)
   {
      return accumulateHashCode(hash, com.dorratra.util.HashCodeUtils.hashLong(value));
   }

   public static int accumulateHashCode(int hash, boolean value)
   {
      return accumulateHashCode(hash, value ? 1231 : 1237);
   }

   /** Folds the hash code of o (0 for null) into hash. */
   public static int accumulateHashCode(int hash, Object o)
   {
      return com.dorratra.util.HashCodeUtils.accumulateHashCode(hash, o);
   }
}
