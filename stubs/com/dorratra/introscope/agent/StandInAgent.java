// Stand-in for the host agent (which loads and starts extensions and is not part of this code
// base): an IAgent over an agent profile (a properties file), with the project's feedback channel,
// localizer, IndexedProperties and ConfigurationManager, the connection to the server over an
// in-process post office, its metric accumulators, and its class transformers.
package com.dorratra.introscope.agent;

import com.dorratra.introscope.agent.connection.ConnectedServer;
import com.dorratra.introscope.agent.connection.IsengardServerConnectionManager;
import com.dorratra.introscope.agent.extension.ExtensionAdministrator;
import com.dorratra.introscope.agent.stat.DataAccumulatorFactory;
import com.dorratra.introscope.agent.transformer.TransformerAdministrator;
import com.dorratra.isengard.postoffice.PostOffice;
import com.dorratra.util.INameChangeListener;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.properties.hot.ConfigurationManager;
import com.dorratra.util.resource.FileBasedResource;
import com.dorratra.util.resource.IResource;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.text.MultipleResourceBundleStringLocalizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;

public class StandInAgent implements IAgent {

    // the strings the ChangeDetector extension declares
    private static final String[] kBundles = {"com.dorratra.rave.agent.RaveAgentStrings", "com.dorratra.properties.CoreErrorMessages", "com.dorratra.properties.CoreCommonStrings"};

    private final IModuleFeedbackChannel fFeedback;
    private final IStringLocalizer fLocalizer;
    private final IndexedProperties fProperties;
    private final ConfigurationManager fConfigurationManager;
    private final IResource fConfigurationResource;
    private final IsengardServerConnectionManager fConnection;
    private final TransformerAdministrator fTransformerAdministrator = new TransformerAdministrator();
    private final ExtensionAdministrator fExtensionAdministrator = new ExtensionAdministrator();
    private final DataAccumulatorFactory fDataAccumulatorFactory = new DataAccumulatorFactory();
    private final List fNameChangeListeners = new ArrayList();

    public StandInAgent(File agentProfile, PostOffice postOffice) throws IOException {
        fFeedback = new SystemOutFeedbackChannel("Agent");
        fLocalizer = new MultipleResourceBundleStringLocalizer(fFeedback, StandInAgent.class.getClassLoader(), kBundles, false);
        fProperties = new IndexedProperties();
        InputStream in = new FileInputStream(agentProfile);
        try {
            fProperties.load(in);
        } finally {
            in.close();
        }
        fConfigurationManager = new ConfigurationManager(fFeedback, fLocalizer, fProperties);
        fConfigurationResource = new FileBasedResource(agentProfile.getAbsolutePath());
        fConnection = new IsengardServerConnectionManager(new ConnectedServer(postOffice, fFeedback));

        // the ChangeDetector extension's manifest declares its class transformer plug-in
        Attributes attributes = new Attributes();
        attributes.putValue("Order", "0");
        fExtensionAdministrator.declarePlugin("ChangeDetectorClassTransformer", "cdtransformer", attributes);
    }

    public IModuleFeedbackChannel IAgent_getModuleFeedback() {
        return fFeedback;
    }

    public IStringLocalizer IAgent_getStringLocalizer() {
        return fLocalizer;
    }

    public ConfigurationManager IAgent_getConfigurationManager() {
        return fConfigurationManager;
    }

    public IndexedProperties IAgent_getIndexedProperties() {
        return fProperties;
    }

    public IResource IAgent_getConfigurationResource() {
        return fConfigurationResource;
    }

    public IsengardServerConnectionManager IAgent_getIsengardServerConnection() {
        return fConnection;
    }

    public TransformerAdministrator IAgent_getTransformerAdministrator() {
        return fTransformerAdministrator;
    }

    public ExtensionAdministrator IAgent_getExtensionAdministrator() {
        return fExtensionAdministrator;
    }

    public DataAccumulatorFactory IAgent_getDataAccumulatorFactory() {
        return fDataAccumulatorFactory;
    }

    public synchronized void IAgent_addNameChangeListener(INameChangeListener listener) {
        fNameChangeListeners.add(listener);
    }

    public synchronized void IAgent_removeNameChangeListener(INameChangeListener listener) {
        fNameChangeListeners.remove(listener);
    }
}
