package com.dorratra.rave.agent;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.spec.server.transactiontrace.GUIDGenerator;
import com.dorratra.util.PropertyNotFoundException;
import com.dorratra.util.PropertySubstitutionStringParser;
import com.dorratra.util.RaveUtil;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.resource.IResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Random;

import org.apache.regexp.RE;

// ChangeDetector agent configuration
class RaveConfiguration implements IAgentConfiguration {

  private static final String RAVE_ROOT_DIR_NAME = "change_detector";
  private static final String RAVE_PROFILE_DIR_NAME = "changeDetector_profiles";

  private static final String PARAM_PREFIX = "introscope.changeDetector.";
  /**
   * property name for the name of the properties file which provides configuration
   * information for rave agent
   */
  public static final String PARAM_PROFILE_FILE_NAME = PARAM_PREFIX + "profile";
  /**
   * property name for the name of the directory where the rave profile files are stored
   */
  public static final String PARAM_PROFILE_DIR = PARAM_PREFIX + "profileDir";
  /**
   * property name specifying the relative path to the rave agent root (where the
   * rave profiles dir is located).  The root will be relative to the <agent-root>/wily
   * directory
   */
  public static final String PARAM_AGENT_ROOT_NAME = PARAM_PREFIX + "rootDir";
  /**
   * property name specifying the name of the agent
   */
  public static final String PARAM_RAVE_AGENT_NAME = PARAM_PREFIX + "agentName";
  /**
   * property name specifying the id of the agent (all characters must be alphanumeric (A-Z, a-z, 0-9)
   * as well as the characters '_', '-' and '.'. This is to be used for differentiating multiple
   * ChangeDetector agents being run within an application server (e.g. multiple nodes / process
   * in a WebLogic cluster).
   */
  public static final String PARAM_RAVE_AGENT_ID = PARAM_PREFIX + "agentID";
  /**
   * property name specifying whether the EPA connection should be established
   */
  public static final String PARAM_RAVE_EPA_AGENT_ENABLE = PARAM_PREFIX + "enableEPA";
  /**
   * property name specifying if the ChangeDetector should be enabled
   */
  public static final String PARAM_ENABLE_CD = PARAM_PREFIX + "enable";

  private static final String PARAM_ISENGARD_STARTUP_WAIT_TIME = PARAM_PREFIX + "isengardStartupWaitTimeInSec";
  private static final String PARAM_ISENGARD_STARTUP_WAIT_COUNT = PARAM_PREFIX + "isengardStartupWaitCount";
  private static final String PARAM_WAIT_TM_BTWN_RECONNECTS = PARAM_PREFIX + "waitTimeBetweenReconnectInSec";

  /**
   * Extension used for ChangeDetector agent ID files
   */
  public static final String CHANGE_DETECTOR_AUTO_ID_EXTENSION = ".id";

  /**
   * Extension used for temporary ChangeDetector agent ID files
   */
  public static final String CHANGE_DETECTOR_AUTO_ID_TMP_EXTENSION = ".tmp";

  /**
   * The regular expression for matching ChangeDetector Agent ID file names.
   */
  public static final String CHANGE_DETECTOR_AUTO_ID_REGEXP = "[a-fA-F0-9]+";

  private final IModuleFeedbackChannel feedback;
  private final String dataSourcesProfileFileName;
  private final String dataSourcesProfileDir;
  private final String raveRootDirName;
  private final String raveAgentID;
  private final boolean enableEPAAgent;
  private final IndexedProperties agentProps;

  /**
   * Creates a ChangeDetector configuration definition.
   */
  RaveConfiguration(IModuleFeedbackChannel feedback, IAgent coreAgent) throws ConfigurationException {
    this.feedback = feedback;

    agentProps = coreAgent.IAgent_getIndexedProperties();

    // Resolves the variables present in the data sources profile file name property (if any)
    String tmpDataSourcesProfileFileName = getPropertyFromConfigOrParam(PARAM_PROFILE_FILE_NAME);
    if (tmpDataSourcesProfileFileName != null) {
      // Substitute any properties that are specified in the property value
      try {
        PropertySubstitutionStringParser parser = new PropertySubstitutionStringParser(tmpDataSourcesProfileFileName, agentProps, true);
        tmpDataSourcesProfileFileName = parser.getPropertySubstitutedString();
      } catch (PropertyNotFoundException pnfe) {
        feedback.warn("Error while substituting property in data sources profile file name property");
        feedback.verbose(pnfe);
      } catch (IllegalArgumentException iae) {
        feedback.warn("Error while substituting property in data sources profile file name property");
        feedback.verbose(iae);
      }
    } else {
    	// Default used when the profile property is absent. Being relative, it is then placed
    	// under the configuration file's directory.
    	tmpDataSourcesProfileFileName = "ChangeDetector-config.xml";
    	feedback.warn("ChangeDetector data source configuration file not specified.  The default 'ChangeDetector-config.xml' will be used.");
    }

    // If data sources profile file name is relative, prepend it with the wily dir
    if (tmpDataSourcesProfileFileName != null
        && (tmpDataSourcesProfileFileName.length() > 1
            && tmpDataSourcesProfileFileName.charAt(0) != '\\'
            && tmpDataSourcesProfileFileName.charAt(0) != '/'
            && tmpDataSourcesProfileFileName.charAt(1) != ':')) {
      IResource resource = coreAgent.IAgent_getConfigurationResource(); // get the from location from the connector
      URL agentConfigUrl = null;
      try {
        agentConfigUrl = resource.IResource_getURL();
      } catch (MalformedURLException e) {
        String errMsg = "Failed retrieving ChangeDetector root location!";
        feedback.error(errMsg, e);
        throw new ConfigurationException(errMsg + e.getMessage());
      }

      // The base directory is the parent of the agent configuration file. The URL path is decoded
      // so that escapes such as "%20" become spaces.
      String agentWilyFolder = (new File(agentConfigUrl.getFile())).getParentFile().getAbsolutePath();
      agentWilyFolder = URLDecoder.decode(agentWilyFolder.replace("+", "%2B"));
      StringBuilder agentDirNameBuf = new StringBuilder(agentWilyFolder);
      agentDirNameBuf.append(File.separatorChar).append(tmpDataSourcesProfileFileName);
      tmpDataSourcesProfileFileName = agentDirNameBuf.toString();
    } //if

    dataSourcesProfileFileName = tmpDataSourcesProfileFileName;

    // This may be null when no profile directory is configured and the default directory does not
    // exist.
    dataSourcesProfileDir = resolveRaveProfileDirName(coreAgent, agentProps);

    // The result always ends with a file separator, so the agent ID can be appended directly.
    String raveRootParentDirName = resolveRaveRootParentDirName(coreAgent, agentProps);

    try {
      // The parent directory must exist before the ID is resolved, because the auto-ID files are
      // listed and created inside it.
      RaveUtil.checkCreateMandatoryDirectory(raveRootParentDirName, feedback);
    } catch (IOException e) {
      throw new ConfigurationException(e.getMessage());
    }

    //
    // Gets Rave agent ID or creates a new automatically generated one
    // in the ChangeDetector root (parent) directory.
    //
    raveAgentID = resolveRaveAgentID(raveRootParentDirName);
    // The agent's root is the parent directory plus the ID, ending with a separator, for example
    // "/opt/wily/change_detector/CDAID_ab12/".
    raveRootDirName = raveRootParentDirName + raveAgentID + File.separatorChar;

    // Reads enableEPA, which defaults to true when unset.
    enableEPAAgent = getPropertyFromConfigOrParamWithDefault(PARAM_RAVE_EPA_AGENT_ENABLE, true);;
  } //constructor

  /**
   * The agentID property wins over the deprecated agentName. A value that is blank after trimming
   * falls through to the automatically generated ID stored in the root parent directory.
   */
  private final String resolveRaveAgentID(String raveRootParentDirName) throws ConfigurationException {
    String tmpRaveAgentID = getPropertyFromConfigOrParam(PARAM_RAVE_AGENT_ID);

    // If no agent ID property is set, then one is computed using the agent name
    if (tmpRaveAgentID == null) {
      tmpRaveAgentID = getPropertyFromConfigOrParam(PARAM_RAVE_AGENT_NAME);
      if(tmpRaveAgentID != null){
        //
        // PARAM_RAVE_AGENT_ID should be used instead of PARAM_RAVE_AGENT_NAME
        // However, PARAM_RAVE_AGENT_NAME should still work (for now), with a deprecation message
        //
        feedback.warn("The property " + PARAM_RAVE_AGENT_NAME + " has been deprecated. Please use " + PARAM_RAVE_AGENT_ID + " instead. The next release of the product will not support " + PARAM_RAVE_AGENT_NAME + ".");
      }
    } //if

    // Trims the agent ID (if any)
    if (tmpRaveAgentID != null) {
      tmpRaveAgentID = tmpRaveAgentID.trim();
    }

    // Validates the name to make sure there are only alphanumeric characters
    if (tmpRaveAgentID != null && tmpRaveAgentID.length() != 0) {

      // Substitute any properties that are specified in the property value
      try {
        // This parser is built without the extra boolean flag that the other substitutions pass.
        PropertySubstitutionStringParser parser = new PropertySubstitutionStringParser(tmpRaveAgentID, agentProps);
        tmpRaveAgentID = parser.getPropertySubstitutedString();
      } catch (PropertyNotFoundException pnfe) {
        // On a substitution failure the unsubstituted value is kept and still validated.
        // Placeholder characters outside the allowed set will make validation reject it.
        feedback.warn("Error while substituting property in agent id property, agent id will be "+tmpRaveAgentID);
        feedback.verbose(pnfe);
      } catch (IllegalArgumentException iae) {
        feedback.warn("Error while substituting property in agent id property, agent id will be "+tmpRaveAgentID);
        feedback.verbose(iae);
      }

      // Validation runs on the value after substitution, so substituted text must also use only
      // letters, digits, '_', '-' and '.'.
      checkValidRaveAgentID(tmpRaveAgentID);
    } else {
      tmpRaveAgentID = readOrCreateNewAutoID(raveRootParentDirName);
    } //if

    feedback.info("ChangeDetector agent ID is " + tmpRaveAgentID);
    return tmpRaveAgentID;
  } //resolveRaveAgentID

  private final String readOrCreateNewAutoID(String rootParentDirName) throws ConfigurationException {
    //
    // Attempt to load ChangeDetector auto generated agent if one exists
    //

    File raveRootParent = new File(rootParentDirName);

    // Only files that match the auto-ID pattern and whose contents repeat their name are counted.
    File[] files = raveRootParent.listFiles(new AgentIDFileNameFilter(CHANGE_DETECTOR_AUTO_ID_EXTENSION, feedback));

    String tmpRaveAgentID;

    // Two or more valid ".id" files make the automatic ID ambiguous, so an explicit agentID
    // property is then required.
    if (files.length > 1) {
      throw new ConfigurationException("Found more than one ChangeDetector agent ID file in " + raveRootParent.getAbsolutePath() + ". "
          + "Can't determine ID automatically, ID must be provided via configuration!");
    }

    // No ID file exists yet, so a new one is created through the tmp-file handshake in
    // createIDAtomically.
    if (files.length == 0) {
      tmpRaveAgentID = createIDAtomically(raveRootParent);
    } else {
      // Strips ".id" to recover the ID, for example "CDAID_ab12.id" gives "CDAID_ab12".
      tmpRaveAgentID = files[0].getName().substring(0, files[0].getName().length() - CHANGE_DETECTOR_AUTO_ID_EXTENSION.length());
    } //if

    return tmpRaveAgentID;
  } //readOrCreateNewAutoID

  /**
   * Retries the tmp-file handshake at most three times, with a random 0 to 9 second pause before
   * the second and third attempts. It throws ConfigurationException if all three return null.
   */
  private String createIDAtomically(File raveRootParent) throws ConfigurationException {
    //
    // The algorithm implemented makes several attempts to create the agent ID
    // and avoid race condition. Let's consider two agents A and B.
    //
    // 1. Agent A creates its tmp file.
    // 2. Agent A checks for extension files and finds only its tmp file
    // 3. Agent B creates its tmp file
    // 4. Agent B checks for extension files and finds its tmp file and
    //    A's tmp file.
    // 5. Agent B will try to clean up and try again at a later time.
    // 6. Agent A will go ahead and rename its tmp file to the actual
    //    agent ID file.
    //

    String tmpRaveAgentID = "CDAID_";
    // The same tentative ID is reused on every retry. A leftover tmp file from an earlier failed
    // attempt would carry this name, but each run generates a fresh key.
    String tentativeRaveAgentID = tmpRaveAgentID + GUIDGenerator.getInstance().generateKey();

    int count = 0;
    String actualRaveAgentID;

    do{
      // The post-increment lets attempts run at count 0, 1 and 2. The fourth pass through the loop
      // fails.
      if(count++ >= 3) {
        feedback.error("Failed automatically generating ChangeDetector agent ID. This might have been caused by stale files with the prefix 'CDAID_' and extension '" + CHANGE_DETECTOR_AUTO_ID_TMP_EXTENSION + "' lying in the directory '" + raveRootParent.getAbsolutePath() + "'. If so, delete these files and retry.");
        throw new ConfigurationException("Failed auto generating ChangeDetector agent ID.");
      } //if

      //
      // After the first unsuccessful attempt, sleep for 0-9 seconds before retrying
      //
      if(count > 1) {
        // A random delay makes it less likely that two competing agents retry in lockstep and
        // collide again.
        int time = (new Random()).nextInt(10);
        feedback.info("Found more than one tmp file while attempting to automatically create a ChangeDetector agent ID, retrying after " + time + " seconds...");
        try {
          Thread.sleep(time*1000);
        } catch(InterruptedException e) {
          feedback.info("Thread shouldn't have been interupted, ignoring...", e);
        } //try
      } //if

      actualRaveAgentID = createIDFileAtomically(raveRootParent, tentativeRaveAgentID);
    } while(actualRaveAgentID == null);

    return actualRaveAgentID;
  } //createIDAtomically

  protected String createIDFileAtomically(File raveRootParent, String tmpRaveAgentID) throws ConfigurationException {
    File tmpFile = createIDTmpFile(raveRootParent, tmpRaveAgentID);

    // This listing runs after our own tmp file exists, so it returns at least one entry unless
    // that file vanished or failed validation. More than one entry means another agent is creating
    // an ID at the same time.
    File[] files = raveRootParent.listFiles(new AgentIDFileNameFilter(CHANGE_DETECTOR_AUTO_ID_TMP_EXTENSION, feedback));

    // On contention this agent backs off: it removes its own tmp file and returns null, and the
    // caller retries with the same tentative ID after a random sleep.
    if (files.length > 1) {
      if (!tmpFile.delete()) {
        feedback.error("Failed deleting file " + tmpFile.getAbsolutePath() + ". This error will be "
            + "ignored and the file left behind, but it must be manually deleted.");
      }
    } //if
    else if(files.length == 1) {
      // The only tmp file seen belongs to someone else, so ours disappeared between creation and
      // listing. This is treated as fatal rather than retried.
      if (!files[0].getName().equals(tmpFile.getName())) {
        throw new ConfigurationException("Tmp file " + tmpFile.getAbsolutePath()
            + "inadvertedly deleted!");
      } //if

      // Another agent may have already finished and published a ".id" file. Its ID is adopted so
      // that both agents share one root directory.
      files = raveRootParent.listFiles(new AgentIDFileNameFilter(CHANGE_DETECTOR_AUTO_ID_EXTENSION, feedback));

      if (files.length == 0) {
        //
        // the agent ID file has not been created yet, so use the tmp as ID file
        //
        File idFile = new File(raveRootParent, tmpRaveAgentID + CHANGE_DETECTOR_AUTO_ID_EXTENSION);
        if (!tmpFile.renameTo(idFile)) {
          tmpFile.delete();
          String msg = "Failed renaming " + tmpFile.getAbsolutePath() + " to " + idFile.getAbsolutePath();
          feedback.error(msg);
          throw new ConfigurationException(msg);
        }
      } else {
        if (!tmpFile.delete()) {
          feedback.error("Failed deleting file " + tmpFile.getAbsolutePath() + ". This error will be "
              + "ignored and the file left behind, but it must be manually deleted.");
        }

        if (files.length > 1) {
          throw new ConfigurationException("Found more than one ChangeDetector agent ID file in "
              + raveRootParent.getAbsolutePath() + ". Can't determine ID automatically, "
              + "ID must be provided via configuration!");
        }

        // The ID is the file name without the ".id" suffix, for example "CDAID_ab12.id" gives
        // "CDAID_ab12".
        tmpRaveAgentID = files[0].getName().substring(0, files[0].getName().length() - CHANGE_DETECTOR_AUTO_ID_EXTENSION.length());
      }
      
      return tmpRaveAgentID;
    }
        
    // A null return tells createIDAtomically to sleep and try again.
    return null;
  } //createIDFileAtomically
  
  /**
   * Writes the ID in ASCII followed by a newline, which is the content AgentIDFileNameFilter
   * checks for. An existing file with this name is overwritten.
   */
  final File createIDTmpFile(File raveRootParent, String id) throws ConfigurationException {
    FileOutputStream fos = null;
    
    File idFile = new File(raveRootParent, id + CHANGE_DETECTOR_AUTO_ID_TMP_EXTENSION);

    try {
      try {
        fos = new FileOutputStream(idFile);
        fos.write(id.getBytes("ASCII"));
        fos.write('\n');

      } catch (FileNotFoundException e) {
        String msg = "Failed creating ChangeDetector agent ID file " + idFile.getAbsolutePath();
        feedback.error(msg, e);
        throw new ConfigurationException(msg);
      } catch (UnsupportedEncodingException e) {
        String msg = "Failed creating ChangeDetector agent ID file " + idFile.getAbsolutePath();
        feedback.error(msg, e);
        throw new ConfigurationException(msg);
      } catch (IOException e) {
        String msg = "Failed creating ChangeDetector agent ID file " + idFile.getAbsolutePath();
        feedback.error(msg, e);
        throw new ConfigurationException(msg);
      } //try
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        // A failed close is also fatal, because the written content may be incomplete.
        String msg = "Failed closing ChangeDetector agent ID file " + idFile.getAbsolutePath();
        feedback.error(msg, e);
        throw new ConfigurationException(msg);
      }
    }
    
    return idFile;
  }
    
  /**
   * This inner class filters ChangeDetector agent ID files from - presumeably - the 
   * ChangeDetector root directory and ensures that each of the files accepted is actually
   * an ID file.
   */
  public static final class AgentIDFileNameFilter implements FilenameFilter {

    private final RE regExp;
    private String extension;
    private IModuleFeedbackChannel feedback;

    public AgentIDFileNameFilter(String extension, IModuleFeedbackChannel feedback) {
      this.extension = extension;
      this.feedback = feedback;
      String tmpRaveAgentID = "CDAID_";
      // The pattern is unanchored, so RE.match accepts any name that contains the prefix, hex
      // digits and extension somewhere inside it. The extension's leading '.' is a regex wildcard,
      // and checkValidIDFile is the stricter second check.
      regExp = new RE(tmpRaveAgentID + CHANGE_DETECTOR_AUTO_ID_REGEXP + extension);
    }

    @Override
    public boolean accept(File parentDir, String name) {
      if (regExp.match(name)) {
        return checkValidIDFile(parentDir, name);
      }

      return false;
    }

    /**
     * The file must hold at least as many bytes as the name has before its extension, and those
     * bytes must equal the start of the name. createIDTmpFile writes the ID in ASCII followed by a
     * newline, so a file it wrote passes, for example "CDAID_ab12.tmp" holding "CDAID_ab12\n".
     */
    private final boolean checkValidIDFile(File parentDir, String name) {
      //
      // Reads as many bytes as the file name has without its extension;
      // the contents must match the start of the name
      //

      File file = new File(parentDir, name);
      FileInputStream fis = null;

      try {
        // For "CDAID_ab12.id" the extension length is 3, so the buffer holds 10 bytes, the length
        // of "CDAID_ab12".
        byte[] buffer = new byte[name.length()-extension.length()];

        fis = new FileInputStream(file);
        int count = fis.read(buffer);

        // A single read that returns fewer bytes than the buffer, or -1 for an empty file, rejects
        // the file, so an empty or truncated file is never taken as an ID file.
        if(count < buffer.length) {
          return false;
        } //if

        byte[] nameBytes = name.getBytes("ASCII");

        // nameBytes is at least as long as buffer, because the buffer is the name length minus the
        // extension length, so indexing by count stays in range.
        for(int i=0; i<count; i++) {
          if(nameBytes[i] != buffer[i]) {
            return false;
          } //if
        } //for

        return true;
      } catch(FileNotFoundException e) {
        feedback.warn("Failed to open tentative ChangeDetector agent extension ID file " + file.getAbsolutePath() + ". Ignoring file...");
        return false;
      } catch(IOException e) {
        feedback.warn("File " + file.getAbsolutePath() + " doesn't seem to be a ChangeDetector agent extension ID file. Ignoring file...");
        return false;
      } finally {
        try {
          if(fis != null) {
            fis.close();
          } //if
        } catch(IOException e) {
          feedback.warn("Failed closing tentative ChangeDetector agent extension ID file " + file.getAbsolutePath() + ". Ignoring failure...");
        } //try
      } //try
    } //checkValidIDFile

  } //AgentIDFileNameFilter

  /**
   * Allowed characters are A-Z, a-z, 0-9, '_', '-' and '.'. An empty string passes, but the caller
   * only reaches this with a non-empty value.
   */
  private final void checkValidRaveAgentID(String raveAgentName) throws ConfigurationException {
    for (int i = 0; i < raveAgentName.length(); i++) {
      char character = raveAgentName.charAt(i);
      if ((character < 'a' || character > 'z')
          && (character < 'A' || character > 'Z')
          && (character < '0' || character > '9')
          && (character != '_')
          && (character != '-') 
          && (character != '.') ) {
        throw new ConfigurationException("Invalid ChangeDetector agent ID! The ChangeDetector agent ID "
            + "must be a combination of alphanumeric characters and the characters '_' and '-'");
      }
    }
  } //checkValidRaveAgentID

  /**
   * Retrieve the full path and filename of the properties file that provides
   * configuration information for the ChangeDetector agent
   *
   * @return the full path and filename of the properties file that provides
   *   configuration information for the ChangeDetector agent
   */
  String getDataSourceProfileFileName() {
    return this.dataSourcesProfileFileName;
  }

  /**
   * Retrieve the name of the directory where the ChangeDetector data source files
   * are stored
   *
   * @return the name of the directory where the ChangeDetector data source files
   * are stored
   */
  String getDataSourceProfileDir() {
    return this.dataSourcesProfileDir;
  }

  /**
   * Retrieve the name of the ChangeDetector Root directory
   *
   * @return the name of the ChangeDetector Root directory
   */
  String getRaveRootDirName() {
    return this.raveRootDirName;
  }

  /**
   * Retrieve the ChangeDetector agent ID (used for communicating with
   * the Isengard / ChangeDetector server).
   *
   * @return the ChangeDetector agent ID
   */
  String getRaveAgentID() {
    return this.raveAgentID;
  }

  /**
   * Retrieve the wait time in seconds between retries to connect to the Isengard / ChangeDetector server.
   *
   * @return the wait time in seconds between retries to connect to the Isengard / ChangeDetector server
   */
  int getIsengardWaitTimeInSec() {
    // Default is 30 seconds when the property is unset or not an integer.
    return getPropertyFromConfigOrParamWithDefault(PARAM_ISENGARD_STARTUP_WAIT_TIME, 30);
  }

  /**
   * Retrieve the number of tries for connecting to the Isengard / CD Server when starting up.
   *
   * @return the number of tries for connecting to the Isengard / CD Server when starting up.
   */
  int getIsengardWaitCount() {
    // Default is 20 attempts.
    return getPropertyFromConfigOrParamWithDefault(PARAM_ISENGARD_STARTUP_WAIT_COUNT, 20);
  }

  /**
   * Retrieve the <code>enableEPAAgent</code> flag.
   *
   * @return the <code>enableEPAAgent</code> flag
   */
  boolean isEPAAgentEnabled() {
    return enableEPAAgent;
  }

  int getWaitTimeBetweenConnectsInSec() {
    // Default is 15 seconds between reconnects.
    return getPropertyFromConfigOrParamWithDefault(PARAM_WAIT_TM_BTWN_RECONNECTS, 15);
  }
  
  private String resolveRaveProfileDirName(IAgent coreAgent, IndexedProperties agentProps) {
    StringBuffer raveProfileDirNameBuf = null;

    // Determines Profile Dir, first check if defined in properties
    String profileDir = getPropertyFromConfigOrParam(PARAM_PROFILE_DIR);

    // Substitute and make profile dir absolute if value was retrieved from properties
    if (profileDir != null) {
      
      // Substitute any properties that are specified in the property value
      try {
        PropertySubstitutionStringParser parser = new PropertySubstitutionStringParser(profileDir, agentProps, true);
        profileDir = parser.getPropertySubstitutedString();
      } catch (PropertyNotFoundException pnfe) {
        feedback.warn("Error while substituting property in data sources profile directory property");
        feedback.verbose(pnfe);
      } catch (IllegalArgumentException iae) {
        feedback.warn("Error while substituting property in data sources profile directory property");
        feedback.verbose(iae);
      }

      // If data sources profile dir is relative, prepend it with the wily dir
      if (profileDir != null
          && (profileDir.length() > 1 && profileDir.charAt(0) != '\\' && profileDir.charAt(0) != '/' && profileDir.charAt(1) != ':')) {
        IResource resource = coreAgent.IAgent_getConfigurationResource(); // get the from location from the connector
        URL agentConfigUrl = null;
        try {
          agentConfigUrl = resource.IResource_getURL();
        } catch (MalformedURLException e) {
          String errMsg = "Failed retrieving ChangeDetector root location!";
          feedback.error(errMsg, e);
          return null;
        }

        String agentWilyFolder = (new File(agentConfigUrl.getFile())).getParentFile().getAbsolutePath();
        agentWilyFolder = URLDecoder.decode(agentWilyFolder.replace("+", "%2B"));
        StringBuilder agentDirNameBuf = new StringBuilder(agentWilyFolder);
        agentDirNameBuf.append(File.separatorChar).append(profileDir);
        profileDir = agentDirNameBuf.toString();
      } //if

      raveProfileDirNameBuf = new StringBuffer(profileDir);

      // Warn if an empty value was specified
      if (raveProfileDirNameBuf.length() == 0) {
        feedback.warn("Value for ChangeDetector profile directory is blank, will use default if it exists.");
      }
    } //if

    // if no profile directory was specified in properties, fall back to the default location; return null if it doesn't exist
    if (raveProfileDirNameBuf == null || raveProfileDirNameBuf.length() == 0) {
      IResource resource = coreAgent.IAgent_getConfigurationResource(); // get the from location from the connector
      URL agentConfigUrl = null;

      // With no configuration resource there is no base directory to resolve the default against.
      if (resource == null) { // config resource doesn't exist, we can't verify the default location
        return null;
      }

      try {
        agentConfigUrl = resource.IResource_getURL();
      } catch (MalformedURLException e) {
        String errMsg = "Failed retrieving ChangeDetector root location!";
        feedback.error(errMsg, e);
        return null;
      }

      String agentWilyFolder = (new File(agentConfigUrl.getFile())).getParentFile().getAbsolutePath();
      agentWilyFolder = URLDecoder.decode(agentWilyFolder.replace("+", "%2B"));
      // The default profile directory is the same change_detector directory that is used as the
      // default root.
      raveProfileDirNameBuf = new StringBuffer(agentWilyFolder).append(File.separatorChar).append(RAVE_ROOT_DIR_NAME).append(File.separatorChar);

      File profileDirFile = new File(raveProfileDirNameBuf.toString());
      // The default is returned only if it already exists. A configured directory is returned
      // without any existence check.
      if (!profileDirFile.exists()) {
        return null;
      }
    } //if

    // Guarantees a trailing separator so that callers can append file names directly.
    if (raveProfileDirNameBuf.charAt(raveProfileDirNameBuf.length() - 1) != File.separatorChar) {
      raveProfileDirNameBuf.append(File.separatorChar);
    }

    return raveProfileDirNameBuf.toString();
  } //resolveRaveProfileDirName

  /**
   * Retrieve the name of the agent's root directory.  If the root directory is
   * relative, it is assumed to be relative to <agent-home>/wily.
   *
   * @throws ConfigurationException
   */
  private String resolveRaveRootParentDirName(IAgent coreAgent, IndexedProperties agentProps) throws ConfigurationException {
    String rootName = getPropertyFromConfigOrParam(PARAM_AGENT_ROOT_NAME);

    // substitute and use default root if null was supplied
    if (rootName != null) {
        // Substitute any properties that are specified in the property value
        try {
        PropertySubstitutionStringParser parser = new PropertySubstitutionStringParser(rootName, agentProps, true);
        rootName = parser.getPropertySubstitutedString();
      } catch (PropertyNotFoundException pnfe) {
        feedback.warn("Error while substituting property in root directory property");
        feedback.verbose(pnfe);
      } catch (IllegalArgumentException iae) {
        feedback.warn("Error while substituting property in root directory property");
        feedback.verbose(iae);
      }

      // A root value that is blank after substitution falls back to "change_detector".
      if (rootName == null || rootName.length() == 0) {
        feedback.warn("Value for ChangeDetector root directory is blank, will use default.");
        rootName = RAVE_ROOT_DIR_NAME;
      }
    } else {
      rootName = RAVE_ROOT_DIR_NAME;
    }

    StringBuffer raveRootDirNameBuf = null;

    File rootFile = new File(rootName);
    // A relative root name is resolved against the configuration file's directory. Unlike the
    // profile paths, this uses File.isAbsolute, so the platform decides what counts as absolute.
    if (!rootFile.isAbsolute()) {
      // get the root dir from the location of the agent resource
      IResource resource = coreAgent.IAgent_getConfigurationResource();
      URL agentConfigUrl = null;

      try {
        agentConfigUrl = resource.IResource_getURL();
      } catch (MalformedURLException e) {
        String errMsg = "Failed retrieving ChangeDetector root location!";
        feedback.error(errMsg, e);
        // Here, as for the profile file name and unlike the profile directory, a bad URL stops configuration.
        throw new ConfigurationException(errMsg + e.getMessage());
      }

      String agentWilyFolder = (new File(agentConfigUrl.getFile())).getParentFile().getAbsolutePath();
      agentWilyFolder = URLDecoder.decode(agentWilyFolder.replace("+", "%2B"));
      raveRootDirNameBuf = new StringBuffer(agentWilyFolder).append(File.separatorChar).append(rootName).append(File.separatorChar);

      feedback.info("ChangeDetector agent root dir is " + raveRootDirNameBuf);
    } else {
      raveRootDirNameBuf = new StringBuffer(rootName);
    } //if

    if (raveRootDirNameBuf.charAt(raveRootDirNameBuf.length() - 1) != File.separatorChar) {
      raveRootDirNameBuf.append(File.separatorChar);
    }

    return raveRootDirNameBuf.toString();
  } //resolveRaveRootParentDirName

  /**
   * Throws when the property is absent from both sources. An empty string counts as present.
   */
  private String getMandatoryPropertyFromConfigOrParam(String propName) throws ConfigurationException {
    String propValue = getPropertyFromConfigOrParam(propName);
    if (propValue == null) {
      String errMsg = "Mandatory property '" + propName + "' not specified! This property must be specified in the configuration file!";
      feedback.error(errMsg);
      throw new ConfigurationException(errMsg);
    }
    return propValue;
  } //getMandatoryPropertyFromConfigOrParam

  /**
   * Only "true" or "false", in any case, are accepted. Any other non-null value gives false with a
   * warning, not the supplied default.
   */
  private boolean getPropertyFromConfigOrParamWithDefault(String propName, boolean defaultValue) {
    String retVal = getPropertyFromConfigOrParam(propName);

    if (retVal == null) {
      return defaultValue;
    } //if

    if(Boolean.TRUE.toString().equalsIgnoreCase(retVal)) {
      return true;
    } //if

    if(!Boolean.FALSE.toString().equalsIgnoreCase(retVal)) {
      feedback.warn("Invalid value for boolean property '" + propName + "'. Must be either 'true' or 'false', defaulting to false.");
    } //if
    
    return false;
  } //getPropertyFromConfigOrParamWithDefault

  /**
   * An unparsable value gives the default with a warning. Negative or zero values are returned as
   * they are.
   */
  private int getPropertyFromConfigOrParamWithDefault(String propName, int defaultValue) {
    String retVal = getPropertyFromConfigOrParam(propName);

    if (retVal == null) {
      return defaultValue;
    }
    int result;

    try {
      result = Integer.parseInt(retVal);
    } catch (NumberFormatException e) {
      result = defaultValue;
      feedback.warn("Invalid value for integer property '" + propName + "'. Default value of " + defaultValue + " will be used instead.");
    }

    return result;
  } //getPropertyFromConfigOrParamWithDefault

  /**
   * A JVM system property with the same name overrides the agent properties, and null means the
   * property is set in neither.
   */
  private final String getPropertyFromConfigOrParam(String propName) {
    /*
     * Check if the property was specified as part of the system properties (VM argument typically),
     * which takes precedence over the properties passed in externally.
     */
    String propValue = System.getProperty(propName);
    if (propValue != null) {
      feedback.debug("Using ChangeDetector configuration property (" + propName + ") specified in system property!");
    } else {
      propValue = (String) agentProps.get(propName);
    }

    // Values are logged at debug level, including any substituted text.
    feedback.debug("Property Name: '" + propName + "'; Value: '" + propValue + "'");
    return propValue;
  } //getPropertyFromConfigOrParam

  // IAgentConfiguration methods
  @Override
  public String getProperty(String propertyName) {
    return getPropertyFromConfigOrParam(propertyName);
  }

  @Override
  public int getProperty(String propertyName, int defaultValue) {
    return getPropertyFromConfigOrParamWithDefault(propertyName, defaultValue);
  }

  @Override
  public boolean getProperty(String propertyName, boolean defaultValue) {
    return getPropertyFromConfigOrParamWithDefault(propertyName, defaultValue);
  }

}
