/*
 * An extension whose jar content is copied into an InMemoryJarFile, so that writing that one
 * object serializes it and reading it back rebuilds it. Both constructors pass the jar name and
 * main attributes to AExtension.initialize and then read the rest from the manifest. A missing
 * name or plugin list raises InvalidExtensionException. No class loader exists until
 * IExtension_setParentClassLoader runs. IExtension_unload undoes IExtension_load in reverse order
 * and then drops the class loaders.
 */
package com.dorratra.util.extension;

import com.dorratra.util.StringUtils;
import com.dorratra.util.adt.AttributesStringDictionaryReader;
import com.dorratra.util.adt.IStringDictionaryReader;
import com.dorratra.util.exception.UnexpectedExceptionError;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.io.IConstructorExternalizable;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.text.MultipleResourceBundleStringLocalizer;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

public class MemoryExtension extends AExtension implements IConstructorExternalizable 
{
	private final InMemoryJarFile fJarFile;
	private String fName;
	private String fClassloaderKey;
	private String fType;
	private int fVersion;
	private List fDependencies;
	private MultipleResourceBundleStringLocalizer fExtensionLocalizer;
	private List fPluginList;
	private ClassLoader fParentLoader;
	private IStringDictionaryReader fAttributesReader;
	private ClassLoader fClassLoader;
	private int fRank;
	private IModuleFeedbackChannel fModuleFeedback;

	/**
	 * Rebuilds from a stream that carries no feedback channel, so fModuleFeedback stays null and
	 * this class's own loader is the localizer parent. InvalidExtensionException is not declared
	 * by this constructor, so it is wrapped in an unchecked error.
	 */
	public MemoryExtension(ObjectInput in) throws IOException, ClassNotFoundException {
		fJarFile = (InMemoryJarFile)in.readObject();
		try {
			super.initialize(fJarFile.getName(), fJarFile.getMainAttributes());
			initialize(null, getClass().getClassLoader());
		} catch (InvalidExtensionException e) {
			throw new UnexpectedExceptionError(e);
		}
	}

	/**
	 * The passed JarFile's name becomes the source that IExtension_getSource reports.
	 */
	public MemoryExtension(JarFile jarFile, IModuleFeedbackChannel feedback, ClassLoader parentClassLoader) throws IOException, InvalidExtensionException {
		fJarFile = new InMemoryJarFile(jarFile);
		super.initialize(jarFile.getName(), fJarFile.getMainAttributes());

		initialize(feedback, parentClassLoader);
	}
	
	/**
	 * fName is read before buildPluginList because the errors of Plugin's constructor call
	 * IExtension_getName. IExtension_getSource works from the start because fJarFile is set by
	 * both constructors before this runs.
	 */
	private void initialize(IModuleFeedbackChannel feedback,
							ClassLoader parentClassLoader) throws InvalidExtensionException
	{
		fName = getMainAttributeValueOrThrow(KExtensionConstants.kExtensionNameKey);
		fModuleFeedback = feedback;
		fClassloaderKey = getMainAttributeValue(KExtensionConstants.kExtensionClassloaderKey);
		fType = getMainAttributeValue(KExtensionConstants.kExtensionTypeKey);
		String commaSeparatedDependencies = getMainAttributeValue(KExtensionConstants.kExtensionDependsKey);
		// A missing depends-on attribute gives an empty list, and otherwise the value is split on
		// commas by StringUtils.parseAndTrimList.
		String[] deps = commaSeparatedDependencies == null ? new String[0] : 
			StringUtils.parseAndTrimList(commaSeparatedDependencies, KExtensionConstants.kExtensionClassSeparator);
		fDependencies = Arrays.asList(deps);
		fVersion = getValidatedVersion();
		fPluginList =
			buildPluginList(this,
				getMainAttributeValueOrThrow(KExtensionConstants.kExtensionPluginsListKey));
		fExtensionLocalizer =
			buildStringLocalizer(feedback, parentClassLoader, getMainAttributeValue
				(KExtensionConstants.kExtensionLocalizedResourceListKey));
		// Reads the same main attributes that were handed to AExtension.initialize.
		fAttributesReader = new AttributesStringDictionaryReader(fJarFile.getMainAttributes());
	}

	/**
	 * Only the jar content is written, and the ObjectInput constructor works out every other field
	 * again from it.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(fJarFile);
	}
	
	public String IExtension_getName(){
		return fName;
	}
	
	/**
	 * Each call builds a new loader. When Bundle-ClassPath jars exist, an in-memory loader over
	 * them is put between the given loader and the extension's own jar.
	 */
	public void IExtension_setParentClassLoader (ClassLoader loader) throws InvalidExtensionException {
		loader = JarURLPhysicalModule.getBundleClassLoaders (fModuleFeedback, loader, fJarFile);
		fParentLoader = loader;
		fClassLoader = new InMemoryJarClassLoader (fParentLoader, fJarFile);
	}
	
	public String IExtension_getClassloaderKey(){
		return fClassloaderKey;
	}
	
	public String IExtension_getType(){
		return fType;
	}
	
	public int IExtension_getVersion(){
		return fVersion;
	}
	
	public String IExtension_getSource(){
		return fJarFile.getName();
	}
	
	public String [] IExtension_getDependencies() {
		// Returns a new array on each call.
		return (String [])fDependencies.toArray(new String[0]);
	}
	
	public ClassLoader IExtension_getClassLoader () {
		return fClassLoader;
	}
	
	public IStringLocalizer IExtension_getStringLocalizer(IStringLocalizer fallback) {
		return new ExtensionStringLocalizer(fExtensionLocalizer, fallback);
	}
	
	public IPlugin [] IExtension_getFilteredPluginList(String pluginFilter) {
		return getFilteredPluginList (fPluginList, pluginFilter);
	}
	
	public IStringDictionaryReader IExtension_getAttributes() {
		return fAttributesReader;
	}	
	
	//ITopologicalSortNode Plumbing
	public String ITopologicalSortNode_getId() {
		// The extension name doubles as the sort node id, and ITopologicalSort_getDependencies
		// returns the depends-on names.
		return IExtension_getName();
	}
			
	//ITopologicalSort Plumbing
	public String [] ITopologicalSort_getDependencies() {
		return IExtension_getDependencies();
	}

	//ITopologicalSortInternal Plumbing
	public int ITopologicalSort_getRank() { return fRank; }
	public void ITopologicalSort_setRank(int v) { fRank = v; }
	
	/**
	 * The base load runs before any plugin load callbacks.
	 */
	public void IExtension_load() {
		load();
		loadPlugins(fPluginList);
	}
	
	/**
	 * Plugins unload before the base unload, the reverse of IExtension_load. A loader that is both
	 * Closeable and eager gets both close calls, and IOExceptions from either are ignored.
	 */
	public void IExtension_unload () {
		unloadPlugins (fPluginList);
		unload ();
		if (fClassLoader instanceof Closeable){
			try {
				((Closeable)fClassLoader).close();
			} catch (IOException e) {
			}
		}
		if (fClassLoader instanceof EagerAllPermissionsClassLoader){
			try {
				((EagerAllPermissionsClassLoader)fClassLoader).closeInternal();
			} catch (IOException e) {
			}
		}
		// Dropping both references lets the loader and its classes be collected, and System.gc
		// only asks for a collection.
		fClassLoader = null;
		fParentLoader = null;
		System.gc ();
	}
}
