// Stand-in for the host agent's interface that it hands to the extensions it starts.
package com.dorratra.introscope.agent;

import com.dorratra.introscope.agent.connection.IsengardServerConnectionManager;
import com.dorratra.introscope.agent.extension.ExtensionAdministrator;
import com.dorratra.introscope.agent.stat.DataAccumulatorFactory;
import com.dorratra.introscope.agent.transformer.TransformerAdministrator;
import com.dorratra.util.INameChangeListener;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.properties.hot.ConfigurationManager;
import com.dorratra.util.resource.IResource;
import com.dorratra.util.text.IStringLocalizer;

public interface IAgent {

    public IModuleFeedbackChannel IAgent_getModuleFeedback();

    public IStringLocalizer IAgent_getStringLocalizer();

    public ConfigurationManager IAgent_getConfigurationManager();

    public IndexedProperties IAgent_getIndexedProperties();

    public IResource IAgent_getConfigurationResource();

    public IsengardServerConnectionManager IAgent_getIsengardServerConnection();

    public TransformerAdministrator IAgent_getTransformerAdministrator();

    public ExtensionAdministrator IAgent_getExtensionAdministrator();

    public DataAccumulatorFactory IAgent_getDataAccumulatorFactory();

    public void IAgent_addNameChangeListener(INameChangeListener listener);

    public void IAgent_removeNameChangeListener(INameChangeListener listener);
}
