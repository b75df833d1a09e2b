/*
 * Adds startup buffering to the application channel. While buffering is on, each log call is kept
 * in an in-memory list in arrival order. When buffering is turned off, the list is replayed
 * through doLog. Buffering starts on at construction unless the system property named by the key
 * is "true". All reads and writes of the flag and the list happen under the channel lock inherited
 * from the base class.
 */
package com.dorratra.util.feedback;

import java.util.ArrayList;
import java.util.List;

public class ABufferedApplicationFeedbackChannel extends AApplicationFeedbackChannel {
                                                  
  public static final String  kDisableFeedbackChannelBufferKey = "com.dorratra.introscope.disableStartupMessageBuffering";

  /**
   * FIFO of BufferedLogMessage entries; it grows with each call while buffering is on and is
   * emptied only by a flush.
   */
  private final             List                   fEventList                                   = new ArrayList(10);
  private                   boolean                fShouldBuffer                                = false;

  public ABufferedApplicationFeedbackChannel(String applicationName,
                                             String moduleName) {
    this(applicationName,
         moduleName,
         kDefaultToSystemOut);
  }

  public ABufferedApplicationFeedbackChannel(String applicationName) {
    this(applicationName,
         null,
         kDefaultToSystemOut);
  }

  public ABufferedApplicationFeedbackChannel(String applicationName,
                                             String moduleName,
                                             String defaultOutputTarget) {
    super(applicationName,
          moduleName,
          defaultOutputTarget);
    
    // Buffer startup messages unless disabled by the system property
    setShouldBuffer(Boolean.getBoolean(kDisableFeedbackChannelBufferKey) == false);
  }

  /**
   * A flush happens only on a true-to-false change; setting the same value again, or turning
   * buffering on, just stores the flag.
   */
  public void setShouldBuffer(boolean shouldBuffer) {
    synchronized (getFeedbackChannelLock()) {
      // If we're currently buffering,
      // and we're now not buffering, it
      // is essential that we flush all
      // of the older messages.
      if ((fShouldBuffer == true) && (shouldBuffer == false)) {
        // The flag is cleared before the flush, so a log call made on this thread during the flush
        // is written directly instead of being queued.
        fShouldBuffer = shouldBuffer;
        flushBufferedMessages();
      } else {
        fShouldBuffer = shouldBuffer;
      }
    }
  }

  /**
   * Called with the channel lock held. It removes from the front, so queued A, B, C are replayed
   * as A, B, C.
   */
  private void flushBufferedMessages() {
    while (fEventList.isEmpty() == false) {
      BufferedLogMessage e = (BufferedLogMessage) fEventList.remove(0);
      doLog(e.fSeverity, e.fModule, e.fMessage, e.fThrowable, false);
    }
  }

  @Override
  protected final void logbottleneck(SeverityLevel severity, Module module, String message, Throwable t) {
    synchronized (getFeedbackChannelLock()) {
      // Buffered calls are queued without an isLogEnabled check. Unlike the base logbottleneck,
      // the direct branch also goes to doLog without that check.
      if (fShouldBuffer) {
        // just stash away at the end of the list
        fEventList.add(new BufferedLogMessage(severity, module, message, t));
      } else {
        doLog(severity, module, message, t, false);
      }
    }
  }  

  // Struct-like class holding one buffered logging call
  private class BufferedLogMessage {
    /**
     * Public fields so the enclosing class can read them directly when flushing.
     */
    public SeverityLevel fSeverity;
    public Module        fModule;
    public String        fMessage;
    public Throwable     fThrowable;
    public BufferedLogMessage(SeverityLevel severity, Module module, String message, Throwable throwable) {
      fSeverity   = severity;
      fModule     = module;
      fMessage    = message;
      fThrowable  = throwable;
    }
  }
}
