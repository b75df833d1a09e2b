package com.dorratra.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
  * This class defines a LinkedHashSet which is similar to java.util.LinkedHashSet.
  * It inherits from the Set and Collection interfaces.  It maintains insertion order
  * and provides constant expected order time for most operations, such as add, remove, &
  * contains.
  */
public final class LinkedHashSet implements Set, Collection, Cloneable
{
  /** Linked list of elements in insertion order */
  private final Node fHead = new Node(null);

  /** Last element in linked list of elements */
  private Node fTail = fHead;

  /** Maps each element to the node preceding its node */
  private final HashMap fHash = new HashMap();

  /**
    * Create a new LinkedHashSet.
    */
  public LinkedHashSet()
  {
    // Nothing to do.
  }

  /**
    * Create a new LinkedHashSet from the specified Collection.
    *
    * @param c The Collection from which to construct the LinkedHashSet.
    */
  public LinkedHashSet(Collection c)
  {
    Iterator iter = c.iterator();

    while(iter.hasNext())
    {
      add(iter.next());
    }
  }
      

  ////////////////////////////////////////////////////////////
  // Methods dealing with general containment, identity,
  // and statistics.
  ////////////////////////////////////////////////////////////


  /**
    * Get the number of elements contained in this LinkedHashSet.
    *
    * @return The number of elements contained.
    */
  public int size()
  {
    return fHash.size();
  }

  /**
    * Is this Set empty?
    *
    * @return Is this Set empty?
    */
  public boolean isEmpty()
  {
    if(fHash.size() == 0)
      return true;

    return false;
  }

  /**
    * Checks whether this Set contains o.
    *
    * @return Whether this Set contains o.
    */
  public boolean contains(Object o)
  {
    if(fHash.get(o) != null)
      return true;

    return false;
  }

  /**
    * Get an iterator for this Set.  The iterator's next() method returns
    * elements in the order they were added.
    *
    * @return An iterator over this Set.  
    */
  public Iterator iterator()
  {
    return new NodeDataIterator(fHead.fNext);
  }

  /**
    * Get an array containing all of the elements in this set in the order
    * they were added.
    *
    * @return An array containing all of the elements in this set in the order
    *   they were added.
    */
  public Object[] toArray()
  {
    Object[] array = new Object[fHash.size()];

    copyIntoArray(array);

    return array;
  }

  /**
    * Get an array containing all of the elements in this set in the order
    * they were added.
    *
    * @return An array containing all of the elements in this set in the order
    *   they were added.
    */
  public Object[] toArray(Object[] a)
  {
    Object[] array = a;
    
    if(a.length < fHash.size())
    {
      array = (Object[])Array.newInstance(a.getClass().getComponentType(), fHash.size());
    }

    copyIntoArray(array);

    return array;
  }

  /**
    * Copy the elements of this set into tgt.
    *
    * @param tgt The array in which to copy the elements.
    */
  private void copyIntoArray(Object[] tgt)
  {
    int i = 0;
    
    Iterator iter = iterator();

    while(iter.hasNext())
    {
      tgt[i] = iter.next();
      ++i;
    }
  }
  
    
  
  ////////////////////////////////////////////////////////////
  // Methods for changing set contents.
  ////////////////////////////////////////////////////////////

  /**
    * Add an element into this set.  Will add to the end of the list so the
    * new element will be returned last in the iterator.
    *
    * @param o the element to add.
    * @return Whether the element was added, i.e. the element was not already
    *   in the set.
    * @throws NullPointerException o is null.
    */
  public boolean add(Object o)
  {
    if(o == null)
    {
      throw new NullPointerException();
    }
    
    if(contains(o) == true)
      return false;

    fTail.fNext = new Node(o, null);
    fHash.put(o, fTail);

    fTail = fTail.fNext;

    return true;
  }

  /**
    * Remove an object from this Collection.
    *
    * @param o The object to remove.
    * @return Whether the object was contained in the set and was
    *   successfully removed.
    */
  public boolean remove(Object o)
  {
    //Get the node that precedes the value node
    Node tmpNode = (Node)fHash.get(o);

    if(tmpNode == null)
      return false;

    //Skip out the node
    tmpNode.fNext = tmpNode.fNext.fNext;

    if(tmpNode.fNext != null)
    {
      //Map the following node's data to its new predecessor
      fHash.put(tmpNode.fNext.fData, tmpNode);
    }
    else
    {
      fTail = tmpNode;
    }
  
    //Remove its reference from the hash.
    fHash.remove(o);

    return true;
  }
    

  ////////////////////////////////////////////////////////////
  // Methods for dealing with collections of objects.
  ////////////////////////////////////////////////////////////


  /**
    * Does this collection contain at least all of the elements in c?
    *
    * @param c The collection to test for containment.
    * @return Whether this collection contains at least all of the elements of c.
    */
  public boolean containsAll(Collection c)
  {
    Iterator iter = c.iterator();

    while(iter.hasNext())
    {
      if(contains(iter.next()) == false)
      {
        return false;
      }
    }
    
    return true;
  }

  /**
    * Add all of the elements in c to this collection.
    *
    * @param c The collection of all elements to add.
    * @return Whether any elements were added.
    */
  public boolean addAll(Collection c)
  {
    boolean retVal = false;
    
    Iterator iter = c.iterator();

    while(iter.hasNext())
    {
      retVal |= add(iter.next());
    }

    return retVal;
  }

  /**
    * Remove all elements from this collection that are not contained in c.
    *
    * @param c The collection of elements to retain.
    * @return Whether any elements were removed.
    */
  public boolean retainAll(Collection c)
  {
    boolean retVal = false;

    Iterator iter = iterator();

    while(iter.hasNext())
    {
      Object o = iter.next();
    
      if(c.contains(o) == false)
      {
        remove(o);
        retVal = true;
      }
    }

    return retVal;
  }
    
  /**
    * Remove all of this collection's elements that are also contained in c.
    *
    * @param c The collection of elements to remove.
    * @return Whether any elements were removed.
    */
  public boolean removeAll(Collection c)
  {
    boolean retVal = false;

    Iterator iter = c.iterator();

    while(iter.hasNext())
    {
      retVal |= remove(iter.next());
    }

    return retVal;
  }
    
  ////////////////////////////////////////////////////////////
  // Methods for Supporting the Object Interface
  ////////////////////////////////////////////////////////////

  /**
    * Remove all elements from this set.
    */
  public void clear()
  {
    fHash.clear();
    fHead.fNext = null;
    fTail = fHead;
  }

  /**
    * Does a shallow copy of this object.
    */
  public Object clone()
  {
    return new LinkedHashSet(this);
  }

  /**
    * Is this LinkedHashSet equal to another?  Must be another LinkedHashSet.
    *
    * @return Whether it's equal.
    */
  public boolean equals(Object other)
  {
    if ( (other != null) && (other.getClass().equals(getClass())) )
    {
      Iterator i = iterator();
      Iterator j = ((Collection)other).iterator();

      while (i.hasNext() && j.hasNext())
      {
        if ( ! i.next().equals(j.next()) )
        {
          return false;
        }
      }
      if ((i.hasNext()) || (j.hasNext()))
      {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
    * Get a hash code consistent with equals.
    *
    * @return The sum of the elements' hash codes.
    */
  public int hashCode()
  {
    int h = 0;
    Iterator iter = iterator();

    while(iter.hasNext())
    {
      h += iter.next().hashCode();
    }

    return h;
  }
      


  ////////////////////////////////////////////////////////////
  // Implementation of Inner Classes
  ////////////////////////////////////////////////////////////

  /**
    * LinkedHashSet node class.  Used both for the actual LinkedHashSet
    * and the HashMap.
    */
  private static class Node
  {
    Object fData;
    Node fNext;

    public Node(Object data)
    {
      this(data,null);
    }
    
    public Node(Object data, Node next)
    {
      fData = data;
      fNext = next;
    }

    public Node getNext()
    {
      return fNext;
    }

    public void setNext(Node next)
    {
      fNext = next;
    }

    public Object getObject()
    {
      return fData;
    }

    /**
      * If two nodes have the same data contents they are the same.
      *
      * @return This node's data contents' hashCode.
      */
    public int hashCode()
    {
      return fData.hashCode();
    }

    /**
      * If two nodes have the same data contents they are the same.
      *
      * @return Whether o equals this node.
      */
    public boolean equals(Object o)
    {
      if((o == null) || (!(o instanceof Node)))
        return false;

      Node otherNode = (Node)o;

      return fData.equals(otherNode.fData);
    }
  }

  /**
    * Iterator Class for NodeDatas.
    */
  private class NodeDataIterator  implements Iterator
  {
    private Node fCurrent;

    /** The node whose element next() returned last */
    private Node fLast;
               
    /**
      * Create a new NodeDataIterator.
      */
    public NodeDataIterator(Node head)
    {
      fCurrent = head;
    }

    /**
      * Does this iterator have another element?
      *
      * @return Whether this iterator has another element.
      */
    public boolean hasNext()
    {
      if(fCurrent != null)
        return true;

      return false;
    }

    /**
      * Get the next element in the iterator.
      *
      * @return the next element in the iterator.
      * @throws NoSuchElementException
      */
    public Object next()
    {
      if(!hasNext())
        throw new NoSuchElementException("No more elements.");

      Node retNode = fCurrent;
      fLast = retNode;

      fCurrent = fCurrent.fNext;

      return retNode.fData;
    }

    /**
      * Removes from the set the element that next() returned last.
      */
    public void remove()
    {
      Object toRemove = fLast.fData;
    
      LinkedHashSet.this.remove(toRemove);
    }
  }
}
