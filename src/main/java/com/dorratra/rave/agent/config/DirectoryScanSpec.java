/*
 * Holds the settings of one directory scan and decides which directories that scan may enter.
 */
package com.dorratra.rave.agent.config;

import com.dorratra.rave.agent.ds.file.FilePatternFilter;

import java.io.File;
import java.io.FileFilter;

/**
 * A specification for scanning a directory, including the root Directory, if the scan should be
 * recursive, a FileFilter to be applied to files, and a list of subdirectories to exclude
 */
public final class DirectoryScanSpec {

    private final File fRootDirectory;
    private final boolean fRecursive;
    private final FilePatternFilter fPatternFilter;
    private final File fExcludeSubDirectories[];

    public DirectoryScanSpec( File rootDirectory, boolean recursive, FilePatternFilter fileSet,
        File excludeSubDirectories[] ) {
        fRootDirectory = rootDirectory;
        fRecursive = recursive;
        fPatternFilter = fileSet;
        // A null exclusion array becomes empty so the loop below needs no null check.
        if( excludeSubDirectories == null ) {
            excludeSubDirectories = new File[0];
        }
        fExcludeSubDirectories = excludeSubDirectories;
    }

    public FileFilter getFilePatternFilter() {
        return fPatternFilter;
    }

    public boolean isRecursive() {
        return fRecursive;
    }

    public File getRootDirectory() {
        return fRootDirectory;
    }

    /**
     * The root always passes, even when not recursive; other directories fail when not recursive,
     * else pass unless excluded. Example: non-recursive with root /a gives true for /a, false for
     * /a/b.
     */
    public boolean shouldProcessSubDirectory( File subDirectory ) {
        if( subDirectory.equals( getRootDirectory() ) ) {
            return true;
        } else if( !fRecursive )
            return false;

        for( int i = 0; i < fExcludeSubDirectories.length; i++ ) {
            // File.compareTo compares path names, so only the exact excluded path matches, not its
            // children.
            if( subDirectory.compareTo( fExcludeSubDirectories[i] ) == 0 ) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return new StringBuilder( "DirectoryScanSpec[" ).append( fRootDirectory ).append( "]" ).toString();
    }
}
