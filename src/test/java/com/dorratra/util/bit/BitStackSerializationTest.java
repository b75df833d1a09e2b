/*
 * Round-trips a SimpleBitStack through Java object serialization and checks that the fields read
 * back equal the ones pushed. The reads run in last-in, first-out order through a cursor taken
 * from the restored stack.
 */
package com.dorratra.util.bit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class BitStackSerializationTest {

    /** A stack with spare room in its array is written and read back with the same bits. */
    @Test
    public void writtenStackReadsBack() throws Exception {
        // Two fields totalling 70 bits go into a stack sized 4, leaving unused room in its array
        // that the round trip must not disturb.
        SimpleBitStack s = new SimpleBitStack(4);
        s.pushLong(10, 777, 0);
        // Bit 59 is the top bit of the 60-bit field, so a dropped high bit would show up.
        s.pushLong(60, (1L << 59) | 5, 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        s.writeObject(out);
        out.close();

        // Created with a different size; readObject must replace its contents entirely.
        SimpleBitStack back = new SimpleBitStack(1);
        back.readObject(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        long[] cursor = back.getCursor();
        // Fields come back newest first: the 60-bit one, then 777. Reaching the bottom afterwards
        // shows nothing extra was read in.
        assertEquals((1L << 59) | 5, back.readLong(60, cursor));
        assertEquals(777, back.readLong(10, cursor));
        assertTrue(back.atStackBottom(cursor[0]));
    }
}
