package com.dorratra.util.properties.lockable;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.io.StreamCopier;
import com.dorratra.util.properties.hot.PositiveIntegerConfigurationProperty;
import com.dorratra.util.properties.hot.PositiveLongConfigurationProperty;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Manages access to a locatable file.
 * A physical lock is a lock on a file in a shared location across multiple
 * processes and possibly machines. A in-process level lock is a lock on some
 * object between the threads in a single process.
 * <br>
 * A lockable file supports a single writer model. That is, only one writer of the
 * file exists at any one time. 
 * To facilitate safe concurrent access to the lockable file, we provide two other
 * files: a backup file and a "updating" lock file. The "updating" lock file 
 * indicates that a writer is updating the underlying lockable file and is 
 * only in place while the underlying lockable file is being modified. The
 * backup file contains the state of the main lockable file before the
 * writer updated it. 
 * The "updating" lock file can be used by the writer to recover the main lockable
 * file from the backup file should any error occur during the writer's operation and 
 * it can be used by another process to determine that the main lockable file
 * is in the process of being updated.
 * We also provide a backup file for the writer to recover the file when an error 
 * occurs on writing. 
 * Since we guarantee a single writer exists, by forcing all writes to the
 * lockable file through the LockableFileManager, we know that during any read 
 * operation, the underlying file will have an unchanging state. During a read
 * operation, we can read the <b>backup</b> file to avoid accessing the file when
 * it is in an unstable, mid-updating state.  See the <code>LockableFileBasedResource</code>
 * class for such a reader.
 * The backup and lock files will be located in a ".lock" subdirectory next to the lockable   
 * file (or next to the file itself if that directory cannot be used) and will have the
 * extensions ".bak", ".wlk" and ".ulk".
 */
public class LockableFileManager {

	private static final String kLockDirectory = ".lock";
	private static final String kBackupFileSuffix = ".bak";
	private static final String kWriterLockFileSuffix = ".wlk";
	private static final String kUpdatingLockFileSuffix = ".ulk";

	/** The default amount of time to wait between lock retries in ms */
	private static final long kDefaultLockRetryIntervalMillis = 100L;
	
	/** The default number of lock attempts to make before giving up*/
	private static final int kDefaultNumberLockRetries = 300;
	
	/**
	 * The amount of time to delay before retrying a file operation.
	 */
	private static final long kFileOperationAttemptDelayMillis = 10L;

	/** Number of times to attempt a file copy or delete */
	private static final int kFileOperationRetries = 3;
	
	/** Properties file */
	private ExtendedFile fPropertyFile;

	/** Backup file */
	private ExtendedFile fBackupFile;

	/** Writer lock file */
	private ExtendedFile fWriterLockFile;
	
	/** Updating lock file */
	private ExtendedFile fUpdatingLockFile;
	
	/** feedback */
	private IModuleFeedbackChannel fFeedback;

	/** used to provide physical lock on writer lock file */
	private ILocker fWriterLocker;
	
	/**
	 * The amount of time to wait between acquiring lock retries in ms. 
	 * If we can't retrieve the value of the property, we assume a default
	 * of 100ms
	 */
	private PositiveLongConfigurationProperty fLockRetryIntervalMillis;

	/**
	 * The number of lock attempts to make before giving up. 
	 * If we can't retrieve the value of the property, we assume a default
	 * of 300
	 */
	private PositiveIntegerConfigurationProperty fNumberLockRetries;
	
	/**
	 * Constructor.
	 * @param propertyFile is the file to read or write
	 * @param feedback is the IModuleFeedbackChannel to use
	 */
	public LockableFileManager(ExtendedFile propertyFile, IModuleFeedbackChannel feedback) {
		this(propertyFile, feedback, null, null);
	}

	/**
	 * Constructor with retry property.
	 * @param propertyFile is the file to read or write
	 * @param feedback is the IModuleFeedbackChannel to use
	 * @param lockRetryIntervalMillis is the property describing the amount of 
	 * time to wait between lock retries in ms. If we can't retrieve the value of
	 * the property, we assume a default of 100ms
	 */
	public LockableFileManager(ExtendedFile propertyFile, IModuleFeedbackChannel feedback,
			PositiveLongConfigurationProperty lockRetryIntervalMillis) {
		this(propertyFile, feedback, lockRetryIntervalMillis, null);
	}

	/**
	 * Constructor with retry properties.
	 * @param propertyFile is the file to read or write
	 * @param feedback is the IModuleFeedbackChannel to use
	 * @param lockRetryIntervalMillis is the property describing the amount of 
	 * time to wait between lock retries in ms. If we can't retrieve the value of
	 * the property, we assume a default of 100ms
	 * @param numberLockRetries is the property describing the number of lock attempts to make before giving up. 
	 * If we can't retrieve the value of the property, we assume a default of 300
	 */
	public LockableFileManager(ExtendedFile propertyFile, IModuleFeedbackChannel feedback, 
			PositiveLongConfigurationProperty lockRetryIntervalMillis,
			PositiveIntegerConfigurationProperty numberLockRetries) {
		fPropertyFile = propertyFile;
		fFeedback = feedback;
		// Must run before the Locker is created, because it sets fWriterLockFile. A null
		// propertyFile leaves all three lock files null.
		makeFiles(propertyFile, fFeedback);
		fWriterLocker = new Locker(fWriterLockFile, fFeedback);
		fLockRetryIntervalMillis = lockRetryIntervalMillis;
		fNumberLockRetries = numberLockRetries;
	}
	
	/**
	 * Attempts to make directory at the given ExtendedFile location to 
	 * contain all of this manager's lockable file manager files. 
	 * Returns true if the directory can be considered valid to contain
	 * the lock files and false otherwise
	 * @param lockDir is the location of a lock directory 
	 * @param feedback to use
	 * @return true if the directory can be considered valid to contain
	 * the lock files and false otherwise
	 */
	private boolean makeLockDirectory(ExtendedFile lockDir, IModuleFeedbackChannel feedback) {
		if (lockDir.exists()) {
			if (lockDir.isDirectory()) {
				return true;
			} else {
				if ((feedback != null) && (feedback.isDebugEnabled())) {
					// A plain file with the lock directory's name blocks its use, so the caller
					// falls back to the parent folder.
					feedback.debug("Lock directory already exists and is a file! Using profile folder directly instead");
				} 
				return false;
			}
		} else {		
			if (lockDir.mkdir()) {
				return true;
			} else {
				// mkdir can fail because another process created the directory at the same moment;
				// that case is accepted as success.
				if (lockDir.exists() && lockDir.isDirectory()) {
					return true;
				}
				if ((feedback != null) && (feedback.isDebugEnabled())) {
					feedback.debug("Cannot create lock directory. Using profile folder directly instead");
				} 
				return false;
			}				
		}
	}
	
	/**
	 * Sets up the backup and lock files associated with the given property file in the 
	 * ".lock" subdirectory under the main property file's directory. We will
	 * create the ".lock" directory if it doesn't exist.
	 * @param file is the property file
	 * @param feedback to use
	 */
	private void makeFiles(ExtendedFile file, IModuleFeedbackChannel feedback) {
		if (file != null) {			
			ExtendedFile lockDir = new ExtendedFile(file.getParentFile(), kLockDirectory);			
			
			// Make lock directory if it doesn't exist
			if (!makeLockDirectory(lockDir, feedback)) {				
				// If we can't create lock directory, we will use the root of 
				// the file provided instead
				lockDir = new ExtendedFile(file.getParentFile());
			}
			// Get root of file without any suffix
			String root = file.getName();
			// Only the last extension is cut off: "app.config.properties" gives root "app.config",
			// and then backup "app.config.bak". Two files differing only in extension share lock
			// files.
			int suffixStart = root.lastIndexOf('.');
			if (suffixStart >= 0) {
				root = root.substring(0, suffixStart);
			}
			// Construct backup and lock files
			fBackupFile = new ExtendedFile(lockDir, root + kBackupFileSuffix);
			fWriterLockFile = new ExtendedFile(lockDir, root + kWriterLockFileSuffix);
			fUpdatingLockFile = new ExtendedFile(lockDir, root + kUpdatingLockFileSuffix);
		}
	}
	
	/**
	 * Copies the given file a to the given file b. 
	 * Note this method does not validate the file a and b.
	 * @param a <code>File</code> to copy from
	 * @param b <code>File</code> to copy to
	 * @throws IOException on error copying after retries
	 */
	private void copyfile(ExtendedFile a, ExtendedFile b) throws IOException {
		for (int i = 1; i <= kFileOperationRetries; i++) {
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				in = new FileInputStream(ExtendedFile.getCanonicalFile(a));
				out = new FileOutputStream(ExtendedFile.getCanonicalFile(b));
				// Any IOException here retries after a 10ms sleep, up to three attempts, and
				// rethrows the last one.
				StreamCopier.copy(in, out);
				return;
				
			} catch (IOException e) {	
				if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
					fFeedback.debug("Error in copying file", e);
				}			
				if (i == kFileOperationRetries) {
					throw e;					
				}				
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {}
				}
			}
			// Only failed attempts reach the sleep, because success returns first. An interrupt is
			// ignored and the retry goes on.
			try {
				Thread.sleep(kFileOperationAttemptDelayMillis);
			} catch (InterruptedException e) {}
		}			
	}
	
	/**
	 * Deletes the given file.
	 * @param file to delete
	 * @throws IOException if cannot delete file after retries
	 */
	private void deletefile(ExtendedFile file) throws IOException {		
		for (int i = 1; i <= kFileOperationRetries; i++) {
			try {
				file.deleteFile();
				return;				
			} catch (IOException e) {	
				if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
					fFeedback.debug("Error in deleting file", e);
				}			
				if (i == kFileOperationRetries) {
					throw e;					
				}				
			}
			try {
				Thread.sleep(kFileOperationAttemptDelayMillis);
			} catch (InterruptedException e) {}
		}			
	}
	
	/**
	 * Returns the current lock retry interval.
	 * @return Returns the current lock retry interval in ms.
	 */
	private long getLockRetryIntervalMillis() {
		// If we can't retrieve the value of the property, we assume a default
		if (fLockRetryIntervalMillis != null) {
			// The property is read on every call, so hot changes to the value apply to later lock
			// attempts.
			return ((Long)fLockRetryIntervalMillis.getValue()).longValue();
		}
		return kDefaultLockRetryIntervalMillis;
	}	

	/**
	 * Returns the current number of lock retries before giving up.
	 * @return Returns the current number of lock retries.
	 */
	private int getNumberLockRetries() {
		// If we can't retrieve the value of the property, we assume a default
		if (fNumberLockRetries != null) {
			return ((Integer)fNumberLockRetries.getValue()).intValue();
		}
		return kDefaultNumberLockRetries;
	}	
	
	/**
	 * Attempts to write the lockable file using the given content writer.
	 * We first attempt to acquire the writer lock and recover any previous
	 * errors during a writer operation. 	
	 * If method returns <code>true</code> then the lockable file will a complete 
	 * file which was updated without errors. On failure, we will recover any status to
	 * (best effort) that before the failure occurred.
	 * @param fileContent is the ILockableFileContent that writes the contents of the file
	 * @return true if was able to recover or write; false otherwise
	 */
	public boolean writeLockableFile(ILockableFileContent fileContent) {
		
		// Attempt to acquire physical lock in shared area protecting any
		// writer operations
		int numberRetries = 0;
		// Worst case with the defaults is 300 attempts about 100ms apart, roughly 30 seconds
		// before giving up.
		while (!fWriterLocker.tryLock()) {		
			numberRetries++;
			// The first failed try counts as 1, so with a limit of 300 there are at most 300
			// tryLock calls.
			if (numberRetries >= getNumberLockRetries()) {
				if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
					fFeedback.debug("Exceeded maximum number of lock retries");
				}
				return false;
			}
			try {
				Thread.sleep(getLockRetryIntervalMillis());
			} catch (InterruptedException e) {
				// An interrupt abandons the write without holding the lock, so no release is
				// needed here.
				return false;
			}
		}
		
		try {
			// If was unable to recover, exit and unlock before any write operation
			if (needRecovery() && !recover()) {
				if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
					fFeedback.debug("Error in recovering property file '" + fPropertyFile.getName() + "'");
				}
				return false;
			}
			
			// Copy file to backup to allow for recovery during error; a new file has none
			boolean hadFile = fPropertyFile.exists();
			if (hadFile) {
				copyfile(fPropertyFile, fBackupFile);
			}
								
			// Notify other writers and readers that the state is unstable
			fUpdatingLockFile.createFile();
			boolean keepUpdatingLock = false;
			try {
				// Update the lockable file
				fileContent.writeContent(fPropertyFile);				
			} catch (IOException e) {
				if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
					fFeedback.debug("IO Error in writing property file '" + fPropertyFile.getName() + "'", e);
				}
				
				// Copy over file backup (or remove a new file) so that is appears as if the write
				// never occured
				// The updating lock stays in place if the restore fails, so the backup is kept
				keepUpdatingLock = true;
				if (hadFile) {
					copyfile(fBackupFile, fPropertyFile);
				} else if (fPropertyFile.exists()) {
					fPropertyFile.deleteFile();
				}
				keepUpdatingLock = false;
				throw e; // Rethrow to return proper value to caller
			} finally {				
				// Notify other writers and readers that the update has finished				
				if (!keepUpdatingLock) {
					fUpdatingLockFile.deleteFile();
				}
			}			
			return true;
		} catch (IOException e) {
			if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
				fFeedback.debug("IO Error in writing property file '" + fPropertyFile.getName() + "'", e);
			}
			return false;
		} finally {
			// Delete the backup file unless the updating lock file is still present
			try {
				// The backup is kept while the updating lock remains, because it is the only good
				// copy needed for later recovery.
				if (fBackupFile.exists() && !fUpdatingLockFile.exists()) {
					fBackupFile.deleteFile();
				}
			} catch (IOException e) {
				if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
					fFeedback.debug("Error in deleting backup file '" + fBackupFile.getName() + "'", e);
				}
			}						
			// Release runs on every path after the lock was acquired, including early returns and
			// failures.
			fWriterLocker.release();				
		}				
	}

	/**
	 * Recovers the writer's operation; we recover this operation if and only if
	 * the last writer's operation was interrupted; this indicated by the 
	 * existence of the updating lock file.
	 * Returns true if is able to recover; false otherwise.
	 * @return true if is able to recover; false otherwise
	 */
	private boolean recover() {		
		// Rechecked because recover is private and may be called when no recovery is needed; it
		// then returns true.
		if (needRecovery()) {
			// Restore from the backup file if the updating lock file exists
			try {
				// Check whether backup file exists, in which case this writer 
				// did lock at some point
				if (fBackupFile.exists()) {					
					// Restore profile if was in the process of writing it
					if (fUpdatingLockFile.exists()) {	
						// Recover from backup, being careful that any error 
						// not corrupt the backup file
						try {
							// If the restore fails, the backup and updating lock are both kept, so
							// a later attempt can retry the recovery.
							copyfile(fBackupFile, fPropertyFile);
						} catch (IOException e) {
							if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
								fFeedback.debug("Cannot recover by copying backup file to property file", e);
							}	
							return false;
						}											
						// Remove lock if recovered
						deletefile(fUpdatingLockFile);
					}
					// Remove any existing backup file
					fBackupFile.deleteFile();				
				} else {
					// Remove any existing lock file
					if (fUpdatingLockFile.exists()) {
						// An updating lock without a backup leaves nothing to restore; removing it
						// clears the unstable state.
						deletefile(fUpdatingLockFile);
					}
				}
				return true;
			} catch (IOException e) {
				if ((fFeedback != null) && (fFeedback.isDebugEnabled())) {
					fFeedback.debug("Error during recovery", e);
				}
				return false;
			}
		}		
		return true;
	}	
	
	/**
	 * Returns true if the file is in an unstable state and needs recovery;
	 * false otherwise
	 * @return true if the file is in an unstable state and needs recovery;
	 * false otherwise
	 */	
	private boolean needRecovery() {
		// The only sign of an interrupted write is the existence of the updating lock file.
		return fUpdatingLockFile.exists();
	}
		
	/**
	 * Returns the canonical path and name of the backup file.
	 * @return canonical path and name of backup file
	 */
	public String getBackupFileLocation() {
		return ExtendedFile.safeGetCanonicalPath(fBackupFile);
	}
	
	/**
	 * Returns a new instance of the ExtendedFile object associated with the
	 * lockable file this LockableFileManager controls.
	 * @return the ExtendedFile associated with this LockableFileManager
	 */
	public ExtendedFile getPropertyFile() {
		// Copies are returned so callers cannot change the manager's own file objects.
		return new ExtendedFile(fPropertyFile);
	}
	
	/**
	 * Returns a new instance of the ExtendedFile object associated with the
	 * updating lock file managed by this LockableFileManager
	 * @return the ExtendedFile associated with updating lock file managed by this
	 * LockableFileManager
	 */
	public ExtendedFile getUpdatingLockFile() {
		return new ExtendedFile(fUpdatingLockFile);
	}

	/**
	 * Sets a new lock retry interval property
	 * @param prop is the new property describing the amount of time to wait 
	 * between lock retries in ms.
	 */
	public void setLockRetryIntervalProperty(PositiveLongConfigurationProperty prop) {
		fLockRetryIntervalMillis = prop;
	}

	/**
	 * Sets a new number of lock retries property
	 * @param prop is the new property describing the number of lock attempts to make before giving up
	 */
	public void setNumberLockRetriesProperty(PositiveIntegerConfigurationProperty prop) {
		fNumberLockRetries = prop;
	}
}
