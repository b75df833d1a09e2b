package com.dorratra.util.exception;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A runtime exception that can have a "root cause" {@link Throwable}.
 *
 * @see com.dorratra.util.exception.AChainingException
 */
public abstract class AChainingRuntimeException extends RuntimeException  {
	
	/** Versioning for serialization */
	static final long serialVersionUID = 1;

	/**
	 * The cause. A reference to this means the cause has not been initialized yet.
	 * It is serialized explicitly by {@link #writeObject}.
	 */
	private transient Throwable fCause = this;
	
	/**
	 * Constructs a new chaining Exception with <tt>null</tt> as its detail message and no cause.
	 * The cause can later be initialized by invoking {@link #initCause}.
	 */
	protected AChainingRuntimeException() {
		super();
	}

	/** Construct with human-visible message. */
	protected AChainingRuntimeException(String message) {
		super(message);
	}

	/**
	 * Constructs a new chaining Exception with an inner "root cause" {@link Throwable}.
	 * The detail message is initialized from the cause.
	 */
	protected AChainingRuntimeException(Throwable cause) {
		// cause.getMessage() runs before initCause, so a null cause throws NullPointerException. A
		// cause without a message leaves this message null.
		super(cause.getMessage());
		initCause(cause);
	}

	/**
	 * Constructs a new chaining Exception with a human-visible message and an inner "root cause"
	 * {@link Throwable}.
	 */
	protected AChainingRuntimeException(String message, Throwable cause) {
		// For example, message "load failed" and cause message "timeout" give "load failed
		// (timeout)". A null message becomes "null", and a null cause throws.
		super(new StringBuilder(String.valueOf(message))
						.append(" (")
						.append(cause.getMessage())
						.append(")").toString());
		initCause(cause);
	}	
	
	/**
	 * Initializes the cause of this chaining Exception. The cause may be set only once.
	 *
	 * @throws IllegalStateException if the cause has already been initialized
	 * @throws IllegalArgumentException if the cause is this Exception
	 */
	public Throwable initCause(Throwable cause) {
		// fCause == this means unset. A null cause counts as set, so a second call throws.
		if (fCause != this) {
			throw new IllegalStateException("Can't overwrite cause");
		}
		if (cause == this) {
			throw new IllegalArgumentException("Self-causation not permitted");
		}
		fCause = cause;
		return this;
	}

	/**
	 * Returns the cause of this chaining Exception, or <tt>null</tt> if the cause is
	 * nonexistent or unknown.
	 */
	public Throwable getCause() {
		return (fCause==this
			? null
			: fCause);
	} 
	
	/**
	 * Returns whether the cause has to be printed manually.
	 */
	private boolean shouldManuallyTraceCause() {
		// From 1.4 on the JVM prints the cause itself (through getCause), so only 1.3 needs it.
		return System.getProperty("java.version") == null || System.getProperty("java.version").startsWith("1.3");
	}

	/**
	 * Prints this chaining Exception's stack trace to the specified print writer.
	 * Includes manual printing of the cause.
	 */
	public void printStackTrace(final PrintWriter s) {
	    synchronized (s) {
	        super.printStackTrace(s);
	        if (shouldManuallyTraceCause()) {
	            final Throwable t = getCause();
	            if (t != null) {
	                s.println("caused by:");
	                t.printStackTrace(s);
	            }
	        }
	    }
	}

	/**
	 * Prints this chaining Exception's stack trace to the specified print stream.
	 * Includes manual printing of the cause.
	 */
	public void printStackTrace(final PrintStream s) {
		synchronized (s) {
			super.printStackTrace(s);
			if (shouldManuallyTraceCause()) {
				final Throwable t = getCause();
				if (t != null) {
					s.println("[manual cause trace] caused by:");
					t.printStackTrace(s);
				}
			}
		}
	}

	/**
	 * Prints this chaining Exception's stack trace to standard error.
	 * Includes manual printing of the cause.
	 */
	public void printStackTrace() {
		printStackTrace(System.err);
	}
	/**
	 * fCause is transient, so it is written after the default fields, and readObject must read it
	 * back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(fCause);
	}
	private void readObject(ObjectInputStream in) throws IOException,
		ClassNotFoundException {
		in.defaultReadObject();
		try {      
			// A sentinel written as a self-reference reads back as one, so getCause stays null.
			fCause=(Throwable)in.readObject();
		} catch (ClassNotFoundException x) {
			// the cause's class is unknown on this side
			fCause = 
				new RuntimeException(
					"Root cause not available in the client.");
		}
	}
}
