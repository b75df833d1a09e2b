/*
 * Describes the bytecode of one .NET class by its class name, size in bytes, digest and data
 * source instance, plus an optional assembly path and version. getMetadata turns the digest and
 * size into two labelled metadata items and caches them. writeExternal and readExternal share one
 * fixed field order, and the read side checks a stored serialVersionUID before it reads the
 * objects that follow. equals and hashCode decide identity: the assembly path takes part, the
 * assembly version does not.
 */
package com.dorratra.rave.spec.ds.classmonitor;

import com.dorratra.rave.spec.Digest;
import com.dorratra.rave.spec.IContentMetadataItem;
import com.dorratra.rave.spec.IContentSummary;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.rave.spec.SimpleContentMetadataItem;
import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Summary of bytecode of a .Net class -- does not give any indication as to where the class was loaded from.
 */
public class DotnetClassContentSummary extends ClassContentSummary implements IContentSummary,
        Externalizable {

    /**
     * Labels of the two metadata items built by getMetadata; the values are the digest string and
     * the decimal size.
     */
    static final String CLASS_DIGEST = "Class Digest";
    static final String CURRENT_SIZE = "Class Size";

    /**
     * Shared empty result returned by getMetadata whenever the size is negative, so no array is
     * allocated per call in that case.
     */
    private final static IContentMetadataItem[] EMPTY_CONTENT_METADATA_ARRAY = new IContentMetadataItem[0];

    private static final long serialVersionUID = 1L;
    private String className;

    private IDataSourceInstance dsInstance;
    private long size;
    private Digest digest;

    /**
     * Built on the first getMetadata call and not serialized, so a summary restored by
     * readExternal rebuilds it on demand.
     */
    private transient IContentMetadataItem[] metadataContent;
    private String assemblyPath;
    private String assemblyVersion;

    /**
     * Externalizable deserialization creates the object through this public no-arg constructor and
     * then fills every field in readExternal.
     */
    public DotnetClassContentSummary() {
        super();
        assemblyPath = null;
        assemblyVersion = null;
    }

    /**
     * Builds a summary with no assembly information; the raw digest bytes are wrapped in a Digest,
     * which getDigest and getDigestString later read back.
     */
    public DotnetClassContentSummary(String className, long length, byte[] digest,
            IDataSourceInstance dsInstance) {
        super();
        assemblyPath = null;
        assemblyVersion = null;
        this.className = className;
        this.dsInstance = dsInstance;
        this.size = length;
        this.digest = new Digest(digest);
    }
    
    /**
     * Same as the shorter constructor, but also records where the class was loaded from and the
     * assembly version.
     */
    public DotnetClassContentSummary(String assemblyPath, String version, String className, long length, byte[] digest,
        IDataSourceInstance dsInstance) {
    super();
    this.className = className;
    this.dsInstance = dsInstance;
    size = length;
    this.digest = new Digest(digest);
    this.assemblyPath = assemblyPath;
    assemblyVersion = version;
    }

    /**
     * Always -1, since a class summary carries no modification time.
     */
    public long getChangeTimestamp() {
        return -1;
    }

    /**
     * Return the full name of the class -- this is referred to as 'resource name' just in the interface we can have some other content types (e.g.,
     * files) where resource name also makes sense.
     */
    public String getResourceName() {
        String strFullName = this.className;
        return strFullName;
    }

    public boolean hasMetadata() {
        return true;
    }

    public String getDigestString() {
        return digest.toString();
    }

    /**
     * Generates and caches the content metadata summary of a class content object. It exposes two class properties in the metadata content.
     */
    public IContentMetadataItem[] getMetadata() {
        // The array is built once; later calls return the same array, so a caller that writes into
        // it changes what everyone sees.
        if (metadataContent == null) {
            // A negative size yields no metadata at all, for example size -1 gives an empty array.
            if (size < 0) {
                metadataContent = EMPTY_CONTENT_METADATA_ARRAY;
            } else {
                // Index 0 holds the digest and index 1 the size, for example a 512-byte class
                // gives the item at index 1 the value "512".
                metadataContent = new IContentMetadataItem[2];
                metadataContent[1] = new SimpleContentMetadataItem(CURRENT_SIZE, Long
                        .toString(size));
                metadataContent[0] = new SimpleContentMetadataItem(CLASS_DIGEST, digest.toString());
            }
        }
        return metadataContent;
    }

    public IDataSourceInstance getDataSourceInstance() {
        return dsInstance;
    }

    public byte[] getDigest() {
        return digest.getBytes();
    }

    public long getSize() {
        return size;
    }

    /**
     * The field order here must match readExternal exactly: path, version, class name,
     * serialVersionUID, data source, digest, size. writeUTF rejects a null class name with a
     * NullPointerException.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // writeUTF cannot write null, so a missing assembly path or version is written empty and
        // read back as null.
        out.writeUTF(assemblyPath == null ? "" : assemblyPath);
        out.writeUTF(assemblyVersion == null ? "" : assemblyVersion);
        out.writeUTF(className);
        out.writeLong(serialVersionUID);
        out.writeObject(dsInstance);
        out.writeObject(digest);
        out.writeLong(size);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        assemblyPath = in.readUTF();
        assemblyVersion = in.readUTF();
        // An assembly path or version that was the empty string when written also comes back as
        // null.
        if (assemblyPath.length() == 0) assemblyPath = null;
        if (assemblyVersion.length() == 0) assemblyVersion = null;
        className = in.readUTF();
        // The stored long is boxed, so the Long branch is the one taken, and it must equal
        // serialVersionUID or reading stops with ClassNotFoundException.
        long longValue = in.readLong();
        Object object = new Long(longValue);
        if (object instanceof Long) {
            long v = ((Long) object).longValue();
            if (v != serialVersionUID) {
                throw new ClassNotFoundException("Unknown serialVersionUID for ClassContentSummary: " + v);
            }
            dsInstance = (IDataSourceInstance) in.readObject();
        } else if (object instanceof IDataSourceInstance) {
            dsInstance = (IDataSourceInstance) object;
        }
        // Digest and size follow the data source in the same order writeExternal used.
        digest = (Digest) in.readObject();
        size = in.readLong();
    }

    @Override
    public int hashCode() {
        // Combines data source, class name, size and assembly path; digest and version are left
        // out, which stays consistent with equals because equal summaries also match on these four
        // fields.
        int code = dsInstance.hashCode();
        code = HashCodeUtils.accumulateHashCode(code, className);
        code = HashCodeUtils.accumulateHashCode(code, size);
        code = HashCodeUtils.accumulateHashCode(code, assemblyPath);
        return code;
    }
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof DotnetClassContentSummary) {
            DotnetClassContentSummary otherClassContentSummary = (DotnetClassContentSummary) other;
            boolean result= true;
            // A pathless summary equals only another pathless summary, so equality stays symmetric.
            if (this.assemblyPath != null) {
            	result = this.assemblyPath.equals(otherClassContentSummary.assemblyPath);
            } else {
            	result = otherClassContentSummary.assemblyPath == null;
            }
            if (result) {
             // The assembly version is not compared, so two summaries that differ only in version
             // are equal.
             result = this.className.equals(otherClassContentSummary.className)
             && this.dsInstance.equals(otherClassContentSummary.dsInstance)
             && size == otherClassContentSummary.size
             && this.digest.equals(otherClassContentSummary.digest);
            }
            return result;
        }
        return false;
    }

	/**
	 * Null when the summary was built without assembly information or the stream held an empty
	 * path.
	 */
	public String getAssemblyPath() {
		return assemblyPath;
	}
	
	public String getAssemblyVersion() {
		return assemblyVersion;
	}
}
