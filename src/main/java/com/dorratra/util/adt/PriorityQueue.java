package com.dorratra.util.adt;

import com.dorratra.util.IComparer;

/**
 * A binary heap: the element that is lessThan all others comes out first. Not synchronized.
 */
public class PriorityQueue {

    private static final int kDefaultInitialSize = 16;

    private final IComparer fComparer;

    /** The heap; the children of i are 2i+1 and 2i+2. */
    private Object[] fHeap;

    private int fSize;

    public PriorityQueue(IComparer comparerObject) {
        this(comparerObject, kDefaultInitialSize);
    }

    public PriorityQueue(IComparer comparerObject, int initialSize) {
        fComparer = comparerObject;
        fHeap = new Object[Math.max(initialSize, 1)];
        fSize = 0;
    }

    public void insert(Object theObject) {
        if (fSize == fHeap.length) {
            Object[] bigger = new Object[fHeap.length * 2];
            System.arraycopy(fHeap, 0, bigger, 0, fSize);
            fHeap = bigger;
        }
        fHeap[fSize] = theObject;
        siftUp(fSize++);
    }

    /** Removes the element (found by equalTo); true if it was in the queue. */
    public boolean remove(Object theObject) {
        for (int i = 0; i < fSize; i++) {
            if (fHeap[i] == theObject || fComparer.equalTo(fHeap[i], theObject)) {
                removeAt(i);
                return true;
            }
        }
        return false;
    }

    /** Removes and returns the first element, or null if empty. */
    public Object dequeue() {
        if (fSize == 0) {
            return null;
        }
        Object result = fHeap[0];
        removeAt(0);
        return result;
    }

    /** The first element without removing it, or null if empty. */
    public Object peek() {
        return fSize == 0 ? null : fHeap[0];
    }

    public boolean isEmpty() {
        return fSize == 0;
    }

    public int getSize() {
        return fSize;
    }

    /** The elements in heap order. */
    public Object[] toArray() {
        Object[] result = new Object[fSize];
        System.arraycopy(fHeap, 0, result, 0, fSize);
        return result;
    }

    /** The elements in heap order, in an array of a's runtime type. */
    public Object[] toArray(Object[] a) {
        if (a.length < fSize) {
            a = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), fSize);
        }
        System.arraycopy(fHeap, 0, a, 0, fSize);
        if (a.length > fSize) {
            a[fSize] = null;
        }
        return a;
    }

    private void removeAt(int i) {
        fSize--;
        Object last = fHeap[fSize];
        fHeap[fSize] = null;
        if (i < fSize) {
            fHeap[i] = last;
            siftDown(i);
            if (fHeap[i] == last) {
                siftUp(i);
            }
        }
    }

    private void siftUp(int i) {
        Object x = fHeap[i];
        while (i > 0) {
            int parent = (i - 1) / 2;
            if (!fComparer.lessThan(x, fHeap[parent])) {
                break;
            }
            fHeap[i] = fHeap[parent];
            i = parent;
        }
        fHeap[i] = x;
    }

    private void siftDown(int i) {
        Object x = fHeap[i];
        int half = fSize / 2;
        while (i < half) {
            int child = 2 * i + 1;
            int right = child + 1;
            if (right < fSize && fComparer.lessThan(fHeap[right], fHeap[child])) {
                child = right;
            }
            if (!fComparer.lessThan(fHeap[child], x)) {
                break;
            }
            fHeap[i] = fHeap[child];
            i = child;
        }
        fHeap[i] = x;
    }
}
