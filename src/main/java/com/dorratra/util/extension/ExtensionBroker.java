package com.dorratra.util.extension;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.IValidationFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.topologicalsort.CycleExistsException;
import com.dorratra.util.topologicalsort.TopologicalSorter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Orders located extensions into appropriate IExtensions and provides access to the
 * ordered data
 */

public class ExtensionBroker implements IExtensionBroker
{
  private List fExtensionList = new ArrayList();

  private final IModuleFeedbackChannel fFeedback;

  private final IStringLocalizer fLocalizer;

  private final IExtensionLocator[] fLocatorArray;

  private final ClassLoader fParentClassloader;

  private final IValidationFeedbackChannel fValidationFeedbackChannel;

  /**
   * Initializes a brand new extension broker with one single locator supplied
   * 
   * @param parentClassloader the classloader to be used when no specific
   *          dependencies are required
   * @param locator the locator where extensions will be loaded from
   * @param feedback the feedback channel to be used for message display
   * @param localizer the localizer instance to be used for string resolution
   */
  public ExtensionBroker(ClassLoader parentClassloader, IExtensionLocator locator, IModuleFeedbackChannel feedback, IStringLocalizer localizer)
  {
    this(parentClassloader, new IExtensionLocator[] { locator }, feedback, localizer);
  }

  /**
   * Initializes a brand new extension broker with one or more locators as
   * arguments
   * 
   * @param parentClassloader the classloader to be used when no specific
   *          dependencies are required
   * @param locatorArray a non null locator list where extensions will be loaded
   *          from
   * @param feedback the feedback channel to be used for message display
   * @param localizer the localizer instance to be used for string resolution
   */
  public ExtensionBroker(ClassLoader parentClassloader, IExtensionLocator[] locatorArray, IModuleFeedbackChannel feedback, IStringLocalizer localizer)
  {
    this(parentClassloader, locatorArray, feedback, localizer, null);
  }

  public ExtensionBroker(ClassLoader parentClassloader, IExtensionLocator[] locatorArray, IModuleFeedbackChannel feedback, IStringLocalizer localizer, IValidationFeedbackChannel validationFeedbackChannel)
  {
    this(parentClassloader, locatorArray, feedback, localizer, validationFeedbackChannel, null);
  }
  
  public ExtensionBroker(ClassLoader parentClassloader, IExtensionLocator[] locatorArray, IModuleFeedbackChannel feedback, IStringLocalizer localizer, IValidationFeedbackChannel validationFeedbackChannel, IndexedProperties props)
  {
    super();
    fFeedback = feedback;
    fLocalizer = localizer;
    fLocatorArray = locatorArray;
    fParentClassloader = parentClassloader;
    fValidationFeedbackChannel = validationFeedbackChannel;
    EagerAllPermissionsClassLoader.setProperties(props);
  }

  /**
   * Initializes the extension broker by attempting to locate jar modules and
   * add them into the extension
   */
  public void loadExtensions()
  {
    loadExtensions(null);
  }

  public void loadExtensions(String[] extensionTypeMask)
  {
    Collection types = null;
    if (extensionTypeMask != null)
    {
      types = Arrays.asList(extensionTypeMask);
    }
    // Results are appended, so calling this twice adds the located extensions a second time.
    fExtensionList.addAll(locateAndLoadExtensions(fLocatorArray, types));
  }

  /**
   * <p>
   * Allows the programmer to load extensions on demand based on the setup of
   * extensions that have been previously loaded.
   * </p>
   * 
   * @param locatorArray an array of locators that will be used to populate it
   *          with the modules available for extension loading.
   * @param extensionTypeMask an array of extensions types that should be
   *          included
   * @param iCallback an initialized callback that will be used to initialize
   *          each one of the extensions that are loaded
   */
  public void loadExtensions(IExtensionLocator[] locatorArray, String[] extensionTypeMask, IExtension.IExtensionCallback iCallback)
  {
    Collection types = null;
    if (extensionTypeMask != null)
    {
      types = Arrays.asList(extensionTypeMask);
    }
    List newExtensionList = locateAndLoadExtensions(locatorArray, types);
    Iterator extensions = newExtensionList.iterator();
    while (extensions.hasNext())
    {
      IExtension currentExtension = (IExtension) extensions.next();
      // On-demand extensions get their callback and are loaded here, which
      // loadExtensions(String[]) does not do.
      currentExtension.IExtension_setCallback(iCallback);
      currentExtension.IExtension_load();
      fExtensionList.add(currentExtension);
    }
  }

  /**
   * <p>
   * Removes the extensions specified by name from the list of currently
   * loaded modules and unloads them.
   * </p>
   * 
   * @param extensionNames the names of the extensions to be removed
   */
  public void unloadExtensions(String[] extensionNames)
  {
    Iterator allExtensions = getExtensionsList().iterator();
    while (allExtensions.hasNext())
    {
      IExtension currentExtension = (IExtension) allExtensions.next();
      for (int i = 0; i < extensionNames.length; i++)
      {
        if (currentExtension.IExtension_getName().equals(extensionNames[i]))
        {
          // This return value is discarded.
          currentExtension.IExtension_getName();
          fFeedback.info("Unloading extension classloader :" + currentExtension.IExtension_getClassLoader());
          currentExtension.IExtension_unload();
          // Removes from fExtensionList through the iterator; the inner loop stops once the
          // extension is removed.
          allExtensions.remove();
          fFeedback.info("Unloaded extension:" + currentExtension.IExtension_getName());
          break;
        }
      }
    }
  }

  /*
   * Returns an array of all IEtension objects that have the type equal to the
   * specified filter type
   * 
   * @see com.dorratra.util.extension.IExtensionBroker#IExtensionBroker_getFilteredExtensionList(java.lang.String)
   */
  public IExtension[] IExtensionBroker_getFilteredExtensionList(String extensionTypeFilter)
  {
    Iterator allExtensions = getExtensionsList().iterator();
    List bag = new ArrayList();
    while (allExtensions.hasNext())
    {
      IExtension currentExtension = (IExtension) allExtensions.next();
      if (currentExtension.IExtension_getType().equals(extensionTypeFilter))
      {
        bag.add(currentExtension);
      }
    }
    return (IExtension[]) bag.toArray(KExtensionConstants.kZeroLengthExtensionArray);
  }

  public IExtension findExtension(String name)
  {
    Iterator allExtensions = getExtensionsList().iterator();
    while (allExtensions.hasNext())
    {
      IExtension currentExtension = (IExtension) allExtensions.next();
      if (currentExtension.IExtension_getName().equals(name))
      {
        return currentExtension;
      }
    }
    return null;
  }

  /*
   * Returns all plugins that dwelve from extensions that have the specified
   * extensionTypeFiler type
   * 
   * @see com.dorratra.util.extension.IExtensionBroker#IExtensionBroker_getFilteredPluginList(java.lang.String,java.lang.String)
   */
  public IPlugin[] IExtensionBroker_getFilteredPluginList(String extensionTypeFilter, String pluginTypeFilter)
  {
    List pluginBag = new ArrayList();
    List extensionList = Arrays.asList(IExtensionBroker_getFilteredExtensionList(extensionTypeFilter));
    Iterator filteredExtensions = extensionList.iterator();
    while (filteredExtensions.hasNext())
    {
      IExtension currentExtension = (IExtension) filteredExtensions.next();
      List pluginsList = Arrays.asList(currentExtension.IExtension_getFilteredPluginList(pluginTypeFilter));
      Iterator plugins = pluginsList.iterator();
      while (plugins.hasNext())
      {
        IPlugin currentPlugin = (IPlugin) plugins.next();
        // Plugins are checked against the type again after the extension's own filter.
        if (currentPlugin.IPlugin_getType().equals(pluginTypeFilter))
        {
          pluginBag.add(currentPlugin);
        }
      }
    }
    return (IPlugin[]) pluginBag.toArray(KExtensionConstants.kZeroLengthPluginArray);
  }

  private List getExtensionsList()
  {
    // fExtensionList is set when the object is built and never nulled here, so this branch is not
    // reached in practice.
    if (fExtensionList == null)
    {
      loadExtensions();
    }
    return fExtensionList;
  }

  private List locateAndLoadExtensions(IExtensionLocator[] locatorArray, Collection typeFilter)
  {
    Map extensionProxies = new HashMap();
    for (int x = 0; x < locatorArray.length; x++)
    {
      IExtensionProxy[] locatedExtensionProxies = locatorArray[x].IExtensionLocator_locateExtensionProxies();
      for (int i = 0; i < locatedExtensionProxies.length; i++)
      {
        IExtensionProxy extensionProxy = locatedExtensionProxies[i];
        // A null filter accepts every type.
        if (typeFilter != null && !typeFilter.contains(extensionProxy.IExtensionProxy_getType()))
        {
          fFeedback.verbose("Ignoring extension " + extensionProxy.IExtensionProxy_getName() + " of type " + extensionProxy.IExtensionProxy_getType() + ".");

        }
        else if (extensionProxies.containsKey(extensionProxy.IExtensionProxy_getName()))
        {
          // If this a duplicate, do not load it and report this as an error to the user
          fFeedback.warn(fLocalizer.IStringLocalizer_getFormattedLocalizedString("Extension_Duplicate_Message", new String[] { extensionProxy.IExtensionProxy_getName() }));

          // close the extension proxy lock if it holds the lock
          if (extensionProxy instanceof JarExtensionProxy)
          {
            try
            {
              ((JarExtensionProxy) extensionProxy).getfJarModule().close();
            }
            catch (IOException e)
            {
              fFeedback.error("Error while closing lock for jar of " + extensionProxy.IExtensionProxy_getName());
              fFeedback.debug("Exception: " + e.getMessage(), e);
            }
          }
        }
        else
        {
          fFeedback.debug("adding extension proxy " + extensionProxy.IExtensionProxy_getName());
          extensionProxies.put(extensionProxy.IExtensionProxy_getName(), extensionProxy);
        }
      }
    }
    // Proxies are keyed by name in a HashMap, so their order is set only by the topological sort
    // that follows.
    return loadExtensionsFromProxies(extensionProxies);
  }

  /**
   * Loads the extensions that have been supplied as parameters
   * 
   * @param extensionProxies the extensions that must be loaded
   * @return the list of loaded extensions
   */
  private List loadExtensionsFromProxies(Map extensionProxies)
  {
    List extensionProxyList = new ArrayList(extensionProxies.values());

    try
    {
      // Sorting puts dependencies before the extensions that depend on them, so their loaders
      // exist when needed. After a cycle error the list is still processed in whatever order it
      // has.
      TopologicalSorter.sort(extensionProxyList);
    }
    catch (CycleExistsException e1)
    {
      fFeedback.error("Cycle exists in proxy list", e1);
    }

    Map loadedExtensions = new HashMap();

    for (int i = 0; i < extensionProxyList.size(); i++)
    {
      IExtensionProxy extensionProxy = (IExtensionProxy) extensionProxyList.get(i);
      String extensionProxyName = extensionProxy.IExtensionProxy_getName();
      String[] dependencies = extensionProxy.IExtensionProxy_getDependencies();
      IExtension extension = null;
      fFeedback.info("Extension Name ### ->" + extensionProxyName);
      fFeedback.debug("Dependency ->" + (dependencies == null ? null : Arrays.asList(dependencies)));
      fFeedback.debug("Loaded Extensions ########### ->" + loadedExtensions + ((fExtensionList != null) ? (", " + fExtensionList) : ""));

      if (dependencies == null || dependencies.length == 0)
      {
        extension = loadExtension(extensionProxy, fParentClassloader);
      }
      else
      {
        ClassLoader[] parentClassLoaders = new ClassLoader[dependencies.length];
        for (int j = 0; j < dependencies.length; j++)
        {

          // A dependency is looked up first among extensions loaded in this pass, then among those
          // loaded earlier.
          IExtension aParentExtension = (IExtension) loadedExtensions.get(dependencies[j]);
          if (aParentExtension == null)
          {
            aParentExtension = findExtension(dependencies[j]);
          }

          if (aParentExtension != null)
          {
            parentClassLoaders[j] = aParentExtension.IExtension_getClassLoader();
          }
          else
          {
            // The slot for the missing dependency stays null, and the extension is still loaded
            // with that null parent entry.
            fFeedback.error(fLocalizer.IStringLocalizer_getFormattedLocalizedString("Extension_Invalid_Dependency_Message", new String[] { extensionProxyName, dependencies[j] }));
          }
        }

        ClassLoader theParentLoader = null;
        // A single dependency's loader is used directly; several are combined, and a missing one
        // remains as a null entry.
        if (parentClassLoaders.length == 1)
        {
          theParentLoader = parentClassLoaders[0];
        }
        else
        {
          theParentLoader = new DelegatingClassLoader(parentClassLoaders);
        }
        extension = loadExtension(extensionProxy, theParentLoader);
      }
      if (extension != null)
      {
        loadedExtensions.put(extensionProxy.IExtensionProxy_getName(), extension);
      }
    }
    // Failed extensions are left out. The result is taken from a HashMap, so its order is not the
    // dependency order.
    return new ArrayList(loadedExtensions.values());
  }

  /**
   * Loads a given extensionProxy into an extension
   * 
   * @param extensionProxy the proxy to be loaded
   * @param parentClassLoader the class loader to use as a parent
   * @return the extension object created, null when it was unsuccessful
   */
  private IExtension loadExtension(IExtensionProxy extensionProxy, ClassLoader parentClassLoader)
  {
    try
    {
      // Returns null on failure so one bad extension does not stop the rest from loading.
      IExtension extension = extensionProxy.IExtensionProxy_newInstance(fFeedback, parentClassLoader);
      return extension;
    }
    catch (InvalidExtensionException iee)
    {
      // this is a normal warning and parameter exception
      String message = iee.ILocalizableException_getLocalizableMessage().ILocalizableMessage_getLocalizedMessage(fLocalizer);
      fFeedback.warn(message);
    }
    catch (Throwable t)
    {
      // Throwable is caught, so even Errors from the extension's own code are reported instead of
      // being passed on.
      fFeedback.error("Unexpected error loading extension ", t);
      logErrorValidationFeedback("Unexpected error loading extension ", t);
    }
    return null;
  }

  private void logErrorValidationFeedback(String message, Throwable cause)
  {
    if (fValidationFeedbackChannel != null)
    {
      fValidationFeedbackChannel.error(message, cause);
    }
  }

  /**
   * <p>
   * Assures that the depending class loaders of all extensions is complete and
   * up to date.
   * </p>
   * 
   * <p>
   * Each extension gets as parent the class loader of its dependency, a
   * delegating class loader over several dependencies, or the given parent
   * loader when it has none.
   * </p>
   * 
   * @param feedback an initialized module feedback channel to send messages to
   * @param extensions an initialized array
   * @param parentLoader the parent for extensions without dependencies
   */
  public static void finalizeClassLoaderDependencies(IModuleFeedbackChannel feedback, IExtension[] extensions, ClassLoader parentLoader)
  {
    HashMap loaderMap = new HashMap();

    // make sure that no cycles exist in extension dependencies
    try
    {
      // Sorts the caller's array in place; the loop below relies on dependencies coming first, so
      // loaderMap already holds their loaders.
      TopologicalSorter.sort(extensions);
    }
    catch (CycleExistsException e1)
    {
      feedback.error("Extensions contain circular dependency", e1);
    }

    for (int i = 0; i < extensions.length; i++)
    {
      String[] dependencies = extensions[i].IExtension_getDependencies();
      ClassLoader parent;
      if (dependencies == null || dependencies.length == 0)
      {
        parent = parentLoader;
      }
      else
      {
        ClassLoader[] parentLoaders = new ClassLoader[dependencies.length];
        for (int j = 0; j < dependencies.length; j++)
        {
          parentLoaders[j] = (ClassLoader) loaderMap.get(dependencies[j]);
          if (parentLoaders[j] == null)
          {
            feedback.error("Extension Depending Error. Extension: " + extensions[i].IExtension_getName() + " depends on extension " + dependencies[j] + " which wasn't found");
          }
        }
        if (parentLoaders.length == 1)
        {
          parent = parentLoaders[0];
        }
        else
        {
          parent = new DelegatingClassLoader(parentLoaders);
        }
      }
      try
      {
        extensions[i].IExtension_setParentClassLoader(parent);
      }
      catch (InvalidExtensionException e)
      {
        feedback.error("Invalid extension", e);
      }
      // The loader is read after the parent is set, so later dependants see the updated loader.
      loaderMap.put(extensions[i].IExtension_getName(), extensions[i].IExtension_getClassLoader());
    }
  }

}
