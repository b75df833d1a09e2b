package com.dorratra.util.adt;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This object is there to centralize the loading of the factories for the
 * concurrent data structures.  The factory classes are loaded by name through
 * reflection.
 */
public final class ConcurrentFactoryLoader {
	/**
	 * The class is loaded by name at run time, so a missing class shows up only as an error report
	 * and a null result.
	 */
	private static final String kConcurrentMapFactoryClassName =
		"com.dorratra.util.adt.ConcurrentMapFactory";
	private static final String kConcurrentLinkedQueueFactoryClassName =
		"com.dorratra.util.adt.ConcurrentLinkedQueueFactory";
	
	/**
	 * Loads the ConcurrentMapFactory through its no-argument constructor.
	 * 
	 * Errors are reported to the feedback channel and null is returned.
	 * 
	 * @param feedback the feedback channel used to report errors
	 * 
	 * @return an interface definition for accessing a concurrent map factory,
	 * or null if it could not be loaded
	 * 
	 * @see IConcurrentMapFactory
	 * @see #getConcurrentMapFactory(IModuleFeedbackChannel, IndexedProperties)
	 */
    public static final IConcurrentMapFactory getConcurrentMapFactory(
        IModuleFeedbackChannel feedback)
    {
        // A null properties argument selects the no-argument constructor in getConcurrentFactory.
        Object result = getConcurrentFactory(
            feedback,
            null,
            kConcurrentMapFactoryClassName,
            "Error while loading ConcurrentMapFactory.",
            "getConcurrentMapFactory()");
        
		// The cast can throw ClassCastException if the loaded class does not implement the
		// interface. That exception is not caught here.
		if(result != null) {
			return (IConcurrentMapFactory)result;
		}
		
        return null;
    }
	
	/**
	 * Loads the ConcurrentMapFactory, passing the feedback channel and the
	 * properties to its constructor.  If the properties are null the
	 * no-argument constructor is used instead.
	 * 
	 * Errors are reported to the feedback channel and null is returned.
	 * 
	 * @param feedback the feedback channel used to report errors
	 * @param properties either com.dorratra.util.properties.IndexedProperties or an
	 * application specific instance derived from IndexedProperties
	 * 
	 * @return an interface definition for accessing a concurrent map factory,
	 * or null if it could not be loaded
	 * 
	 * @see IConcurrentMapFactory
	 * @see IndexedProperties
	 * @see #getConcurrentMapFactory(IModuleFeedbackChannel)
	 */
	public static final IConcurrentMapFactory getConcurrentMapFactory(
		IModuleFeedbackChannel feedback,
		IndexedProperties properties)
	{
		// A non-null properties argument requires a public constructor taking
		// (IModuleFeedbackChannel, IndexedProperties).
		Object result = getConcurrentFactory(
			feedback,
			properties,
			kConcurrentMapFactoryClassName,
			"Error while loading ConcurrentMapFactory.",
			"getConcurrentMapFactory()");
		
		if(result != null) {
			return (IConcurrentMapFactory)result;
		}
		
		return null;
	}
	
	/**
	 * Loads the ConcurrentLinkedQueueFactory, passing the feedback channel and
	 * the properties to its constructor.  If the properties are null the
	 * no-argument constructor is used instead.
	 * 
	 * Errors are reported to the feedback channel and null is returned.
	 * 
	 * @param feedback the feedback channel used to report errors
	 * @param properties either com.dorratra.util.properties.IndexedProperties or an
	 * application specific instance derived from IndexedProperties
	 * 
	 * @return an interface definition for accessing a concurrent linked queue
	 * factory, or null if it could not be loaded
	 * 
	 * @see IConcurrentLinkedQueueFactory
	 * @see IndexedProperties
	 * @see #getConcurrentLinkedQueueFactory(IModuleFeedbackChannel)
	 */
	public static final IConcurrentLinkedQueueFactory getConcurrentLinkedQueueFactory(
		IModuleFeedbackChannel feedback,
		IndexedProperties properties)
	{
		// A null properties argument falls back to the no-argument constructor, which makes this
		// equivalent to the one-argument overload.
		Object result = getConcurrentFactory(
			feedback,
			properties,
			kConcurrentLinkedQueueFactoryClassName,
			"Error while loading ConcurrentLinkedQueueFactory.",
			"getConcurrentLinkedQueueFactory()");
		
		if(result != null) {
			return (IConcurrentLinkedQueueFactory)result;
		}
		
		return null;
	}
    
    /**
     * Loads the ConcurrentLinkedQueueFactory through its no-argument
     * constructor.
     * 
     * Errors are reported to the feedback channel and null is returned.
     * 
	 * @param feedback the feedback channel used to report errors
     * 
     * @return an interface definition for accessing a concurrent linked queue
     * factory, or null if it could not be loaded
     * 
     * @see IConcurrentLinkedQueueFactory
     * @see #getConcurrentLinkedQueueFactory(IModuleFeedbackChannel, IndexedProperties)
     */
    public static final IConcurrentLinkedQueueFactory getConcurrentLinkedQueueFactory(
        IModuleFeedbackChannel feedback)
    {
        Object result = getConcurrentFactory(
            feedback,
            null,
            kConcurrentLinkedQueueFactoryClassName,
            "Error while loading ConcurrentLinkedQueueFactory.",
            "getConcurrentLinkedQueueFactory()");
        
        if(result != null) {
            return (IConcurrentLinkedQueueFactory)result;
        }
        
        return null;
    }
	
	/**
	 * Loads the named factory class and creates an instance of it through
	 * reflection.
	 * 
	 * @param feedback the feedback channel used to report errors
	 * @param properties either com.dorratra.util.properties.IndexedProperties or an
	 * application specific instance derived from IndexedProperties; if null,
	 * the no-argument constructor is used
	 * @param className the name of the factory class to load
	 * @param errorString the error message reported when loading fails
	 * @param debugString the debug message logged together with the exception
	 *        when loading fails
	 * 
	 * @return instance of a factory, or null if it could not be created
	 */
	private static final Object getConcurrentFactory(
        IModuleFeedbackChannel feedback,
        IndexedProperties properties,
		String className,
		String errorString,
		String debugString)
	{
		//get class instance
		Class clazz;
		try {
			// forName initializes the class, so an exception thrown by its static initializer is
			// not one of the errors caught here.
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The error goes to the feedback channel as a message, and the exception goes only to
			// the debug level.
			feedback.error(errorString);
			//log the details at debug level
			feedback.debug(debugString, e);
			return null;
		}
		//reflect the constructor
		Constructor ctor = null;
		try {
			// The constructor's signature depends only on whether properties is null. The feedback
			// channel is passed only together with properties.
			if(properties == null) {
				ctor = clazz.getConstructor(new Class[] {
					//no class arguments
				});
			} else {
				ctor = clazz.getConstructor(new Class[] {
					IModuleFeedbackChannel.class,
					IndexedProperties.class
				});
			}
		} catch (SecurityException e) {
			feedback.error(errorString);
			feedback.debug(debugString, e);
			return null;
		} catch (NoSuchMethodException e) {
			feedback.error(errorString);
			feedback.debug(debugString, e);
			return null;
		}
		// getConstructor either returns a constructor or throws, so this check always passes.
		if(ctor != null) {
			//call the constructor
			try {
				// The arguments must match the constructor selected above. Otherwise newInstance
				// throws IllegalArgumentException, which is reported like the other failures.
				if(properties == null) {
					return ctor.newInstance(new Object [] {
					});
				} else {
					return ctor.newInstance(new Object [] {
						feedback,
						properties
					});
				}
			} catch (IllegalArgumentException e) {
				feedback.error(errorString);
				feedback.debug(debugString, e);
			} catch (InstantiationException e) {
				feedback.error(errorString);
				feedback.debug(debugString, e);
			} catch (IllegalAccessException e) {
				feedback.error(errorString);
				feedback.debug(debugString, e);
			} catch (InvocationTargetException e) {
				// An exception thrown inside the factory constructor arrives here wrapped, and is
				// reported with the wrapper.
				feedback.error(errorString);
				feedback.debug(debugString, e);
			}
		}
		
		// Every failure path ends with a null result and never throws, so callers must check for
		// null.
		return null;
	}
}
