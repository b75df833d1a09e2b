package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.cache.IRaveContentCache;
import com.dorratra.rave.agent.config.DirectoryScanSpec;
import com.dorratra.rave.agent.ds.IAgentContentChangeEvent;
import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.file.fileSpec.AFileSpec;
import com.dorratra.rave.agent.ds.file.fileSpec.AFileSpecRuntime;
import com.dorratra.rave.agent.ds.file.fileSpec.IFileSpecRuntime;
import com.dorratra.rave.agent.ds.file.fileSpec.RealFileSpec;
import com.dorratra.rave.agent.ds.file.fileSpec.RealFileSpecRuntime;
import com.dorratra.rave.agent.ds.file.fileSpec.ZipEntryFileSpec;
import com.dorratra.rave.agent.ds.task.IDataSourceTask;
import com.dorratra.rave.spec.ds.filemonitor.ASCIIFileContent;
import com.dorratra.rave.spec.ds.filemonitor.FileContent;
import com.dorratra.rave.spec.ds.filemonitor.FileContentValue;
import com.dorratra.rave.utils.FastMD5Encoder;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>Controls operation of File System Monitor datasource</p>
 */
public class FileSystemMonitor implements IPolledDataSource, IDataSourceTask {

	/**
	 * Name of this datasource type
	 */
	private static final String FS_DATA_SOURCE_TYPE = "File System Monitor";

	/**
	 * Empty static iterator for initializing and clearing file iterator
	 */
    private static final Iterator EMPTY_ITER = new Iterator(){
        public boolean hasNext() { return false; }
        public Object next() {
            throw new NoSuchElementException();
        }
        public void remove() {
            throw new UnsupportedOperationException();
        }
    };

    /** Handler for archive files (jar, zip, ear, etc) */
	protected ArchiveMonitor archiveMonitor;
    /** Files in last completed scan of directory specs */
	protected FileSet curFileSet;
    /** Iterator over fileset, when initialized */
	protected Iterator fileSetIterator;
	/** Helper class to report when all dir scanners have reported */
    private DirScannerListener dirScnannerReporterListener;
    /** True while no scan has been completed since the last restart */
    private boolean beforeFirstScan;
    /** Configuration properties of this datasource */
    private final FileDataSourceConfigProps dataSourceConfigProps;
    /** Each directory scanspec gets its own dir scanner */
    protected List dirScanners;
    /** Handle to holder of datasource overall handles (cache, datasource item instance, etc) */
    private IDataSourceListener listener;
    /** Directory specs from config file */
    private List scanDirectories;
    /** Flag to tell collection to wait until all dir scanners report before iterating over 
     * fileset */
    private boolean forceWaitForDirScan;

    /**
     * Instantiates a FileSystemMonitor, a datasource to record file contents coordinated by 
     * forwarded events from DirectoryScanner and ArchiveMonitor
     * @param scanDirectories List of directory scanspecs 
     * @param dataSourceConfigProps
     * @see DirectoryScanSpec
     * @see FileDataSourceConfigProps
     */
	public FileSystemMonitor(List scanDirectories, FileDataSourceConfigProps dataSourceConfigProps) {
		this.dataSourceConfigProps = dataSourceConfigProps;
		this.scanDirectories = scanDirectories;
	}

    /**
     * Sets up the dir scanners and archive monitor and schedules them
     */
	public void init(IDataSourceListener listener) {
		this.listener = listener;
        archiveMonitor = ArchiveMonitor.getArchiveMonitor( this );
		dirScnannerReporterListener = new DirScannerListener( scanDirectories.size(), listener.getFeedback() );
		dirScanners = new LinkedList();
		for ( Iterator iter = scanDirectories.iterator(); iter.hasNext(); )
			dirScanners.add( new DirectoryScanner( this, (DirectoryScanSpec) iter.next(),
												   dirScnannerReporterListener ) );
		scanDirectories = null;												   
		forceRestart();
		schedule();
	}
	
	/**
	 * Main data source method invoked by parent to carry out one component of data source
	 * collection
	 * @throws RestartCollectionException
	 * @throws RestartScanException
	 */
	public void collect() throws RestartCollectionException, RestartScanException{
		// At most filesPerIteration files are polled per call; a value of zero or less still polls
		// one file before the count check stops the loop.
		int i = dataSourceConfigProps.filesPerIteration; //number of files to collect per loop
		while ( true ) {
    		if ( ! fileSetIterator.hasNext() ) {
    			// Running out of files may swap in a newly scanned set, so hasNext is checked
    			// again before giving up for this call.
    			handleIteratorOver();
    			if ( ! fileSetIterator.hasNext() )
    				break;   // Do not have another file.
    		}
    
    		/* we have a file to collect */
    		IFileSpecRuntime nextFile = new RealFileSpecRuntime( (RealFileSpec) fileSetIterator
    																	.next() );
    		try {
    			pollAndReportFileContent( nextFile );
    		} catch ( IOException e ) {
    			getFeedbackChannel()
    					.warn( "Error tracking change in "
                                   + nextFile
                                   + ". No data will be reported for this file in this run. If"
                                   + " this is an intermittent problem (e.g. file locked) it may"
                                   + " be ignored as long as it does not persist." );
    			// The file is skipped for this call only and stays in the set, so it is polled
    			// again on the next pass.
    			getFeedbackChannel().verbose( "", e );
    		}
    
    		if ( --i <= 0 )
    			break; // Finished collecting files
    	}
	}
	
	/**
	 * Handles the end of the file set iteration: once the dir scanners and the archive
	 * monitor are done, switches to the newly scanned file set and reports deletions
	 * @throws RestartCollectionException
	 * @throws RestartScanException
	 */
	private void handleIteratorOver() throws RestartCollectionException, RestartScanException {

        boolean reportEndOfScan = true;
        // After a restart nothing is compared until every dir scanner has reported once, and the
        // end-of-scan notice is skipped for that first swap.
        if ( forceWaitForDirScan ) {
            if ( ! dirScnannerReporterListener.allReported() ) {
                getFeedbackChannel().debug( "Waiting for dir scanners to report." );
                return;
            }
            reportEndOfScan = false;
        }
        // Switching sets while the archive monitor is busy would let deletions be reported against
        // a half-updated state, so the swap waits.
        if ( archiveMonitor != null && ! archiveMonitor.isDone() ) {
        	getFeedbackChannel().info( "Waiting for archive monitor to finish scan." );
            return;
        } else if ( dirScnannerReporterListener.allReported() ) {
			// The wait ends only with this swap, so a swap put off by a busy archive monitor
			// still skips the end-of-scan notice.
			forceWaitForDirScan = false;
			// restartListening hands back the newly scanned files before the scanners are
			// rescheduled, so the next scan starts with a fresh set.
			FileSet nextFileSet = new FileSet( dirScnannerReporterListener.restartListening() );
            dirScannersSchedule();
            // With no earlier scan there is nothing to compare against, so no deletions are
            // reported on the first swap.
            if ( ! beforeFirstScan ) {
                if ( reportEndOfScan )
                	listener.endOfScan();
                reportDeletions( nextFileSet );
            } else beforeFirstScan = false;
            curFileSet = nextFileSet;
            fileSetIterator = curFileSet.getFileIterator();
        }
	}

	public String toString() {
		return "FileSystemMonitor[" + listener.getDSInstance() + "]";
	}
	
	public void reset() {
		forceRestart();
	}
	
	public String getDataSourceName() {
        return FS_DATA_SOURCE_TYPE;
    }

    public FileDataSourceConfigProps getConfigurationProps() {
        return dataSourceConfigProps;
    }

    public void stop() {
    }

    public void restartScan() {
    	forceRestart();
        listener.restartScan();
    }

    public void restartCollection() {
    	forceRestart();
        listener.restartCollection();
    }

    /**
     * For cross-package access to datasource listener
     * @return Datasource listener
     */
    IDataSourceListener getDSListener() {
        return listener;
    }

    /**
     * Restarts datasource collection, puts empty iterator in place of fileset iterator
     * and forces the datasource to wait until dir scanners report before reporting
     * any changes
     */
	private void forceRestart() {
        if ( archiveMonitor != null )
            archiveMonitor.reset();
        loadCacheList();
        fileSetIterator = EMPTY_ITER;
        forceWaitForDirScan = true;
	}

    /**
     * Loads files that are in the cache for this datasource instance into the current
     * file set; archive entries are handed to the archive monitor
     */
	private void loadCacheList( ) {
        // The cache seeds the current set so deletions can be detected against what was reported
        // before the restart.
        curFileSet = new FileSet( getFeedbackChannel() );
		for ( Iterator iter = listener.getCache().keySet().iterator(); iter.hasNext(); ) {
			AFileSpec fileS = (AFileSpec) iter.next();
            if ( fileS instanceof RealFileSpec )
                curFileSet.addFile( fileS );
            else if ( archiveMonitor != null )
                archiveMonitor.loadZipEntry( (ZipEntryFileSpec) fileS );
		}
		// An empty cache means nothing has been reported yet, so the first completed scan must not
		// report deletions.
		if ( curFileSet.size() == 0 )
			beforeFirstScan = true;
        else beforeFirstScan = false;
	}
	
	/**
	 * For datasource access to agent feedback channel
	 * @return Feedback channel
	 */
	private IModuleFeedbackChannel getFeedbackChannel() {
        return listener.getFeedback();
    }
    
    /**
     * Schedules all the dirscanners
     */
	private void dirScannersSchedule( ) {
		for ( Iterator iter = dirScanners.iterator(); iter.hasNext(); )
			((DirectoryScanner) iter.next()).schedule();
	}

    /**
     * Schedules all the dirscanners and the archive monitor
     */
    private void schedule() {
        dirScannersSchedule( );
        if ( archiveMonitor != null )
        	archiveMonitor.schedule();
    }

    
    /**
     * Either reports deletion immediately or hands it to the archive monitor
     * if the file is an archive
     * @param fileS File that was deleted
     * @throws RestartCollectionException
     * @throws RestartScanException
     */
    void reportDeletion( AFileSpec fileS ) throws RestartCollectionException, RestartScanException {
        // Archives are passed to the archive monitor so that deletions of their entries can be
        // handled as well as the archive itself.
        if ( archiveMonitor != null && AFileSpecRuntime.isArchiveFile( fileS.getName() ) )
            archiveMonitor.deleteArchive( fileS );
        else reportDeleteEvent( fileS );
    }

    /**
     * Iterates over fileset in last complete scan, and compares that set to 
     * passed fileset to report deletions
     * @param nextFileSet New dataset to compare
     * @throws RestartCollectionException
     * @throws RestartScanException
     */
    private void reportDeletions( FileSet nextFileSet )
            throws RestartCollectionException, RestartScanException {

        Iterator iter = curFileSet.getFileIterator();
		while ( iter.hasNext() ) {
			AFileSpec fileS = (AFileSpec) iter.next();
			if ( ! nextFileSet.contains( fileS ) ) {
				reportDeletion( fileS );
			}	
		}    	
    }

    /**
     * Computes MD5 digests and other file attributes and reports content
     * changes
     * @param fileS Runtime file specification
     * @throws IOException
     * @throws RestartCollectionException
     * @throws RestartScanException
     */
	void pollAndReportFileContent(IFileSpecRuntime fileS ) throws IOException, RestartCollectionException, RestartScanException {

        if ( ! fileS.exists() )
            return;
		IRaveContentCache cache = listener.getCache();
		FileCacheEntry cachedEntry = (FileCacheEntry) cache.get( fileS.getFileSpec() );
		boolean fileChanged = false;
		// Negative lengths or timestamps are stored as zero so they compare consistently with
		// cached entries.
		long fileSize = ( fileS.length() >= 0)? fileS.length() : 0L;
		long lastModified = ( fileS.lastModified() >= 0)? fileS.lastModified() : 0L;
		boolean newFile = false;
		byte[] digest = null;
		if ( cachedEntry == null ) {
			fileChanged = true;
            newFile = true;
        // cached entry has digest or not?
		} else {
            if ( cachedEntry.hasDigest() ) {
                // useDigest 1 always hashes the file, 0 hashes only when length or timestamp
                // changed, and 2 uses only length and timestamp.
                if ( dataSourceConfigProps.useDigest == 1 ) {
                    digest = FastMD5Encoder.getInstance().encode( fileS.getFile() );
                    if ( ! compareDigest( digest, cachedEntry.getDigest() ) )
                        fileChanged = true;
                } else {
                if ( fileSize != cachedEntry.getLength() ||
                         lastModified != cachedEntry.getLastModified() )
                        fileChanged = true;
                    // timestamp or length changed, confirm with the digest
                    if ( fileChanged && dataSourceConfigProps.useDigest == 0 ) {
                        digest = FastMD5Encoder.getInstance().encode( fileS.getFile() );
                        // A matching digest means only the metadata changed, so no change is
                        // reported.
                        if ( compareDigest( digest, cachedEntry.getDigest() ) )
	                        fileChanged = false;
	                }
                }
            // cached entry does not have digest
            } else if ( dataSourceConfigProps.useDigest == 2 ) {
                if ( fileSize != cachedEntry.getLength() ||
                     lastModified != cachedEntry.getLastModified() )
                    fileChanged = true;
			// digest in use but not cached, report as is
			} else {
                // The cached entry has no digest to compare against while digests are on, so the
                // file is reported again to record one.
                fileChanged = true;
            }
		}

        if ( fileChanged ) {
            // Archives are handed over with any digest already computed so it is not computed a
            // second time.
            if ( archiveMonitor != null && fileS.isArchive() ) {
                archiveMonitor.handleArchiveFileChange(
                        new ArchiveFileInfoHolder( fileS.getFileSpec(), fileS.getFile(),
                                                   newFile, lastModified, fileSize, digest ) );
            // Report file as is
            } else {
                // With useDigest 2 no digest is computed, and the content object is built without
                // one.
                boolean useDigest = ( dataSourceConfigProps.useDigest != 2 );
                if ( digest == null && useDigest )
                    digest = FastMD5Encoder.getInstance().encode( fileS.getFile() );
                FileContent fileContent; 
                if ( useDigest ) {
                	if ( reportContent(fileS) ) {
                		fileContent = new ASCIIFileContent(listener.getDSInstance(), fileS.getFullName(), 
                				                           fileS.getFileOwner(),
                				                           new FileContentValue( fileS.getContent() ),
                				                           lastModified, fileSize, 
                					                       digest );
                	}
                	else
                		fileContent = new FileContent( listener.getDSInstance(), fileS.getFullName(), 
                                                       fileS.getFileOwner(),
                                                       lastModified, fileSize, 
                                                       digest );
                }
                else {
                	if ( reportContent(fileS) ) {
                		fileContent = new ASCIIFileContent(listener.getDSInstance(), fileS.getFullName(), 
                				fileS.getFileOwner(), new FileContentValue( fileS.getContent() ),
                				lastModified, fileSize );
                	}
                	else
                		fileContent = new FileContent( listener.getDSInstance(), fileS.getFullName(), 
                				                       fileS.getFileOwner(), lastModified, fileSize );
                }
                reportChangeEvent( fileContent, fileS.getFileSpec(), newFile );
            }
        }
    }
	
	/**
	 * Decides whether the file's text content should be reported
	 */
	boolean reportContent(IFileSpecRuntime fileS) throws IOException
	{
		boolean check = false;
		String fileName = fileS.getName();
		// Text content is sent only for files under the upload size limit that are not archives
		// and have no listed binary extension, and only when isASCII is true.
		if (fileS.length() < dataSourceConfigProps.maxFileSizeToUpload && !fileName.endsWith(".class")
    	   && !fileName.endsWith(".gif") && !fileName.endsWith(".jpeg") && !fileName.endsWith(".jpg")
    	   && !fileName.endsWith(".png") && !fileName.endsWith(".bmp") && !fileName.endsWith(".pdf")
    	   && !fileName.endsWith(".doc") && !fileName.endsWith(".exe") && !fileName.endsWith(".dll")
    	   && !fileName.endsWith(".cab") && !fileName.endsWith(".ocx") && !fileName.endsWith(".sys")
    	   && !fileName.endsWith(".bin") && !fileName.endsWith(".so") && !fileName.endsWith(".ico")
    	   && !fileName.endsWith(".tar") && !fileS.isArchive() && (fileS.isASCII()))
			check = true;
		return check;
		
	}

    /**
     * Reports a FileContent object as a data source change
     * @param fileContent
     * @param fileS
     * @param newFile
     * @throws RestartCollectionException
     * @throws RestartScanException
     */
	void reportChangeEvent( FileContent fileContent, AFileSpec fileS, boolean newFile )
            throws RestartCollectionException, RestartScanException {
		IAgentContentChangeEvent contentChangeEvent;
		// The addition or modification kind comes from whether the file had a cache entry, not
		// from the scan.
		if ( newFile )
            contentChangeEvent = AgentFileChangeEvent.getAdditionChangeEvent(
                            new Date().getTime(), fileS, fileContent);
                else contentChangeEvent = AgentFileChangeEvent.getModificationChangeEvent(
                            new Date().getTime(), fileS, fileContent);
		listener.contentChangeEvent(contentChangeEvent);
	}

    /**
     * Convenience method to report a deletion event
     * @param fileS File spec that was deleted
     * @throws RestartCollectionException
     * @throws RestartScanException
     */
	void reportDeleteEvent( AFileSpec fileS )
            throws RestartCollectionException, RestartScanException {

		FileCacheEntry cachedEntry = (FileCacheEntry) listener.getCache().get( fileS );
		// A file that was never reported has no cache entry, so there is no deletion to report.
		if ( cachedEntry == null )
			return;
		
		IAgentContentChangeEvent contentChangeEvent = AgentFileChangeEvent.getDeletionChangeEvent( 
		    new Date().getTime(), fileS, listener.getDSInstance(), FileContent.class);

		listener.contentChangeEvent(contentChangeEvent);
	}

    /**
     * For comparing two byte arrays
     * @param first
     * @param second
     * @return Equality of two MD5 digests
     */
	private static final boolean compareDigest( byte[] first, byte[] second ) {
    	return Arrays.equals( first, second );
	}
}
