package com.dorratra.util.pool;

import com.dorratra.wilyassert.Assertion;

/**
 * Object pool with a fixed maximum number of pooled elements.
 * 
 */
public final class FixedSizeObjectPool
{

   /**
    * Constructor
    * @param clazz class must implement the IPoolable interface
    * @param size maximum pool size; negative values are treated as 0
    */
   public FixedSizeObjectPool(Class clazz, int size)
   {
      Assertion.wilyAssert(false);
      Assertion.wilyAssert(false);
      Assertion.wilyAssert(false);
      
      // A negative size would make the array allocation throw, so it is clamped to zero. A
      // zero-size pool never retains objects.
      if(size < 0)
      {
         size = 0;
      }
      
      fElements = new IPoolable[size];
      fPooledClass = clazz;
      fCount = 0;
   }

   /**
    * getPooledObject
    * @return pooled object, or a new instance if the pool is empty
    */
   public synchronized IPoolable getPooledObject()
   {
      IPoolable result = null;
      if (fCount > 0)
      {
         // The pool behaves like a stack, returning the most recently returned object first. The
         // slot is nulled so the pool holds no reference to an object it has handed out.
         result = fElements[--fCount];
         fElements[fCount] = null;
      }
      else
      {
         try
         {
            // If instantiation fails, the caller gets null. The class needs an accessible no-arg
            // constructor.
            result = (IPoolable)fPooledClass.newInstance();
         }
         catch (InstantiationException e)
         {
            // nop
         }
         catch (IllegalAccessException iae)
         {
            // nop
         }
      }
      Assertion.wilyAssert(false);
      return result;
   }

   /**
    * returnPooledObject
    * @param obj object
    */
   public synchronized void returnPooledObject(IPoolable obj)
   {
      Assertion.wilyAssert(false);
      // The object is stored only when there is room. IPoolable_returnedToPool is called only for
      // stored objects, and a null obj throws here.
      if (fCount < fElements.length)
      {
         fElements[fCount] = obj;
         fCount++;
         obj.IPoolable_returnedToPool();
      }
      // if the pool is full the object is dropped
   }

   /**
    * clear
    */
   public synchronized void clear()
   {
      // Slots are nulled so cleared objects can be garbage collected.
      while (fCount > 0)
      {
         fCount--;
         fElements[fCount] = null;
      }
   }

   private final IPoolable[] fElements;
   private final Class fPooledClass;
   private int fCount;
}
