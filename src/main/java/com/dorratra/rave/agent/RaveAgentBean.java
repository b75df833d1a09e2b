/*
 * Isengard bean that exposes this agent to the server as an IRaveAgentService. On activation it
 * takes the rave agent from the instance data set in ConnectionManager.createAgentBean and
 * registers a message service named after that agent. Through the service the server can read and
 * replace the data source profile file as raw bytes and stop the agent name mapping notification.
 * Reads and writes are synchronized on the bean, so a read never overlaps a replacement made
 * through the same bean.
 */
package com.dorratra.rave.agent;

import com.dorratra.isengard.IsengardException;
import com.dorratra.isengard.container.BeanActivationException;
import com.dorratra.isengard.container.beans.AIsengardBean;
import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.util.tree.EntryAlreadyExistsException;
import com.dorratra.rave.agent.api.IRaveAgentService;
import com.dorratra.util.feedback.IModuleFeedbackChannel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RaveAgentBean extends AIsengardBean implements IRaveAgentService {

  private RaveAgent fRaveAgent;
  
  private IModuleFeedbackChannel fFeedback;

  // ****************************** LIFECYCLE ********************************* 
  
  public void activate() throws IsengardException {
    try {
      // fFeedback must be set here before getFeedback() is used below.
      fRaveAgent = ((AgentBeanParamContainer) getBeanDescriptor().getInstanceData()).rageAgent;
      fFeedback = fRaveAgent.getFeedback();

      getFeedback().info(getModule(), "Initializing ChangeDetector Agent Service");
      
      // The service name is SERVICE_PREFIX followed by the rave agent name, so it is unique only
      // as long as agent names are.
      createMessageService(IRaveAgentService.class, IRaveAgentService.SERVICE_PREFIX + fRaveAgent.getName(), null);
      
      getFeedback().info(getModule(), "Finished Initializing ChangeDetector Agent Service");
    } catch (ConnectionException ex) {
      // ConnectionException and EntryAlreadyExistsException are rethrown unchanged; every other
      // failure is wrapped in a BeanActivationException.
      throw ex;
    } catch (EntryAlreadyExistsException ex) {
      getFeedback().error(getModule(), "Error activating ChangeDetector Service.  This was caused by another ChangeDetector Agent having the same ChangeDetector ID.", ex);
      throw ex;
    } catch (Exception e) {
      getFeedbackChannel().error(getModule(), "Error initializing ChangeDetector Agent Service!", e);

      throw new BeanActivationException(getBeanDescriptor(), e);
    }
  }

  /**
   * Returns the whole profile file as bytes; every I/O failure, including a missing file, is
   * logged and becomes a RuntimeException.
   */
  public synchronized byte[] getRaveConfig() {
    
    File config = new File(fRaveAgent.getDataSourceProfileFileName());

    InputStream inputStream = null;
    try {
      inputStream = new BufferedInputStream(new FileInputStream(config));

      byte[] buffer = new byte[1024];

      ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

      // read returns -1 at end of file, which ends the loop. Example: a 2500-byte file is read in
      // chunks of 1024, 1024 and 452 bytes.
      int size = inputStream.read(buffer);

      while (size > 0) {
        outputBuffer.write(buffer, 0, size);
        size = inputStream.read(buffer);
      }

      System.out.println(new String(outputBuffer.toByteArray(), "UTF8"));

      return outputBuffer.toByteArray();
    } catch (FileNotFoundException e) {
      getFeedback().error("Failed loading file!", e);
      throw new RuntimeException("Failed loading file." + e.getMessage());
    } catch (IOException e) {
      getFeedback().error("Failed loading file!", e);
      throw new RuntimeException("Failed loading file." + e.getMessage());
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        getFeedback().error("Failed closing file!", e);
        throw new RuntimeException("Failed closing file." + e.getMessage());
      }
    }

  }

  public synchronized void setRaveConfig(byte[] newContent) {
    File config = new File(fRaveAgent.getDataSourceProfileFileName());
    // The content is written completely to a sibling file with ".tmp" appended and only then
    // renamed onto the profile, so a failing write leaves the old profile in place.
    File tmpFile = new File(config.getAbsolutePath() + ".tmp");

    OutputStream outputStream = null;
    try {
      outputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
      outputStream.write(newContent);
      outputStream.close();

      // If the rename fails the old file stays and an error is reported.
      if (!tmpFile.renameTo(config)) {
        tmpFile.delete();
        throw new IOException("Could not rename " + tmpFile.getAbsolutePath() + " to " + config.getAbsolutePath());
      }
    } catch (FileNotFoundException e) {
      getFeedback().error("Failed loading file!", e);
      throw new RuntimeException("Failed loading file." + e.getMessage());
    } catch (IOException e) {
      getFeedback().error("Failed while generating new file!", e);
      throw new RuntimeException("Failed while generating new file." + e.getMessage());
    } finally {
      try {
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        getFeedback().error("Failed closing file!", e);
        throw new RuntimeException("Failed closing file." + e.getMessage());
      }
    }

  }
  
  /**
   * Passes the request id from the server on to the rave agent unchanged.
   */
  public void stopAgentNameMappingNotification(int reqId) {
    fRaveAgent.stopAgentNameMappingNotification(reqId);
  }
    
  private final IModuleFeedbackChannel getFeedback() {
    return fFeedback;
  }

}
