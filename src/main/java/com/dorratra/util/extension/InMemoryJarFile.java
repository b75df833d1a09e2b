/*
 * Holds a jar's manifest entries, main attributes and entry bytes in maps keyed by entry path. The
 * maps are filled from a JarFile, from a JarInputStream, or from an ObjectInput that writeExternal
 * wrote earlier. appendJarFile merges more jar streams into the same maps, and later entries
 * replace earlier ones that share a name. Entries can be removed one at a time, which
 * InMemoryJarClassLoader does after defining a class. writeExternal writes the name, the manifest
 * map and the contents map as objects, then the attributes as a count followed by UTF name/value
 * pairs, and the ObjectInput constructor reads them back in exactly that order.
 */
package com.dorratra.util.extension;

import com.dorratra.util.io.IConstructorExternalizable;
import com.dorratra.util.io.NonSyncBufferedInputStream;
import com.dorratra.util.io.StreamCopier;
import com.dorratra.wilyassert.Assertion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/** A Jar file whose contents are held in memory. */
public class InMemoryJarFile implements IConstructorExternalizable, IJarFile {
    private String fName;
    private Attributes fAttributes;
    private Map fManifest = new HashMap();
    /**
     * Maps each entry path to its full bytes; removeBytesForFile can empty it entry by entry.
     */
    private Map fContents = new HashMap();

    public InMemoryJarFile(ObjectInput in) throws ClassNotFoundException, IOException {
        fName = in.readUTF();
        // The reads must follow the write order in writeExternal: name, manifest, contents, then
        // attributes.
        fManifest = (HashMap)in.readObject();
        fContents = (HashMap)in.readObject();
        
        fAttributes = readAttributes(in);
    }
    
    public InMemoryJarFile(JarInputStream in) throws ClassNotFoundException, IOException {
        // A stream has no file name, so a name is made from the stream object's identity hash.
        fName = "LibraryJar" + System.identityHashCode(in);
        
        // The stream is expected to carry a manifest, since getManifest() is used without a null
        // check.
        fManifest = in.getManifest().getEntries();
        fAttributes = in.getManifest().getMainAttributes();
        
        fContents = new HashMap();
        readContents(in);
    }
    
    public InMemoryJarFile(JarFile file) throws IOException {
        fName = file.getName();
        
        Manifest manifest = file.getManifest();
        fAttributes = manifest.getMainAttributes();
        fManifest.putAll(manifest.getEntries());
        
        // Unlike readContents, this loop also stores directory entries, each under its own path.
        Enumeration i = file.entries();
        while (i.hasMoreElements()) {
            JarEntry entry = (JarEntry)i.nextElement();
            String name = entry.getName();
            
            NonSyncBufferedInputStream input = new NonSyncBufferedInputStream(file.getInputStream(entry));
            byte [] data;
            try {
                data = input.readAvailable();
            } finally {
                input.close();
            }
            
            fContents.put(name, data);

            // checks that the whole entry was read
            Assertion.wilyAssert(data.length == entry.getSize());
        }
    }
    
    /* (non-Javadoc)
     * @see com.dorratra.util.extension.IJarFile#getInputStream(java.lang.String)
     */
    public InputStream getInputStream(String entryName) throws IOException {
        // A null here covers both unknown entries and ones already removed, such as class files
        // the loader has defined.
        byte [] fileBytes = getBytesForFile(entryName);
        
        if (fileBytes == null) {
            throw new IOException("Unknown entry " + entryName);
        }
        
        return new ByteArrayInputStream(fileBytes);
    }
    
    public Map getManifestMap() {
        return fManifest;
    }
    
    public byte [] getBytesForFile(String resource) {
        return (byte [])fContents.get(resource);
    }
    
    public void removeBytesForFile(String resource) {
        fContents.remove(resource);
    }

    /**
     * Manifest sections, main attributes and contents with keys already present are overwritten by
     * this stream's values.
     */
    public void appendJarFile(JarInputStream in) throws IOException {
        fManifest.putAll(in.getManifest().getEntries());
        fAttributes.putAll(in.getManifest().getMainAttributes());
        
        readContents(in);
    }

    private void readContents(JarInputStream in) throws IOException {
        JarEntry e;
        
        // After getNextJarEntry the stream is positioned on that entry's data, so the copy below
        // takes only this entry's bytes.
        while ((e = in.getNextJarEntry()) != null) {
            String name = e.getName();

            // Directory entries have no data to store.
            if (e.isDirectory()) {
                continue;
            }
            
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            StreamCopier.copy(in, oStream);
            fContents.put(name, oStream.toByteArray());
        }
    }

    /* (non-Javadoc)
     * @see com.dorratra.util.io.IConstructorExternalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(fName);
        
        out.writeObject(fManifest);
        out.writeObject(fContents);
        
        // Attributes are written by hand as strings, after the two maps.
        writeAttributes(out, fAttributes);
    }
    
    /* (non-Javadoc)
     * @see com.dorratra.util.extension.IJarFile#getMainAttributes()
     */
    public Attributes getMainAttributes() {
        return fAttributes;
    }
    
    public String getName() {
        return fName;
    }

    private Attributes readAttributes(ObjectInput in) throws IOException {
        Attributes values = new Attributes();
        
        // The count written first by writeAttributes says how many name/value pairs follow.
        int num = in.readInt();
        
        for (int i = 0; i < num; i++) {
            String name = in.readUTF();
            String value = in.readUTF();
            
            values.putValue(name, value);
        }
        
        return values;
    }

    private void writeAttributes(ObjectOutput out, Attributes attributes) throws IOException {
        Set entrySet = attributes.entrySet();
        
        out.writeInt(entrySet.size());
        
        for (Iterator i = entrySet.iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            Attributes.Name name = (Attributes.Name)e.getKey();
            String value = (String)e.getValue();
            
            // The header name is written as its string form, so readAttributes can rebuild it with
            // putValue.
            out.writeUTF(name.toString());
            out.writeUTF(value);
        }
    }
}
