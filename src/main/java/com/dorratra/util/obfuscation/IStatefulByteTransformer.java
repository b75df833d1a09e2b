package com.dorratra.util.obfuscation;

/**
 * Transforms bytes one after the other; each call moves the transformer's state on, so the bytes must be
 * handed in the order they stand in.
 */
public interface IStatefulByteTransformer
{
   byte transform(byte b);

   void transformInPlace(byte[] b);

   void transformInPlace(byte[] b, int off, int len);
}
