/*
 * Records that one entry of a zip was added, modified or deleted, identified by its file name. The
 * three static factories return private subclasses, and the runtime class carries the kind: each
 * subclass turns exactly one of isAdd, isModify or isDelete to true. Serialization writes only the
 * file name, and Java serialization records the concrete class, so the kind survives a round trip.
 */
package com.dorratra.rave.spec.ds.filemonitor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * The changes in the content of a Zip component compared to a previous status.
 * 
 */
public abstract class AZipEntryChange implements Serializable, Externalizable {

    private static final long serialVersionUID = 1L;
    private String fileName;

    /**
     * Only reachable from the nested subclasses, which is how the factories attach a file name.
     */
    private AZipEntryChange(String __fileName) {
        fileName = __fileName;
    }
    
    /**
     * Used by Externalizable deserialization; the file name stays null until readExternal runs.
     */
    public  AZipEntryChange() {}

    public void writeExternal(ObjectOutput oo) throws IOException {
        // A change created through a no-arg constructor and never read has a null name, which
        // writeUTF rejects.
        oo.writeUTF(fileName);
    }

    public void readExternal(ObjectInput oi) throws IOException {
        // Interning makes entries with the same name share one String instance.
        fileName = oi.readUTF().intern();
    }

    public static AZipEntryChange getDeletionEntry(String fileName) {
        return new ZipEntryDelete(fileName);
    }

    public static AZipEntryChange getAdditionEntry(String fileName) {
        return new ZipEntryAdd(fileName);
    }

    public static AZipEntryChange getModificationEntry(String fileName) {
        return new ZipEntryModify(fileName);
    }

    public String getFileSpec() {
        return fileName;
    }

    /**
     * The base answer for all three flags is false; each nested subclass overrides exactly one of
     * them.
     */
    public boolean isAdd() {
        return false;
    }

    public boolean isModify() {
        return false;
    }

    public boolean isDelete() {
        return false;
    }

    private static class ZipEntryAdd extends AZipEntryChange {

        private static final long serialVersionUID = 1L;

        /**
         * Externalizable deserialization needs this public no-arg constructor to create the
         * instance before readExternal restores the name; the same holds for the other two
         * subclasses.
         */
        public ZipEntryAdd() {}

        private ZipEntryAdd(String file) {
            super(file);
        }

        public boolean isAdd() {
            return true;
        }
    }

    private static class ZipEntryModify extends AZipEntryChange {

        private static final long serialVersionUID = 1L;

        public ZipEntryModify() {}

        private ZipEntryModify(String file) {
            super(file);
        }

        public boolean isModify() {
            return true;
        }
    }

    private static class ZipEntryDelete extends AZipEntryChange {

        private static final long serialVersionUID = 1L;

        public ZipEntryDelete() {}

        private ZipEntryDelete(String file) {
            super(file);
        }

        public boolean isDelete() {
            return true;
        }
    }
}
