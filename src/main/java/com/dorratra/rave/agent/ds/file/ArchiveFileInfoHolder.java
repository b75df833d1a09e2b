package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.ds.file.fileSpec.AFileSpec;

import java.io.File;

/**
 * A changed archive file waiting for the archive monitor: its spec, file, length, time and
 * digest (null until computed). Equal by file spec.
 */
class ArchiveFileInfoHolder {

    private final AFileSpec fFileSpec;
    private final File fFile;
    private final boolean fNewFile;
    private final long fLastModified;
    private final long fSize;
    private byte[] fDigest;

    ArchiveFileInfoHolder(AFileSpec fileSpec, File file, boolean newFile, long lastModified, long size, byte[] digest) {
        fFileSpec = fileSpec;
        fFile = file;
        fNewFile = newFile;
        fLastModified = lastModified;
        fSize = size;
        fDigest = digest;
    }

    AFileSpec getFileSpec() {
        return fFileSpec;
    }

    File getFile() {
        return fFile;
    }

    /** @return true when the archive was not in the cache */
    boolean newFile() {
        return fNewFile;
    }

    long getLastModifiedTime() {
        return fLastModified;
    }

    long getSize() {
        return fSize;
    }

    byte[] getDigest() {
        return fDigest;
    }

    void setDigest(byte[] digest) {
        fDigest = digest;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ArchiveFileInfoHolder)) return false;
        return fFileSpec.equals(((ArchiveFileInfoHolder) other).fFileSpec);
    }

    public int hashCode() {
        return fFileSpec.hashCode();
    }

    public String toString() {
        return String.valueOf(fFileSpec);
    }
}
