package com.dorratra.util.adt;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * An ordered linked list.  A list whose elements are kept in the order given by a comparator.
 *
 */
public class OrderedLinkedList implements Serializable  {

    /**
     * @param comparator the comparator defining the order of the elements
     */
    public OrderedLinkedList(Comparator comparator) {
        fComparator = comparator;
    }    
    
    /**
     * Add an element to the list
     * @param o the object to add
     * 
     * @return true if object was added successfully, false if an equal object is already in the list
     */
    public boolean add(Object o) {
        // Walks the whole list once, counting the elements that belong before o to find where it
        // goes.
        ListIterator it = fLinkedList.listIterator();
        {
            int x = 0;
            while (it.hasNext()) {
                Object next = it.next();
                // signum reduces the comparator result to -1, 0 or 1 so the switch can match 1.
                int comp = Integer.signum(fComparator.compare(o, next));
                switch (comp) {
                // Same place
                    case 0:
                        // Equal elements are refused, but elements that only compare equal are
                        // kept and o goes after them.
                        if (o.equals(next)) {
                            return false;
                        }
                        x++;
                        break;
                // You go next
                    case 1:
                        x++;
                        break;
                // You went before
                    default:
                        // The loop goes on after this, so an element ordered after o is passed
                        // over without moving x.
                        break;
                }
            }
            fLinkedList.add(x, o);
        }
        return true;
    }

    public void clear() {
      fLinkedList.clear();

    }

    /**
     * @param index the index to use
     */
    public Object get(int index) {
        return fLinkedList.get(index);
    }


    public Object getLast() {
        return fLinkedList.getLast();
    }

    /**
     * @return the list iterator
     */
    public ListIterator listIterator(int index) {
        return fLinkedList.listIterator(index);
    }

    /**
     * The removal methods change only the list, and each keeps the order already in place.
     */
    public Object remove(int index) {
        return fLinkedList.remove(index);
    }

    public boolean remove(Object o) {
        return fLinkedList.remove(o);
                
    }
    
    /**
     * Unlike get(0), an empty list gives NoSuchElementException here.
     */
    public Object first() throws NoSuchElementException {
        if (fLinkedList.size() == 0) {
            throw new NoSuchElementException();
        }
        else {
            return fLinkedList.get(0);
        }
    }
    
    public Object removeFirst() {
        return fLinkedList.removeFirst();
    }

    public Object removeLast() {
        return fLinkedList.removeLast();
    }

    public int size() {
        return fLinkedList.size();
    }

    public Object[] toArray() {
        return fLinkedList.toArray();
    }

    public Object[] toArray(Object[] a) {
        return fLinkedList.toArray(a);
    }
    
    public String toString() {
        return fLinkedList.toString();
    }

    private final LinkedList fLinkedList = new LinkedList(); 
    
    private final Comparator fComparator;


    private static final long serialVersionUID = -2680265363656023911L;
}
