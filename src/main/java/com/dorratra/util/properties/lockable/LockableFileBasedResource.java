package com.dorratra.util.properties.lockable;

import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResourceReader;
import com.dorratra.util.resource.IResourceWriter;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * A FileBasedResource that can be used as part of a LockableFileManager to gain
 * read only access to a lockable file. If the file is in an unstable state during
 * a call to IResource_getSourceContents or IResource_getContents, the backup file is 
 * read instead to ensure an unchanging file is accessed.
 * We only provide read access to data here because write access should go through
 * the LockableFileManager.
 */
public class LockableFileBasedResource extends FileBasedResource {

	/**
	 * The manager supplies the updating lock file and backup path used to pick a stable copy to
	 * read.
	 */
	private LockableFileManager fLockManager;
	
	/**
	 * Number of times to retry file operation
	 */
	private static final int kNumberFileOpenRetries = 5;
	
	/**
	 * Constructor.
	 * @param fileName name of file to read
	 * @param manager is the LockableFileManager managing this file
	 */
	public LockableFileBasedResource(String fileName, LockableFileManager manager){
		super(fileName);
		fLockManager = manager;
	}

	/**
	 * Overrides superclass to return the backup file if the updating lock is present.
	 * The attempt is retried on IO errors.
	 * @see FileBasedResource#IResource_getContents
	 */
	public InputStream IResource_getContents() throws IOException {
		// Up to five attempts; the lock check is repeated each time, because the writer may start
		// or finish between tries.
		for (int i = 1; i <= kNumberFileOpenRetries; i++) {
			try {
				if (fLockManager.getUpdatingLockFile().exists()) {
					// While the updating lock file exists the main file may be half written, so
					// the backup copy taken before the write is read instead.
					FileBasedResource backup = new FileBasedResource(fLockManager.getBackupFileLocation());			
					return backup.IResource_getContents(); 
				} else {
					return super.IResource_getContents(); 
				}			
			} catch (IOException e) {
				// Only the final failure propagates; earlier IOExceptions are swallowed and
				// retried at once with no delay.
				if (i == kNumberFileOpenRetries) {
					throw e;				
				}
			}						
		}			
		// Never reached while the retry count is positive, because every pass either returns or
		// throws on its last try.
		return null;
	}

	/**
	 * Overrides superclass to return the backup file if the updating lock is present.
	 * The attempt is retried on IO errors.
	 * @see FileBasedResource#IResource_getSourceContents
	 */
	public FileReader IResource_getSourceContents() throws IOException {
		for (int i = 1; i <= kNumberFileOpenRetries; i++) {
			try {
				if (fLockManager.getUpdatingLockFile().exists()) {
					// The same backup redirect applies as for IResource_getContents.
					FileBasedResource backup = new FileBasedResource(fLockManager.getBackupFileLocation());			
					return backup.IResource_getSourceContents(); 
				} else {
					return super.IResource_getSourceContents(); 
				}			
			} catch (IOException e) {
				if (i == kNumberFileOpenRetries) {
					throw e;				
				}
			}						
		}			
		return null;
	}
	
	/**
	 * Returns null since LockableFileBasedResource provides no resource reader.
	 * Use the contents accessors to read the associated file instead
	 * @return null
	 */
	public IResourceReader IResource_getResourceReader() {
		// Returns null so that no reader or writer path bypasses the manager's locking.
		return null;
	}

	/**
	 * Returns null since LockableFileBasedResource is not writable. Use the
	 * LockableFileManager to modify the associated file instead
	 * @return null
	 */
	public IResourceWriter IResource_getResourceWriter() {
		return null;
	}
}
