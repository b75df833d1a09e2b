package com.dorratra.util.classfile;

/**
 * The name of a container of classes.
 */
public interface IContainerName
{
	String getNameString();

	String getSimpleName();

	boolean looselyMatches(IContainerName that);
}
