package com.dorratra.rave.spec;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that keeps track of the shared objects in the db.
 * The purpose of this class is to make sure that we never have the same db object in the JVM more than once.
 */
public class FindDBObjects {

	/**
	 * Maps each registered object class to its own key-to-object map; it stays null until init is
	 * called.
	 */
	private static Map dbObjectClazMap;

	private static Boolean dbAvailable = null;

	/**
	 * Must run before any lookup, since the first lookup fixes dbAvailable to false and a later
	 * init then throws.
	 */
	public static final synchronized void init() {
		if (dbAvailable != null) {
			throw new RuntimeException("DB initialized too late! Unchecked objects served!");
		}
		dbObjectClazMap = new HashMap();
		dbAvailable = Boolean.TRUE;
	}

	/**
	 * Only called while holding the class lock, so the first check-and-set cannot race.
	 */
	private static final boolean dbAvailable() {
		if (dbAvailable == null) {
			dbAvailable = Boolean.FALSE;
		}
		return dbAvailable.booleanValue();
	}

	public static final synchronized void registerDBObjectClazMap(Class claz, Map map) {
		dbObjectClazMap.put(claz, map);
	}

	/**
	 * Returns the object already stored under the key, or stores and returns obj; returns null
	 * when init was never called.
	 */
	public static final Object getDBObject(Comparable key, Class objectClass, Object obj) {
		Map clazMap;
		synchronized(FindDBObjects.class) {
			if (!dbAvailable()) {
				return null;
			}
			clazMap = (Map)dbObjectClazMap.get(objectClass);
			if (clazMap == null) {
				throw new RuntimeException("Attempt to lookup a non-registered map! [" + objectClass.getName() + "]");
			}
		}
		// Locking the per-class map lets lookups for different classes proceed in parallel.
		synchronized(clazMap) {
			Object oldObj = clazMap.get(key);
			if (oldObj == null) {
				clazMap.put(key, obj);
				return obj;
			} 
			return oldObj;
		}
	}

}
