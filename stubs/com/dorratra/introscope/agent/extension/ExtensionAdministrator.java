// Stand-in for the host agent's extension administrator: answers the plug-ins that the loaded
// extensions declare (name, type and attributes, as in an extension manifest), by type.
package com.dorratra.introscope.agent.extension;

import com.dorratra.util.adt.AttributesStringDictionaryReader;
import com.dorratra.util.adt.IStringDictionaryReader;
import com.dorratra.util.extension.IExtension;
import com.dorratra.util.extension.IPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;

public class ExtensionAdministrator {

    private final List fPlugins = new ArrayList();

    /** Declares a plug-in as an extension manifest would. */
    public synchronized void declarePlugin(String name, String type, Attributes attributes) {
        fPlugins.add(new DeclaredPlugin(name, type, attributes));
    }

    public synchronized IPlugin[] getAgentPluginsByType(String type) {
        List result = new ArrayList();
        for (int i = 0; i < fPlugins.size(); i++) {
            IPlugin plugin = (IPlugin) fPlugins.get(i);
            if (type.equals(plugin.IPlugin_getType())) {
                result.add(plugin);
            }
        }
        return (IPlugin[]) result.toArray(new IPlugin[result.size()]);
    }

    private static final class DeclaredPlugin implements IPlugin {
        private final String fName;
        private final String fType;
        private final IStringDictionaryReader fAttributes;

        DeclaredPlugin(String name, String type, Attributes attributes) {
            fName = name;
            fType = type;
            fAttributes = new AttributesStringDictionaryReader(attributes);
        }

        public String IPlugin_getLabel() { return fName; }
        public String IPlugin_getName() { return fName; }
        public String IPlugin_getType() { return fType; }
        public int IPlugin_getVersion() { return 1; }
        public String IPlugin_getEntryPointClassName() { return null; }
        public IExtension IPlugin_getOwningExtension() { return null; }
        public IStringDictionaryReader IPlugin_getAttributes() { return fAttributes; }
        public void IPlugin_setCallback(IPlugin.IPluginCallback callback) { }
        public void IPlugin_load() { }
        public void IPlugin_unload() { }
    }
}
