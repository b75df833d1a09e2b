/*
 * Runtime for an archive entry: metadata comes straight from the ZipEntry and content streams from
 * the ZipFile. getFile copies the entry once into a temporary file in a shared directory. That
 * directory comes from a system property, defaults to the current directory, and can be changed
 * with setTmpDirName. The first temp file created in an existing directory clears its old files,
 * and a shared counter keeps names distinct.
 */
package com.dorratra.rave.agent.ds.file.fileSpec;

import com.dorratra.rave.utils.TmpFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipEntryFileSpecRuntime extends AFileSpecRuntime {

    private static final String ZIP_ENTRY_FILE_SPEC_TMP_DIR_PROP = ZipEntryFileSpecRuntime.class.getName() + ".tmpDir";
    private static final String ZIP_ENTRY_FILE_SPEC_TMP_DIR_DEF_VALUE = ".";

    private static final int BUF_SIZE = 1024;
    private static int tmpFileNameCounter = -1;
    
    static {
        String tmpDirName = System.getProperty(ZIP_ENTRY_FILE_SPEC_TMP_DIR_PROP,
                						  ZIP_ENTRY_FILE_SPEC_TMP_DIR_DEF_VALUE);
        // The tmpDir declaration below has no initializer, so the value set here is kept.
        tmpDir = new File(tmpDirName);
    }
    
    private static File tmpDir;

    private ZipEntry entry;
    private ZipFile zipFile;
    private File tmpFile;
    
    public ZipEntryFileSpecRuntime(ZipEntryFileSpec fSpec, ZipFile zipFile, ZipEntry entry) {
    	super(fSpec);
    	this.entry = entry;
    	this.zipFile = zipFile;
    }

    public static void setTmpDirName(String tmpDirName) {
        tmpDir = new File(tmpDirName);
    }

    @Override
    public File getFile() throws IOException {
        if (tmpFile==null) {
            tmpFile = getEntryFile(entry, zipFile);
        }
        return tmpFile;
    }

    public long length() throws IOException {
        return entry.getSize();
    }

    public long lastModified() throws IOException {
        long time = entry.getTime();
        // ZipEntry reports -1 for an unknown time, and that is returned as 0.
        return (time > 0 ? time : 0);
    }
    
    public boolean exists() throws IOException {
    	// Always true, since this runtime wraps an entry object rather than a path.
    	return true;
    }
    
    public boolean isDirectory() throws IOException {
    	return entry.isDirectory();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return zipFile.getInputStream(entry);
    }
    
    private static File getEntryFile(ZipEntry entry, ZipFile zipFile) throws IOException {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(zipFile.getInputStream(entry));
            return getTmpFile(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    
    private static synchronized File createTmpFile() throws IOException {
        File tmpFile;
        if (tmpDir.exists()) {
            // A counter of -1 means no file has been made yet in this process, so leftover files
            // are cleared only once. If the directory had to be created instead, the counter stays
            // -1 until the first increment.
            if (tmpFileNameCounter == -1) {
                // We should delete the existing tmp files
                TmpFile.deleteAllFiles(tmpDir);
                tmpFileNameCounter = 0;
            }
        } else {
            if (!tmpDir.mkdir()) {
                throw new IOException("Failed creating tmp directory " + tmpDir.getAbsolutePath());
            }
        }
        // The suffix is the current time in milliseconds followed by the counter: time 5000 and
        // counter 3 give "50003". createTempFile also adds its own random part.
        tmpFile = File.createTempFile("tmp_", new Date().getTime()+"" + tmpFileNameCounter, tmpDir);
        TmpFile.regTmpFile(tmpFile);

        // Wraps to 0 instead of overflowing to a negative number.
        tmpFileNameCounter = (tmpFileNameCounter == Integer.MAX_VALUE) ? 0 : tmpFileNameCounter + 1;
        return tmpFile;
    }
    
    private static File getTmpFile(BufferedInputStream in) throws IOException {
    	File file = null; 
    	OutputStream out = null;
    	
        try {
        	file = createTmpFile();
        	
            out = new BufferedOutputStream(new FileOutputStream(file), BUF_SIZE);
            byte[] data = new byte[BUF_SIZE];
            int count = in.read(data);
            // Stops at end of stream, where read returns -1; both streams are closed even if
            // copying fails.
            while (count > 0) {
                out.write(data, 0, count);
                count = in.read(data);
            }
            return file;
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

}
