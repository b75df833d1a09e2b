package com.dorratra.util.properties.lockable;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Provides a way to lock a resource represented by a physical lock file. A lock is
 * applied to the physical lock file such that across multiple machines can only acquire
 * this lock only one at a time as long as they access the physical lock file in the
 * same manner.
 * Note that the locking mechanisms for the physical lock file access must be supported by
 * the underlying operating system as well any network filesystem.
 * For each process requesting physical access to this resource, a single instance of 
 * the <code>Locker</code> should exist. This second layer of locking is required
 * to prevert multiple threads within a process from concurrently locking the same
 * physical file (the FileLock class is thread safe) rendering the overall locking mechanism
 * ineffective.
 */
public class Locker implements ILocker {

	/** Physical lock file used in this locker that is lockable by multiple processes */
	private final ExtendedFile fLockFile;
	
	/** Physical file lock to protect physical lock */
	private FileLock fLock = null;
	
	/** Whether the locker is locked */
	private boolean fLocked = false;
	
	/** feedback */
	private IModuleFeedbackChannel fFeedback;

	/**
	 * Locks this locker internally between threads in a single process
	 */
	private final Object fInprocessLock = new Object();
	
	/**
	 * Constructor.
	 * @param physicalLockFile is the file to provide a physical lock
	 * @param feedback to use
	 */
	public Locker(ExtendedFile physicalLockFile, IModuleFeedbackChannel feedback) {
		fLockFile = physicalLockFile;
		fFeedback = feedback;
	}

	/**
	 * Tries to apply a lock on the physical lock file so that is can be safely read. 
	 * This method will return the state of locking the physical lock; a lock will occur if and only if lock
	 * was aquired on the physical lock file and released if and only if the lock
	 * file was released
	 * @return true if lock was aquired; false otherwise
	 */
	public boolean tryLock() {
		// Lock internally
		synchronized (fInprocessLock) {
			if (!fLocked) {
				// Attempt to lock physically, to protect against concurrent writers or readers in other processes
				FileChannel channel = null;
				// Set before the attempt so the flag is true while trying; every failure path
				// resets it to false.
				fLocked = true;
				try {
					// Create a lock to prevent writing of the file across multiple processes
					RandomAccessFile raf = new RandomAccessFile(fLockFile.getFile(), "rwd");
					channel = raf.getChannel();
					// tryLock returns null when another process holds the lock, and then the
					// channel is closed in finally.
					fLock = channel.tryLock();			
					fLocked = (fLock != null);			
				} catch (FileNotFoundException e) {
					fLocked = false;
					if (fFeedback != null && fFeedback.isDebugEnabled()) {
						fFeedback.debug("Physical lock file not found", e);
					}
				} catch (IOException e) {
					fLocked = false;
					if (fFeedback != null && fFeedback.isDebugEnabled()) {
						fFeedback.debug("IO Error in locking physical lock file", e);
					}
				} finally {
					// The channel stays open only while a lock is held, because closing it would
					// release the FileLock.
					if (fLock == null) {	
						if (channel != null) {
							try {
								channel.close();
							} catch (IOException e) {}
						}
					}
				}
				return fLocked;
			}
			// A second request while this process already holds the lock fails rather than
			// nesting, since locks are not counted.
			return false;
		}
	}	

	/**
	 * Releases a lock obtained on the physical lock file
	 */
	public void release() {	
		// Release lock internally allowing other local threads to lock on their behalf
		synchronized (fInprocessLock) {
			// Release lock to prevent writing of the file across multiple processes
			try {
				if (fLock != null) {
					fLock.release();
				}
				fLocked = false;				
			} catch (IOException e) {
				if (fFeedback != null && fFeedback.isDebugEnabled()) {
					fFeedback.debug("IO Error in unlocking physical lock file", e);
				}
			} finally {
				if (fLock != null) {
					try {
						// Closing the channel also frees the file handle opened in tryLock; it
						// runs even if release threw.
						fLock.channel().close();
					} catch (IOException e) {}
					fLock = null;
				}
				// After this point fLock is always null here, so the locker always ends unlocked.
				fLocked = (fLock != null);
			}
		}		
	}
}
