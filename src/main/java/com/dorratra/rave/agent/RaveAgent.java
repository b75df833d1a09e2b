/*
 * Starts and runs the agent-side change detection service: init reads an enable flag, loads
 * configuration, creates working directories, loads data source profile XML files through one
 * shared ConfigFileParser, optionally installs a class transformer with a background compression
 * loop, connects to the server and registers an XML handler by reflection. A latch guards the
 * shared fields: getters called from other threads block in checkWaitInitialization until init
 * releases it, while the thread that ran init passes straight through because a ThreadLocal marks
 * it. Tasks are scheduled on the shared heartbeat through addRaveTask. shutDown tears down
 * heartbeats and connection helpers once and sets a flag that later calls check. Profile files
 * that the parser says need changes are rewritten in place after numbered .bak backups are
 * rotated.
 */
package com.dorratra.rave.agent;

import EDU.oswego.cs.dl.util.concurrent.Latch;
import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.agent.connection.IsengardServerConnectionManager;
import com.dorratra.introscope.agent.epa.IXMLHandler;
import com.dorratra.introscope.agent.extension.ExtensionAdministrator;
import com.dorratra.introscope.agent.service.IAgentService;
import com.dorratra.introscope.agent.transformer.ClassFileTransformerShouldNotRunException;
import com.dorratra.introscope.agent.transformer.TransformerAdministrator;
import com.dorratra.introscope.install.IntroscopeVersion;
import com.dorratra.rave.agent.config.parser.ConfigFileParser;
import com.dorratra.rave.agent.config.parser.ElementParserHelper;
import com.dorratra.rave.agent.ds.classmonitor.ClassInfoContainer;
import com.dorratra.rave.agent.ds.classmonitor.ClassTransformer;
import com.dorratra.rave.agent.ds.classmonitor.ClassTransformerWrapper;
import com.dorratra.rave.agent.ds.classmonitor.RuntimeClassMonitorConfig;
import com.dorratra.rave.agent.epa.EPADataSourceContainer;
import com.dorratra.rave.agent.task.IRaveTask;
import com.dorratra.rave.agent.task.ITaskId;
import com.dorratra.rave.agent.task.RaveTaskExecutor;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.rave.server.api.IWatchedAgent;
import com.dorratra.util.RaveUtil;
import com.dorratra.util.XMLFileFilter;
import com.dorratra.util.adt.IStringDictionaryReader;
import com.dorratra.util.extension.IPlugin;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.Module;
import com.dorratra.util.feedback.ModuleFeedbackChannelWrapper;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.heartbeat.IntervalHeartbeat;
import com.dorratra.util.heartbeat.WaitAndExecuteBehavior;
import com.dorratra.util.properties.hot.BooleanConfigurationProperty;
import com.dorratra.util.properties.hot.PositiveIntegerConfigurationProperty;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.version.IVersion;
import com.dorratra.wilyassert.Assertion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Map;

/**
 * Main controlling class for the ChangeDetector. This class is responsible for taking control of hooking up EPA, Mgmt.
 * Modules, and/or other data sources.
 */
public class RaveAgent implements IAgentService {

    /**
     * Plugin type under which transformer plugins are looked up in registerTransformer; each
     * plugin found gets the same ClassTransformerWrapper registered under its own name.
     */
    private final static String kCDTransformerPluginType = "cdtransformer";
    /**
     * Plugin attribute read by getOrderParameter to place the transformer among others;
     * kDefaultTransformerOrder is used when it is absent or not an integer.
     */
    private final static String kTransformerOrderKey = "Order";
    private final static int kDefaultTransformerOrder = 0;
    /**
     * Tag under which the XML handler is registered by reflection in doEPAgentRegistration.
     */
    public static final String RAVE_XML_HANDLER_TAG = "changeData";

    /**
     * Appended directly to the root directory name with no separator between them, so the result
     * lands inside the root only when that name ends in a separator.
     */
    private static final String TMP_DIR_NAME = "tmp" + File.separator;
    private static final String DATA_DIR_NAME = "data" + File.separator;

    /**
     * Shared by every feedback channel and configuration property this class creates, so their
     * messages are all tagged with the same module.
     */
    private final static Module changeDetectorModule = new Module("ChangeDetector");

    /**
     * Starts as a console channel set by the constructor, so messages logged before init replaces
     * it still have somewhere to go; init swaps in the agent's module channel.
     */
    private IModuleFeedbackChannel fFeedback;
    private IStringLocalizer fLocalizer;
    private IVersion fVersion;

    /**
     * Set first in init; shouldSendData reads it without waiting on the latch, so it relies on
     * init having run.
     */
    protected IAgent fCoreAgent;
    /**
     * Main heartbeat shared with the listener container, name mapping handler, EPA data source and
     * every task executor; started only when init is asked to start heartbeats.
     */
    protected IntervalHeartbeat fHeartbeat;
    /**
     * Created only when class monitoring and compression are both enabled and startHeartbeat was
     * true; otherwise it stays null, which shutDown checks.
     */
    protected IntervalHeartbeat fCompressionHeartbeat;
    /**
     * Both directory names are set by createNecessaryDirectories and handed out through getTmpDir
     * and getDataDir once the latch is released.
     */
    private String fTmpDirName;
    private String fDataDirName;

    private RaveConfiguration fRaveConfig;
    private RaveAgentNameMappingHandler fAgentNameMappingHandler;
    private ConnectionManager fConnectionManager;
    /**
     * True only when registration of the XML data handler succeeded; together with the profile
     * result it decides whether init continues.
     */
    private boolean fEpaLoaded;
    /**
     * Created before any profile is loaded because both the profile parser and the EPA data source
     * container receive it.
     */
    private IListenerContainer fListenerContainer;

    /**
     * boolean value used to "unlock" all created threads in case Rave needs to shut down.
     */
    private boolean fKillRave = false;

    /**
     * Boolean that is used to guard against initialization race conditions. As different threads are started, such as
     * task threads (from EPA or sts tasks) and other threads that are dependent on fields that don't get set until the
     * agent is up and fully initialized; if one of these requires a configured data source profile, that dependent
     * thread must be put on hold until the main initialization is complete.
     *
     * see {@link #checkWaitInitialization()}
     *
     */
    private Latch fInitialized;
    /**
     * Holds TRUE only in the thread that ran init, letting checkWaitInitialization skip the latch
     * for calls made from inside init, which would otherwise wait on a latch that only that same
     * thread releases.
     */
    private ThreadLocal fInitThread;
	
    /**
     * Created on the first loadConfiguration call and reset with the next file's context set
     * afterwards, so one parser serves every profile file.
     */
    private ConfigFileParser parser;

    /**
     * This property is used to decide whether or not the classMonitor Data Stucture should be compressed.
     */
    private static final String kCompressProperty = "introscope.changeDetector.compressEntries.enable";

    /**
     * This property is used to decide batch size of which the ClassMonitor data stucture
     * should be compressed in one transaction.
     */
    private static final String kBatchProperty = "introscope.changeDetector.compressEntries.batchSize";

    /**
     * Wait passed to the compression behavior, which runs one batch per execution.
     */
    private static final long kDefaultExecutionWait = 1000;

    /**
     * Default for the batch size property; each compression run processes at most this many
     * entries unless the property is changed.
     */
    private static final Integer kDefaultBatchSize = 100;

    /**
     * Each call wraps the agent's module feedback in a new wrapper tagged with the shared module;
     * init stores one such wrapper in fFeedback.
     */
    public static IModuleFeedbackChannel getCDFeedbackChannel(IAgent agent)
    {
        return new ModuleFeedbackChannelWrapper(agent.IAgent_getModuleFeedback(), changeDetectorModule);
    }

    public RaveAgent()
    {
        fFeedback = new SystemOutFeedbackChannel("ChangeDetector_uninitialized");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dorratra.introscope.agent.service.IAgentService#IAgentService_startService(com.dorratra.introscope.agent.IAgent,
     *      java.util.Map)
     */
    public void IAgentService_startService(IAgent agent, Map parameters) throws Exception
    {
        // init runs with heartbeats enabled; any Throwable, including the RuntimeExceptions thrown
        // for bad configuration, directory creation or reflection failures, is logged and turned
        // into shutDown instead of reaching the caller.
        try
        {
            init(agent, true);
        }
        catch (Throwable t)
        {
            fFeedback.error("Caught exception while starting ChangeDetector agent!", t);
            shutDown();
        }
    }

    /**
     * Runs the whole startup sequence; the order matters because later steps read fields set by
     * earlier ones, for example the listener container needs fHeartbeat and the profile parser
     * needs the listener container and configuration. Passing false for startHeartbeat creates the
     * heartbeats but starts neither and skips the compression loop.
     */
    protected synchronized void init(IAgent agent, boolean startHeartbeat)
    {
        fCoreAgent = agent;

        fFeedback = RaveAgent.getCDFeedbackChannel(fCoreAgent);
        fLocalizer = agent.IAgent_getStringLocalizer();

        fVersion = new IntroscopeVersion(fLocalizer);

        // A fresh ThreadLocal is created per init and marked in the current thread before the
        // latch exists, so the init thread is recognised from this point on.
        fInitThread = new ThreadLocal();
        fInitThread.set(Boolean.TRUE);
        fInitialized = new Latch();

        // Registered with the configuration manager; its value is read once below, so the service
        // only starts when the property is true at startup.
        final BooleanConfigurationProperty changeDetectorEnabledParam =
            new BooleanConfigurationProperty("introscope.changeDetector.enable", Boolean.FALSE,
                "Rave_Agent_Enabled", fFeedback, changeDetectorModule, fLocalizer);
        agent.IAgent_getConfigurationManager().add(changeDetectorEnabledParam);

        if ( !((Boolean)changeDetectorEnabledParam.getValue()).booleanValue())
        {
            fFeedback
                    .info("ChangeDetector is currently disabled and won't run. "
                            + "To enable ChangeDetector set the property introscope.changeDetector.enable to true.");
            // Returns with the latch still held.
            return;
        }

        feedbackStartupMessage();

        // load the executor config props
        try
        {
            fRaveConfig = new RaveConfiguration(fFeedback, fCoreAgent);
        }
        catch (ConfigurationException e)
        {
            String msg = "Failed loading ChangeDetector configuration. Shutting down!";
            fFeedback.error(msg, e);
            // The RuntimeException reaches IAgentService_startService, which logs it and calls
            // shutDown.
            throw new RuntimeException(msg);
        }

        fHeartbeat = new IntervalHeartbeat("ChangeDetector Heartbeat", fFeedback, fLocalizer);
        fListenerContainer = createListenerContainer();

        // Gives the element parser the agent's indexed properties before any profile is parsed.
        ElementParserHelper.setAgentProps(fCoreAgent.IAgent_getIndexedProperties());
        // Must run after the configuration is loaded because the directory names are built from
        // its root directory name.
        createNecessaryDirectories();

        // load data source profile
        HashSet contexts = new HashSet();
        String dataSourceProfileFileName = fRaveConfig.getDataSourceProfileFileName();
        String dataSourceProfileDir = fRaveConfig.getDataSourceProfileDir();
        // One context set is shared by every profile file loaded in this call, so contexts from
        // earlier files are visible when later ones are parsed.
        boolean profileLoaded = loadDataSourceProfile(contexts, dataSourceProfileFileName, dataSourceProfileDir);

        // register transformer uses the indexed properties.
        // it should be called after the profiles are loaded.
        if(RuntimeClassMonitorConfig.classMonitoringEnabled())
        {
	        registerTransformer(agent);
	        
	    	// The batch loop below works on the shared ClassTransformer instance, not on the
	    	// wrapper registered with the transformer administrator.
	    	final ClassTransformer transformer = ClassTransformer.getTransformer();
	        // register the compression properties
			final CompressEntriesConfigurationProperty fCompressProperty = new CompressEntriesConfigurationProperty(agent);
			agent.IAgent_getConfigurationManager().add(fCompressProperty);
			final CompressEntriesBatchSizeConfigurationProperty fBatchProperty = new CompressEntriesBatchSizeConfigurationProperty(agent);
			agent.IAgent_getConfigurationManager().add(fBatchProperty);
	        
	        // Compression is decided once here: if the property is off at startup, or heartbeats
	        // are not to be started, no compression heartbeat or behavior is created.
	        if(fCompressProperty.value && startHeartbeat)
	        {
	            fCompressionHeartbeat = new IntervalHeartbeat("ChangeDetector Compression Heartbeat", fFeedback, fLocalizer);
		        fCompressionHeartbeat.start();
		        
		        // Applied to each stored entry: null or already compressed entries come back
		        // unchanged and all others are replaced by their compressed form, so passing the
		        // same entry twice does no extra work.
		        final ClassTransformer.IInfoContainerProcessor processor = new ClassTransformer.IInfoContainerProcessor()
				{
		            public ClassInfoContainer processEntry(ClassInfoContainer entry)
			        {
		            	if(entry!=null && !entry.isCompressed()) return ClassInfoContainer.getCompressedEntry(entry);
		            	else 					 				 return entry;
			        }

			        // A failure is only logged per class, so compression carries on with the
			        // following entries.
			        public void onPutEntryException(String className, Exception e)
			        {
			            fFeedback.warn(fLocalizer.IStringLocalizer_getFormattedLocalizedString(
			            		"Rave_Agent_Failed_To_Save_Class", className));
			        }

					public void onGetEntryException(Exception e) {
						fFeedback.debug("Interrupted whilst compressing classes list");
					}
				};
				
		        // compress the entries in batches of the configured size
		        new WaitAndExecuteBehavior (fCompressionHeartbeat, kDefaultExecutionWait, "Compress Change Detector Entries") {
					// Reads the batch size on every run, so a changed property applies to the next
					// batch; with a size of 100 the test i++<size holds for i from 0 through 99,
					// so at most 100 classes are processed, fewer if processNextClass returns
					// false first. An interruption just ends the current batch.
					protected boolean execute() {
						int i=0;
						final int size = (Integer)fBatchProperty.getValue();
						try{
							while((i++<size) && transformer.processNextClass(processor));
						}catch (InterruptedException e) {}
						return false;
					}
				};
	        } 
        }//end if(classMonitoringEnabled)
        
        // create and initialize the Isengard Connection Manager
        ConnectionManager.waitIsengardReady(fCoreAgent, fFeedback, fRaveConfig.getIsengardWaitTimeInSec(), fRaveConfig
            .getIsengardWaitCount());
        // Created only after the wait above returns, with this agent as its owner.
        fConnectionManager = new ConnectionManager(this, fCoreAgent, fFeedback);

        // this object will handle all agent name mapping notification stuff. (notice this has a heartbeat --
        // destroy()).
        fAgentNameMappingHandler = new RaveAgentNameMappingHandler(fCoreAgent, fHeartbeat, fFeedback, fRaveConfig
            .getRaveAgentID());

        // attempt EPAgent registration
        fEpaLoaded = fRaveConfig.isEPAAgentEnabled() ? doEPAgentRegistration() : false;

        // With no loaded profile and no handler registration there is nothing to collect from, so
        // the service shuts down and the latch stays held.
        if (!profileLoaded && !fEpaLoaded)
        {
            fFeedback
                .error("ChangeDetector not running within an EPA agent and no data source profile provided. "
                        + "ChangeDetector will shut down!");

            shutDown();
            return;
        }

        // Release the "initialized" guard
        fInitialized.release();
        
        // the main heartbeat is only started when the caller asks for it
        if(startHeartbeat) fHeartbeat.start();

        // Reached only after the latch release; with startHeartbeat false the main heartbeat
        // exists but is left unstarted.
        fFeedback.info("Done initializing ChangeDetector!");
    }
    
    
    /**
     * Registers one wrapper instance as the transformer for every plugin of the transformer type,
     * each with its own order. If the wrapper cannot be created because the transformer should not
     * run, a warning is logged and nothing is registered.
     */
    private void registerTransformer(IAgent agent)
    {
        try
        {    	
	        final ClassTransformerWrapper transformer = new ClassTransformerWrapper(agent);
	        final TransformerAdministrator transformerAdministrator = agent.IAgent_getTransformerAdministrator();
	
			Assertion.wilyAssert(false);
			
			final ExtensionAdministrator extensionAdministrator = agent.IAgent_getExtensionAdministrator();		
			Assertion.wilyAssert(false);
			
	        final IPlugin[] plugins = extensionAdministrator.getAgentPluginsByType(kCDTransformerPluginType);
	
	        // No plugins of that type means no registration, while the rest of the class
	        // monitoring setup in init still proceeds.
	        for (int i=0; i < plugins.length; i++)
	        {
				final int order = getOrderParameter(plugins[i]);
				transformerAdministrator.registerTransformer(plugins[i].IPlugin_getName(), order, transformer);
			}
	    }
	    catch (ClassFileTransformerShouldNotRunException e)
	    {
	        fFeedback.warn(changeDetectorModule, "Failed to create class transformer");
	    }
    }


    /**
     * Example: an Order attribute of "5" gives 5 and "-2" gives -2, while a missing attribute or
     * "abc" gives the default 0.
     */
    private final int getOrderParameter(IPlugin plugin)
	{
		final IStringDictionaryReader attributesReader = plugin.IPlugin_getAttributes();
        final String orderString = attributesReader.getValue(kTransformerOrderKey);
        if (orderString != null)
		{
            try
            {
                return Integer.parseInt(orderString);
            }
            catch (NumberFormatException e)
            {
                // fall back to the default order
            }
        }
		
        return kDefaultTransformerOrder;
	}


	/**
	 * Protected so subclasses can supply their own container; init calls it after fHeartbeat is
	 * set, which the default container receives.
	 */
	protected IListenerContainer createListenerContainer()
    {
        return new ListenerContainer(this, fCoreAgent, fFeedback, fHeartbeat);
    }

    /**
     * Loads every XML file directly inside the profile directory, then the single profile file
     * unless it sits in that same directory. Returns true when at least one file was loaded;
     * errors are logged, never thrown. Example: directory /p holding a.xml and b.xml plus file
     * /p/a.xml loads a.xml and b.xml once each and returns true; file /q/c.xml instead would load
     * c.xml as well.
     */
    protected boolean loadDataSourceProfile(HashSet contexts, String dataSourceProfileFileName,
            String dataSourceProfileDir)
    {
        // check in the data source profile directories as well
        boolean foundFile = false;

        try
        {
            File raveConfigDir = null;
            if (dataSourceProfileDir != null)
            {
                raveConfigDir = new File(dataSourceProfileDir);
                if (raveConfigDir.exists())
                {
                    File[] files = raveConfigDir.listFiles(new XMLFileFilter(false));
                    for (int x = 0; x < files.length; x++)
                    {
                        // Subdirectories are skipped and do not set foundFile; each regular XML
                        // file is parsed with the shared context set.
                        if (files[x].isDirectory()) continue;

                        foundFile = true;

                        loadConfiguration(files[x], contexts);
                    }

                    if (!foundFile)
                    {
                        fFeedback.warn("No config files found within profile dir supplied: " + dataSourceProfileDir);
                    }
                }
                else
                {
                    fFeedback.warn("Data source profile dir supplied does not exist: " + dataSourceProfileDir);
                }
            }

            if (dataSourceProfileFileName != null)
            {
                File raveConfigFile = new File(dataSourceProfileFileName);
                // A missing file only warns; the method then returns whatever the directory scan
                // found.
                if (!raveConfigFile.exists())
                {
                    fFeedback.warn("Config file specified (" + dataSourceProfileFileName + ") does not exist!");
                }
                else
                {
                    // need to check if we've already loaded this file in one of the dirs above
                    boolean loadSingleProfile;
                    if (dataSourceProfileDir == null)
                    {
                        // same as above, only load file
                        loadSingleProfile = true;
                    }
                    else
                    {
                        // make sure the profile directory isn't the same as the profile file's
                        // if it is, we've already loaded this file and don't want to overwrite contexts object.
                        if (raveConfigDir != null && raveConfigDir.exists())
                        {
                            // Canonical paths are compared so that different spellings of one
                            // directory, such as relative paths or ./ segments, still match.
                            String dirPath = raveConfigDir.getCanonicalPath();
                            String fileParentPath = getConfigFileDirectoryName(raveConfigFile);

                            if (fFeedback.isDebugEnabled())
                            {
                                fFeedback.debug("dirPath: " + dirPath + "\t fileParentPath: " + fileParentPath);
                            }

                            // Equal paths mean the file was already parsed during the directory
                            // scan, so parsing it again would reset the parser with the same
                            // context set a second time.
                            if (!dirPath.equals(fileParentPath))
                            {
                                loadSingleProfile = true;
                            }
                            else
                            {
                                loadSingleProfile = false;
                            }
                        }
                        else
                        {
                            loadSingleProfile = true;
                        }
                    }

                    if (loadSingleProfile)
                    {
                        loadConfiguration(raveConfigFile, contexts);

                        return true;
                    }
                }
            }
            else
            {
                // Without a profile file name this returns as soon as the directory yielded files;
                // the final block below gives the same answer.
                if (foundFile) return true;
            }
        }
        catch (Exception e)
        {
            // Only the message is logged; files loaded before the failure still count toward the
            // result.
            fFeedback.error("Error reading Change detector config file: " + e.getMessage());
        }

        if (foundFile)
            return true;
        else
        {
            fFeedback.info("No datasources available, only EPA collections will run.");
            return false;
        }
    }

    /**
     * Returns the canonical path of the file's parent, or an empty string when the file has no
     * parent part, such as a bare name like profile.xml; that empty string never equals a
     * canonical directory path, so such a file is always loaded separately.
     */
    private static final String getConfigFileDirectoryName(File raveConfigFile) throws Exception
    {
        File configFileParentDir = raveConfigFile.getParentFile();
        String fileParentPath = "";
        if (configFileParentDir != null)
        {
            fileParentPath = configFileParentDir.getCanonicalPath();
        }
        return fileParentPath;
    }

    /**
     * Creates the tmp and data directories below the rave root directory. It does not bother
     * putting anything in them.
     */
    private void createNecessaryDirectories()
    {
        try
        {
            // Stores whatever path the utility returns; an IOException becomes a RuntimeException
            // that stops init.
            fTmpDirName = RaveUtil.checkCreateMandatoryDirectory(fRaveConfig.getRaveRootDirName() + TMP_DIR_NAME,
                fFeedback);
            fDataDirName = RaveUtil.checkCreateMandatoryDirectory(fRaveConfig.getRaveRootDirName() + DATA_DIR_NAME,
                fFeedback);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * @throws RuntimeException if the Rave can't communicate with the EPAgent for some weird reason
     * @return <code>True</code> if the ChangeDetector is running within an EPAgent, otherwise <code>False</code>
     */
    private boolean doEPAgentRegistration()
    {
        // uses reflection so that Rave does not require the EPAgent jar
        try
        {
            // Looked up by name so that the absence of the class is an ordinary outcome handled
            // below rather than a link failure.
            Class epagentClass = Class.forName("com.dorratra.introscope.epagent.EPAgent");
            Method regMethod = epagentClass.getDeclaredMethod("registerXMLDataHandler", new Class[] {
                String.class, IXMLHandler.class });

            // The target method is static, hence the null receiver; the handler passed in shares
            // this agent's listener container, configuration and main heartbeat.
            regMethod.invoke(null, new Object[] {
                RAVE_XML_HANDLER_TAG,
                new EPADataSourceContainer(fListenerContainer, fFeedback, fRaveConfig, fHeartbeat) });

            return true;
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is the only case reported as false; every other reflection failure
            // below is thrown to the caller.
            fFeedback.debug("ChangeDetector not running within an EPA Agent!");
            return false;
        }
        catch (SecurityException e)
        {
            String errMsg = "Failed registering ChangeDetector with EPA Agent";
            fFeedback.error(errMsg, e);
            throw new RuntimeException(errMsg + e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            String errMsg = "Failed registering ChangeDetector with EPA Agent";
            fFeedback.error(errMsg, e);
            throw new RuntimeException(errMsg + e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            String errMsg = "Failed registering ChangeDetector with EPA Agent";
            fFeedback.error(errMsg, e);
            throw new RuntimeException(errMsg + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            String errMsg = "Failed registering ChangeDetector with EPA Agent";
            fFeedback.error(errMsg, e);
            throw new RuntimeException(errMsg + e.getMessage());
        }

        catch (InvocationTargetException e)
        {
            String errMsg = "Failed registering ChangeDetector with EPA Agent";
            fFeedback.error(errMsg, e);
            throw new RuntimeException(errMsg + e.getMessage());
        }
    }

    /**
     * This method will wait until the agent is initialized if the Thread that is calling for data is not the thread
     * that is initializing the agent. This is to insure that the calling threads have all the necessary, non-null data
     * available to them. If the calling thread is the same as the init thread, it is assumed that you aren't going to
     * have threading issues.
     */
    private final void checkWaitInitialization()
    {
        // The ThreadLocal is read per thread, so only the init thread sees TRUE and skips waiting;
        // every other thread blocks on the latch until init releases it, after which every acquire
        // passes at once. Interruptions are logged at trace level and the wait repeats, so an
        // interrupt never ends the wait.
        if (fInitThread == null || fInitThread.get() == null)
        { // normal case
            boolean cont = false;
            do
            {
                try
                {
                    fInitialized.acquire();
                    cont = true;
                }
                catch (InterruptedException e)
                {
                    fFeedback.trace("Ignore interruption exception!");
                }
            }
            while (!cont);
        }
    }

    /**
     * Waits for initialization, then creates an executor that schedules the task on the main
     * heartbeat; the executor itself serves as the returned id.
     */
    public ITaskId addRaveTask(IRaveTask task, Schedule schedule)
    {
        checkWaitInitialization();

        return new RaveTaskExecutor(this, fFeedback, task, schedule, fHeartbeat);
    }

    /**
     * Expects an id returned by addRaveTask, since it is cast back to RaveTaskExecutor; once
     * shutdown has started, the call does nothing.
     */
    public void rmRaveTask(ITaskId taskId)
    {
        if (!fKillRave)
        {
            ((RaveTaskExecutor)taskId).stopTask();
        }
    }

    /**
     * Starts from an empty context set, so contexts from earlier profile loads are not seen by
     * this file.
     */
    protected void loadConfiguration(File raveConfigFile)
    {
        loadConfiguration(raveConfigFile, new HashSet());
    }

    /**
     * Parses the file, then writes changes back when the parser asks for it: an override rewrite
     * first, and an update rewrite after it only when the override succeeded or was not needed and
     * some elements need updating.
     */
    private final void loadConfiguration(File raveConfigFile, HashSet existingContexts)
    {
        if (parser == null)
        {
            parser = new ConfigFileParser(fListenerContainer, fRaveConfig, existingContexts, fCoreAgent, fFeedback,
                    fLocalizer);
        }
        else
        {
            parser.resetParser(existingContexts);
        }

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(raveConfigFile);
            parser.parse(fis);
        }
        catch (FileNotFoundException e)
        {
            String errorMsg = "Failed loading Rave configuration!";
            fFeedback.error(errorMsg, e);
            // A file that cannot be opened stops loading with a RuntimeException;
            // loadDataSourceProfile catches it and logs the message.
            throw new RuntimeException(errorMsg + e.getMessage());
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException ioe)
                {
                    // There's nothing we can or should do here!
                    fFeedback.warn("Failed closing stream!", ioe);
                }
            }
        }

        // Example: a config needing both override and update gets an override rewrite followed by
        // an update rewrite; if the override rewrite returns false, the update is skipped.
        if (parser.configNeedsUpdating())
        {
            boolean doWriting = true;
            boolean doUpdating = parser.configHasElementsThatNeedOnlyUpdating();

            if (parser.configNeedsOverriding())
            {
                doWriting = writeConfigFile(raveConfigFile, true);
            }

            if (doWriting && doUpdating)
            {
                // only write the file was able to be successfully overwritten
                writeConfigFile(raveConfigFile, false);
            }
        }
    }

    /**
     * Rotates backups, renames the current file to the .bak name and writes the parser's output
     * under the original path. With deleteBackup true the overridden document is written and the
     * backup removed afterwards; otherwise the updated document is written and the backup kept. On
     * IOException the backup is renamed back over the original path and false is returned.
     */
    private boolean writeConfigFile(File raveConfigFile, boolean deleteBackup)
    {
        FileOutputStream fos = null;
        File backupFile = null;
        try
        {
            // A separate File for the same absolute path, so it can be redirected to a temp file
            // below while raveConfigFile keeps naming the original.
            File updatedConfigFile = new File(raveConfigFile.getAbsolutePath());
            try
            {
                backupFile = backupFile(updatedConfigFile);

                // rename the original file to be the backup
                raveConfigFile.renameTo(backupFile);
            }
            catch (SecurityException se)
            {
                // An override that is not permitted gives up and reports false, which also
                // prevents the following update write.
                if (deleteBackup)
                {
                    String errorMsg = "Config file needs to be overwritten, but file permissions do not allow it!  Please update permissions and try again!";
                    fFeedback.warn(errorMsg);
                    fFeedback.verbose("", se);
                    return false;
                }

                // if no file permissions, write new config file contents to a separate file
                // Use this file as original and write content into new tempfile.
                backupFile = raveConfigFile;
                // For an update the original file is left in place and the output goes to a
                // temporary file in the platform's default temp directory.
                updatedConfigFile = File.createTempFile(raveConfigFile.getName(), ".tmp");
                String errorMsg = "Config file needs updating, but file permissions do not allow it! Writing updated config file to temp file: "
                    + updatedConfigFile.getAbsolutePath();
                fFeedback.warn(errorMsg);
                fFeedback.debug("", se);
            }

            fos = new FileOutputStream(updatedConfigFile);

            if (deleteBackup)
            {
                parser.overrideDocument(fos);
            }
            else
            {
                parser.updateDocument(fos);
            }

            // Only the override path removes the backup; the update path keeps it beside the
            // rewritten file.
            if (deleteBackup && (backupFile != null && backupFile.exists()))
            {
                backupFile.delete();
            }
        }
        catch (IOException ioe)
        {
            String errorMsg = "Error while updating configuration file!";
            fFeedback.warn(errorMsg);
            fFeedback.debug(ioe);

            // Undo is attempted only once a backup file exists, putting the renamed original back
            // in place of the partly written one.
            if (backupFile != null)
            {
                // undo!
                if (raveConfigFile.exists())
                {
                    raveConfigFile.delete();
                }
                backupFile.renameTo(raveConfigFile);
            }

            return false;
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException ioe)
                {
                    // There's nothing we can or should do here!
                    fFeedback.warn("Failed closing stream!", ioe);
                }
            }
        }
        return true;
    }

    /**
     * Rotates existing backups so that the plain .bak name is free, and returns it. Example with
     * config.xml.bak and config.xml.bak.0001 present: the scan finds .0002 free, .0001 moves to
     * .0002, .bak moves to .0001, and config.xml.bak is returned for the caller to rename onto.
     */
    private File backupFile(File originalFile) throws SecurityException
    {
        File backupFile = new File(originalFile.getAbsolutePath() + ".bak");
        if (backupFile.exists())
        {
            NumberFormat format = NumberFormat.getInstance();
            // Four minimum digits and no grouping print 1 as 0001 and 12345 as 12345, never with a
            // grouping separator.
            format.setMinimumIntegerDigits(4);
            format.setGroupingUsed(false);
            int count = 1;
            File newBackupFile = new File(backupFile.getAbsolutePath() + "." + format.format(count));
            while (newBackupFile.exists())
            {
                count++;

                newBackupFile = new File(backupFile.getAbsolutePath() + "." + format.format(count));
            }

            // rename all existing backups
            for (; count > 1; count--)
            {
                File toMoveFile = new File(backupFile.getAbsolutePath() + "." + format.format(count - 1));
                toMoveFile.renameTo(new File(backupFile.getAbsolutePath() + "." + format.format(count)));
            }

            // rename the earlier backup
            File toMove = new File(backupFile.getAbsolutePath());
            toMove.renameTo(new File(backupFile.getAbsolutePath() + "." + format.format(1)));
        }
        return backupFile;
    }

    /**
     * Package-private; waits for init so the configuration is set before it is read.
     */
    String getDataSourceProfileFileName()
    {
        checkWaitInitialization();

        return fRaveConfig.getDataSourceProfileFileName();
    }

    /**
     * @return Returns the feedback.
     */
    protected IModuleFeedbackChannel getFeedback()
    {
        return fFeedback;
    }

    /**
     * Builds the startup banner from the localized release and build strings and logs it at info
     * level.
     */
    private final void feedbackStartupMessage()
    {
        String releaseStr = fLocalizer.IStringLocalizer_getLocalizedString("Release_String_Key");
        String buildStr = fLocalizer.IStringLocalizer_getLocalizedString("Build_Number_String_Key");

        String releaseAndBuild = fLocalizer.IStringLocalizer_getFormattedLocalizedString(
            "FormattedChangeDetectorReleaseAndBuildString", releaseStr, buildStr);

        fFeedback.info(fLocalizer.IStringLocalizer_getFormattedLocalizedString(
            "FormattedProductNameAndReleaseAndBuildString",
            fLocalizer.IStringLocalizer_getLocalizedString("Rave_Agent_Printable_Name"), releaseAndBuild));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dorratra.introscope.agent.service.IAgentService#IAgentService_getServiceVersion()
     */
    public int IAgentService_getServiceVersion()
    {
        return 2;
    }

    /**
     * Does not wait on the latch; returns false when the agent has no server connection manager,
     * otherwise defers to it.
     */
    public boolean shouldSendData()
    {
        IsengardServerConnectionManager manager = fCoreAgent.IAgent_getIsengardServerConnection();

        if (manager != null)
        {
            return manager.shouldSendData();
        }

        return false;
    }

    public String getDataDir()
    {
        checkWaitInitialization();

        return fDataDirName;
    }

    public String getTmpDir()
    {
        checkWaitInitialization();

        return fTmpDirName;
    }

    public String getName()
    {
        checkWaitInitialization();

        return fRaveConfig.getRaveAgentID();
    }

    public boolean raveShuttingDown()
    {
        return fKillRave;
    }

    /**
     * Synchronized with init and guarded by the flag, so only the first call tears anything down
     * and later calls return at once. Each component is null-checked because shutdown can happen
     * at any stage of init.
     */
    public synchronized void shutDown()
    {
        if (fKillRave) return;

        // Set before teardown begins, so rmRaveTask and callers of raveShuttingDown see the
        // shutdown while components are still being destroyed.
        fKillRave = true;

        fFeedback.warn("Shutting down ChangeDetector agent extension...");

        if (fHeartbeat != null)
        {
            fHeartbeat.tearDownIntervalHeartbeat();
        }
        
        if (fCompressionHeartbeat != null)
        {
            fCompressionHeartbeat.tearDownIntervalHeartbeat();
        }

        if (fConnectionManager != null)
        {
            fConnectionManager.destroy();
        }

        if (fAgentNameMappingHandler != null)
        {
            fAgentNameMappingHandler.destroy();
        }

        fFeedback.warn("Successfully shut down ChangeDetector agent extension.");
    }

    /**
     * Waits for init because the connection manager is created late in init.
     */
    public IWatchedAgent getWatchedAgentBean()
    {
        checkWaitInitialization();

        return fConnectionManager.getWatchedAgentBean();
    }

    /**
     * Waits for init because the name mapping handler is created late in init.
     */
    public void stopAgentNameMappingNotification(int reqId)
    {
        checkWaitInitialization();

        fAgentNameMappingHandler.stopAgentNameMappingNotification(reqId);
    }

    public void startAgentNameMappingNotification()
    {
        checkWaitInitialization();

        fAgentNameMappingHandler.startAgentNameMappingNotification();
    }

    protected RaveConfiguration getRaveConfig()
    {
        return fRaveConfig;
    }

    /**
     * Unlike getWatchedAgentBean, this does not wait on the latch before using the connection
     * manager.
     */
    public boolean staleWatchedAgent(IWatchedAgent watchedAgent)
    {
        return fConnectionManager.staleWatchedAgentBean(watchedAgent);
    }
    
    
    /**
     * Boolean property whose set stores the new value into a volatile field so other threads see
     * it; init reads that field once to decide whether compression starts.
     */
    private static final class CompressEntriesConfigurationProperty extends BooleanConfigurationProperty
	{
        volatile boolean value;
      
		private CompressEntriesConfigurationProperty(IAgent agent) {
			super(kCompressProperty, Boolean.FALSE, agent.IAgent_getModuleFeedback(), changeDetectorModule, agent.IAgent_getStringLocalizer());
		}
      
		public final boolean isEnabled()
		{
			return value;
		}
	  
		public void set(Object newValue) {
			  value = ((Boolean)newValue).booleanValue();
		}
	};

	/**
	 * Positive integer property defaulting to kDefaultBatchSize; the compression behavior reads it
	 * on every run.
	 */
	private static final class CompressEntriesBatchSizeConfigurationProperty extends
		PositiveIntegerConfigurationProperty
	{
		private CompressEntriesBatchSizeConfigurationProperty(IAgent agent) {
			super(kBatchProperty, kDefaultBatchSize, agent.IAgent_getModuleFeedback(), changeDetectorModule, agent.IAgent_getStringLocalizer());
		}
	}
}
