package com.dorratra.util.classfile;

/**
 * A prefix into a set of container names.
 */
public interface IContainerPrefix
{
	IContainerName getContainerName();

	String getPrefixString();

	boolean looselyMatches(IContainerPrefix that);
}
