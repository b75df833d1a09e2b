package com.dorratra.util.event;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.collection.TransformedCollection;
import org.apache.commons.collections.iterators.ArrayIterator;

/**
 * While the JDK offers WeakReferences, there is no support for
 * a weak collection counterpart. This class offers basic support for 
 * weak collections.
 */
@SuppressWarnings("unchecked")
public class WeakReferenceCollection extends TransformedCollection
	implements Collection {

	/**
	 * The given collection stores WeakReference wrappers, not the elements, and add wraps each
	 * element through the transformer. It should start empty or hold only References, because
	 * toArray casts every stored element to Reference.
	 */
	public static Collection decorate(final Collection collection) {
		return new WeakReferenceCollection(collection);
	}

	/** A transformer that converts objects to References */
	private static final class ToReferenceTransformer implements Transformer {
		/** maps from object to weak reference */
		public WeakHashMap object2reference = new WeakHashMap();
		/**
		 * The garbage collector enqueues dead references here, and gc drains them from the backing
		 * collection.
		 */
		private ReferenceQueue referenceQueue =
			new ReferenceQueue();

		public ToReferenceTransformer() {}
		
		public Object transform(final Object o) {
			// create a weak reference and register the association
			final Reference ref = new WeakReference(o, referenceQueue);
			// The map compares keys with equals, so adding an equal object twice keeps one entry
			// here but two references in the backing collection.
			object2reference.put(o, ref);
			// return the weak reference
			return ref;
		}		
		
		public Reference getReference(final Object key) {
			return (Reference) object2reference.get(key);
		}
		
		public int getNumberOfLiveReferences() {
			// WeakHashMap drops entries whose keys were collected, so this count leaves out dead
			// elements even before gc runs.
			return object2reference.size();			
		}
		public void gc(Collection referenceCollection) {
			// collect the dead references
			Reference ref;
			while ((ref = referenceQueue.poll()) != null) {
				// remove the reference
				referenceCollection.remove(ref);
			}
		}

	}

	private WeakReferenceCollection(Collection collection) {
		super(collection, new ToReferenceTransformer());
	}
	/** Remove an object from the collection */
	public boolean remove(final Object object) {
		// Drains dead references first so they don't pile up in the backing collection.
		gc();
		final Reference ref =
			(Reference) getTransformer().object2reference.remove(object);
		if (ref == null) {
			return false;
		}
		// it's in the collection. remove it
		return removeReference(ref);
	}

	/**
	 * Number of elements, dead references not counted.	 
	 * @see java.util.Collection#size()
	 */
	public int size() {
		return getTransformer().getNumberOfLiveReferences();
	}

	/** @see java.util.Collection#toArray(Object[]) */
	public Object[] toArray(final Object[] a) {
		// Only a capacity hint. Elements collected between size() and the loop are skipped.
		final ArrayList result = new ArrayList(size());
		final Object[] refArray = collection.toArray();		
		for (int atRef = 0; atRef < refArray.length; atRef++) {
			final Reference reference = (Reference) refArray[atRef];
			final Object o = reference.get();
			// A null referent was collected. Its reference stays in the backing collection until
			// the next gc.
			if (o != null) {
				//a live reference
				result.add(o);
			}		
		}
		return result.toArray(a);
	}

	/** @see java.util.Collection#toArray() */
	public Object[] toArray() {
		final ArrayList result = new ArrayList(size());
		final Object[] refArray = collection.toArray();		
		for (int atRef = 0; atRef < refArray.length; atRef++) {
			final Reference reference = (Reference) refArray[atRef];
			final Object o = reference.get();
			if (o != null) {
				//a live reference
				result.add(o);
			}		
		}	
		return result.toArray();
	}


	protected boolean removeReference(Object reference) {
		return super.remove(reference);
	}
	private ToReferenceTransformer getTransformer() {
		return (ToReferenceTransformer) transformer;
	}

	public boolean contains(final Object object) {
		gc();
		return super.contains(
			getTransformer().getReference(object));
	}

	private void gc() {
		getTransformer().gc(collection);
	}

	/** Overridden to do some garbage collection and return 
	 * an iterator over a snapshot of the live elements */
	public Iterator iterator() {
		gc();
		// The iterator walks a copied array, so later changes to the collection don't affect it.
		// The array holds strong references to every element it returns.
		return new ArrayIterator(toArray());
	}
}
