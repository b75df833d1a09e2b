/*
 * Holds fixed default values and configuration property names for the server side. The class is
 * abstract and has only static constants, so callers use its static fields and never create an
 * instance. Every property name is built by appending a suffix to PARAM_PREFIX, so all of them
 * share one namespace, while PERST_DB_FILE_DEF is a default path rather than a property name.
 */
package com.dorratra.rave.server.config;

import java.io.File;

/**
 * Constants relating to the server-side
 * configuration parameters for Rave.
 */
public abstract class RaveServerConfigConstants {
   public static final boolean   DEFAULT_DISABLE_CD                     = true;
   public static final int       DEFAULT_MAX_DAYS                       = 90;
   public static final int       DEFAULT_PURGE_HOUR                     = 4;
   public static final int       DEFAULT_NUM_THREADS                    = 3;
   public static final boolean   DEFAULT_SET_STORAGE_LOADER             = false;
   public static final boolean   DEFAULT_PURGE_ENABLED                  = true;
   public static final int       DEFAULT_REPORTS_MAX_CHANGES            = 50000;
   public static final int       DEFAULT_PERST_RESULTSET_BUFSZ          = 1000;
   /**
    * Held as a boxed Long parsed from a string, unlike the other numeric defaults here, which are
    * primitive ints; its value is 5000.
    */
   public static final Long      DEFAULT_PERST_GC_THRESHOLD             = Long.valueOf("5000");
   public static final int       DEFAULT_COLLECTOR_READY_WAIT_TM        = 10;
   public static final int       DEFAULT_JDBC_MAX_NUM_ROWS              = 10000;
   public static final boolean   DEFAULT_STORAGE_IN_MEMORY              = false;

   /**
    * Shared prefix for every PARAM_ name below; for example PARAM_PURGE_ENABLED becomes
    * "introscope.changeDetector.storage.purge.enabled", and changing this value renames all these
    * properties at once.
    */
   public static final String    PARAM_PREFIX                           = "introscope.changeDetector.";
   public static final String    PARAM_PURGE_ENABLED                    = PARAM_PREFIX + "storage.purge.enabled";
   public static final String    PARAM_PURGE_OFFSETHOUR                 = PARAM_PREFIX + "storage.purge.offsetHour";
   public static final String    PARAM_PURGE_MAX_DAYS                   = PARAM_PREFIX + "storage.purge.maxDataAgeInDays";
   public static final String    PARAM_STORAGE_IN_MEMORY                = PARAM_PREFIX + "storage.persistency.inMemory";
   public static final String    PARAM_PERST_DB_FILE                    = PARAM_PREFIX + "storage.perst.dbfile";
   public static final String    PARAM_PERST_RESULTSET_BUFSZ            = PARAM_PREFIX + "storage.perst.resultsetBufferSz";
   public static final String    PARAM_PERST_GC_THRESHOLD               = PARAM_PREFIX + "storage.perst.gcThreshold";
   /**
    * The full name is just the prefix plus "disable", giving "introscope.changeDetector.disable".
    */
   public static final String    PARAM_DISABLE_CD                       = PARAM_PREFIX + "disable";
   /**
    * Default relative path, not a property name, so it carries no prefix; File.separator makes it
    * "data/changes.db" on Unix-like systems and "data\changes.db" on Windows.
    */
   public static final String    PERST_DB_FILE_DEF                      = "data" + File.separator + "changes.db";
   public static final String    PARAM_PERST_SET_CLASSLOADER            = PARAM_PREFIX + "storage.perst.setClassLoader";
   public static final String    PARAM_NUM_THREADS                      = PARAM_PREFIX + "numServerThreads";
   public static final String    PARAM_REPORTS_MAX_CHANGES              = PARAM_PREFIX + "reports.maxChanges";
   public static final String    PARAM_COLLECTOR_READY_WAIT_TM          = PARAM_PREFIX + "collectorReadyWaitTmInSec";
   public static final String    PARAM_CHANGE_JDBC_MAX_NUM_ROWS         = PARAM_PREFIX + "jdbc.maxNumRows";
}
