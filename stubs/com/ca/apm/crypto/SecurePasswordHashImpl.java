/*
 * Stand-in for the maker's crypto library (com.ca.apm.crypto), which cannot be had here.
 * Hashes a password with the JDK's SHA-256 and encodes the hash with the given encoder.
 */
package com.ca.apm.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.ca.apm.crypto.encoders.SimpleEncryptedEntityEncoder;

public class SecurePasswordHashImpl {

    private final SimpleEncryptedEntityEncoder fEncoder;

    public SecurePasswordHashImpl(SimpleEncryptedEntityEncoder encoder) {
        fEncoder = encoder;
    }

    public String hashPassword(char[] password) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return fEncoder.encode(digest.digest(new String(password).getBytes(StandardCharsets.UTF_8)));
    }
}
