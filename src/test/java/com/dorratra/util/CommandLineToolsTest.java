/*
 * Runs the command-line tools through their main methods and checks what they print, along with a
 * few library calls behind them. output swaps System.out for a UTF-8 buffer around a MainCall
 * lambda and restores it even when the call throws. It returns the text with CRLF turned into LF,
 * so the expectations can use "\n". hex builds an independent digest string, so the SHA-256
 * expectation is computed rather than typed. The URL grouper test also swaps System.in to feed the
 * tool from standard input, and the temporary folder holds the access log it reads.
 */
package com.dorratra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dorratra.util.io.FastArrayCopy;
import com.dorratra.util.properties.PropertiesUtils;
import com.dorratra.util.urlgrouper.Main;
import com.dorratra.util.xss.XSSUtil;

/**
 * The command-line tools, run through their main methods as a user runs them.
 */
public class CommandLineToolsTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * A lambda here may throw checked exceptions, which Runnable does not allow.
     */
    interface MainCall {
        void run() throws Exception;
    }

    private static String output(MainCall call) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed reaches the buffer before System.out is restored.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            call.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString("UTF-8").replace("\r\n", "\n");
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps a leading zero, so 0x0e prints "0e" and not "e"; a negative byte prints
            // as its unsigned value, for example -1 as "ff".
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    @Test
    public void md5EncoderPrintsPasswordAndFullHexDigest() throws Exception {
        // "admin" hashes to a digest holding the byte 0x0e, which must print as two digits
        assertEquals("admin:21232f297a57a5a743894a0e4a801fc3\n",
                output(() -> MD5Encoder.main(new String[] {"admin"})));
        // With no argument the tool prints only its usage line.
        assertEquals("Usage: MD5Encoder <password>\n", output(() -> MD5Encoder.main(new String[0])));
    }

    @Test
    public void globMatchesPiecesInOrderAndAnchorsBothEnds() throws Exception {
        assertEquals("Matches\n", output(() -> Glob.main(new String[] {"*.txt", "notes.txt"})));
        assertEquals("Does not match\n", output(() -> Glob.main(new String[] {"*.txt", "notes.txt.bak"})));
        // Pieces must occur in order: "a", then "b", then "c".
        assertTrue(new Glob("a*b*c").matches("aXbYc"));
        // The trailing "b" cannot reuse the "b" of the literal prefix, so "ab" is too short for
        // "ab*b".
        assertFalse(new Glob("ab*b").matches("ab"));
        assertTrue(new Glob("*").matches(""));
        // Matching is anchored at both ends, so the empty pattern matches only an empty string.
        assertFalse(new Glob("").matches("x"));
    }

    @Test
    public void urlGrouperPassesOverTheCommonContextRoot() throws Exception {
        File log = fTemp.newFile("access.log");
        try (FileWriter w = new FileWriter(log)) {
            // All three requests share the first segment /shop, which is passed over; cart appears
            // twice but yields a single key, and the hyphen in my-account becomes an underscore
            // only in the key.
            w.write("1.2.3.4 - - [01/Jan/2026:00:00:00 +0000] \"GET /shop/cart/add?id=1 HTTP/1.1\" 200 12\n");
            w.write("1.2.3.4 - - [01/Jan/2026:00:00:01 +0000] \"GET /shop/my-account/orders HTTP/1.1\" 200 12\n");
            w.write("1.2.3.4 - - [01/Jan/2026:00:00:02 +0000] \"POST /shop/cart/remove HTTP/1.1\" 200 12\n");
        }
        String out = output(() -> Main.main(new String[] {log.getPath()}));
        assertTrue(out, out.contains("introscope.agent.urlgroup.keys=cart,my_account\n"));
        assertTrue(out, out.contains("introscope.agent.urlgroup.group.my_account.pathprefix=/shop/my-account\n"
                + "introscope.agent.urlgroup.group.my_account.format=my-account\n"));

        InputStream oldIn = System.in;
        // With no file argument the tool reads standard input, names it <stdin> in its header, and
        // groups /a/b under key b.
        System.setIn(new ByteArrayInputStream("h - - [x] \"GET /a/b HTTP/1.0\" 200 1\n".getBytes(StandardCharsets.UTF_8)));
        try {
            out = output(() -> Main.main(new String[0]));
        } finally {
            System.setIn(oldIn);
        }
        assertTrue(out, out.contains("# auto-configured URL groups from <stdin>\n"));
        assertTrue(out, out.contains("introscope.agent.urlgroup.keys=b\n"));
    }

    @Test
    public void propertiesUtilsEncryptsDecryptablyAndGeneratesPasswords() throws Exception {
        // trim removes the line break from the printed text before it is decrypted back.
        String encrypted = output(() -> PropertiesUtils.main(new String[] {"encrypt", "secret"})).trim();
        assertEquals("secret", PropertiesUtils.decryptPassword(encrypted));
        String password = output(() -> PropertiesUtils.main(new String[] {"genpwd", "12"})).trim();
        assertTrue(password, password.matches("[0-9A-Za-z]{12}"));
        // 513 is one above the upper bound of 512, and "ten" is not an integer; both print this
        // exact text.
        String error = "Error: Invalid password length. It must an integer between 1 and 512\n";
        assertEquals(error, output(() -> PropertiesUtils.main(new String[] {"genpwd", "513"})));
        assertEquals(error, output(() -> PropertiesUtils.main(new String[] {"genpwd", "ten"})));
        assertTrue(output(() -> PropertiesUtils.main(new String[] {"encrypt"})).startsWith("Usage:"));
    }

    @Test
    public void secureStoreEncoderPrintsTheSha256OfThePassword() throws Exception {
        String expected = hex(MessageDigest.getInstance("SHA-256").digest("s3cret".getBytes(StandardCharsets.UTF_8)));
        assertEquals("s3cret:" + expected + "\n", output(() -> SecureStoreEncoder.main(new String[] {"s3cret"})));
    }

    @Test
    public void fastArrayCopyCopiesAndPrintsItsTimings() throws Exception {
        // Each byte holds its own index, so any misplaced byte shows up in the comparison.
        byte[] source = new byte[40];
        for (int i = 0; i < source.length; i++) {
            source[i] = (byte) i;
        }
        // The copy runs from offset 2 into offset 5; the longest case ends at 35 in the 40-byte
        // source and at 38 in the 45-byte destination.
        for (int len : new int[] {3, 8, 16, 33}) {
            byte[] dest = new byte[45];
            FastArrayCopy.copy(source, 2, dest, 5, len);
            byte[] expected = new byte[45];
            System.arraycopy(source, 2, expected, 5, len);
            assertArrayEquals("length " + len, expected, dest);
        }
        String out = output(() -> FastArrayCopy.main(new String[0]));
        // Only the label is checked, since the timings vary from run to run.
        assertTrue(out, out.contains("System.arraycopy of Size: 2048, Time(ms): "));
    }

    @Test
    public void xssUtilEncodesForUrlsAndHtmlAttributes() {
        // Form URL encoding: the space becomes "+", and "&", "<" and ">" become %26, %3C and %3E.
        assertEquals("a+b%26c%3Cd%3E", XSSUtil.esEncode("a b&c<d>"));
        assertEquals("x&quot;y&lt;z&gt;", XSSUtil.htmlAtrributeEncode("x\"y<z>"));
    }
}
