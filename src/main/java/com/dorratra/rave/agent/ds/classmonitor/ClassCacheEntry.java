package com.dorratra.rave.agent.ds.classmonitor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An object of this class represents a persistent presence of a class in the
 * environment. An instance of this class will hold information such as the
 * class file digest and size.
 * 
 */
class ClassCacheEntry implements Externalizable {
    /**
     * Version implementation for the externalizable interface
     */
    private static final long serialVersionUID = 1L;

    /**
     * Size of the class entry for reporting
     */
    private long size;

    /**
     * Digest of the class entry, for change-detection.
     */
    private byte[] digest;
    
    /**
     * The loader is transient, so it is lost on serialization and stays null after readExternal
     * until setClassLoader is called.
     */
    private transient ClassLoader loader;

    /**
     * Parameter-less constructor, needed to instantiate ClassCacheEntry when
     * <i>readExternal</i> is called during deserialization.
     */
    @SuppressWarnings("unused")
    public ClassCacheEntry() {
        super();
    }

    ClassCacheEntry(byte[] digest, long size, ClassLoader loader) {
        super();
        this.digest = digest;
        this.size = size;
        this.loader=loader;
    }

    /**
     * Method getDigest. Returns the digest.
     * @return byte[]
     */
    byte[] getDigest() {
        return digest;
    }

    /**
     * Method getSize. Returns the size.
     * @return long
     */
    long getSize() {
        return size;
    }
    
    /**
     * Method setDigest.Sets the digest.
     * @param digest The digest to set
     */
    @SuppressWarnings("unused")
    void setDigest(byte[] digest) {
        this.digest = digest;
    }

    /**
     * Method setSize.Sets the size.
     * @param size The size to set
     */
    @SuppressWarnings("unused")
    void setSize(long size) {
        this.size = size;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Fields must be read in the same order writeExternal writes them: size, then the boxed
        // digest length, then the raw digest bytes.
        this.size = in.readLong();

        Object object = in.readObject();
        int digestBytes = ((Integer) object).intValue();

        // A zero length stands for a null digest, so an empty digest array comes back as null
        // after a round trip.
        if (digestBytes == 0) {
            digest = null;
        } else {
            digest = new byte[digestBytes];
            in.readFully(digest);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(this.size);
        // The length is written as a boxed Integer object rather than an int, so readExternal must
        // read it with readObject and cast it.
        out.writeObject(digest == null ? new Integer(0) : new Integer(
                digest.length));
        if (digest != null) {
            out.write(digest);
        }
    }

    public ClassLoader getClassLoader() {
		return loader;
	}
    
    public void setClassLoader(ClassLoader loader)
    {
    	this.loader=loader;
    }
}
