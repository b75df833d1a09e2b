package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.ds.exception.RestartCollectionException;
import com.dorratra.rave.agent.ds.exception.RestartScanException;
import com.dorratra.rave.agent.ds.file.fileSpec.IFileSpecRuntime;
import com.dorratra.rave.agent.ds.file.fileSpec.ZipEntryFileSpec;
import com.dorratra.rave.agent.ds.file.fileSpec.ZipEntryFileSpecRuntime;
import com.dorratra.rave.spec.ds.filemonitor.BinaryFileContent;
import com.dorratra.rave.utils.FastMD5Encoder;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * File content walker for JarFiles. This class iterates over the entries in a given
 * JarFile, potentially setting off notification events for any modifications it finds.
 * 
 * Deals with ArchiveFileInfoHolder objects. <code>ArchiveFileInfoHolder</code> is a convenience
 * wrapper around all file information necessary for a given archive file.
 */
class JarFileWalker {

	/** ZipEntryset of last known snapshot of the state of the JarFile */
    private final FileSet fPrevFileSet;
    /** Handler for interaction with different archives */
	private ArchiveMonitor fArchiveMonitor;
    /** Abstraction for error and warning feedback */
	private IModuleFeedbackChannel fFeedback;
	/** Information about the archive file being walked */
    private ArchiveFileInfoHolder fArchive;
    
	public JarFileWalker( ArchiveMonitor archiveMonitor, ArchiveFileInfoHolder archive,
                          FileSet prevFileSet ) {

        fArchive = archive;
        fArchiveMonitor = archiveMonitor;
        fFeedback = fArchiveMonitor.getFileSystemMonitor().getDSListener().getFeedback();
        fPrevFileSet = prevFileSet;
	}

    /**
     * Information collection method which seeks to get ZipEntry records from JarFile
     * and then iterates through the JarFile, calling the ArchiveMonitor to scan the
     * entry for modifications and report if necessary
     * @throws RestartCollectionException
     * @throws RestartScanException
     */
	public void collectContent( ) throws RestartCollectionException, RestartScanException {
		JarFile jarFile = null;
		// Collects the entries seen in this walk; after a full pass it is merged into the previous
		// set, which then stands for the archive's current contents.
		FileSet newFileSet = new FileSet( fFeedback );
		try {			
            File archiveFile = fArchive.getFile();
            if ( ! archiveFile.exists() ) {
                fFeedback.info( "Archive file " + fArchive
                                + " deleted before archive monitor could process it. Ignoring..." );
                return;
            }
			try {			
				jarFile = new JarFile( fArchive.getFile() );
				for( Enumeration fEntries = jarFile.entries();
                     fEntries.hasMoreElements(); ) {

					ZipEntry nextEntry = (ZipEntry) fEntries.nextElement();
					/* directories are skipped */
                    if ( ! nextEntry.isDirectory() ) {
                        IFileSpecRuntime fileS = new ZipEntryFileSpecRuntime(
                    			ZipEntryFileSpec.get(
                						fArchive.getFileSpec(), nextEntry.getName() ), jarFile,
                                nextEntry );
					    // Each entry found is moved out of the previous set, so the set holds only
					    // deleted entries when the loop ends.
					    pollAndReportFileContent( fileS, newFileSet );
                    }
				}
	            // Deletions are reported only after a full walk; if the walk fails partway,
	            // leftover entries are not reported as deleted.
	            reportDeletions();
			}
            catch ( ZipException ex ) {
                // An empty file is expected to fail to open as a zip, so it is not warned about.
                if ( fArchive.getSize() != 0 )
                    fFeedback.warn( "File "  + fArchive
                                    + " does not appear to be an archive file, treating as regular file"
                                    + " (see exception)!", ex );         
            } catch ( InternalError ex ) {
                fFeedback.warn( "Caught InternalError exception while enumerating jar, this is"
                                + " probably due to Java bug ID 4615343, and if so, should not persist."
                                + " Ignoring this error." );
                fFeedback.debug( "Stack", ex );
            }
			// Report on the archive file itself
			FileSystemMonitor fileSystemMonitor = fArchiveMonitor.getFileSystemMonitor();
			BinaryFileContent fileContent = null;
			if (fileSystemMonitor.getConfigurationProps().useDigest != 2)
			{
				// If hashing fails the archive is reported with an empty digest rather than being
				// left out.
				byte[] digest = new byte[0];				
				try {
					digest = FastMD5Encoder.getInstance().encode(fArchive.getFile());
				} catch (IOException ioe) { 
					ioe.printStackTrace();
				}
				fileContent = new BinaryFileContent( 
						fileSystemMonitor.getDSListener().getDSInstance(), fArchive.getFileSpec().getFullName(), 
						fArchive.getFileSpec().getFileOwner(),
	                    fArchive.getLastModifiedTime(), fArchive.getSize(), digest );				
			}
			else {
				fileContent = new BinaryFileContent( 
						fileSystemMonitor.getDSListener().getDSInstance(), fArchive.getFileSpec().getFullName(), 
						fArchive.getFileSpec().getFileOwner(),
	                    fArchive.getLastModifiedTime(), fArchive.getSize() );
			}
			// The archive itself is reported even when its entries could not be read, so it is
			// still recorded as a plain file.
			fileSystemMonitor.reportChangeEvent( fileContent, fArchive.getFileSpec(),
                                                 fArchive.newFile() );
			// Merging makes this walk's entries the baseline that the next walk of the archive
			// compares against.
			fPrevFileSet.addAll( newFileSet );
		} catch (IOException ex) {
			fFeedback.error( 
					"Error tracking change in file "
							+ fArchive
							+ ". No data will be reported for this file in this run (although data for its contents may have already been reported)."
							, ex);
		} finally {
			// The jar is closed on every path, including the early return and every failure.
			if ( jarFile != null ) {
				try {
					jarFile.close();
				} catch (IOException ex) {
					fFeedback.error( "Failed closing file " + fArchive, ex );
				}
			}
		}
	}
	
	/**
	 * Reports any deletions that occur in the Archive
	 * @throws RestartCollectionException
	 * @throws RestartScanException
	 */
	private void reportDeletions( ) throws RestartCollectionException, RestartScanException {
		FileSystemMonitor fileSystemMonitor = fArchiveMonitor.getFileSystemMonitor();
		
		for ( Iterator oldFiles = fPrevFileSet.getFileIterator() ; oldFiles.hasNext(); ) {
			ZipEntryFileSpec fileS = (ZipEntryFileSpec) oldFiles.next();
			fileSystemMonitor.reportDeletion( fileS );
		}
	}
	
	/**
	 * Record file content within the JarFile (Archive)
	 * @param fileS Runtime file spec of the archive entry
	 * @param newFileSet File set for tracking known list of files
	 * @throws IOException
	 * @throws RestartCollectionException
	 * @throws RestartScanException
	 */
	private void pollAndReportFileContent( IFileSpecRuntime fileS, FileSet newFileSet)
	throws IOException, RestartCollectionException, RestartScanException {
        newFileSet.addFile( fileS.getFileSpec() );
		// Removing the spec here leaves only entries that are no longer in the archive, which
		// reportDeletions then reports.
		fPrevFileSet.removeFile( fileS.getFileSpec() );
		fArchiveMonitor.getFileSystemMonitor().pollAndReportFileContent( fileS );
	}
}
