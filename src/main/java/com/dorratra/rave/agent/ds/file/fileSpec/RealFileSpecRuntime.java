/*
 * Runtime for a file on disk: it builds one java.io.File from the spec's directory and name on
 * first use, and answers size, time, existence, directory status and the content stream from it.
 */
package com.dorratra.rave.agent.ds.file.fileSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RealFileSpecRuntime extends AFileSpecRuntime {

    private static final long serialVersionUID = 1L;
   
    private File file;
    
    public RealFileSpecRuntime(RealFileSpec fSpec) {
    	super(fSpec);
    }
    	
    @Override
    public File getFile() {
    	// Cached once, so all queries and the inherited content read refer to the same path.
    	if (file == null) {
        file = new File( ((RealFileSpec)fileS).getDirectory() , 
            ((RealFileSpec)fileS).getName());
    	}
    	return file;
    }
    
    public long length() {
    	return getFile().length();
    }
    
    public long lastModified() {
    	return getFile().lastModified();
    }
    
    public boolean exists() throws IOException {
    	return getFile().exists();
    }
    
    public boolean isDirectory() throws IOException {
    	return getFile().isDirectory();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new FileInputStream(getFile());
    }
}
