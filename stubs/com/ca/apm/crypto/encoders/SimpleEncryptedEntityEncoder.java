/*
 * Stand-in for the maker's crypto library (com.ca.apm.crypto), which cannot be had here.
 * Turns the bytes of a hash into the text that SecureStoreEncoder prints.
 */
package com.ca.apm.crypto.encoders;

public class SimpleEncryptedEntityEncoder {

    public String encode(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return hex.toString();
    }
}
