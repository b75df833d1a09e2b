/*
 * Reads just enough of an extension jar's manifest (name, dependencies and type) to order
 * extensions by dependency before any class loader exists. IExtensionProxy_newInstance creates the
 * full JarExtension on demand and gives it its class loader. A jar without the extension name
 * attribute can be accepted as an Eclipse plugin, taking its name and dependencies from OSGi
 * bundle headers. Proxies compare and hash by name alone.
 */
package com.dorratra.util.extension;

import com.dorratra.util.StringUtils;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.text.FormattedLocalizableMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;

public class JarExtensionProxy implements IExtensionProxy{    
    
    private final ExtendedFile fTargetFile;
    private final JarURLPhysicalModule fJarModule;
    private final String fName;
    /**
     * Set in the constructor, from Require-Bundle for Eclipse plugins and from
     * com-wily-Extension-depends-on otherwise; empty rather than null when absent.
     */
    private List fDependencies;
    /**
     * Eclipse-Plugin for bundle jars; otherwise the trimmed com-wily-Extension-Type value, which
     * may be absent.
     */
    private String fType;
    
    private int fRank;
    
    /**
     * With loadEclipsePluginsIfPossible false, a jar lacking com-wily-Extension-Name is rejected
     * with InvalidExtensionException.
     */
    public JarExtensionProxy(ExtendedFile targetFile, boolean loadEclipsePluginsIfPossible) throws InvalidExtensionException{
        fTargetFile = targetFile;
        String name;
        
        //Load jar file
        try
        {
            fJarModule = new JarURLPhysicalModule(fTargetFile.toURL());
            name = null;
        }
        catch (IOException e)
        {
            throw new InvalidExtensionException("Invalid jar file", e,new FormattedLocalizableMessage("Extension_Invalid_Jar_File_Message", new String[]{fTargetFile.getAbsolutePath()}));
        }
        
        // If the jar file is an eclipse plugin then support that format.
        try{
            name = getMainAttributeValueorThrow("com-wily-Extension-Name");
        }catch(InvalidExtensionException e){
            if(loadEclipsePluginsIfPossible){
                //If the base name attribute is missing then check to see if its an eclipse plugin.
                String bname = getMainAttributes().getValue("Bundle-SymbolicName");
                if(bname == null){
                    bname = getMainAttributes().getValue("Bundle-Name");
                }
            
                if(bname != null){
                    // Bundle headers can carry directives after a semicolon, and only the part
                    // before it is kept. For example, org.example.core;singleton:=true gives
                    // org.example.core. A leading semicolon is left in place.
                    int index = bname.indexOf(';');
                    if(index > 0){
                        bname = bname.substring(0, index);
                    }
                    name = bname;
                    //Pull the dependencies for an eclipse plugin.
                    String depends = getMainAttributes().getValue("Require-Bundle");
                    if(depends != null){
                        fDependencies = new ArrayList();
                        StringTokenizer tok = new StringTokenizer(depends, ",");
                        while(tok.hasMoreElements()){
                            String dep = tok.nextToken();
                            // Commas inside quoted values are not separators, so tokens are
                            // rejoined while the quote count is odd. Example:
                            // a;bundle-version="[1.0,2.0)",b splits into a;bundle-version="[1.0
                            // with one quote, then 2.0)" is appended to reach two quotes. Cutting
                            // at the semicolon gives a, and b follows.
                            while((dep.length() - dep.replace("\"", "").length()) % 2 != 0 && tok.hasMoreTokens()){
                                dep = dep + "," + tok.nextToken();
                            }
                            index = dep.indexOf(';');
                            if(index > 0){
                                dep = dep.substring(0, index);
                            }
                            fDependencies.add(dep);
                        }
                    }else{
                        fDependencies = Collections.EMPTY_LIST;
                    }
                    fType = "Eclipse-Plugin";
                    // Returns early, skipping the extension attribute reads below; the finally
                    // block still assigns fName.
                    return;
                }
            }
            throw e;
        }finally{
            // Runs on every exit, including the early return and the rethrow, so the final field
            // is assigned exactly once.
            fName = name;
        }
        
        String commaSeparatedDepends = getMainAttributeValue("com-wily-Extension-depends-on");
        // Entries are split on commas and trimmed by StringUtils.parseAndTrimList. No attribute
        // means no dependencies.
        String[] deps = commaSeparatedDepends == null ? new String[0] : StringUtils.parseAndTrimList(commaSeparatedDepends, ",");
        fDependencies = Arrays.asList(deps);
        fType = getMainAttributeValue("com-wily-Extension-Type");
    }
    
    public String IExtensionProxy_getName(){
       return fName;
    }
    
    public String[] IExtensionProxy_getDependencies(){
        return (String[])fDependencies.toArray(new String[0]);
    }
    
    public String IExtensionProxy_getType(){
        return fType;
    }
    
    /**
     * Builds the full extension and its class loader right away, passing on this proxy's file,
     * name and dependency list.
     */
    public IExtension IExtensionProxy_newInstance(IModuleFeedbackChannel feedback, ClassLoader parentClassLoader) throws InvalidExtensionException{
        JarExtension retval = new JarExtension(fName, IExtensionProxy_getDependencies(), feedback, fTargetFile);
        retval.IExtension_setParentClassLoader(parentClassLoader);
        return retval;
    }
    
    //Local Methods
    Attributes getMainAttributes(){
        return fJarModule.getManifest().getMainAttributes();
    }
    
    private String getMainAttributeValueorThrow(String key) throws InvalidExtensionException{
        String value = getMainAttributes().getValue(key);
        if (null == value) {
          throw new InvalidExtensionException(
              new FormattedLocalizableMessage("Extension_Missing_Required_Manifest_Attribute_Message",
                  new String[] {fName, fTargetFile.getAbsolutePath(), key}));
        }
        return value;
      }
    
     /**
      * Values are passed through StringUtils.trim before being returned.
      */
     String getMainAttributeValue(String key){
        String value = getMainAttributes().getValue(key);
        return StringUtils.trim(value);
    }
     
     
    
    //Generic Methods
    public boolean equals(Object obj){
        // Only the name is compared, so proxies for different jars that declare the same extension
        // name are equal, matching hashCode.
        if(!(obj instanceof JarExtensionProxy)){
            return false;
        }
        JarExtensionProxy other = (JarExtensionProxy)obj;
        if(other.IExtensionProxy_getName().equals(fName)){
            return true;
        }
        return false;
    }
    
    public String toString()
    {
        StringBuilder bui = new StringBuilder();
        bui.append("Jar File Extension -");
        bui.append(fName);
        bui.append("Located at -");
        bui.append(fTargetFile.getAbsolutePath());
        return bui.toString();
    }
    
    public int hashCode(){
        return fName.hashCode();
    }
    
    //Topological Sort methods
    public String ITopologicalSortNode_getId() {
        return IExtensionProxy_getName();
    }

    public String[] ITopologicalSort_getDependencies() {
        return IExtensionProxy_getDependencies();
    }

    public int ITopologicalSort_getRank() {
        return fRank;
    }

    public void ITopologicalSort_setRank(int v) {
        fRank = v;
    }

	public JarURLPhysicalModule getfJarModule() {
		return fJarModule;
	}

   
}
