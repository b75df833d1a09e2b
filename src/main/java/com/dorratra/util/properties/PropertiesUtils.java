package com.dorratra.util.properties;

import com.dorratra.util.Base64;
import com.dorratra.util.WilyStringBuilder;
import com.dorratra.util.obfuscation.SimpleDecryptor;
import com.dorratra.util.obfuscation.SimpleEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Useful properties methods.
 * 
 */
public class PropertiesUtils {

	/**
	 * Use with renumberIndexedPropertiesInFile to ignore comments in the
	 * properties file.
	 */
	public static final boolean kIgnoreComments = true;

	/**
	 * Use with renumberIndexedPropertiesInFile to include comments in the
	 * properties file.
	 */
	public static final boolean kIncludeComments = false;

	/**
	 * the empty string list for when no items are found
	 */
	public static final String[] kNoStringArrayProperties = new String[] {};

	/**
	 * The default delimiter string. The default delimiter is ","
	 */
	public static final String kDefaultDelimiter = "" + ',';

	private static final int kSharedSecret = 4122013;

	private static final String kSharedPrefix = "Wp:";

	/**
	 * Encryption seed.
	 */
	private static final int kSeed = 1074047;

	// Disallow instantation of this class
	private PropertiesUtils() {
	}

	/**
	 * Renumbers indexed properties in a properties file sequentially. An
	 * indexed property is one whose key ends in a dot followed by a number,
	 * for example my.inon.1=a and my.inon.2=b. Indices are renumbered from 0
	 * in the order the entries appear, separately for each key prefix (the
	 * part of the key before the final dot, after any '#'). All other lines
	 * are written out unchanged.
	 * 
	 * @param inputFileName
	 *            Input properties file.
	 * @param outputFileName
	 *            Where the resulting file goes.
	 * @param ignoreComments
	 *            If <tt>true</tt>, lines starting with '#' are written out
	 *            unchanged and not renumbered.
	 * @throws IOException
	 */
	public static void renumberIndexedPropertiesInFile(File inputFileName,
			File outputFileName, boolean ignoreComments) throws IOException {
		FileInputStream in = new FileInputStream(inputFileName);
		FileOutputStream out = null;
		try {
		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(in));
		out = new FileOutputStream(outputFileName);
		PrintStream ps = new PrintStream(out);
		String line;
		// We track the last index written for each key prefix. For example, if we
		// had a section of properties like this:
		// wily.custom.class.1=HealthMan.ServiceMonitor
		// wily.custom.class.8=DiagServer
		// wily.custom.class.11=HealthMan.CustomProbe
		// wily.custom.class.2=HealthFoo
		// 
		// they are written out as wily.custom.class.0 to wily.custom.class.3
		// in the same order.
		Map keyMap = new HashMap();
		while ((line = lnr.readLine()) != null) {
			// If we're ignoring comments, check for the comment character
			// at the start of the line and skip if we find one
			if (ignoreComments && line.length() > 0 && line.charAt(0) == '#') {
				ps.println(line);
				// Continue outer while loop
				continue;
			}
			int eqIndex = line.indexOf('=');
			if (eqIndex != -1) {
				// Split the line into key and value
				String key = line.substring(0, eqIndex);
				// Find the final dot in the key
				int dotIndex = key.lastIndexOf('.');
				if (dotIndex != -1) {
					// Extract the last element of the line, which is the
					// sequence number as a String
					String seqNumStr = key.substring(dotIndex + 1);
					try {
						// Parse the last element and make sure it's an Integer
						Integer.parseInt(seqNumStr);
						// Cut down the key to everything before the sequence
						// number
						String keyMinusNum = key.substring(0, dotIndex);
						// The rest of the line, starting at the equals sign
						String keyValue = line.substring(eqIndex);
						// Find the last key prefix, account for the case of no
						// prefix value so the keyPrefix is the whole key
						String keyPrefix = keyMinusNum
								.substring(keyMinusNum.lastIndexOf('#') + 1);
						Integer lastNum = (Integer) keyMap.remove(keyPrefix);
						// If we have something stored, use it, otherwise start
						// from 0;
						int thisNum = 0;
						if (lastNum != null) {
							thisNum = lastNum.intValue() + 1;
						}
						// Remember the index used for this prefix
						keyMap.put(keyPrefix, thisNum);
						// Rebuild the line and print it out
						ps.println(keyMinusNum + '.' + thisNum + keyValue);
					} catch (NumberFormatException nfe) {
						// It isn't an Integer. Just write out the line as it
						// came in.
						ps.println(line);
						continue;
					}
				} else {
					// No suffix, so just write out the line unchanged
					ps.println(line);
					continue;
				}
			} else {
				// No equals sign, so no property. Just write the line.
				ps.println(line);
			}
		}
		} finally {
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	/**
	 * Gets the value associated with a property key. There are no default
	 * values used. Special characters in the key string for the map should be
	 * escaped. 
	 * @param properties
	 *            the map from which to retrieve the value.
	 * @param propertyKey
	 *            the key for the desired property.
	 * @return String containing the value of the property or null if no
	 *         property is associated with the given key.
	 */
	public static String getProperty(Map properties,
			String propertyKey) {
		return (String) properties.get(propertyKey);
	}

	/**
	 * Gets the value associated with a property key or an alternate value.
	 * Special characters in the key string for the map should be escaped. 
	 * @param properties
	 *            the map from which to retrieve the value.
	 * @param propertyKey
	 *            the key for the desired property
	 * @param defaultValue
	 *            the value to be used if the property is not in the map
	 * @return String containing the value of the property or if there is no
	 *         property for that key, then the defaultValue.
	 */
	public static String getProperty(Map properties,
			String propertyKey, String defaultValue) {
		String result = getProperty(properties, propertyKey);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Gets an array of string from a delimited list of elements. The array
	 * elements will be trimmed of any leading and trailing spaces. An empty
	 * array will be returned if the property value is an empty string.
	 * 
	 * @param propertyValue
	 *            string with list of elements.
	 * @param delimString
	 *            the delimiter that was used to separate the elements in the
	 *            property value.
	 * @return array of String objects without spaces on ends
	 * @see #getStringHashSet(String, String)
	 */
	public static String[] getStringArray(String propertyValue,
			String delimString) {
		StringTokenizer values = new StringTokenizer(propertyValue, delimString);

		List strings = new ArrayList();
		while (values.hasMoreElements()) {
			String element = (String) values.nextElement();
			strings.add(element.trim());
		}
		return (String[]) strings.toArray(kNoStringArrayProperties);
	}

	/**
	 * Gets a set of strings from a delimited list of elements. The strings
	 * will be trimmed of any leading and trailing spaces. An empty set will be
	 * returned if the property value is an empty string.
	 * 
	 * @param propertyValue
	 *            string with list of elements
	 * @param delimString
	 *            the delimiter that was used to separate the elements in the
	 *            property value.
	 * @return a set of string objects with no leading or trailing spaces
	 * @see #getStringArray(String, String)
	 */
	public static HashSet getStringHashSet(String propertyValue,
			String delimString) {
		StringTokenizer values = new StringTokenizer(propertyValue, delimString);

		HashSet strings = new HashSet(0);
		while (values.hasMoreElements()) {
			String element = (String) values.nextElement();
			strings.add(element.trim());
		}
		return strings;
	}

	/**
	 * @param props
	 *            a Map that we wish to check that both its keys and values are
	 *            of type String
	 * @throws Exception
	 *             if any key or value is not of type String
	 */
	public static void checkEntryTypes(Map props) throws Exception {
		Iterator it = props.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (!(entry.getKey() instanceof String)) {
				throw new Exception("Entry key is not a string: "
						+ entry.getKey());
			}
			if (!(entry.getValue() instanceof String)) {
				throw new Exception("Entry value is not a string: "
						+ entry.getValue());
			}

		}
	}


	/* ********** Encoding / Decoding properties ********** */

	private static byte simpleOneByteChecksum(String clear) {
		byte ck = 0;
		if (clear == null) {
			return ck;
		}
		byte[] bytes = clear.getBytes();
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			@SuppressWarnings("unused")
			byte b = bytes[i];
			byte t = (byte) (ck ^ bytes[i]);
			ck = (byte) (t << 1);
		}
		return ck;
	}

	/**
	 * This is used to encrypt passwords stored in the configuration.
	 * The algorithm first does the 'checksum' algorithm, then the
	 * encrypt algorithm. Caution: if we want to change the checksum algorithm,
	 * we should provide backward compatibility.
	 * 
	 * @param clear
	 *            the string to encode
	 * @return the encoded string
	 */
	public static String encryptPassword(final String clear) {
		return encryptPassword(clear, kSeed);
	}

	/**
	 * This is used to decrypt passwords stored in the configuration.
	 * The algorithm first decrypts the passwords, then does the
	 * 'checksum' algorithm to verify. Caution: if we want to change the checksum
	 * algorithm, we should provide backward compatibility.
	 * 
	 * @param encoded
	 *            the string to decode
	 * @return the clear text
	 */
	public static String decryptPassword(final String encoded) {
		return decryptPassword(encoded, kSeed);
	}

	/**
	 * This is used to encrypt passwords stored in the configuration.
	 * The algorithm first does the 'checksum' algorithm, then the
	 * encrypt algorithm. Caution: if we want to change the checksum algorithm,
	 * we should provide backward compatibility.
	 * 
	 * @param clear
	 *            the string to encode
	 * @param seed
	 *            the seed passing to the SimpleEncryptor
	 * @return the encoded string
	 */
	public static String encryptPassword(String clear, int seed) {
		WilyStringBuilder b = new WilyStringBuilder(kSharedPrefix);
		b.append(clear);
		byte checksum = simpleOneByteChecksum(b.toString());
		byte[] bytes = b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] buf = new byte[bytes.length + 1];
		buf[0] = checksum;
		System.arraycopy(bytes, 0, buf, 1, bytes.length);
		SimpleEncryptor encryptor = new SimpleEncryptor(kSharedSecret | seed);
		encryptor.transformInPlace(buf);
		String result = Base64.encodeBytes(buf);
		return result;
	}

	/**
	 * This is used to decrypt passwords stored in the configuration.
	 * The algorithm first decrypts the passwords, then does the
	 * 'checksum' algorithm to verify. Caution: if we want to change the checksum
	 * algorithm, we should provide backward compatibility.
	 * 
	 * @param encoded
	 *            the string to decode
	 * @param seed
	 *            the seed passing to the SimpleDecryptor
	 * @return the clear text
	 */
	public static String decryptPassword(final String encoded, int seed) {
		SimpleDecryptor decryptor = new SimpleDecryptor(kSharedSecret | seed);
		String encrypted = encoded;
		if (encrypted == null || encrypted.length() < 4) {
			return encrypted;
		}
		String result = encrypted;
		try {
			byte[] buf = Base64.decode(encrypted);
			decryptor.transformInPlace(buf);
			byte checksum = buf[0];
			String clear = new String(buf, 1, buf.length - 1, java.nio.charset.StandardCharsets.UTF_8);
			// Expect it to start with the right string
			if (clear.startsWith(kSharedPrefix)
					&& checksum == simpleOneByteChecksum(clear)) {
				result = clear.substring(kSharedPrefix.length());
			}
		} catch (Exception ex) {
			// doesn't matter; return the original string if there's a problem
		}
		return result;
	}

	public static String generatePassword(int len) {
		SecureRandom r = new SecureRandom();
		WilyStringBuilder rStr = new WilyStringBuilder();
		for (int i = 0; i < len;) {
			char c = (char) (r.nextInt(75) + 48);
			if (Character.isLetterOrDigit(c)) {
				rStr.append(c);
				i++;
			}
		}
		return rStr.toString();
	}

	public static void printUsage() {
		System.out.println("Usage: PropertiesUtil encrypt <password>");
		System.out.println("           (to encrypt a password for agent profile entry)");
		System.out.println("   or  PropertiesUtil genpwd <length>");
		System.out.println("           (to generate a random password)");
	}

	public static void main(String[] args) {
		if (args.length == 2) {
			// Generate a random password
			if (args[0].equals("genpwd")) {
				int len = -1;
				try {
					len = Integer.parseInt(args[1]);
					if (len < 1 || len > 512) {
						System.out.println("Error: Invalid password length. It must an integer between 1 and 512");
						return;
					}
				} catch (NumberFormatException nfe) {
					System.out.println("Error: Invalid password length. It must an integer between 1 and 512");
					return;
				}
				System.out.println(generatePassword(len));
				return;
			} else if (args[0].equals("encrypt")) {
				System.out.println(encryptPassword(args[1]));
			} else {
				// Don't recognize this arg
				printUsage();
			}
		} else {
			// Wrong number of args
			printUsage();
		}
	}
}
