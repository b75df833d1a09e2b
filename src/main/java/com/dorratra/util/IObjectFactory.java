package com.dorratra.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Each call may throw any of the reflective creation exceptions, which callers must handle or
 * propagate.
 */
public interface IObjectFactory
{
/**
 * @return an instance of the object.
 * @exception java.lang.NoSuchMethodException	If an error occurs creating the object.
 * @exception java.lang.reflect.InvocationTargetException	If an error occurs creating the object.
 * @exception java.lang.IllegalAccessException	If an error occurs creating the object.
 * @exception java.lang.InstantiationException	If an error occurs creating the object.
 */
public Object instantiate()
throws	NoSuchMethodException,
		InvocationTargetException,
		java.lang.IllegalAccessException,
		java.lang.InstantiationException;
}
