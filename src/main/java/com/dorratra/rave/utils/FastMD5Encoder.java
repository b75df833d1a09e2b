/*
 * Computes MD5 digests of a byte array or a file's contents through one shared instance, with a
 * fresh MessageDigest per call; bytesToHex turns a digest into text.
 */
package com.dorratra.rave.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of byte arrays and files. Each call uses its own MessageDigest, so one instance
 * serves all threads.
 */
public final class FastMD5Encoder
{
   private static final FastMD5Encoder instance = new FastMD5Encoder();

   private static final char[] HEX = "0123456789abcdef".toCharArray();

   private static final int BUF_SIZE = 8192;

   private FastMD5Encoder()
   {
   }

   public static FastMD5Encoder getInstance()
   {
      return instance;
   }

   public byte[] encode(byte[] data)
   {
      return newDigest().digest(data);
   }

   public byte[] encode(File file) throws IOException
   {
      MessageDigest md = newDigest();
      // The stream is closed in the finally block even when a read fails, and the IOException
      // reaches the caller.
      InputStream in = new BufferedInputStream(new FileInputStream(file), BUF_SIZE);
      try
      {
         byte[] buf = new byte[BUF_SIZE];
         int count;
         while ((count = in.read(buf)) != -1)
         {
            // Only count bytes are fed, since a read may fill buf partly, e.g. the last 100 bytes
            // of a file.
            md.update(buf, 0, count);
         }
      }
      finally
      {
         in.close();
      }
      return md.digest();
   }

   /**
    * Two lowercase hex digits per byte, leading zeros kept.
    */
   public static String bytesToHex(byte[] bytes)
   {
      // An empty array gives an empty string.
      char[] chars = new char[bytes.length * 2];
      for (int i = 0; i < bytes.length; i++)
      {
         // Each byte always yields two digits, e.g. 0x0a gives "0a", and a negative byte maps
         // correctly through the mask.
         chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
         chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
      }
      return new String(chars);
   }

   private static MessageDigest newDigest()
   {
      try
      {
         return MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException e)
      {
         // The checked exception becomes unchecked, so the encode methods need not declare it.
         throw new IllegalStateException("MD5 is not available: " + e.getMessage());
      }
   }
}
