package com.dorratra.rave.utils;

import java.io.File;

/**
 * Temporary files of the rave agent: cleared from their directory at start, deleted on exit.
 */
public final class TmpFile
{
   private TmpFile()
   {
   }

   /**
    * Deletes the files directly in dir; sub-directories are left.
    */
   public static void deleteAllFiles(File dir)
   {
      File[] files = dir.listFiles();
      if (files == null)
      {
         return;
      }
      for (int i = 0; i < files.length; i++)
      {
         if (files[i].isFile())
         {
            files[i].delete();
         }
      }
   }

   /**
    * Registers a temporary file to be deleted when the JVM exits.
    */
   public static void regTmpFile(File file)
   {
      file.deleteOnExit();
   }
}
