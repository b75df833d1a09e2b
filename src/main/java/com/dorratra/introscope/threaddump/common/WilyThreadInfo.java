/*
 * Holds one thread's recorded state: ID, name, blocked and waited counts and times, lock and lock
 * owner, native and suspended flags, state name, stack frames and a deadlock flag. Fields are set
 * only by the constructors or by readExternal. The class writes itself to a stream by hand,
 * classifies the thread by its state string and top frames, compares two records, and prints a
 * thread-dump style text of at most MAX_FRAMES frames.
 */
package com.dorratra.introscope.threaddump.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

@SuppressWarnings("UnusedDeclaration")
public class WilyThreadInfo implements Externalizable {
    private static final long serialVersionUID = 0;

    /**
     * Spelled like the Thread.State constant names, because isBlocked, isRunning and isWaiting
     * test fThreadState against these strings with equals.
     */
    public static final String kBlockedState      = "BLOCKED";
    public static final String kWaitingState      = "WAITING";
    public static final String kTimedWaitingState = "TIMED_WAITING";
    public static final String kRunnableState     = "RUNNABLE";
    public static final String kNewState          = "NEW";
    public static final String kTerminatedState   = "TERMINATED";

    private long fThreadID;
    private String fThreadName;
    private long fBlockedTime;
    private long fBlockedCount;
    private long fWaitedTime;
    private long fWaitedCount;
    private String fLockName;
    private String fLockOwnerName;
    private long fLockOwnerID;
    private boolean fInNative;
    private boolean fSuspended;
    private String fThreadState;
    private StackTraceElement[] fStackTrace;
    private boolean fIsDeadlocked;
    /**
     * Caps the frames toString prints. With a 25-frame stack, it prints 10 "at" lines and then
     * "\t...".
     */
    private static final int MAX_FRAMES = 10;

    /**
     * Per instance, so setCurrent changes only what toString prints for this instance.
     */
    private boolean isCurrent = false;

    /**
     * isCurrent is neither written by writeExternal nor compared by statesAreEqual, so it is false
     * again after deserialization.
     */
    @SuppressWarnings("UnusedDeclaration")
	public void setCurrent(boolean isCurrent) {

        this.isCurrent = isCurrent;
    }

    /**
     * Externalizable needs a public no-arg constructor. The stream reader calls it first, then
     * readExternal fills every field.
     */
    public WilyThreadInfo() {
    }

    public WilyThreadInfo(long threadID, String threadName, long blockedTime, long blockedCount,
                          long waitedTime, long waitedCount, String lockName, String lockOwnerName, long lockOwnerID,
                          boolean inNative, boolean suspended, String threadState, StackTraceElement[] stackTrace, boolean isDeadlocked) {

        fThreadID = threadID;
        fThreadName = threadName;
        fBlockedTime = blockedTime;
        fBlockedCount = blockedCount;
        fWaitedTime = waitedTime;
        fWaitedCount = waitedCount;

        fLockName = lockName;
        fLockOwnerName = lockOwnerName;
        fLockOwnerID = lockOwnerID;
        fInNative = inNative;
        fSuspended = suspended;
        fStackTrace = stackTrace;
        fIsDeadlocked = isDeadlocked;
        fThreadState = threadState;
    }

    /**
     * Other fields keep their defaults: IDs, counts and times are 0, names are null and flags are
     * false. The stack must not be null, because getStackLen, isInSockets, statesAreEqual and
     * toString read its length.
     */
    public WilyThreadInfo(String state, StackTraceElement[] stack) {
        fThreadState = state;
        fStackTrace = stack;
    }


    private String ensureNonNull(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    public long getBlockedCount() {
        return fBlockedCount;
    }

    public long getBlockedTime() {
        return fBlockedTime;
    }

    public long getThreadID() {
        return fThreadID;
    }

    public boolean isInNative() {
        return fInNative;
    }


    public String getLockName() {
        return fLockName;
    }

    public String getLockOwnerName() {
        return fLockOwnerName;
    }

    public long getLockOwnerID() {
        return fLockOwnerID;
    }

    public StackTraceElement[] getStackTrace() {
        return fStackTrace;
    }

    public int getStackLen() {
        return fStackTrace.length;
    }

    public boolean isSuspended() {
        return fSuspended;
    }

    public String getThreadName() {
        return fThreadName;
    }

    public String getThreadState() {
        return fThreadState;
    }

    public long getWaitedCount() {
        return fWaitedCount;
    }

    public long getWaitedTime() {
        return fWaitedTime;
    }

    public boolean isDeadlocked() {
        return fIsDeadlocked;
    }


    /**
     * Index 0 is the top of the stack. For frames [Object.wait, Foo.bar], this returns Foo.bar. If
     * every frame is Object.wait it returns the last one, and an empty stack gives null.
     */
    public StackTraceElement getTopOfStackBelowObjectWait() {
        for (int i = 0; i < fStackTrace.length; i++) {
            StackTraceElement elem = fStackTrace[i];
            if (!(elem.getClassName().equals("java.lang.Object") && elem.getMethodName().equals("wait"))) {
                return elem;
            }
        }
        return fStackTrace.length > 0 ? fStackTrace[fStackTrace.length - 1] : null;
    }

    public boolean isBlocked() {
        // fThreadState must not be null here or in the other state tests, since equals is called
        // on it.
        return fThreadState.equals(kBlockedState);
    }


    public boolean isRunning() {
        return fThreadState.equals(kRunnableState);
    }


    public boolean isWaiting() {
        return fThreadState.equals(kTimedWaitingState) || fThreadState.equals(kWaitingState);
    }


    /**
     * Only the topmost frame is checked, against four java.net socket class names. A socket frame
     * deeper in the stack does not count.
     */
    public boolean isInSockets() {
        if (fStackTrace.length == 0) {
            return false;
        }
        
        String topOfStackClass = fStackTrace[0].getClassName();
        if (topOfStackClass.equals("java.net.PlainSocketImpl")
                || topOfStackClass.equals("java.net.PlainDatagramSocketImpl")
                || topOfStackClass.equals("java.net.SocketInputStream")
                || topOfStackClass.equals("java.net.SocketOutputStream")) {
            return true;
        }
        return false;
    }


   /**
    * Null-safe equality: two nulls are equal, and a null never equals a non-null.
    */
   private boolean eq(Object o1, Object o2) {
        if (o1 == o2 || (o1 != null && o1.equals(o2))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lock owner ID, blocked and waited counts, and times are not compared, so records differing
     * only in those count as equal. Stack lengths are checked before the loop, which keeps
     * thread.fStackTrace[i] in range.
     */
    public boolean statesAreEqual(WilyThreadInfo thread) {
        if (this.fThreadID != thread.fThreadID
                || this.fStackTrace.length != thread.fStackTrace.length
                || !eq(this.fThreadName, thread.fThreadName)
                || !eq(this.fLockName, thread.fLockName)
                || !eq(this.fLockOwnerName, thread.fLockOwnerName)
                || this.fInNative != thread.fInNative
                || this.fSuspended != thread.fSuspended
                || !eq(this.fThreadState, thread.fThreadState)
                || this.fIsDeadlocked != thread.fIsDeadlocked) {
            return false;
        }
        for (int i = 0; i < this.fStackTrace.length; i++) {
            if (!eq(this.fStackTrace[i], thread.fStackTrace[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must read fields in exactly the order writeExternal writes them. For example, the stack
     * comes before the deadlock flag and the state. Reordering one method without the other
     * corrupts every field after the change.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        fThreadID = in.readLong();
        fThreadName = (String) in.readObject();
        fBlockedTime = in.readLong();
        fBlockedCount = in.readLong();
        fWaitedTime = in.readLong();
        fWaitedCount = in.readLong();
        fLockName = (String) in.readObject();
        fLockOwnerName = (String) in.readObject();
        fLockOwnerID = in.readLong();
        fInNative = in.readBoolean();
        fSuspended = in.readBoolean();
        fStackTrace = (StackTraceElement[]) in.readObject();
        fIsDeadlocked = in.readBoolean();
        fThreadState = (String) in.readObject();
    }

    /**
     * The order here is the stream format and must match readExternal.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(fThreadID);
        out.writeObject(fThreadName);
        out.writeLong(fBlockedTime);
        out.writeLong(fBlockedCount);
        out.writeLong(fWaitedTime);
        out.writeLong(fWaitedCount);
        out.writeObject(fLockName);
        out.writeObject(fLockOwnerName);
        out.writeLong(fLockOwnerID);
        out.writeBoolean(fInNative);
        out.writeBoolean(fSuspended);
        out.writeObject(fStackTrace);
        out.writeBoolean(fIsDeadlocked);
        out.writeObject(fThreadState);
    }


    @Override
    public String toString() {
        // Produces a header such as "\"main\" Id=1 RUNNABLE". The lock and owner parts are added
        // only when their names are non-null.
        StringBuilder sb = new StringBuilder("\"" + getThreadName() + "\"" +
                " Id=" + getThreadID() + " " +
                getThreadState());
        if (getLockName() != null) {
            sb.append(" on " + getLockName());
        }
        if (getLockOwnerName() != null) {
            sb.append(" owned by \"" + getLockOwnerName() +
                    "\" Id=" + getLockOwnerID());
        }
        if (isSuspended()) {
            sb.append(" (suspended)");
        }
        if (isInNative()) {
            sb.append(" (in native)");
        }
        // No space is added before this marker, so it follows the previous text directly.
        if (isCurrent) {
            sb.append("*current thread*");
        }

        sb.append('\n');
        // i lives outside the loop so it holds the number of frames printed. With 25 frames it
        // ends at 10, which is less than 25, so "\t..." follows. With exactly 10 frames it ends at
        // 10 and no ellipsis is printed.
        int i = 0;
        for (i = 0; i < getStackLen() && i<MAX_FRAMES; i++) {
            StackTraceElement ste = getStackTrace()[i];
            sb.append("\tat " + ste.toString());
            sb.append('\n');
        }
        if (i < getStackLen()) {
            sb.append("\t...");
            sb.append('\n');
        }
        // The extra newline leaves a blank line after each thread when several are printed in a
        // row.
        sb.append('\n');
        return sb.toString();
    }

}
