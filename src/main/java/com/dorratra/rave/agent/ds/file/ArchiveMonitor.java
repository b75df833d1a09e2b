package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.file.fileSpec.AFileSpec;
import com.dorratra.rave.agent.ds.file.fileSpec.ZipEntryFileSpec;
import com.dorratra.rave.agent.ds.file.fileSpec.ZipEntryFileSpecRuntime;
import com.dorratra.rave.agent.ds.task.IDataSourceTask;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.rave.spec.ds.filemonitor.BinaryFileContent;
import com.dorratra.rave.spec.ds.filemonitor.FileContent;
import com.dorratra.rave.utils.FastMD5Encoder;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *  Monitors archive files processing.
 *  @see IDataSourceTask
 *  
 */
class ArchiveMonitor implements IDataSourceTask {
	
	/** The monitor instance which scheduled this guy*/
	private final FileSystemMonitor fMonitor;
	
	/** Archive files waiting to be processed */
	private Set fJarFiles;
	
	/** cached reference to the <code>IModuleFeedbackChannel</code> */
	private final IModuleFeedbackChannel fFeedback;
	
	/** A HashMap that takes an jar <code>AFileSpec</code> and returns a <code>FileSet</code> */
	private HashMap fFileSets;
	
	/**
	 *  Constructor for the ArchiveMonitor object
	 *
	 * @param  monitor 
	 */
	protected ArchiveMonitor(FileSystemMonitor monitor) {
		fMonitor = monitor;
		fFeedback = fMonitor.getDSListener().getFeedback();
		// reset() creates the pending set and the file-set map, so it must run before any other
		// method touches them.
		reset();
		ZipEntryFileSpecRuntime.setTmpDirName(fMonitor.getDSListener().getTmpDir());
	}
	
	static final ArchiveMonitor getArchiveMonitor(FileSystemMonitor monitor) {
		// Returns null when archive explosion is off; callers must check for this before
		// scheduling.
		if (! monitor.getConfigurationProps().explodeArchiveFiles)
			return null;
		return new ArchiveMonitor(monitor);
	}

	/**
	 * Schedule ourselves to run repeatedly with the configured delay between archive iterations
	 */
	public void schedule() {
		Schedule schedule = Schedule
				.getRepetetiveSchedule(fMonitor.getConfigurationProps().delayBetweenArchiveIterations);
		IDataSourceTask dataSourceCollection = this;
		fMonitor.getDSListener().addCollectionTask(
				dataSourceCollection,
				schedule,
				fMonitor.getDataSourceName() + ":"
						+ dataSourceCollection.getClass().getName());
	}
	
	void handleArchiveFileChange(ArchiveFileInfoHolder archiveFileHolder) throws RestartCollectionException,
	RestartScanException {
		if (! fMonitor.getConfigurationProps().explodeArchiveFiles) {
			// When the archive is not exploded, it is reported as one binary file; with useDigest
			// set to 0, an MD5 digest is computed once and kept on the holder.
			if (fMonitor.getConfigurationProps().useDigest == 0 && archiveFileHolder.getDigest() == null) {
				try {
					// An IO failure here is only printed, so the archive is still reported,
					// without a digest.
					archiveFileHolder.setDigest (FastMD5Encoder.getInstance().encode(archiveFileHolder.getFile()));
				} catch (IOException ioe) { ioe.printStackTrace(); }
			}
			// create a FileContent that represents this ArchiveFileInfoHolder
			FileContent fileContent = null;
			if (archiveFileHolder.getDigest() != null) {
				fileContent = new BinaryFileContent (
						fMonitor.getDSListener().getDSInstance(),
						archiveFileHolder.getFileSpec().getFullName(),
						archiveFileHolder.getFileSpec().getFileOwner(),
						archiveFileHolder.getLastModifiedTime(),
						archiveFileHolder.getSize(),
						archiveFileHolder.getDigest());
			}
			else {
				fileContent = new BinaryFileContent (
						fMonitor.getDSListener().getDSInstance(),
						archiveFileHolder.getFileSpec().getFullName(),
						archiveFileHolder.getFileSpec().getFileOwner(),
						archiveFileHolder.getLastModifiedTime(),
						archiveFileHolder.getSize());
			}
			fMonitor.reportChangeEvent(fileContent, archiveFileHolder.getFileSpec(), archiveFileHolder.newFile());
		}
		else {
			fFeedback.debug("Adding to list of jar files to be processed: " + archiveFileHolder.getFileSpec());
			// Pending archives are kept in a set, so an archive added again before it is processed
			// gets only one walker, as far as the holder's equality allows.
			fJarFiles.add(archiveFileHolder);
		}
	}

	public void collect() throws RestartCollectionException, RestartScanException {
		// The do-while processes at least one archive even when filesPerArchiveIteration is 0 or
		// negative; a value of 3 handles up to three archives in one run.
		int i = fMonitor.getConfigurationProps().filesPerArchiveIteration;
		do {
			JarFileWalker jarFileWalker = getNextJarFileWalker();
			
			// return if we have finished
			if (jarFileWalker == null) {
				return;
			}
			
			jarFileWalker.collectContent();
		} while (--i > 0); // at least one archive is processed per run
	}

	/**
	 * @return returns false if all the currentJarFiles have been exhausted
	 */
	protected boolean moreFiles() {
		if (fJarFiles.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Takes the next pending archive, removes it from the set of pending
	 * archives, and creates a walker for it together with the FileSet that
	 * tracks its member files (a new FileSet is created if none exists yet).
	 * 
	 * @see JarFileWalker
	 */
	private JarFileWalker getNextJarFileWalker() {
		ArchiveFileInfoHolder archiveFileHolder = null;
		AFileSpec archiveFileS = null;

		if (fJarFiles.isEmpty()) {
			return null; // all done
		}
		
		// get currentJarFile to process
		// use an iterate to get an item arbitrarily selected from the set
		archiveFileHolder = (ArchiveFileInfoHolder) fJarFiles.iterator().next();
		archiveFileS = archiveFileHolder.getFileSpec();
		// The archive is taken out before walking, so a failed walk does not retry it until it is
		// reported as changed again.
		fJarFiles.remove(archiveFileHolder); // remove it from the set
		
		// add an appropriate FileSet to track processed files in the currentJarFile
		FileSet prevFileSet = (FileSet) fFileSets.get(archiveFileS);
		if (prevFileSet == null) {
			prevFileSet = new FileSet(fFeedback);
			fFileSets.put(archiveFileS, prevFileSet);
		}
		
		// create the walker
		JarFileWalker walker = new JarFileWalker(this, archiveFileHolder, prevFileSet);
		return walker;
	}


	public boolean isDone() {
		return ! moreFiles();
	}

	/**
	 * @return returns the parent file monitor of this jar monitor
	 */
	public FileSystemMonitor getFileSystemMonitor() {
		return fMonitor;
	}


	public void init(IDataSourceListener listener) { }

	/**
	 * Records a zip entry in the <code>FileSet</code> of its parent archive,
	 * creating that set if needed.
	 * @param fSpec
	 */
	public void loadZipEntry(ZipEntryFileSpec fSpec) {
		// Entries are grouped by their parent archive spec, which is the same key
		// deleteArchiveMembers uses later.
		AFileSpec parentSpec = fSpec.getParentFileSpec();
		FileSet prevFileSet = (FileSet) fFileSets.get(parentSpec);
		if (prevFileSet == null) {
			prevFileSet = new FileSet(fFeedback);
			fFileSets.put(parentSpec, prevFileSet);
		}
		prevFileSet.addFile(fSpec);
	}

	/**
	 * Method to report the deletion of an archive file, and all its' member files.
	 *
	 */
	void deleteArchive(AFileSpec archive) throws RestartCollectionException, RestartScanException {
		// Member deletions are reported before the archive itself, and only while the listener
		// cache still holds the archive.
		deleteArchiveMembers(archive);
		fMonitor.reportDeleteEvent(archive);
	}
	
	/**
	 * Method that reports deletion of archive member files if there's archive present
	 * in application cache.
	 *
	 */
	private void deleteArchiveMembers(AFileSpec archive) throws RestartCollectionException, RestartScanException {
		IDataSourceListener listener = fMonitor.getDSListener();
		// With no cache entry for the archive, no member deletions are reported and its FileSet
		// stays in the map.
		if (listener.getCache().get(archive) == null)
			return; // we have no record of it anyways
		FileSet memberFiles = (FileSet) fFileSets.get(archive);
		if (memberFiles == null) {
			return; // also no record, probably never processed well
		}
		Iterator iter = memberFiles.getFileIterator();
		while (iter.hasNext()) {
			ZipEntryFileSpec memberFile = (ZipEntryFileSpec)iter.next();
			fMonitor.reportDeletion(memberFile);
		}
		fFileSets.remove(archive);
	}

	public void stop() {
	}

	void reset() {
		fJarFiles = new HashSet();
		fFileSets = new HashMap();
	}


	public void restartScan() {
		fMonitor.restartScan();
	}


	public void restartCollection() {
		fMonitor.restartCollection();
	}

}
