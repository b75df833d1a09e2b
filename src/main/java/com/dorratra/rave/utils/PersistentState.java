package com.dorratra.rave.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * An object kept in a file by Java serialization, in two phases: write puts it in a temporary
 * file beside the file, commit renames that over the file. Until commit, read gives the last
 * committed object.
 */
public class PersistentState
{
   private static final String TMP_SUFFIX = ".tmp";

   private final File fFile;
   private final File fTmpFile;
   private boolean    fDirty;

   /**
    * @param dir directory of the file (no trailing separator needed)
    * @param fileName name of the file
    * @param flag passed true for caches and false for states; what it selects is not known from
    *        the callers, and it changes nothing here
    */
   public PersistentState(String dir, String fileName, boolean flag) throws IOException
   {
      fFile = new File(dir, fileName);
      fTmpFile = new File(dir, fileName + TMP_SUFFIX);
      fDirty = false;
   }

   /**
    * Writes the object to the temporary file; it becomes the state at commit.
    */
   public synchronized void write(Object state) throws IOException
   {
      ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fTmpFile)));
      try
      {
         out.writeObject(state);
      }
      finally
      {
         out.close();
      }
      fDirty = true;
   }

   /**
    * Replaces the file by the last written temporary file.
    */
   public synchronized void commit() throws IOException
   {
      Files.move(fTmpFile.toPath(), fFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      fDirty = false;
   }

   public synchronized void writeAndCommit(Object state) throws IOException
   {
      write(state);
      commit();
   }

   /**
    * @return true when a write was not yet committed
    */
   public synchronized boolean isDirty()
   {
      return fDirty;
   }

   /**
    * @return the committed object, or null when nothing was committed
    */
   public Object read() throws IOException
   {
      return read2(getClass().getClassLoader());
   }

   /**
    * Same as read, but the stored classes are resolved through the given loader.
    */
   public synchronized Object read2(final ClassLoader cl) throws IOException
   {
      if (!fFile.exists())
      {
         return null;
      }
      InputStream fileIn = new BufferedInputStream(new FileInputStream(fFile));
      ObjectInputStream in;
      try
      {
      in = new ObjectInputStream(fileIn)
      {
         protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
         {
            try
            {
               return Class.forName(desc.getName(), false, cl);
            }
            catch (ClassNotFoundException e)
            {
               return super.resolveClass(desc);
            }
         }
      };
      }
      catch (IOException | RuntimeException e)
      {
         fileIn.close();
         throw e;
      }
      try
      {
         return in.readObject();
      }
      catch (ClassNotFoundException e)
      {
         throw new IOException("Failed reading " + fFile + ": " + e.getMessage());
      }
      finally
      {
         in.close();
      }
   }

   /**
    * Deletes the file and any uncommitted write.
    */
   public synchronized void destroy()
   {
      fTmpFile.delete();
      fFile.delete();
      fDirty = false;
   }
}
