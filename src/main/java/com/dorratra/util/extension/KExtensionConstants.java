/*
 * Names, in one place, the manifest attribute keys, separators, jar URL fragments and fallback
 * labels that the extension classes share. It also has one helper that builds the per-plugin key
 * prefix. A plugin attribute key is kPluginKeyPrefix, then the plugin label, then a dash, then a
 * suffix such as kPluginNameKeySuffix. Plugin strips that prefix to read its own values.
 */
package com.dorratra.util.extension;

public class KExtensionConstants
{
	public static final String kCustomClassloaderSystemProperty = "com.dorratra.extension.classloader";
	
    public static final int kCurrentVersion = 1;
    
    /**
     * Shared empty arrays that serve as empty results or as toArray type hints.
     */
    public static final IExtension[] kZeroLengthExtensionArray = new IExtension[0];
    
    public static final IPlugin[] kZeroLengthPluginArray = new IPlugin[0];
    
    public static final String kExtensionNameKey = "com-wily-Extension-Name";
    
    public static final String kExtensionEclipseBundleSymbolicNameKey = "Bundle-SymbolicName";
    
    public static final String kExtensionEclipseBundleNameKey = "Bundle-Name";
    
    public static final String kExtensionLocationKey = "com-wily-Extension-Location";
    
    public static final String kExtensionTypeKey = "com-wily-Extension-Type";
    
    public static final String kExtensionClassloaderKey = "com-wily-Extension-Classloader-Key";
 
    public static final String kExtensionDependsKey = "com-wily-Extension-depends-on";
    
    public static final String kExtensionVersionKey = "com-wily-Extension-Version";

    public static final String kExtensionLocalizedResourceListKey = "com-wily-Extension-Localized-Resource-List";
    
    public static final String kExtensionClassLoader = "com-wily-Extension-ClassLoader";

    public static final String kExtensionPluginsListKey = "com-wily-Extension-Plugins-List";
    
    public static final String kExtensionAssemblyContainer = "com-wily-Extension-Assembly-Container";

    public static final String kPluginKeyPrefix = "com-wily-Extension-Plugin-";
    
    public static final String kPluginNameKeySuffix = "Name";
    
    public static final String kPluginTypeKeySuffix = "Type";
    
    public static final String kPluginVersionKeySuffix = "Version";

    public static final String kPluginEntryPointClassKeySuffix = "Entry-Point-Class";
    
    /**
     * Comma-separated nested jars that JarURLPhysicalModule.getBundleClassLoaders loads into
     * memory.
     */
    public static final String kManifestBundleClassPathKey = "Bundle-ClassPath";
    
    /**
     * Space-separated jar paths that JarURLPhysicalModule resolves against the module's parent
     * URL.
     */
    public static final String kManifestClassPathKey = "Class-Path";
    
    /**
     * Separates the names in the depends-on list that MemoryExtension parses.
     */
    public static final String kExtensionClassSeparator = ",";
    
    public static final String kClassPathSeparator = " ";
    
    public static final String kManifestSetKeyValueSeparator = "=";
    
    public static final String kJarExtensionName = ".jar";
    
    /**
     * With kJarURLTailString it wraps a URL as "jar:" + url + "!/", added only where missing.
     */
    public static final String kJarURLHeaderString = "jar:";
    
    public static final String kJarURLTailString = "!/";
    
    /**
     * Matched ignoring case when jar entries are scanned for a manifest.
     */
    public static final String kJarManifestPath = "META-INF/MANIFEST.MF";
    
    public static final String kNameAttribute = "com-wily-Name";
    
    public static final String kReleaseAttribute = "com-wily-Release";
    
    public static final String kBuildAttribute = "com-wily-Build";
    
    public static final String kUnknownName = "<Unknown Name>";

    public static final String kUnknownRelease = "<Unknown Release>";

    public static final String kUnknownBuild = "<Unknown Build>";
    
    public static final String kAspectJar = "com-wily-Extension-AspectJar";
    
    public static final String kExtensionUseEagerClassLoader = "Eager";
    
    public static final String kEclisePluginExtensionType = "Eclipse-Plugin";
    
    public static final String kJavaVersionCompatibilityKey = "Java-Version-Compatibility";
    
    /**
     * For label Foo the result is kPluginKeyPrefix followed by "Foo-", so the plugin's name key is
     * that text plus kPluginNameKeySuffix. Plugin calls this while it is being built, so its label
     * must already be set.
     */
    public static String buildPluginAttributeKeyPrefix(IPlugin plugin)
    {
        return new StringBuffer().append(KExtensionConstants.kPluginKeyPrefix).append(plugin.IPlugin_getLabel()).append("-").toString();      
    }
}
