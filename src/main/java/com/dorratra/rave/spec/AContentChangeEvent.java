/*
 * Represents one detected addition, modification or deletion of a content resource, built through
 * three static factory methods that each pick a private nested subclass for the kind of change.
 * Each event pairs the content itself, which is null for a deletion, with a summary object from
 * AContentChangeEventSummary, and most getters simply forward to that summary. The three kind
 * flags default to false and each subclass turns on only its own. Events are Externalizable,
 * writing content and then summary, and reading them back in the same order.
 */
package com.dorratra.rave.spec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base class for a change to the detected content of a {@link IDetector} implementation.
 */
public abstract class AContentChangeEvent implements IContentChangeEvent, Externalizable {
   private static final long serialVersionUID = 1L;

   /**
    * Content at detection time; stays null for deletion events, so getChange and equals check for
    * null before using it.
    */
   private IContent content;
   /**
    * Set on every factory path and by readExternal; the getters dereference it without a null
    * check, so an event made with the no-argument constructor must be read in before use.
    */
   private IContentChangeEventSummary contentChangeEventSummary;

   /**
    * Externalizable deserialization calls this public no-argument constructor before readExternal
    * fills the fields.
    */
   public AContentChangeEvent() {
   }

   /**
    * Private, so only the nested subclasses below can supply content and summary.
    */
   private AContentChangeEvent(IContent content, IContentChangeEventSummary contentChangeEventSummary) {
        this.contentChangeEventSummary = contentChangeEventSummary;
        this.content = content;
    }
   
   /**
    * Takes name, type, owner and data source from the content itself and wraps it in an addition
    * event; content must not be null, since it is dereferenced here.
    */
   public static IContentChangeEvent getAdditionChangeEvent(long changeDetectionTime, IContent content) {
	   return new ContentAddEvent(changeDetectionTime, content, content.getResourceName(), content.getClass(), content.getResourceOwner(), content.getDataSourceInstance());
   }
   
   public static IContentChangeEvent getModificationChangeEvent(long changeDetectionTime, IContent content) {
	   return new ContentModifyEvent(changeDetectionTime, content, content.getResourceName(), content.getClass(), content.getResourceOwner(), content.getDataSourceInstance());
   }
   
   /**
    * A deletion has no content, so the caller passes the identifying fields directly and the event
    * stores null content.
    */
   public static IContentChangeEvent getDeletionChangeEvent(long changeDetectionTime, IDataSourceInstance dataSourceInstance, String resourceName, String resourceOwner, Class resourceType) {
	   return new ContentDeleteEvent(changeDetectionTime, resourceName, resourceType, resourceOwner, dataSourceInstance);
   }

   /* (non-Javadoc)
    * @see com.dorratra.rave.spec.IContentChangeEvent#getContentChangeEventSummary()
    */
   public IContentChangeEventSummary getContentChangeEventSummary() {
       return contentChangeEventSummary;
   }

   /* (non-Javadoc)
    * @see com.dorratra.rave.spec.IContentChangeEvent#getDetectionTimestamp()
    */
   public long getDetectionTimestamp() {
       return contentChangeEventSummary.getDetectionTimestamp();
   }

   /* (non-Javadoc)
    * @see com.dorratra.rave.spec.IContentChangeEvent#getChangeTimestamp()
    */
   public long getChangeTimestamp() {
       return contentChangeEventSummary.getChangeTimestamp();
   }

   /* (non-Javadoc)
    * @see com.dorratra.rave.spec.IContentChangeEvent#isChangeTimestampAvailable()
    */
   public boolean isChangeTimestampAvailable() {
       return contentChangeEventSummary.isChangeTimestampAvailable();
   }

   /* (non-Javadoc)
    * @see com.dorratra.rave.spec.IContentChangeEvent#getContent()
    */
   public IContent getContent() {
       return content;
   }

   /* (non-Javadoc)
    * @see com.dorratra.rave.spec.IContentChangeEvent#getChange(com.dorratra.rave.spec.IContent)
    */
   public IContentChange getChange(IContent priorContent) throws InvalidContent {
       // A deletion event has null content, so there is no change to compute from it.
       if (content == null) return null;
       // Lets the current content compute the difference from priorContent, stamping it with this
       // event's detection time.
       return content.getChange(getDetectionTimestamp(), priorContent);
   }

   /* (non-Javadoc)
    * @see com.dorratra.rave.spec.IContentChangeEvent#getResourceName()
    */
   public String getResourceName() {
       return contentChangeEventSummary.getResourceName();
   }

   /**
    * {@inheritDoc}
    */
   public Class getResourceType() {
       return contentChangeEventSummary.getResourceType();
   }

   /**
    * {@inheritDoc}
    */
   public IDataSourceInstance getDataSourceInstance() {
       return contentChangeEventSummary.getDataSourceInstance();
   }

   /**
	 * {@inheritDoc}
	 */
	public boolean isDeletionEvent() {
	   // Defaults for the three kind flags; each nested subclass overrides just the one that
	   // matches it.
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

    /**
     * {@inheritDoc}
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object other) {
        if (other == this) return true;
        if (other == null) return false;

        // An exact class match is required, so an addition and a modification with identical
        // fields are never equal.
        if (other.getClass() == getClass()) {
            AContentChangeEvent otherContentChangeEvent = (AContentChangeEvent) other;
            // Summaries must be equal, and contents must be the same object, both null, or equal
            // by equals; a null content on the other side against a non-null one here yields
            // false.
            return ((otherContentChangeEvent.contentChangeEventSummary.equals(contentChangeEventSummary)) &&
                    ((otherContentChangeEvent.content == content) ||
                     (otherContentChangeEvent.content == null ? false :
                      otherContentChangeEvent.content.equals(content))
                    )
                   );
        }

        return false;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
       // Combines the summary hash with the content, which is null for deletions.
       return HashCodeUtils.accumulateHashCode(contentChangeEventSummary.hashCode(), content);
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return contentChangeEventSummary.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput oo) throws IOException {
        // Field order here must match readExternal exactly: content first, then summary.
        oo.writeObject(content);
        oo.writeObject(contentChangeEventSummary);
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput oi) throws ClassNotFoundException, IOException {
        content = (IContent) oi.readObject();
        contentChangeEventSummary = (IContentChangeEventSummary) oi.readObject();
    }

    /** @see IContentChangeEvent implementation */
    private static class ContentAddEvent extends AContentChangeEvent {
        private static final long serialVersionUID = 1L;

        public ContentAddEvent() {
        }

        private ContentAddEvent(long changeDetectionTime, IContent contentChangeEvent, String resourceName, Class resourceType, String resourceOwner, IDataSourceInstance dataSourceInstance) {
            // The summary takes its content summary from the added content, so content must be
            // non-null here as well.
            super(contentChangeEvent, new AContentChangeEventSummary.ContentAddEventSummary(changeDetectionTime, resourceName, resourceType, resourceOwner, dataSourceInstance, contentChangeEvent.getContentSummary()));
        }

        /* (non-Javadoc)
         * @see com.dorratra.rave.spec.IContentChangeEvent#isAdditionEvent()
         */
		public boolean isAdditionEvent() {
			return true;
		}
    }

    /** @see IContentChangeEvent implementation */
    private static class ContentModifyEvent extends AContentChangeEvent {
        private static final long serialVersionUID = 1L;

        public ContentModifyEvent() {
        }

        private ContentModifyEvent(long changeDetectionTime, IContent contentChange, String resourceName, Class resourceType, String resourceOwner, IDataSourceInstance dataSourceInstance) {
            super(contentChange, new AContentChangeEventSummary.ContentModifyEventSummary(changeDetectionTime, resourceName, resourceType, resourceOwner, dataSourceInstance, contentChange.getContentSummary()));
        }

        /* (non-Javadoc)
         * @see com.dorratra.rave.spec.IContentChangeEvent#isModificationEvent()
         */
		public boolean isModificationEvent() {
			return true;
		}
    }

    /** @see IContentChangeEvent implementation */
    private static class ContentDeleteEvent extends AContentChangeEvent {
        private static final long serialVersionUID = 1L;

        public ContentDeleteEvent() {
        }

        private ContentDeleteEvent(long changeDetectionTime, String resourceName, Class resourceType, String resourceOwner, IDataSourceInstance dataSourceInstance) {
            // Null content and a summary without a content summary mark the deletion.
            super(null, new AContentChangeEventSummary.ContentDeleteEventSummary(changeDetectionTime, resourceName, resourceType, resourceOwner, dataSourceInstance));
        }

        /* (non-Javadoc)
         * @see com.dorratra.rave.spec.IContentChangeEvent#isDeletionEvent()
         */
		public boolean isDeletionEvent() {
			return true;
		}
    }

}
