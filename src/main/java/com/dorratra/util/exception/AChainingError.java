package com.dorratra.util.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A chaining error.  
 * Extend this class rather than java.lang.Error to attach a "cause" Throwable to an Error.
 *
 * <p>There are two ways of initializing a chaining error:<ol>
 *
 *   <li>Invoke one of the explicit constructors that take an inner chained
 *   Throwable.</li>
 *
 *   <li>The default constructor, followed by an invocation of
 *   {@link #initCause(Throwable) initCause}.</li>
 *
 * </ol>
 * 
 * <p>A chaining error with a null cause is semantically equivalent to an unchained error.
 *
 * @see AChainingRuntimeException
 */
public abstract class AChainingError extends Error {
	/**
	 * The cause. A reference to this means the cause has not been initialized yet.
	 */
	private transient Throwable fCause = this;
	
	/**
	 * Constructs a new error with <tt>null</tt> as its detail message and no cause.
	 * The cause can later be initialized by invoking {@link #initCause}.
	 */
	protected AChainingError() {
    super();
	}

  /** Construct with human-visible message. */
  protected AChainingError(String message) {
  	super(message);
  }
  
	/**
	 * Constructs a new error with an inner "root cause" {@link Throwable}.
	 */
	protected AChainingError(Throwable cause) {
		// The field initializer has already set the sentinel, so initCause accepts this first
		// call. A null cause is stored and counts as set.
		initCause(cause);
	}

	/**
	 * Constructs a new error with a human-visible message and an inner "root cause"
	 * {@link Throwable}.
	 */
	protected AChainingError(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}	
	
	/**
	 * Initializes the cause of this chaining error. The cause may be set only once.
	 *
	 * @throws IllegalStateException if the cause has already been initialized
	 * @throws IllegalArgumentException if the cause is this error
	 */
	public Throwable initCause(Throwable cause) {
		// fCause == this is the unset sentinel, so null can be stored as a real cause and a second
		// call throws. fCause is transient, so after deserialization it is null: getCause returns
		// null and initCause throws.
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
     * Returns the cause of this error chaining error, or <tt>null</tt> if the cause is
     * nonexistent or unknown.
     */
    public Throwable getCause() {
        // Maps the sentinel back to null so callers never see this error as its own cause.
        return (fCause==this ? null : fCause);
    } 

    /**
     * Returns whether the cause has to be printed manually.
     */
    private boolean shouldManuallyTraceCause() {
        // From 1.4 on the JVM prints the cause itself (through getCause), so only 1.3 needs it.
        return System.getProperty("java.version") == null || System.getProperty("java.version").startsWith("1.3");
    }

    /**
     * Prints this error chaining error's stack trace to the specified print writer.
     * Includes manual printing of the cause.
     */
    public void printStackTrace(final PrintWriter s) {
        // Locks the writer so this trace and the cause's trace stay together for other writers
        // that lock the same object.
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
	 * Prints this error chaining error's stack trace to the specified print stream.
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
	 * Prints this error chaining error's stack trace to standard error.
	 * Includes manual printing of the cause.
	 */
	public void printStackTrace() {
		// Delegates to the PrintStream overload.
		printStackTrace(System.err);
	}

	

}
