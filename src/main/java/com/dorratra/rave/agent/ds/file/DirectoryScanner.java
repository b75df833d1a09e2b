package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.config.DirectoryScanSpec;
import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.rave.agent.ds.file.fileSpec.RealFileSpec;
import com.dorratra.rave.agent.ds.task.IDataSourceTask;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.File;
import java.io.IOException;

/**
 *  Class that lists files tracked under this directory
 *  
 */
class DirectoryScanner implements IDataSourceTask{
	private FileSystemMonitor fsMonitor;
	private DirectoryScanSpec scanSpec;
	private IModuleFeedbackChannel feedback;
	private DirScannerListener scanListener;
	private static final Schedule kSchedule = Schedule.getOneRunSchedule(); // run once

	public DirectoryScanner(FileSystemMonitor monitor, DirectoryScanSpec spec, DirScannerListener scanListener) {
		fsMonitor = monitor;
		scanSpec = spec;
		feedback = fsMonitor.getDSListener().getFeedback();
		this.scanListener = scanListener;
	}
	
	public void schedule()  {
		// These tasks are scheduled to run a single time
		fsMonitor.getDSListener().addCollectionTask(this, kSchedule, fsMonitor.getDataSourceName() + ":" + getClass().getName() + ':' + scanSpec.toString());
	}
	
	public void collect() {
		// A new set is made for each run; the finally block reports it even when the scan fails,
		// so the listener can still reach its full count, possibly with a partial set.
		FileSet fileSet = new FileSet(feedback);
		try {
			feedback.debug("Looking for file changes in root directory " + scanSpec.getRootDirectory().getCanonicalPath());
			findFilesToTrack(fileSet, scanSpec.getRootDirectory());
			feedback.debug(fileSet.size() + " files in " + scanSpec);
		} catch (IOException ioe ) {
			feedback.error("Failed scanning directory!", ioe);
			// The exception from the finally block's report call, if any, would replace this one.
			throw new StopCollectionException("Failed scanning directory" + ioe.getMessage());
		} finally {
			scanListener.report(this, fileSet);
		}

	}
	
	/** Find files to be tracked according to the <code>DirectoryScanSpec</code> for this class,
	 * and the <code>fileOrDirectory</code>
	 * @param fileSet input parameter used to store files to be tracked.
	 * @param fileOrDirectory current file or directory to consider
	 */
	private void findFilesToTrack(FileSet fileSet, File fileOrDirectory) {
		// short processing time shortcut
		if (! fileOrDirectory.isDirectory()) {
			return;
		}
		// The spec can cut off whole subtrees, the root included.
		if (! scanSpec.shouldProcessSubDirectory(fileOrDirectory)) {
			return;
		}
		// The filter applies to directories as well, so a directory that the pattern rejects is
		// never descended into.
		File[] subFiles = fileOrDirectory.listFiles (scanSpec.getFilePatternFilter());
		// listFiles returns null when the directory cannot be read; that directory is then skipped
		// without an error.
		if (subFiles == null)
			return;

		for (int i = 0 ; i < subFiles.length ; ++i) {
			// An entry that is neither a file nor a directory goes to the directory branch, where
			// the recursive call returns at once because isDirectory is false.
			if (subFiles[i].isFile()) {
				try {
					fileSet.addFile (RealFileSpec.get(subFiles[i]));
				} catch (IOException e) {
					feedback.error ("Failed scanning directory!", e);
					throw new StopCollectionException("Failed scanning directory!" + e.getMessage());
				}
			}
			else { // is a directory
				if (scanSpec.isRecursive()) {
					findFilesToTrack (fileSet, subFiles[i]);
				}
			}
		}
	}

	public void init(IDataSourceListener listener) {	}

	public void stop() { }

	public void restartScan() {
		fsMonitor.restartScan();
	}

	public void restartCollection() {
		fsMonitor.restartCollection();
	}

}
