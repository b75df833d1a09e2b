package com.dorratra.rave.agent.ds.classmonitor;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import com.dorratra.introscope.agent.transformer.IllegalClassFormatException;

import java.security.ProtectionDomain;

/**
 * A singleton class, used by the Class Monitoring framework to scan the
 * environment and look for new classes.
 * 
 */
public final class ClassTransformer {
	
	static {
		// Load the following classes in order to avoid a possibility that the JVM
		// loads
		// them as part of a transformation rule (i.e. don't transform these
		// classes)
		try {
			// common
			Class.forName("com.dorratra.rave.agent.ds.classmonitor.ClassInfoContainer");

			// The queue class is loaded eagerly so that its loading does not happen from inside
			// transform.
			Class.forName("EDU.oswego.cs.dl.util.concurrent.LinkedQueue");
		} catch (Throwable ignored) {
		}
	}
	
	public interface IInfoContainerProcessor {
		public ClassInfoContainer processEntry(ClassInfoContainer info);

		public void onPutEntryException(String className, Exception e);

		public void onGetEntryException(Exception e);
	}

	private static final ClassTransformer transformerInternal;

	private volatile boolean enabled = true;
	private final LinkedQueue classesList = new LinkedQueue();

	// Placeholder entry that carries no class data
	static final ClassInfoContainer BOGUS_CLASS_INFO;
	static {
		transformerInternal = new ClassTransformer();
		// The placeholder has a null loader, name and bytes, so callers must not dereference its
		// fields.
		BOGUS_CLASS_INFO = new ClassInfoContainer(null, null, null, false);
	}

	/**
	 * Private constructor for singleton class
	 */
	private ClassTransformer() {
	}

	public final static ClassTransformer getTransformer() {
		return transformerInternal;
	}

	/**
	 * Turning the flag off first stops new offers from transform; the queue is then drained
	 * without waiting.
	 */
	public final void disable() throws InterruptedException {
		enabled = false;
		while (classesList.poll(0) != null)
			;
	}

	public final byte[] transform(
			@SuppressWarnings("unused") boolean classLoaderIsAvailable,
			ClassLoader loader, String className,
			@SuppressWarnings("unused") Class classBeingRedefined,
			@SuppressWarnings("unused") ProtectionDomain protectionDomain,
			byte[] classfileBuffer) throws IllegalClassFormatException,
			InterruptedException {
		// Classes loaded by this transformer's own loader and classes without a name are skipped.
		// The bytes are always returned unchanged.
		if (ClassTransformer.class.getClassLoader() != loader
				&& className != null && enabled) {
			classesList.offer(new ClassInfoContainer(loader, className,
					classfileBuffer, false), 0);
		}
		return classfileBuffer;
	}

	public final ClassInfoContainer getNextClass(boolean keep)
			throws InterruptedException {
		if (keep) {
			return (ClassInfoContainer) classesList.peek();
		} else {
			return (ClassInfoContainer) classesList.poll(0);
		}
	}

	public final boolean processNextClass(IInfoContainerProcessor processor)
			throws InterruptedException {
		ClassInfoContainer entry = null;
		try {
			// A poll with a zero timeout returns null at once when the queue is empty, so this
			// method returns false instead of blocking.
			entry = (ClassInfoContainer) classesList.poll(0);
		} catch (InterruptedException e) {
			processor.onGetEntryException(e);
			throw e;
		}

		if (entry != null) {
			ClassInfoContainer processedEntry = processor.processEntry(entry);

			// A non-null result from the processor is re-queued at the tail of the list, so it is
			// seen again later.
			if (processedEntry != null) {
				try {
					// Return the entry to the tail of the list
					classesList.offer(processedEntry, 0);
				} catch (InterruptedException e) {
					processor.onPutEntryException(processedEntry.getClassName(),
							e);
					throw e;
				}
			}
		}

		return entry != null ? true : false;
	}
}
