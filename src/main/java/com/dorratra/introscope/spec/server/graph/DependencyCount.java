package com.dorratra.introscope.spec.server.graph;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class that defines how many incoming or outgoing edges the vertex
 * identified by fLabel has.  This object also defines the "natural"
 * ordering of the comparable interface where the greatest character
 * of this class is one whose fCount is higher then another's, that if
 * neither's fCount is higher then the label is compared against the
 * other where alphabetical order winds up being the lesser object order.
 */
public class DependencyCount implements Comparable<DependencyCount>,
                Serializable {
    private static final long serialVersionUID = -1787770257575776598L;

    private String fLabel = null;
    private int fCount = 0;

    public DependencyCount() {
        super();
    }

    public DependencyCount(String label, int count) {
        fLabel = label;
        fCount = count;
    }

    /**
     * Define the "natural" order of this class for the Comparable interface.
     * This object is greater then another if this fCount is greater then
     * the other's fCount, that if fCount is equal then the fLabel's
     * alphabetical nature is used where the greater fLabel has the higher
     * order.
     *
     * @return a negative integer, zero, or a positive integer as this object is
     * less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(DependencyCount obj) {
        // Counts are compared with < and > rather than subtracted, so large or negative counts
        // cannot overflow the result.
        if (fCount < obj.fCount) {
            return -1;
        } else if (fCount > obj.fCount) {
            return 1;
        }
        // Equal counts fall back to the label, so a null label here throws NullPointerException,
        // although equals and hashCode accept null labels.
        return fLabel.compareTo(obj.fLabel);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance is never equal to a DependencyCount.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DependencyCount other = (DependencyCount) obj;
        if (fCount != other.fCount) {
            return false;
        }
        if (fLabel == null) {
            if (other.fLabel != null) {
                return false;
            }
        } else if (!fLabel.equals(other.fLabel)) {
            return false;
        }
        return true;
    }

    public int getCount() {
        return fCount;
    }

    public String getLabel() {
        return fLabel;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals, so equal objects always hash alike.
        result = (prime * result) + fCount;
        result = (prime * result) + ((fLabel == null) ? 0 : fLabel.hashCode());
        return result;
    }

    /**
     * Custom serialization writes the label then the count; readObject must read them in that same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(fLabel);
        out.writeInt(fCount);
    }

    private void readObject(ObjectInputStream in)
                    throws IOException, ClassNotFoundException {
        fLabel = (String) in.readObject();
        fCount = in.readInt();
    }

}
