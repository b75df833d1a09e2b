package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.ds.file.fileSpec.AFileSpec;
import com.dorratra.util.LinkedHashSet;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.util.Iterator;
import java.util.Set;

/**
 * Wrapper class around LinkedHashSet
 */
public class FileSet {
    protected IModuleFeedbackChannel fLogger;
	private LinkedHashSet fFileSet;
	public FileSet( IModuleFeedbackChannel logger ) {
		fLogger = logger;
    	fFileSet = new LinkedHashSet();
	}
	public FileSet( FileSet fileSetToClone ) {
		fLogger = fileSetToClone.fLogger;
		// The copy gets its own set holding the same specs in the same order, so adds and removes
		// through one object are not seen by the other.
		fFileSet = new LinkedHashSet();
		fFileSet.addAll( fileSetToClone.fFileSet );
	}
	public Iterator getFileIterator( ) {
		// Iterates over a clone so the set can be changed while a caller walks it; removal through
		// the returned iterator changes only the clone.
		Set copy = (Set) fFileSet.clone();
		return new IteratorWrapper( copy.iterator() );
	}
	public void addFile( AFileSpec fileS ) {
		// The contains check keeps an existing spec and its insertion position in place rather
		// than re-adding it.
		if ( ! fFileSet.contains( fileS ) )
			fFileSet.add( fileS );
	}
	public boolean removeFile(AFileSpec fileS) {
		return fFileSet.remove(fileS);
	}
	public boolean contains( AFileSpec fileS ) {
		return fFileSet.contains( fileS );
	}
    public int size() {
        return fFileSet.size();
    }
    public void addAll( FileSet newFileSet ) {
        fFileSet.addAll( newFileSet.fFileSet );
    }
    public Object[] toArray( Object[] a ) {
        return fFileSet.toArray( a );
    }
    public Object[] toArray() {
        return fFileSet.toArray();
    }

    /**
     * Iterator wrapper over a copy of the file set
     */
	private static class IteratorWrapper implements Iterator {
		private Iterator fIterator;
		public IteratorWrapper( Iterator iterator ) {
			fIterator = iterator;
		}
		public boolean hasNext() {
			return fIterator.hasNext();
		}
		public Object next() {
			return fIterator.next();
		}
		public void remove() {
			fIterator.remove();
		}
	}
}
