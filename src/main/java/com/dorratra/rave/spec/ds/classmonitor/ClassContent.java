/*
 * Describes one monitored class: a summary that fixes its identity and a value that may hold the
 * class bytes. The summary is either a ClassContentSummary or, for an assembly-based class, a
 * DotnetClassContentSummary. Name, owner, metadata, data source and assembly details are all read
 * from the summary. Comparing with an earlier ClassContent through getChange yields a
 * ClassContentChange.
 */
package com.dorratra.rave.spec.ds.classmonitor;

import com.dorratra.rave.spec.IContent;
import com.dorratra.rave.spec.IContentChange;
import com.dorratra.rave.spec.IContentMetadataItem;
import com.dorratra.rave.spec.IContentSummary;
import com.dorratra.rave.spec.IContentValue;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.rave.spec.InvalidContent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ClassContent implements IContent, Externalizable {

	private static final long serialVersionUID = 1;
	
	/**
	 * Carries the identity used by hashCode and equals; every constructor with arguments sets it.
	 */
	private ClassContentSummary summary;
	/**
	 * Stays null when built by a constructor that takes no ClassContentValue.
	 */
	private ClassContentValue value;
		
	public ClassContent() {
	}
	
	public ClassContent(String className, long size, byte[] digest, IDataSourceInstance dsInstance) {
		summary = new ClassContentSummary(className, size, digest, dsInstance);
	}

	/**
	 * Chains to the summary-only constructor first, then attaches the bytes.
	 */
	public ClassContent(String className, ClassContentValue value, long size, byte[] digest, IDataSourceInstance dsInstance) {
		this(className, size, digest, dsInstance);
		this.value = value;
	}

	/**
	 * Builds the assembly-aware summary; the plain summary type returns null for assembly path and
	 * version.
	 */
	public ClassContent(String assemblyPath, String version, String className, long size, byte[] digest, IDataSourceInstance dsInstance) {
		summary = new DotnetClassContentSummary(assemblyPath, version, className, size, digest, dsInstance);
	}

	public ClassContent(String assemblyPath, String version, String className, ClassContentValue value, long size, byte[] digest, IDataSourceInstance dsInstance) {
		this(assemblyPath, version, className, size, digest, dsInstance);
		this.value = value;
	}

	public String getResourceName() {
		return summary.getResourceName();
	}

	public String getResourceOwner() {
		return summary.getResourceOwner();
	}

	public boolean hasMetadata() {
		return summary.hasMetadata();
	}

	public IContentMetadataItem[] getMetadata() {
		return summary.getMetadata();
	}

	public IDataSourceInstance getDataSourceInstance() {
		return summary.getDataSourceInstance();
	}

	public IContentValue getResourceValue() {
		return value;
	}

	public String getAssemblyPath() {
		return summary.getAssemblyPath();
	}

	public String getAssemblyVersion() {
		return summary.getAssemblyVersion();
	}

	public IContentSummary getContentSummary() {
		return summary;
	}

	/**
	 * Passes this content as the later one and the prior content second, matching
	 * ClassContentChange's constructor order.
	 */
	public IContentChange getChange(long changeDetectionTime,
			IContent priorContent) throws InvalidContent {
		if (!(priorContent instanceof ClassContent)) {
			throw new InvalidContent("Not same type content! This: " + ClassContent.class.getName() + "; prior content: " + priorContent.getClass().getName());
		}
		ClassContent priorClass = (ClassContent)priorContent;
		return new ClassContentChange(this, priorClass, changeDetectionTime);
	}

	/**
	 * The value is written even when null, so readExternal can always read two objects back.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(summary);
		out.writeObject(value);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		summary = (ClassContentSummary)in.readObject();
		value = (ClassContentValue)in.readObject();
	}
	
	/**
	 * Both hashCode and equals use only the summary. Two contents with equal summaries but
	 * different byte values count as equal.
	 */
	public int hashCode() {
		return summary.hashCode();
	}
	
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof ClassContent) {
			ClassContent otherContent = (ClassContent)other;
			return summary.equals(otherContent.summary);
		}
		return false;
	}

}
