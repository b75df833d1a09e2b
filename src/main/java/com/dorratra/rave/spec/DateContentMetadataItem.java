/*
 * Holds a named date as a content metadata item, serialized by writing the name as UTF and the
 * date as an object, and compared by both name and date.
 */
package com.dorratra.rave.spec;

import com.dorratra.rave.utils.HashCodeUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Data class for date content item metadata.
 */
public class DateContentMetadataItem implements IContentMetadataItem, Externalizable {
   private static final long  serialVersionUID = 1L;
   
   private String name;
   private Date  value;

   /**
    * Externalizable deserialization needs this public no-argument constructor; readExternal then
    * fills both fields.
    */
   public DateContentMetadataItem() {
   }
   
   public DateContentMetadataItem(String name, Date value) {
      this.name  = name;
      this.value = value;
   }

   /**
    * {@inheritDoc}
    */
   public void writeExternal(ObjectOutput oo) throws IOException {
      // writeUTF throws NullPointerException on a null name, so the name must be set before
      // serialization; a null date is written as a null object.
      oo.writeUTF(name);
      oo.writeObject(value);
   }

   /**
    * {@inheritDoc}
    */
   public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
      name = oi.readUTF();
      value = (Date) oi.readObject();
   }
   
   /**
    * {@inheritDoc}
    */
   public String getItemName() {
      return name;
   }

   /**
    * {@inheritDoc}
    */
   public Object getItemValue() {
      return value;
   }

   /**
    * {@inheritDoc}
    * @see java.lang.Object#equals(Object)
    */
   public boolean equals(Object other) {
      if (this == other) return true;

      if (other instanceof DateContentMetadataItem) {
         DateContentMetadataItem otherSimpleMetadataContent = (DateContentMetadataItem) other;
         // name and value are dereferenced on this side, so both must be non-null here; a null
         // value on the other item simply compares unequal.
         return (name.equals(otherSimpleMetadataContent.name) &&
                 value.equals(otherSimpleMetadataContent.value));
      }
      return false;
   }

   /**
    * {@inheritDoc}
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      // Uses the same two fields as equals, so equal items hash alike.
      return HashCodeUtils.accumulateHashCode(name.hashCode(), value);
   }

}
