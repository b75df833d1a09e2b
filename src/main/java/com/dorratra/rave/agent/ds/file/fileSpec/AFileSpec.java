/*
 * Abstract externalizable file name. It keeps the interned name and leaves the full name and text
 * form to subclasses. It serializes only the name, and subclasses extend that after calling super.
 */
package com.dorratra.rave.agent.ds.file.fileSpec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class AFileSpec implements Externalizable {

	protected String fName;
	
	public AFileSpec() {
	}
	
	protected AFileSpec(String name) {
		if (name == null) {
			throw new IllegalArgumentException("File name must be provided!");
		}
		fName = name.intern();
	}

	public abstract String toString();
	
	public String getName() {
		return fName;
	}
	
	public abstract String getFullName();
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		fName = (String)in.readObject();
	}
	
	/**
	 * The owner comes from the native or plain Java file object that FileFactory picks for the
	 * full name.
	 */
	public String getFileOwner() {
		FileFactory factory = FileFactory.getFileFactory();
		JavaDefaultFile file = factory.getFile(getFullName());
		return file.getOwner();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(fName);
	}

}
