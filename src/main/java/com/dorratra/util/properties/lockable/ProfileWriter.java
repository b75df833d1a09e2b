/*
 * Runs as a background thread that batches property change requests and writes them into a profile
 * file through a LockableFileManager. profileChanged and shutdown set flags under fRendezvous and
 * wake run, which snapshots and clears the pending requests and hands itself to writeLockableFile.
 * writeContent reads the file into a Profile, applies the snapshot with update and rewrites the
 * file; the boolean from the manager then decides whether each key gets a success or failure
 * event.
 */
package com.dorratra.util.properties.lockable;

import com.dorratra.util.io.ExtendedFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  Typically, this acquires a lock, reads the file content, updates it, and writes it out.
 *  This handles all of that for you.
 */
public class ProfileWriter implements Runnable, ILockableProfileWriter, ILockableFileContent {

   private final Object              fRendezvous = new Object();
   private final LockableFileManager fManager;
   /**
    * Snapshot for the write in progress; set by run before writeLockableFile and read by
    * writeContent.
    */
   private Map                       fProperties = null;
   /**
    * Requests gathered between writes, guarded by fRendezvous; a later request for the same key
    * replaces the earlier one.
    */
   private Map                       fPropertiesIn = new HashMap();
   private boolean                   fShutdown = false;
   private boolean                   fProfileChange = false;
   private IPropertyChangeEventNotifier fNotifier;

   public ProfileWriter(LockableFileManager manager,
                      IPropertyChangeEventNotifier notifier)
   {
      fNotifier = notifier;
      fManager = manager;

   }   
   
   public ProfileWriter(LockableFileManager manager)
   {
      this(manager, null);
   }

   /**
    * Several calls before the thread wakes are merged into a single write.
    */
   public void profileChanged(Map propertyIntrinsics) {
      synchronized(fRendezvous) {
         fProfileChange = true;
         fPropertiesIn.putAll(propertyIntrinsics);
         fRendezvous.notifyAll();
      }
   }
   
   /**
    * The loop ends after handling any requests collected in the same wake-up; requests arriving
    * after that are not written.
    */
   public void shutdown() {
      synchronized(fRendezvous) {
         fShutdown = true;
         fRendezvous.notifyAll();
      }
   }

   public void run() {
      boolean exit;
      do {
         boolean writeNeeded = false;
         exit = false; 
         try {
            synchronized(fRendezvous) {
               // The loop guards against spurious wake-ups and against a notify that found nothing
               // to do.
               while(!fProfileChange && ! fShutdown) {
                  fRendezvous.wait();
               }
               writeNeeded = fProfileChange;
               exit = fShutdown;
               // Copying under the lock lets profileChanged keep filling fPropertiesIn while the
               // file is being written.
               fProperties = new HashMap(fPropertiesIn);
               fPropertiesIn.clear();
               fProfileChange = false;
            }
            
         } catch (InterruptedException e) {
            // An interrupt ends the thread without writing pending requests or sending events.
            return; // exit
         } 
         if(writeNeeded) {
            sendPropertyChangeEvents(fProperties, fManager.writeLockableFile(this));
         }
      } while(!exit);
   }

   public void writeContent(ExtendedFile file) throws IOException {
      BufferedReader in = null;
      Profile profile = null;
      try{
         in = new BufferedReader(new FileReader(file.getFile()));
         // The file is read fully and closed before being reopened, since the FileWriter below
         // truncates it.
         profile = Profile.read(in);
      }finally {
         if(in!=null) {
            in.close();
         }
      }

      BufferedWriter out = null;
      try{
         profile.update(fProperties);
         out = new BufferedWriter(new FileWriter(file.getFile()));
         profile.write(out);
      } finally {
         if(out != null) {
            out.close();
         }
         if(profile != null) {
            // The finally block still clears the profile when update or write throws.
            profile.clear();
         }
      }
   }
   
   
   private void sendPropertyChangeEvents(Map properties, boolean success) {
      if(fNotifier != null) {
         for(Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            // A null value in the request is passed on as null, as Profile.update accepts it.
            String newValueString = me.getValue() == null ? null : me.getValue().toString();
            if(success) {
               fNotifier.sendSuccessfulPropertyChangeEvent((String)me.getKey(), newValueString);
            } else {
               // Every key in a failed batch gets the same message.
               fNotifier.sendFailedPropertyChangeEvent((String)me.getKey(), "The profile could not be written");
            }
         }
      }
   }

}
