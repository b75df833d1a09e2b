/*
 * Holds the bytes of a message digest as a value, whose equality and hash code compare the array
 * contents and whose toString renders lowercase hex.
 */
package com.dorratra.rave.spec;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A message digest of a content; shown as lowercase hex.
 */
public final class Digest implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Stored and returned without a copy, so changing the array changes equality and hash code.
     */
    private final byte[] bytes;

    public Digest(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Digest)) return false;
        return Arrays.equals(bytes, ((Digest) other).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    public String toString() {
        if (bytes == null) return "";
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask keeps the index in 0..15 after sign extension, e.g. byte -1 gives index 15
            // twice, "ff".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
