/*
 * Command-line helper that hashes its first argument with SecurePasswordHashImpl over a
 * SimpleEncryptedEntityEncoder and prints it as input:hash on one line. Extra arguments are
 * ignored, and with none it prints a usage line.
 */
package com.dorratra.util;

import com.ca.apm.crypto.SecurePasswordHashImpl;
import com.ca.apm.crypto.encoders.SimpleEncryptedEntityEncoder;

public class SecureStoreEncoder {

      //encode string using CA class
    public static void main(String[] args) {

        if (args.length >= 1) {

            try {
                // The prefix is printed before hashing, so if hashing throws, the stack trace
                // follows a line holding only the input and colon.
                System.out.print( args[0] + ":" );
                String password = args[0];
                String ret = new SecurePasswordHashImpl( new SimpleEncryptedEntityEncoder() ).hashPassword(password.toCharArray());
                System.out.println(ret);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            System.out.println("Usage: SHA2Encoder <password>");
        }
    }
}
