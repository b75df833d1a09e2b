/*
 * Sends data through the io stream classes and checks what comes back: encrypting file streams,
 * gzip-compressed object output, unsynchronised buffered input, reader and random access file,
 * StreamCopier, CircularBuffer batches and ExtendedFile operations. sample builds a fixed pattern
 * of varied bytes, so a misplaced or dropped byte shows up in the array comparisons. The batch
 * helpers drive CircularBuffer in the call order the tests rely on: fillFromStream, prepare with
 * an overflow count, read the stream to its end, then compact.
 */
package com.dorratra.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratra.util.obfuscation.SimpleDecryptor;
import com.dorratra.util.obfuscation.SimpleEncryptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuntimeStreamsTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    private static byte[] sample(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // E.g. i=1 gives 38 and i=9 gives 286, which wraps to 30; 31 is odd, so every 256
            // indices cover all 256 byte values.
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }

    /** Job 7: a file written through the encrypting stream reads back as the input. */
    @Test
    public void encryptedFileRoundTrip() throws Exception {
        byte[] data = sample(100000);
        File f = fTmp.newFile("secret.bin");
        // The buffer sits outside the encrypting stream, so close flushes buffered bytes through
        // it.
        OutputStream out = new NonSyncBufferedOutputStream(new EncryptOutputStream(new FileOutputStream(f), new SimpleEncryptor(0x5eed)));
        out.write(data, 0, 10);
        out.write(data[10]);
        // Together with the two writes above, this uses all three write paths: array slice, single
        // byte and the rest.
        out.write(data, 11, data.length - 11);
        out.close();
        // The length is unchanged, so encryption adds no header or padding.
        assertEquals(data.length, f.length());
        assertFalse(java.util.Arrays.equals(data, java.nio.file.Files.readAllBytes(f.toPath())));

        InputStream in = new EncryptInputStream(new FileInputStream(f), new SimpleDecryptor(0x5eed));
        byte[] back = new byte[data.length];
        back[0] = (byte) in.read();
        // The skipped bytes are copied from data so that back still matches; the bytes after the
        // skip must still decrypt correctly.
        assertEquals(5, in.skip(5));
        System.arraycopy(data, 1, back, 1, 5);
        new DataInputStream(in).readFully(back, 6, back.length - 6);
        assertEquals(-1, in.read());
        in.close();
        assertArrayEquals(data, back);
    }

    /** Objects written into the compressed byte array read back through gzip. */
    @Test
    public void compressedObjectOutputByteArray() throws Exception {
        CompressedObjectOutputByteArray c = new CompressedObjectOutputByteArray();
        c.getObjectOutput().writeObject("first");
        c.getObjectOutput().writeObject(new int[] { 1, 2, 3 });
        // close comes before getData, so the compressed data is complete when GZIPInputStream
        // reads it.
        c.close();
        ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(c.getData())));
        assertEquals("first", in.readObject());
        assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) in.readObject());
    }

    /** The buffered input stream and StreamCopier pass every byte; the copier leaves the input open. */
    @Test
    public void bufferedInputAndCopier() throws Exception {
        byte[] data = sample(70000);
        NonSyncBufferedInputStream in = new NonSyncBufferedInputStream(new ByteArrayInputStream(data), 1000);
        // read returns 0 to 255, so the signed byte is masked; data[0] is 7.
        assertEquals(data[0] & 0xFF, in.read());
        // 69999 bytes come back, far more than the 1000-byte buffer size.
        byte[] rest = in.readAvailable();
        assertEquals(data.length - 1, rest.length);
        assertEquals(data[data.length - 1], rest[rest.length - 1]);

        final boolean[] closed = new boolean[1];
        InputStream src = new ByteArrayInputStream(data) {
            public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // 333 does not divide 70000, so the last buffer fill is partial.
        StreamCopier.copy(new NonSyncBufferedInputStream(src, 333), sink);
        assertArrayEquals(data, sink.toByteArray());
        assertFalse(closed[0]);

        NonSyncBufferedReader r = new NonSyncBufferedReader(new StringReader("abc"));
        assertEquals('a', r.read());
        char[] cb = new char[5];
        // Only "bc" is left, so 2 of the 5 requested chars are returned.
        assertEquals(2, r.read(cb, 0, 5));
        assertEquals(-1, r.read());
    }

    /** Buffered random access: writes, seeks back and reads typed values. */
    @Test
    public void bufferedRandomAccessFile() throws Exception {
        File f = fTmp.newFile("raf.bin");
        NonSyncBufferedRandomAccessFile raf = new NonSyncBufferedRandomAccessFile(f, "rw");
        raf.writeInt(42);
        raf.writeLong(-7L);
        // writeUTF writes a 2-byte length, then h as 1 byte and é as 2 bytes: 5 bytes in all.
        raf.writeUTF("hé");
        raf.write(sample(5000));
        raf.seek(0);
        assertEquals(42, raf.readInt());
        assertEquals(-7L, raf.readLong());
        assertEquals("hé", raf.readUTF());
        byte[] b = new byte[5000];
        raf.readFully(b);
        assertArrayEquals(sample(5000), b);
        // Offset 4 is where the long -7 follows the 4-byte int.
        raf.seek(4);
        raf.writeLong(99L);
        raf.seek(4);
        assertEquals(99L, raf.readLong());
        raf.close();
        // Overwriting the long in place does not grow the file: 4 + 8 + 5 + 5000 bytes.
        assertEquals(4 + 8 + 5 + 5000, f.length());
    }

    /** Block writes into the read cache are read back; cached writes survive a cache resize and a truncation. */
    @Test
    public void bufferedRandomAccessFileCachesStayConsistent() throws Exception {
        File f = fTmp.newFile("raf2.bin");
        java.nio.file.Files.write(f.toPath(), sample(100));
        NonSyncBufferedRandomAccessFile raf = new NonSyncBufferedRandomAccessFile(f, "rw");
        raf.seek(10);
        // Reading at offset 10 loads that area into the read cache before the writes below.
        raf.read();
        raf.seek(5);
        // Covers offsets 5 to 14, including the cached offset 10.
        raf.write(new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 });
        raf.seek(10);
        assertEquals(1, raf.read());
        raf.seek(4);
        // One long is 8 bytes at offsets 4 to 11; -1 has every bit set, so offset 10 reads back as
        // 0xFF.
        raf.write(new long[] { -1L }, 0, 1);
        raf.seek(10);
        assertEquals(0xFF, raf.read());

        raf.seek(100);
        // Extends the file to 150 bytes through the write cache.
        raf.write(sample(50));
        raf.setWriteBufferSize(16);
        // Truncates to 120, keeping offsets 100 to 119, the first 20 of the 50 bytes just written.
        raf.setLength(120);
        raf.close();
        byte[] all = java.nio.file.Files.readAllBytes(f.toPath());
        assertEquals(120, all.length);
        assertArrayEquals(java.util.Arrays.copyOfRange(sample(100), 70, 100), java.util.Arrays.copyOfRange(all, 70, 100));
        assertArrayEquals(java.util.Arrays.copyOf(sample(50), 20), java.util.Arrays.copyOfRange(all, 100, 120));
    }

    /** The circular buffer serves each filled batch, also when a batch wraps around its end. */
    @Test
    public void circularBufferBatches() throws Exception {
        CircularBuffer cb = new CircularBuffer(8);
        assertEquals("hello", batch(cb, "hello", 0));
        // 5 + 6 = 11 bytes pass through a capacity of 8, so the second batch fits only once the
        // first has been compacted away.
        assertEquals("abcdef", batch(cb, "abcdef", 0));
        assertEquals("xyz", batch(cb, "xyz", 0));
    }

    /** Bytes held back as overflow and never consumed are served in the next batch, also after a spill. */
    @Test
    public void circularBufferKeepsUnconsumedBatch() throws Exception {
        CircularBuffer cb = new CircularBuffer(8);
        // An overflow of 3 holds back all three bytes, so nothing is served yet.
        assertEquals("", batch(cb, "abc", 3));
        assertEquals("abcde", batch(cb, "de", 0));

        cb = new CircularBuffer(4);
        assertEquals("ab", batch(cb, "ab", 0));
        // Six bytes exceed the capacity of 4, and all six are held back as overflow.
        assertEquals("", batch(cb, "cdefgh", 6));
        // Seven bytes come out at once, more than the capacity given to the constructor.
        assertEquals("cdefghi", batch(cb, "i", 0));
    }

    /** Streams that hand out fewer bytes per read than available() reports are still read whole. */
    @Test
    public void circularBufferShortReads() throws Exception {
        CircularBuffer cb = new CircularBuffer(2);
        // Five one-byte reads must all be taken, although the capacity is only 2.
        assertEquals("abcde", batch(cb, oneByteReads("abcde"), 0));
        // A fill with no prepare: these bytes stay put and open the next batch.
        cb.fillFromStream(new ByteArrayInputStream("abc".getBytes("US-ASCII")));
        assertEquals("abcdefg", batch(cb, oneByteReads("defg"), 0));
        assertEquals("h", batch(cb, "h", 0));
    }

    private static InputStream oneByteReads(String s) throws Exception {
        return new ByteArrayInputStream(s.getBytes("US-ASCII")) {
            public synchronized int read(byte[] b, int off, int len) {
                // At most one byte per call, while available() still reports everything left.
                return super.read(b, off, Math.min(len, 1));
            }
        };
    }

    private static String batch(CircularBuffer cb, String s, int overflow) throws Exception {
        return batch(cb, new ByteArrayInputStream(s.getBytes("US-ASCII")), overflow);
    }

    private static String batch(CircularBuffer cb, InputStream src, int overflow) throws Exception {
        cb.fillFromStream(src);
        // The last overflow bytes are held back from this batch's stream and served in the next
        // one.
        cb.prepare(overflow);
        InputStream in = cb.getInputStream();
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
        }
        // Compacting after reading frees the consumed bytes for the next fill.
        cb.compact();
        return sb.toString();
    }

    /** ExtendedFile creates, renames and deletes through its own methods. */
    @Test
    public void extendedFile() throws Exception {
        ExtendedFile dir = new ExtendedFile(fTmp.getRoot(), "a/b");
        dir.makeDirectories();
        assertTrue(dir.isDirectory());
        ExtendedFile file = new ExtendedFile(dir, "x.txt");
        file.createFile();
        assertTrue(file.exists());
        File dest = new File(dir.getFile(), "y.txt");
        file.renameFileTo(dest);
        assertTrue(dest.exists());
        new ExtendedFile(dest).deleteFile();
        assertFalse(dest.exists());
        // The ".." in the path is resolved before comparing, so the two paths name the same
        // folder.
        assertTrue(new ExtendedFile(dir).canonicalEquals(new File(fTmp.getRoot(), "a/../a/b")));
    }
}
