/*
 * Runtime view of a file spec that forwards name, full name, text and owner queries to the wrapped
 * spec. It lazily computes and caches the archive flag, the whole content and the ASCII flag.
 * Subclasses supply only the input stream and the file-system style queries. The content is read
 * once from that stream and kept for the object's lifetime, so later changes to the file are not
 * seen here.
 */
package com.dorratra.rave.agent.ds.file.fileSpec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AFileSpecRuntime implements IFileSpecRuntime {
	protected final AFileSpec fileS;
    /**
     * Boxed so that null can mean not yet computed; the same holds for the two fields below.
     */
    private Boolean isArchive;
    private Boolean isASCII;
    private byte[] content;
    
    public AFileSpecRuntime(AFileSpec fileS) {
    	this.fileS = fileS;
    }
    
    @Override
    public AFileSpec getFileSpec() {
    	return fileS;
    }
    
    @Override
    public String getName() {
    	return fileS.getName();
    }

    @Override
    public String toString() {
    	return fileS.toString();
    }
    
    @Override
    public String getFullName() {
    	return fileS.getFullName();
    }
    
    @Override
    public String getFileOwner() {
    	return fileS.getFileOwner();
    }
    
    @Override
    public boolean isArchive() {
      if (isArchive == null) {
          isArchive = isArchiveFile(getName());
      }
      return isArchive;
    }

    @Override
    public boolean isASCII() throws IOException {
      if (isASCII==null) {
          // Decides by reading the whole content, so the bytes stay cached afterwards.
          isASCII = isContentASCII(getContent());
      }
      return isASCII;
    }

    @Override
    public byte[] getContent() throws IOException {
      if (content==null) {
          content = getFileContent();
      }
      return content;
    }
    
    protected abstract InputStream getInputStream() throws IOException;
    
    /**
     * Copies the subclass stream in 1024-byte chunks until read returns -1, and closes it even
     * when reading fails; an empty stream yields an empty array.
     */
    private byte[] getFileContent() throws IOException {
        ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream(1024);
        InputStream inStream = null;
        try {
            inStream = new BufferedInputStream(getInputStream());
            byte[] buf = new byte[1024];
            int readLast = inStream.read(buf);
            while (readLast != -1) {
                dataBuffer.write(buf, 0, readLast);
                readLast = inStream.read(buf);
            }
            return dataBuffer.toByteArray();
        } finally
        {
            if (inStream != null) {
                inStream.close();
            }
        }
    }

    public static Boolean isArchiveFile(String fileName) {
      String extension;
      int extIndex = fileName.lastIndexOf('.');
      if (extIndex == -1) {
          return false;
      } else {
          extension = fileName.substring(extIndex + 1);
      }
      // The match is case sensitive and uses the text after the last dot: "lib.jar" is an archive,
      // while "LIB.JAR" and "README" are not.
      if (!extension.equals("jar") && !extension.equals("zip") && !extension.equals("war") && !extension.equals("ear") && !extension.equals("rar") && !extension.equals("sar")) {
          // Not a known archive
          return false;
      }
      return true;         
    }
    
    private static Boolean isContentASCII(byte[] content) throws IOException {
      for(int i=0;i<content.length; i++) {
    	  // A negative byte means its top bit is set, so one such byte fails the check; empty
    	  // content counts as ASCII.
    	  if (content[i]>127 || content[i]<0) {
    		  return false;
    	  }
      }          
      return true;
    }
}
