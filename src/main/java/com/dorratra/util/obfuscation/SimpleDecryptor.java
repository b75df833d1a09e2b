package com.dorratra.util.obfuscation;

/**
 * An insecure, but simple decryptor for the configuration files.
 *
 */
public final class SimpleDecryptor implements IStatefulByteTransformer
{

   /**
    * Constructor
    *
    * @param key initial key
    */
   public SimpleDecryptor(int key)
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
      // This rotates the 32-bit key left by 3 before each byte, so the output depends on every
      // earlier byte's position. Decryption only works if the same start key is used and the bytes
      // are processed in the same order.
      fKey = (fKey << 3) | (fKey >>> (32 - 3));
      // XOR with the low 8 bits of the rotated key. Because XOR undoes itself, this transform is
      // identical to the encryptor's.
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
      // The range overload inlines the same rotate-and-XOR as transform, so mixing the overloads
      // keeps the key stream consistent. off+len past the array end throws.
      final int endIndex = off + len;
      for (int i = off; i < endIndex; i++)
      {
         fKey = (fKey << 3) | (fKey >>> (32 - 3));
         b[i] ^= fKey;
      }
   }

   private int fKey;

}
