package com.dorratra.util.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A chaining Exception.  Extend this class rather than java.lang.Exception to attach a "cause" Throwable
 * to an Exception.
 *
 * <p>There are two ways of initializing a chaining Exception:<ol>
 *
 *   <li>Invoke one of the explicit constructors that take an inner chained
 *   Throwable.</li>
 *
 *   <li>The default constructor, followed by an invocation of
 *   {@link #initCause(Throwable) initCause}.</li>
 *
 * </ol>
 * 
 * <p>A chaining Exception with a null cause is semantically equivalent to an unchained Exception.
 *
 * @see AChainingRuntimeException
 */
public abstract class AChainingException extends Exception  {

	/**
	 * Fixed serial version. Changing it stops instances serialized with this value from being read
	 * back.
	 */
	static final long serialVersionUID = -2038531305042845410L;

	/*-------------------------------------------------------------------
	 * Java 1.3 doesn't print the cause information, so it is printed
	 * manually from here.
	 *
	 * From 1.4 on the cause already gets printed by Java, so it is not
	 * printed again. This is decided by checking the java version.
	 *-------------------------------------------------------------------*/
	private static final boolean kManuallyTraceCause = 
		System.getProperty("java.version") == null ||
		System.getProperty("java.version").startsWith("1.3");
	
	/**
	 * The cause. A reference to this means the cause has not been initialized yet.
	 *
	 * @serial
	 */
	private Throwable fCause = this;
	
	/**
	 * Constructs a new chaining Exception with <tt>null</tt> as its detail message and no cause.
	 * The cause can later be initialized by invoking {@link #initCause}.
	 */
	protected AChainingException() {
    super();
	}

  /** Construct with human-visible message. */
  protected AChainingException(String message) {
  	super(message);
  }
  
	/**
	 * Constructs a new chaining Exception with an inner "root cause" {@link Throwable}.
	 */
	protected AChainingException(Throwable cause) {
		// The implicit super() leaves the detail message null. Only the cause is recorded.
		initCause(cause);
	}

	/**
	 * Constructs a new chaining Exception with a human-visible message and an inner "root cause"
	 * {@link Throwable}.
	 */
	protected AChainingException(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}	
	
	/**
	 * Initializes the cause of this chaining Exception. The cause may be set only once.
	 *
	 * @throws IllegalStateException if the cause has already been initialized
	 * @throws IllegalArgumentException if the cause is this Exception
	 */
	public Throwable initCause(Throwable cause) {
		// fCause == this means unset, so null is a valid final cause and any later call throws,
		// even after null.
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
        // fCause is serialized with the exception. The unset sentinel is written and restored as a
        // self-reference, so getCause still returns null after deserialization.
        return (fCause==this ? null : fCause);
    } 

    /**
     * Returns whether the cause has to be printed manually. This
     * is true on JDK 1.3 or when the java version is unknown.
     */
    private boolean shouldManuallyTraceCause() {
        // A missing java.version counts as 1.3, so the cause is printed manually. Any version not
        // starting with "1.3" leaves printing the cause to the JVM.
        return kManuallyTraceCause;
    }

    /**
     * Prints this chaining Exception's stack trace to the specified print writer.
     * Includes manual printing of the cause if running under JDK 1.3.
     */
    public void printStackTrace(final PrintWriter s) {
        // Locks the writer so this trace and a manually printed cause are not split by other
        // writers that lock it.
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
	 * Includes manual printing of the cause if running under JDK 1.3.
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
	 * Includes manual printing of the cause if running under JDK 1.3.
	 */
	public void printStackTrace() {
		// Delegates to the PrintStream overload, so the same manual-trace rule applies.
		printStackTrace(System.err);
	}
}
