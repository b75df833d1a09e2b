package com.dorratra.rave.agent.ds.file;

import com.dorratra.util.ExcludePattern;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class FilePatternFilter implements FileFilter {
    private final ExcludePattern[] fExcludePatterns;

    
    
    
    /*
     * fullPath selects whether the patterns are checked against the
     * canonical path of the file or against the file name only.
     * Default is false, i.e. only the file name is checked.
     * 
     * With the full path, files with the same name in different
     * directories can be told apart, e.g.
     * /data/instdir1/sshash.hst
     * /data/instdir2/sshash.hst
     */
    private boolean fullPath = false;
    
    
    public boolean isFullPath() {
        return fullPath;
    }

    public void setFullPath(boolean fullPath) {
        this.fullPath = fullPath;
    }


    public FilePatternFilter (ExcludePattern[] excludePatterns) {
        // Null is treated as no patterns, so every file is accepted.
        if (excludePatterns == null) {
            fExcludePatterns = new ExcludePattern[0];
        } else {
            fExcludePatterns = excludePatterns;
        }
    }
    
    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept (File file) {
        // Directories are never filtered here, so recursion into them is not blocked by the
        // patterns.
        if (file.isDirectory()) {
            return true;
        }
        String fileName = null;
        
        
        if(fullPath){
            
            
            /*
             * Use the canonical path of the file object
             * instead of only the file name
             */
            try {
                // Symbolic links and relative segments are resolved, so patterns must match the
                // resolved absolute path.
                fileName = file.getCanonicalPath();

            } catch (IOException e) {
                // Ignore if the canonical path cannot be resolved.
            }
            
        }else{
            
            fileName = file.getName();
        }
        
        return (!ExcludePattern.matches (fExcludePatterns, fileName));
    }

}
