/*
 * Identifies a file on disk by its interned directory and name, and keeps one live instance per
 * pair in a weak map so that identical paths share an object. The public factory and readResolve
 * both go through the private get. Their fields are interned, which lets equals compare them by
 * identity.
 */
package com.dorratra.rave.agent.ds.file.fileSpec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class RealFileSpec extends AFileSpec {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys are weak, and each value holds only a WeakReference to the same object, so an entry
	 * does not keep its own key alive.
	 */
	private static final Map fEntries = new WeakHashMap();
	private static final String kEmptyString = "".intern();

	private String fDirectory;

	/**
	 * Required to satisfy Externalizable; the instance is replaced by readResolve
	 */
	public RealFileSpec() {
	}
	
	private RealFileSpec(String directory, String name) {
		super(name);
		fDirectory = directory != null ? directory.intern() : kEmptyString;
	}

	public static RealFileSpec get(File file) throws IOException {
		// Canonicalizes first, so "/a/b/../c.txt" becomes directory "/a" and name "c.txt" on
		// Unix-like systems; a null parent, as for a root, is stored as the empty string.
		return get(file.getCanonicalFile().getParent(), file.getCanonicalFile().getName());
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof RealFileSpec) {
			final RealFileSpec entry = (RealFileSpec) o;
			
			// Both fields are interned, so identity comparison is sufficient
			if ((entry.fDirectory == fDirectory) && (entry.fName == fName)) {
				return true;
			} else {
				// Either comparison of fName or fDirectory failed, returning false
				return false;
			}
		}
		
		return false;
	}

	public int hashCode() {
		return HashCodeUtils.accumulateHashCode(fDirectory.hashCode(), fName);
	}

	public String toString() {
		return getFullName();
	}
	
	public String getFullName() {
		return fDirectory + File.separator + fName;
	}
	
	public String getDirectory() {
		return fDirectory;
	}
	
	private Object readResolve() throws ObjectStreamException {
		return get(fDirectory, fName);
	}
	
	/**
	 * Builds a candidate to use as the lookup key. If the map holds a live equal instance, that
	 * one is returned; otherwise the candidate is registered and returned.
	 */
	private static RealFileSpec get(String directory, String name) {
		RealFileSpec fileSpec = new RealFileSpec(directory, name);
		RealFileSpec oldFileSpec = null;
		WeakReference prevRef = (WeakReference) fEntries.get(fileSpec);
		if (prevRef != null) {
			oldFileSpec = (RealFileSpec) prevRef.get();
		}
		if (oldFileSpec == null) {
			fEntries.put(fileSpec, new WeakReference(fileSpec));
			return fileSpec;
		} else {
			return oldFileSpec;
		}
	}
	
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		super.readExternal(in);
		fDirectory = (String)in.readObject();		
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(fDirectory);
	}

}
