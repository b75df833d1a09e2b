package com.dorratra.rave.agent.ds.file.fileSpec;

import java.io.File;
import java.io.IOException;

public interface IFileSpecRuntime {

    /**
     * For archive entries this is a temporary copy of the entry on disk, not the archive itself.
     */
    public File getFile() throws IOException;
    
    public abstract long length() throws IOException;
    
    public abstract long lastModified() throws IOException;
    
    public abstract boolean exists() throws IOException;
    
    public abstract String toString();
    
    public String getName();
    
    public abstract String getFullName();
    
    public String getFileOwner();
    
    /**
     * Answers whether this file is a directory.
     * 
     * @return true if the file is a directory, false otherwise
     * @throws IOException
     */
    public abstract boolean isDirectory() throws IOException;
        
    public AFileSpec getFileSpec();
    
    /**
     * Decided by file extension only, never by content.
     */
    public boolean isArchive();
    
    /**
     * True only if every byte is in 0 to 127; an empty file counts as ASCII.
     */
    public boolean isASCII() throws IOException;

    public byte[] getContent() throws IOException;

}
