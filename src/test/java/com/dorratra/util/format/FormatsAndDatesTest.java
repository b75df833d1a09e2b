/*
 * Checks the number, byte-size, elapsed-time and date formatting classes with fixed locales and a
 * UTC time zone, so results do not depend on the machine. It also checks the version banner, which
 * is printed from a properties file placed on a temporary class path.
 */
package com.dorratra.util.format;

import static org.junit.Assert.*;

import com.dorratra.util.DateInterval;
import com.dorratra.util.NumberFormatter;
import com.dorratra.util.datetime.DateFormatException;
import com.dorratra.util.datetime.UIDateParser;
import com.dorratra.util.version.VersionPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormatsAndDatesTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    @Test
    public void numbersAndSizesAreShortened() {
        assertEquals("1.5K", NumberFormatter.getNumericalApproximationString(1536L, Locale.US));
        // The requested locale is honoured on the default one-decimal path too.
        assertEquals("1,5K", NumberFormatter.getNumericalApproximationString(1536L, Locale.GERMANY));

        assertEquals("2.5M", new BigValueFormat(Locale.US).format(2500000));

        ByteSizeFormat bytes = new ByteSizeFormat(Locale.US);
        assertEquals("20K", bytes.format(20480));
        // 3145728 is exactly 3 × 1024 × 1024 and 2147483648 is 2 × 1024³, so each expected value
        // is a whole count of binary units.
        assertEquals("3MB", bytes.format(3145728));
        assertEquals("2GB", bytes.format(2147483648L));
    }

    @Test
    public void elapsedTimesReadNaturally() throws Exception {
        // 3723000 ms is 3723 s: 3600 + 120 + 3, printed as 1:02:03.
        assertEquals("1:02:03", new ElapsedTimeFormat(Locale.US, false).format(3723000));

        // 93784000 ms is 93784 s: 86400 + 7200 + 180 + 4, so 1 day, 2 hours, 3 minutes and 4
        // seconds.
        assertEquals("1 day, 2 hours, 3 minutes, 4 seconds", new NaturalElapsedTimeFormat(Locale.US, true).format(93784000L));
        assertEquals("1d 2h 3m 4s", new NaturalElapsedTimeFormat(Locale.US, false).format(93784000L));
        // With the millis part on, 5250 ms keeps all three decimals.
        assertEquals("5.250 seconds", new NaturalElapsedTimeFormat(Locale.US, true).setShowMillisPart(true).format(5250L));
        try {
            new NaturalElapsedTimeFormat().parse("1 day");
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("Parsing an elapsed time is not supported.", e.getMessage());
        }
    }

    @Test
    public void datesAreParsedAndIntervalsNamed() throws Exception {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        UIDateParser parser = new UIDateParser(Locale.US, utc);
        // The surrounding spaces are trimmed before parsing.
        assertEquals(1262315045000L, parser.parseTimestamp(" 2010-01-01 03:04:05 ").getTime());
        // The expected value is 65000 ms below the first one, a minute and five seconds earlier,
        // with no seconds given.
        assertEquals(1262314980000L, parser.parseTimestamp("01/01/2010 03:03").getTime());
        // A date alone parses to midnight: 11045000 ms, which is 3 h 4 min 5 s, below the first
        // value.
        assertEquals(1262304000000L, parser.parseTimestamp("2010-01-01").getTime());
        try {
            // Month 13 is rejected, and the message has to quote the input.
            parser.parseTimestamp("2010-13-01");
            fail();
        } catch (DateFormatException expected) {
            assertTrue(expected.getMessage().indexOf("2010-13-01") >= 0);
        }
        Date now = new Date(1262315045123L);
        // The canonical string keeps the 123 milliseconds, so the round trip is exact.
        assertEquals(now, UIDateParser.parseCanonicalString(UIDateParser.getCanonicalStringRep(now)));

        DateInterval interval = new DateInterval(new Date(1262315045000L), new Date(1262401445000L), "w");
        // Only the shape is checked, so the result does not depend on the default time zone.
        assertTrue(interval.toString().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(DateInterval.getIntervalFormat(new Date(1262315045000L), "M").matches("\\d{4}-\\d{2}"));
    }

    @Test
    public void versionBannerUsesTheSharedAndProductStrings() throws Exception {
        File dir = fTemp.newFolder();
        Files.write(new File(dir, "product.properties").toPath(), "Release_String_Key=9.1\nBuild_Number_String_Key=42\nProduct_Full_Name=Test Agent\n".getBytes());
        // The folder holds product.properties, which is read under the base name "product" passed
        // below.
        ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            VersionPrinter.print(loader, "product", "Product_Full_Name");
        } finally {
            System.setOut(old);
        }
        String banner = out.toString();
        // The first line combines the full name, release and build values from the file.
        assertTrue(banner, banner.indexOf("[INFO] Test Agent Release 9.1 (Build 42)") >= 0);
        assertTrue(banner, banner.indexOf("[INFO] Using Java VM version \"") >= 0);
        assertTrue(banner, banner.indexOf("[ERROR]") < 0);
    }
}
