package com.dorratra.util.extension;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.topologicalsort.ITopologicalSortNode;

/**
 * A light view of a located extension: its name, type and dependencies, enough to sort the
 * extensions before they are loaded. IExtensionProxy_newInstance creates the extension itself.
 */
public interface IExtensionProxy extends ITopologicalSortNode {

    String IExtensionProxy_getName();

    String[] IExtensionProxy_getDependencies();

    String IExtensionProxy_getType();

    IExtension IExtensionProxy_newInstance(IModuleFeedbackChannel feedback, ClassLoader parentClassLoader) throws InvalidExtensionException;
}
