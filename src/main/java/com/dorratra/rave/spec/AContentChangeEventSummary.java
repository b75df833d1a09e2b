/*
 * Records the facts that identify one change: when it was detected, the resource name, type and
 * owner, its data source and, except for deletions, a summary of the content. Three
 * package-private nested subclasses fix the kind of change, supply toString and answer
 * changeTypeMatches against a bitmask. Serialization writes a marker string before the owner so
 * that readExternal can tell the current layout from an older one that lacked the owner. Equality
 * and hashing ignore the owner.
 */
package com.dorratra.rave.spec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;

/**
 * Base class for a summary of a change to the detected content of a {@link IDetector} implementation.
 */
abstract class AContentChangeEventSummary implements IContentChangeEventSummary, Externalizable {
    private long                changeDetectionTime;
    private String              resourceName;
    private Class               resourceType;
    private IDataSourceInstance dataSourceInstance;
    /**
     * Null for deletions; the change-time getters check isDeletionEvent before reading it.
     */
    private IContentSummary     contentSummary;
    /**
     * Empty string when read from an older stream that had no owner field.
     */
    private String              resourceOwner;
    
    private static final long   serialVersionUID = 1L;

   public AContentChangeEventSummary() {
   }

   /**
    * Callable only from subclasses in this package, such as the nested ones below.
    */
   AContentChangeEventSummary(long changeDetectionTime, String resourceName, Class resourceType, String resourceOwner,
                              IDataSourceInstance dataSourceInstance, IContentSummary contentSummary) {
        super();
        this.changeDetectionTime = changeDetectionTime;
        this.resourceName        = resourceName;
        this.resourceType        = resourceType;
        this.resourceOwner       = resourceOwner;
        this.dataSourceInstance  = dataSourceInstance;
        this.contentSummary      = contentSummary;
    }
   
    /**
	 * {@inheritDoc}
	 */
	public void writeExternal(ObjectOutput oo) throws IOException {
		// Layout is detection time, name, type, a marker string, owner, data source and content
		// summary; readExternal relies on the marker sitting in the slot where older streams put
		// the data source. writeUTF throws NullPointerException on a null name.
		oo.writeLong(changeDetectionTime);
		oo.writeUTF(resourceName);
		oo.writeObject(resourceType);
		oo.writeObject("AContentChangeEventSummary_8.0");	// just to make sure we can tell the difference
		oo.writeObject(resourceOwner);
		oo.writeObject(dataSourceInstance);
		oo.writeObject(contentSummary);
	}

   /**
 * {@inheritDoc}
 */
public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
	changeDetectionTime = oi.readLong();
	resourceName = oi.readUTF();
	resourceType = (Class) oi.readObject();
	// A String here is the format marker; older streams have the data source instance instead
	Object ownerOrDSInst = oi.readObject();
	// Current layout: the marker was just consumed, so the next two objects are the owner and the
	// data source.
	if (ownerOrDSInst instanceof String) {
		resourceOwner = (String) oi.readObject();
		dataSourceInstance = (IDataSourceInstance) oi.readObject();
	}
	else {
		// The older layout had no owner, so an empty owner is substituted and the object already
		// read is the data source.
		resourceOwner = "";
		dataSourceInstance = (IDataSourceInstance) ownerOrDSInst;
	}
	contentSummary = (IContentSummary) oi.readObject();
}

   /**
    * {@inheritDoc}
    */
   public long getDetectionTimestamp() {
      return changeDetectionTime;
   }

    /**
     * {@inheritDoc}
     */
    public boolean isChangeTimestampAvailable() {
        // Deletions carry no content summary, so they never have a separate change time.
        if (isDeletionEvent()) return false;

        // A value of -1 from the content summary means no change time was recorded.
        if (contentSummary.getChangeTimestamp() != -1) return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public long getChangeTimestamp() {
        // Falls back to the detection time for deletions and when the content summary reports -1;
        // for example, a modification detected at 5000 whose content summary reports -1 returns
        // 5000, while one reporting 4200 returns 4200.
        if (!isDeletionEvent()) {
		    long timestamp = contentSummary.getChangeTimestamp();
		    if (timestamp != -1) return timestamp;
        }
	    return changeDetectionTime;
    }

    /**
     * {@inheritDoc}
     */
    public IContentSummary getContentSummary() {
       return contentSummary;
    }

    /**
     * {@inheritDoc}
     */
    public String getResourceName() {
       return resourceName;
    }

    /**
     * {@inheritDoc}
     */
    public Class getResourceType() {
        return resourceType;
    }

    /**
     * {@inheritDoc}
     */
    public String getResourceOwner() {
       return resourceOwner;
    }
    /**
     * {@inheritDoc}
     */
    public IDataSourceInstance getDataSourceInstance() {
       return dataSourceInstance;
    }

   /**
    * {@inheritDoc}
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(Object other) {
      // Equality ignores resourceOwner; resourceType is compared, as hashCode includes it.
      if (other == null) return false;
      // Requires the same concrete class, so summaries of different change kinds never match;
      // resourceType is compared with ==, which is the same test as equals because Class does not
      // override it.
      if (other.getClass() == this.getClass()) {
         AContentChangeEventSummary otherContentChangeEventSummary = (AContentChangeEventSummary) other;
         // resourceName and dataSourceInstance are dereferenced on the other side, so both must be
         // non-null there; contentSummary may be null on both sides, as in deletions.
         return ((otherContentChangeEventSummary.resourceName.equals(resourceName)) &&
                 (otherContentChangeEventSummary.changeDetectionTime == changeDetectionTime) &&
                 (otherContentChangeEventSummary.resourceType == resourceType) &&
                 (otherContentChangeEventSummary.dataSourceInstance.equals(dataSourceInstance)) &&
                 ((otherContentChangeEventSummary.contentSummary == contentSummary) ||
                  ((otherContentChangeEventSummary.contentSummary == null) ? false :
                   otherContentChangeEventSummary.contentSummary.equals(contentSummary))
                 ));
      }
      else {
         return false;
      }
   }

   /**
    * {@inheritDoc}
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      // Mixes name, data source, type and detection time, all of which equals also compares, so
      // equal summaries hash alike; the content summary and owner are left out.
      int code = HashCodeUtils.accumulateHashCode(resourceName.hashCode(), dataSourceInstance);
      code = HashCodeUtils.accumulateHashCode(code, resourceType.hashCode());
      code = HashCodeUtils.accumulateHashCode(code, changeDetectionTime);
      return code;
   }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#toString()
     */
	public abstract String toString();

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

	/**
	 * {@inheritDoc}
	 */
	public boolean isDeletionEvent() {
	   return false;
	}

   /**
	 * {@inheritDoc}
	 */
	public boolean isModificationEvent() {
	   return false;
	}

   /**
	 * {@inheritDoc}
	 */
	public boolean isAdditionEvent() {
	   return false;
	}

    /** @see IContentChangeEventSummary implementation */
    static class ContentAddEventSummary extends AContentChangeEventSummary {
        private static final long serialVersionUID = 1L;

        public ContentAddEventSummary() {
        }

		ContentAddEventSummary(long changeDetectionTime, String resourceName, Class resourceType,
							   String resourceOwner, IDataSourceInstance dataSourceInstance, IContentSummary contentSummary) {
            super(changeDetectionTime, resourceName, resourceType, resourceOwner, dataSourceInstance, contentSummary);
        }

        /* (non-Javadoc)
         * @see com.dorratra.rave.spec.IContentChangeEventSummary#isAdditionEvent()
         */
		public boolean isAdditionEvent() {
			return true;
		}

        /**
         * {@inheritDoc}
         * @see java.lang.Object#toString()
         */
        public String toString() {
            // Nested classes read the outer class's private fields directly through super.
            return "Addition of resource " + super.resourceName + " / " + super.dataSourceInstance + " at " + super.changeDetectionTime;
        }

        /**
         * Tests the addition bit of a change-type mask; a mask of 5 (bits 1 and 4) returns true
         * here, as it does in the modification variant, while the deletion variant returns false
         * for it.
         */
        @Override
        public boolean changeTypeMatches(int changeType) {
            // bit 1: addition
            if ((changeType & 1) > 0) return true;
            else return false;
        }
    }

    /** @see IContentChangeEventSummary implementation */
    static class ContentModifyEventSummary extends AContentChangeEventSummary {
        private static final long serialVersionUID = 1L;

        public ContentModifyEventSummary() {
        }

        ContentModifyEventSummary(long changeDetectionTime, String resourceName, Class resourceType, String resourceOwner,
                                  IDataSourceInstance dataSourceInstance, IContentSummary contentSummary) {
            super(changeDetectionTime, resourceName, resourceType, resourceOwner, dataSourceInstance, contentSummary);
        }

        /* (non-Javadoc)
         * @see com.dorratra.rave.spec.IContentChangeEventSummary#isModificationEvent()
         */
		public boolean isModificationEvent() {
			return true;
		}

        /**
         * {@inheritDoc}
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Modification of resource " + super.resourceName + " / " + super.dataSourceInstance + " at " + super.changeDetectionTime;
        }

        @Override
        public boolean changeTypeMatches(int changeType) {
            // bit 4: modification
            if ((changeType & 4) > 0) return true;
            else return false;
        }
    }

    /** @see IContentChangeEventSummary implementation */
    static class ContentDeleteEventSummary extends AContentChangeEventSummary {
        private static final long serialVersionUID = 1L;

        public ContentDeleteEventSummary() {
        }

        ContentDeleteEventSummary(long changeDetectionTime, String resourceName, Class resourceType, String resourceOwner,
                                  IDataSourceInstance dataSourceInstance) {
            // Passes a null content summary, which isChangeTimestampAvailable and
            // getChangeTimestamp avoid by checking isDeletionEvent first.
            super(changeDetectionTime, resourceName, resourceType, resourceOwner, dataSourceInstance, null);
        }

        /* (non-Javadoc)
         * @see com.dorratra.rave.spec.IContentChangeEventSummary#isDeletionEvent()
         */
		public boolean isDeletionEvent() {
			return true;
		}

        /**
         * {@inheritDoc}
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "Deletion of resource " + super.resourceName + " / " + super.dataSourceInstance + " at " + super.changeDetectionTime;
        }

        /**
         * A mask of 2 or 3 matches here; a mask of 5 does not, since bit 2 is clear.
         */
        @Override
        public boolean changeTypeMatches(int changeType) {
            // bit 2: deletion
            if ((changeType & 2) > 0) return true;
            else return false;
        }
    }
}
