/*
 * Keeps cache entries in an in-memory HashMap and saves or reloads that whole map through a
 * PersistentState store. set, remove and clear change only memory and raise a dirty flag; write,
 * writeAndCommit and commit push to the store, and read swaps in the stored map only while that
 * flag is set. The static factories return null when the store holds no map.
 */
package com.dorratra.rave.agent.cache;

import com.dorratra.rave.utils.PersistentState;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class RaveCache implements IRaveContentFullCache {

  private HashMap fDataMap;

  private PersistentState fPersistedData;

  /**
   * Set by any mutation; cleared by writeAndCommit, commit or a reloading read, but not by write.
   */
  private boolean fMemDirty;

  private RaveCache(PersistentState persistedData, HashMap dataMap) {
    fPersistedData = persistedData;
    fDataMap = dataMap;
    fMemDirty = false;
  }

  private RaveCache(String persistedDataLocation, String persistedDataFileName, HashMap dataMap)
      throws IOException {
    this(new PersistentState(persistedDataLocation, persistedDataFileName,
        true), dataMap);
  }

  public RaveCache(String persistedDataLocation, String persistedDataFileName)
      throws IOException {
    this(persistedDataLocation, persistedDataFileName, new HashMap());
  }

  public Serializable get(Serializable key) {
    return (Serializable) fDataMap.get(key);
  }

  public void set(Serializable key, Serializable data) {
    fDataMap.put(key, data);
    fMemDirty = true;
  }

  public void remove(Serializable key) {
    fDataMap.remove(key);
    fMemDirty = true;
  }

  public boolean dirty() {
    return fMemDirty;
  }

  /**
   * The returned view is backed by the map, so removals through it change the cache without
   * setting the dirty flag.
   */
  public Set keySet() {
    return fDataMap.keySet();
  }

  public Collection values() {
    return fDataMap.values();
  }

  public void clear() {
    fDataMap.clear();
    fMemDirty = true;
  }

  public void write() throws IOException {
    fPersistedData.write(fDataMap);
  }

  public void writeAndCommit() throws IOException {
    fPersistedData.writeAndCommit(fDataMap);
    fMemDirty = false;
  }

  public void read() throws IOException {
    // While dirty, unsaved changes are dropped for the stored map, or for an empty map when the
    // store returns null; when clean nothing is reread.
    if (fMemDirty) {
      ClassLoader cl = getClass().getClassLoader();
      HashMap persisted = (HashMap) fPersistedData.read2(cl);
      fDataMap = persisted != null ? persisted : new HashMap();
      fMemDirty = false;
    }
  }

  public void commit() throws IOException {
    if (fPersistedData.isDirty()) {
      fPersistedData.commit();
    }
    // Cleared even when the store had nothing pending to commit.
    fMemDirty = false;
  }

  public static RaveCache deSerialize(String persistedDataLocation,
      String persistedDataFileName) throws IOException {
    PersistentState persistedData = new PersistentState(persistedDataLocation,
        persistedDataFileName, true);
    HashMap dataMap = (HashMap) persistedData.read();
    if (dataMap == null) {
      return null;
    } else {
      return new RaveCache(persistedData, dataMap);
    }
  }

  public static RaveCache deSerialize2(String persistedDataLocation,
      String persistedDataFileName, ClassLoader cl) throws IOException {
    PersistentState persistedData = new PersistentState(persistedDataLocation,
        persistedDataFileName, true);
    HashMap dataMap = (HashMap) persistedData.read2(cl);
    if (dataMap == null) {
      return null;
    } else {
      return new RaveCache(persistedData, dataMap);
    }
  }

  /**
   * Afterwards the map and store are null, so later calls on this cache throw
   * NullPointerException.
   */
  public void destroy() {
    fDataMap = null;
    fPersistedData.destroy();
    fPersistedData = null;
  }
}
