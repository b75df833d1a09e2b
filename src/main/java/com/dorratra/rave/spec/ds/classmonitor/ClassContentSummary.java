/*
 * Identifies a class from one data source by name, byte size and digest. It exposes digest and
 * size as two string metadata items. Its serialized form includes a version number that is checked
 * on reading. Equality uses all four identifying fields; the hash leaves the digest out.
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

public class ClassContentSummary implements IContentSummary, Externalizable {

	/**
	 * Item name under which getMetadata exposes the digest string.
	 */
	static final String CLASS_DIGEST = "Class Digest";

	/**
	 * Item name under which getMetadata exposes the size as a decimal string.
	 */
	static final String CURRENT_SIZE = "Class Size";

	private static final IContentMetadataItem[] EMPTY_CONTENT_METADATA_ARRAY = new IContentMetadataItem[0];
	private static final long serialVersionUID = 1;

	private String className;
	private IDataSourceInstance dsInstance;
	private long size;
	private Digest digest;
	/**
	 * Built lazily by getMetadata and not serialized, so a deserialized summary rebuilds it on
	 * first use.
	 */
	private transient IContentMetadataItem[] metadataContent;

	public ClassContentSummary() {
	}

	/**
	 * The digest bytes are wrapped in a Digest, which supplies the string form and equality used
	 * below.
	 */
	public ClassContentSummary(String className, long size, byte[] digest,
			IDataSourceInstance dsInstance) {
		this.className = className;
		this.dsInstance = dsInstance;
		this.size = size;
		this.digest = new Digest(digest);
	}

	public long getChangeTimestamp() {
		return -1;
	}

	public String getResourceName() {
		return className;
	}

	public String getResourceOwner() {
		return null;
	}

	public boolean hasMetadata() {
		return true;
	}

	public String getDigestString() {
		return digest.toString();
	}

	/**
	 * A negative size yields the shared empty array. Otherwise the digest sits at index 0 and the
	 * size at index 1; a size of 2048 becomes "2048". ClassContentChange relies on both summaries
	 * following this order.
	 */
	public IContentMetadataItem[] getMetadata() {
		if (metadataContent == null) {
			if (size < 0)
				metadataContent = EMPTY_CONTENT_METADATA_ARRAY;
			else {
				metadataContent = new IContentMetadataItem[2];
				metadataContent[1] = new SimpleContentMetadataItem(CURRENT_SIZE,Long.toString(size));
				metadataContent[0] = new SimpleContentMetadataItem(CLASS_DIGEST,digest.toString());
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
	 * The order is name, version long, data source instance, digest, size; readExternal reads in
	 * exactly this order.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(className);
		out.writeLong(serialVersionUID);
		out.writeObject(dsInstance);
		out.writeObject(digest);
		out.writeLong(size);
	}

	/**
	 * The version read must equal serialVersionUID (1); any other value throws
	 * ClassNotFoundException before the rest is read.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		className = in.readUTF();
		long oiLong = in.readLong();
		Object object = new Long(oiLong);
		if (object instanceof Long) {
			long serialUID = ((Long) object).longValue();
			if (serialUID == serialVersionUID) {
				dsInstance = (IDataSourceInstance) in.readObject();
			} else {
				throw new ClassNotFoundException(
						"Unknown serialVersionUID for ClassContentSummary: "
								+ serialUID);
			}
		} else if (object instanceof IDataSourceInstance) {
			dsInstance = (IDataSourceInstance) object;
		}
		digest = (Digest) in.readObject();
		size = in.readLong();
	}

	/**
	 * Combines data source instance, name and size. Summaries that differ only in digest share a
	 * hash, which still agrees with equals.
	 */
	public int hashCode() {
		int code = HashCodeUtils.accumulateHashCode(dsInstance.hashCode(),
				className);
		code = HashCodeUtils.accumulateHashCode(code, size);
		return code;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof ClassContentSummary) {
			ClassContentSummary otherClassContentSummary = (ClassContentSummary) other;
			if (className.equals(otherClassContentSummary.className)
					&& dsInstance.equals(otherClassContentSummary.dsInstance)
					&& size == otherClassContentSummary.size
					&& digest.equals(otherClassContentSummary.digest)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Non-assembly summaries return null for both assembly path and version.
	 */
	public String getAssemblyPath() {
		return null;
	}

	public String getAssemblyVersion() {
		return null;
	}

}
