/*
 * Inflates and deflates class bytes through one lazily created shared instance. Every call reuses
 * the same Inflater, Deflater, 1 KB buffer and output stream, so decompress and compress are
 * synchronized to keep two threads from interleaving on that state. Both methods return their
 * input unchanged when the work cannot be done.
 */
package com.dorratra.rave.agent.ds.classmonitor;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * An internal class used by the class monitoring framework.
 * 
 */
public class CompressionHelper {
	private static class CompressionHelperHolder {
		private static final CompressionHelper instance = new CompressionHelper();
	}

	private final static byte[] EMPTY_BYTES = new byte[0];
	private final static int kMaxBufferLength = 1024 * 1024;

	private final Inflater inflater = new Inflater();
	private final Deflater deflater = new Deflater();
	private final byte[] buffer;
	private final ByteArrayOutputStream outZipped;

	private CompressionHelper() {
		deflater.setLevel(Deflater.BEST_SPEED);
		buffer = new byte[1024];
		outZipped = new ByteArrayOutputStream(16384);
	}

	public final static CompressionHelper getInstance() {
		return CompressionHelperHolder.instance;
	}

	public synchronized byte[] decompress(byte[] classBytes) {
		inflater.reset();
		outZipped.reset();

		inflater.setInput(classBytes);

		while (!inflater.finished()) {
			int count;
			try {
				count = inflater.inflate(buffer);
			} catch (DataFormatException e) {
				return classBytes;
			}
			// If no bytes come out while the inflater still wants more input or a preset
			// dictionary, the data is truncated or unusable. Returning the input here keeps the
			// loop from spinning forever.
			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				return classBytes;
			}
			outZipped.write(buffer, 0, count);
		}
		byte[] result = outZipped.toByteArray();
		return result;
	}

	public byte[] substituteBytes(byte[] classBytes) {
		// The original bytes are always replaced by an empty array
		return EMPTY_BYTES;
	}

	public synchronized ClassInfoContainer compress(ClassInfoContainer c) {
		try {
			// Entries that are already compressed, entries without bytes, and any error all return
			// the container as it is. Otherwise a new compressed container is built and c is left
			// unmodified.
			if (c.isCompressed()) {
				return c;
			}
			byte[] code = c.getClassBytes();
			if (code == null) {
				return c;
			}
			outZipped.reset();
			deflater.reset();
			deflater.setInput(code);
			deflater.finish();
			while (!deflater.finished()) {
				int count = deflater.deflate(buffer);
				outZipped.write(buffer, 0, count);
			}
			byte[] result = outZipped.toByteArray();

			return new ClassInfoContainer(c.getAssemblyPath(), c
					.getAssemblyVersion(), c.getClassloader(), c.getClassName(),
					result, true);
		} catch (Throwable t) {
			return c;
		}
	}
}
