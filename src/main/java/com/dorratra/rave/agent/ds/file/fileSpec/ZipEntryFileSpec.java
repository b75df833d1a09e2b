/*
 * Names an entry inside an archive as a parent spec plus an entry name; the parent may be a disk
 * file or another entry, which allows nested archives. Like the disk-file spec, it keeps one live
 * instance per equal value in a weak map, reached through the synchronized get. readResolve swaps
 * deserialized copies for that instance.
 */
package com.dorratra.rave.agent.ds.file.fileSpec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public final class ZipEntryFileSpec extends AFileSpec {

	private static final long serialVersionUID = 1L;
	private static final Map fEntries = new WeakHashMap();
	/**
	 * Joins parent and entry in the text form: parent "/lib/app.ear", entry "web.war", then entry
	 * "index.jsp" gives "/lib/app.ear:web.war:index.jsp".
	 */
	public final static String kSeparator = ":";
	
	private AFileSpec fParent;
	
	/**
	 * This is required to support Externalizability-readResolve finds the same object though
	 */
	public ZipEntryFileSpec() {
	}
	
	private ZipEntryFileSpec(AFileSpec parent, String name) {
		super(name);
		fParent = parent;
	}
	
	private static synchronized ZipEntryFileSpec get(ZipEntryFileSpec entry) {
		ZipEntryFileSpec oldFileSpec = null;
		WeakReference prevRef = (WeakReference) fEntries.get(entry);
		if (prevRef != null) {
			oldFileSpec = (ZipEntryFileSpec) prevRef.get();
		}
		if (oldFileSpec == null) {
			fEntries.put(entry, new WeakReference(entry));
			return entry;
		}
		return oldFileSpec;
	}
	
	public static ZipEntryFileSpec get(AFileSpec parent, String name) {
		final ZipEntryFileSpec entry = new ZipEntryFileSpec(parent, name);
		return get(entry);
	}
	
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o == null || !(o instanceof ZipEntryFileSpec)) {
			return false;
		}
		ZipEntryFileSpec entry = (ZipEntryFileSpec) o;
		// Compares by value rather than identity, so the parent chain is compared recursively down
		// to its root spec.
		return entry.fName.equals(fName) && fParent.equals(entry.fParent);
	}
	
	public int hashCode() {
		return HashCodeUtils.accumulateHashCode(fParent.hashCode(), fName);
	}
	
	public String toString() {
		return fParent.toString() + kSeparator + fName;
	}
	
	public AFileSpec getParentFileSpec() {
		return fParent;
	}
	
	public String getFullName() {
		return toString();
	}

	private Object readResolve() throws ObjectStreamException {
		return get(this);
	}
	
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		fParent = (AFileSpec)in.readObject();
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// The parent is written as a full object after the name, so the whole parent chain is
		// serialized with it.
		out.writeObject(fParent);
	}
	
}
