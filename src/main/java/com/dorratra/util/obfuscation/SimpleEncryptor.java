package com.dorratra.util.obfuscation;

/**
 * An insecure, but simple encryptor for the configuration files.
 *
 */
public final class SimpleEncryptor implements IStatefulByteTransformer
{

   /**
    * Constructor
    *
    * @param key initial key
    */
   public SimpleEncryptor(int key)
   {
      fKey = key;
   }

   /**
    * transform
    *
    * @param b byte
    * @return transformed byte
    */
   public final byte transform(byte b)
   {
      // The key is rotated left by 3 before each byte. A start key of 1 gives 8, 64, 512 and so
      // on, wrapping after 32 bits. The decryptor must start from the same key and consume the
      // bytes in the same order.
      fKey = (fKey << 3) | (fKey >>> (32 - 3));
      return (byte)(b ^ fKey);
   }

   /**
    * transformInPlace
    *
    * @param b bytes
    */
   public final void transformInPlace(byte[] b)
   {
      for (int i = 0; i < b.length; i++)
      {
         b[i] = transform(b[i]);
      }
   }

   /**
    * transformInPlace
    *
    * @param b bytes
    * @param off offset
    * @param len length
    */
   public final void transformInPlace(byte[] b, int off, int len)
   {
      final int endIndex = off + len;
      for (int i = off; i < endIndex; i++)
      {
         // This is the same key step as transform, so the array, range and single-byte calls
         // advance one shared key stream.
         fKey = (fKey << 3) | (fKey >>> (32 - 3));
         b[i] ^= fKey;
      }
   }

   private int fKey;

}
