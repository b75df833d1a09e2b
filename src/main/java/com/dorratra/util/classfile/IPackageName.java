package com.dorratra.util.classfile;

/**
 * The name of a package; its segments are separated by '/'.
 */
public interface IPackageName
{
	String getNameString();

	boolean isDefaultPackage();

	int getPackageCount();

	String getPackageSegment(int index);

	String getDotSeparatedName();
}
