package com.dorratra.rave.agent.ds.file;

import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.HashSet;
import java.util.Set;

/**
 *  Class that keeps track of who is actively reporting from a run.  The scan needs
 *  to know when ALL the DirectoryScanner s have reported their FileSets from the
 *  run.  Use this class to track the state of the run handling.
 *  
 */
public final class DirScannerListener {
	private int numReporters;
	private Set reporters;
	private FileSet nextFileSet;
	private IModuleFeedbackChannel feedback;
	
	/**
	 * numReporters must equal the number of scanners that will each call report exactly once per
	 * run; otherwise allReported never becomes true.
	 */
	DirScannerListener(int numReporters, IModuleFeedbackChannel feedback) {
		this.numReporters = numReporters;
		reporters = new HashSet();
		this.feedback = feedback;
		nextFileSet = new FileSet(feedback);
	}
	
	/**
	 *  Notifies this listener that it should start listening for a new batch of
	 *  reports.  All reporters must have finished their current run.
	 *
	 * @return                 FileSet containing all the events from the previous run.
	 * @exception IllegalStateException If the listener is not finished listening yet
	 */
	synchronized FileSet restartListening(){
		// Calling this before every scanner has reported throws, so partial results are never
		// handed out.
		if (! allReported()) {
			throw new IllegalStateException("Request to start listening while run not complete!");
		}
		reporters.clear();
		// swap out file sets
		FileSet processedFileSet = nextFileSet;
		// A fresh set goes in before the filled one is returned, so reports for the next run never
		// mix into the returned set.
		nextFileSet = new FileSet(feedback);
		return processedFileSet;
	}
	
	/**
	 *  Reports that a reporter has completed and makes its input available
	 *
	 * @param  reporter Reporter that has completed
	 */
	synchronized void report(DirectoryScanner reporter, FileSet newFileSet) {
		// A second report from the same scanner in one run is rejected before its files are merged
		// in.
		if (reporters.contains(reporter)) {
			throw new RuntimeException("Reporter reported more than once! Reporter: "+reporter);
		}
		nextFileSet.addAll(newFileSet);
		reporters.add(reporter);
	}
	
	/**
	 *  Tells whether all reporters have reported or not
	 * @return <code>true</code> if all reporters have reported
	 */
	synchronized boolean allReported() {
		if (reporters.size() == numReporters) {
			return true;
		}
		return false;
	}
}
