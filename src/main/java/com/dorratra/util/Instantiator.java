package com.dorratra.util;

import com.dorratra.wilyassert.Assertion;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
  * Instantiates objects through a declared constructor of a given class.
  */
public class Instantiator implements IObjectFactory
{
  private Class fInstantiateClass;
  private Class[] fInstantiateParameterClasses;
  private Object[] fInstantiateParameterObjects;

  private final static Class[] kNoInstantiateParameterClasses = new Class[0];
  private final static Object[] kNoInstantiateParameterObjects = new Object[0];

  /**
    * Constructor.
    *
    * @param instantiateClass the class to instantiate
    */
  public Instantiator(Class instantiateClass)
  {
    initialize(instantiateClass, kNoInstantiateParameterClasses, kNoInstantiateParameterObjects);
  }

  /**
    * Constructor.
    *
    * @param instantiateCass the class to instantiate
    * @param instantiateParameterObjects the parameters to the class constructor
    */
  public Instantiator(Class instantiateCass, Object[] instantiateParameterObjects)
  {
    initialize(instantiateCass, null, instantiateParameterObjects);
  }


  /**
    * Constructor.
    *
    * @param instantiateCass the class to instantiate
    * @param instantiateParameterObjects the parameters to the class constructor
    * @param instantiateParameterClasses the classes of the parameters to the class constructor
    */
  public Instantiator(Class instantiateCass, Object[] instantiateParameterObjects, Class[] instantiateParameterClasses)
  {
    initialize(instantiateCass, instantiateParameterClasses, instantiateParameterObjects);
  }

  /**
    * Initialize this instantiator.
    *
    * @param instantiateClass the class to instantiate
    * @param instantiateParameterClasses the classes of the parameters to the class constructor
    * @param instantiateParameterObjects the parameters to the class constructor
    */
  private void initialize(Class instantiateClass, Class[] instantiateParameterClasses, Object[] instantiateParameterObjects)
  {
    //Check that the class to instantiate is not null
    Assertion.wilyAssert((instantiateClass != null));

    fInstantiateClass = instantiateClass;
    fInstantiateParameterObjects = instantiateParameterObjects;
    if (instantiateParameterClasses == null)
    {
      fInstantiateParameterClasses = new Class[instantiateParameterObjects.length];
      for (int i = 0; i < instantiateParameterObjects.length; ++i)
      {
        fInstantiateParameterClasses[i] = instantiateParameterObjects[i].getClass();
      }
    }
    else
    {
      //Check that the provided parameter objects and parameter classes are the same length
      Assertion.wilyAssert((instantiateParameterObjects.length == instantiateParameterClasses.length));
      fInstantiateParameterClasses = instantiateParameterClasses;
    }
  }

  /**
    * Instantiate the object.
    *
    * @return the instantiated object
    * @throws NoSuchMethodException
    * @throws InvocationTargetException
    * @throws IllegalAccessException
    * @throws InstantiationException
    */
  public Object instantiate() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException
  {
    Constructor constructor = null;

    //Get its constructor.
    constructor = getInstantiateClass().getDeclaredConstructor(getInstantiateParameterClasses());

    return constructor.newInstance(getInstantiateParameterObjects());
  }

  /**
    * Get the class to instantiate.
    *
    * @return the class to instantiate.
    */
  private Class getInstantiateClass()
  {
    return fInstantiateClass;
  }

  /**
    * Get the classes of the parameters to the class constructor.
    *
    * @return the classes of the parameters to the class constructor
    */
  private Class[] getInstantiateParameterClasses()
  {
    return fInstantiateParameterClasses;
  }

  /**
    * Get the parameters to the class constructor.
    *
    * @return the parameters to the class constructor
    */
  private Object[] getInstantiateParameterObjects()
  {
    return fInstantiateParameterObjects;
  }

}
