package com.dorratra.rave.agent.config.parser;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.rave.agent.IAgentConfiguration;
import com.dorratra.rave.agent.IListenerContainer;
import com.dorratra.rave.agent.config.ConfigException;
import com.dorratra.rave.agent.config.IDataSourceConfig;
import com.dorratra.rave.agent.config.IUpdatingDataSourceConfig;
import com.dorratra.rave.agent.ds.IDataSourceListener;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.ds.exception.StopCollectionException;
import com.dorratra.util.PropertyNotFoundException;
import com.dorratra.util.PropertySubstitutionStringParser;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.text.IStringLocalizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.crimson.jaxp.DocumentBuilderFactoryImpl;
import org.apache.crimson.tree.CommentNode;
import org.apache.crimson.tree.TextNode;
import org.apache.crimson.tree.XmlWriteContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the change-detector XML, registers datasource types and instances, and can rewrite the
 * file with elements that datasource configs have updated.
 */
public class ConfigFileParser {

  public static final String VERSION_71="7.1";
  public static final String CURRENT_VERSION = "8.0";
  
  private final static String CHANGE_DETECTOR = "change-detector";
  private final static String CLASS = "class";  
  private final static String NAME = "name";
  private final static String DISPLAY_NAME = "displayName";
  private final static String DATA_SOURCE_INST = "datasource-instance";
  private final static String DATA_SOURCE_TYPE = "datasource-type";
  private final static String BATCH_SIZE = "batch-size";
  
  private static final String assumeWindowsProperty = "introscope.changeDetector.config.assumeWindows";

  /**
   * Maps a datasource-type name to the Class loaded for it.
   */
  protected HashMap fElementTypeToParserMap;
  private IListenerContainer fListenerContainer;
  private final IAgent fAgent;
  private final IModuleFeedbackChannel fFeedback;
  private final IStringLocalizer fLocalizer;
  /**
   * Names of contexts already registered; a repeat name is rejected in parseElement.
   */
  private Set fContexts;
  /**
   * Context name to replacement element, for every config that asked for an update.
   */
  private HashMap fUpdatedDataSourceConfigElements;
  /**
   * Subset of the updates whose element replaces the existing one outright instead of being backed
   * up.
   */
  private HashMap fOverridingDataSourceConfigElements;
  private Document fCachedDocument;
  private IAgentConfiguration fConfig;
  
  public ConfigFileParser( IListenerContainer listenerContainer,
                           IAgentConfiguration config, 
                           IAgent agent,
                           IModuleFeedbackChannel feedback,
                           IStringLocalizer localizer ) {
    this(listenerContainer, config, new HashSet(), agent, feedback, localizer);
  }
  
  public ConfigFileParser( IListenerContainer listenerContainer,
                           IAgentConfiguration config, 
                           HashSet existingContexts,
                           IAgent agent,
                           IModuleFeedbackChannel feedback,
                           IStringLocalizer localizer ) {
    fListenerContainer = listenerContainer;
    fAgent = agent;
    fFeedback = feedback;
    fLocalizer = localizer;
    fElementTypeToParserMap = new HashMap();
    fContexts = existingContexts;
    fUpdatedDataSourceConfigElements = new HashMap();
    fOverridingDataSourceConfigElements = new HashMap();
    fConfig = config;
  }

  /**
   * <code>resetParser</code> allows for the reuse of an already
   * instantiated parser from a previous invocation.
   */
  public void resetParser(HashSet contexts) {
    fElementTypeToParserMap.clear();
    fContexts = contexts;
    fUpdatedDataSourceConfigElements.clear();
    fOverridingDataSourceConfigElements.clear();
    fCachedDocument = null;
  }

  
  public void parse( InputStream input ) {
    ClassLoader tmpClassLoader = Thread.currentThread().getContextClassLoader();
    // The context class loader is switched to this class's loader so that the XML parser and
    // datasource classes resolve from it; the finally block restores it even on early return.
    Thread.currentThread().setContextClassLoader(ConfigFileParser.class.getClassLoader());
    try {
      InputSource source = new InputSource( input );
      DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
      DocumentBuilder builder;
      try {
        builder = factory.newDocumentBuilder();
      } catch( ParserConfigurationException e ) {
        // if we can't create the builder, we have to stop
        fFeedback.error( "Fatal error, config file will not be parsed!", e );
        return;
      }
      // external entities are never loaded while reading the config file
      builder.setEntityResolver( new EntityResolver() {
        public InputSource resolveEntity( String publicId, String systemId ) {
          return new InputSource( new StringReader( "" ) );
        }
      } );

      Document document;
      try {
        document = builder.parse( source );
      } catch( SAXException e ) {
        fFeedback.error( "Fatal error, config file will not be parsed!", e );
        return;
      } catch( IOException e ) {
        fFeedback.error( "Fatal error, config file will not be parsed!", e );
        return;
      }
      parseDocument( document );
      // Cached only after a successful parse; updateDocument needs it and would fail on null.
      fCachedDocument = document;
    } finally {
      Thread.currentThread().setContextClassLoader(tmpClassLoader);
    }
  }

  private void updateDocument(OutputStream out, boolean isOverridingExistingDocument) throws IOException {
    // we must use the agents line seperator (windows or unix) to write the XML data consistently
    StringBuffer outBuffer = new StringBuffer();
    String lineSeparator = System.getProperty("line.separator");
    // Falls back to Unix line endings if the property is unavailable.
    if (lineSeparator == null) lineSeparator = "\n"; // if we can't read system property
    
    outBuffer.append("<"+CHANGE_DETECTOR+">");
    updateDocument(fCachedDocument, isOverridingExistingDocument, outBuffer);
    outBuffer.append("</"+CHANGE_DETECTOR+">");
    // On CRLF platforms every LF becomes CRLF, and one separator is added at the end: "a\nb"
    // becomes "a\r\nb\r\n". Existing CRs in the text are not stripped.
    if (lineSeparator.equals("\r\n")) {
      String output = outBuffer.toString();
      outBuffer = new StringBuffer();
      int index = 0;
      while (index != -1){
        int tempIndex = output.indexOf('\n',index);
        if ( tempIndex==-1){
          outBuffer.append(output.substring(index));
          outBuffer.append(lineSeparator);
          index=-1;
        } else{
          outBuffer.append(output.substring(index,tempIndex));
          outBuffer.append(lineSeparator);
          index = tempIndex+1;
        }
      }
    }
    // Bytes use the platform default charset.
    out.write(outBuffer.toString().getBytes());
    // An override pass keeps the update map so a later plain update can still write those
    // elements; both passes empty the override map.
    if(!isOverridingExistingDocument){
      fUpdatedDataSourceConfigElements.clear();
    }
    fOverridingDataSourceConfigElements.clear();
  }
  
  public void overrideDocument(OutputStream out) throws IOException {
    updateDocument(out, true);
  }

  public void updateDocument(OutputStream out) throws IOException {
    updateDocument(out, false);
  }
  
  private void updateDocument( Document document, boolean isOverridingExistingDocument, StringBuffer out) throws IOException {
    Node child = document.getFirstChild();
    String childName = child.getNodeName();
    // Only the first child is checked, so a leading comment or processing instruction before the
    // root makes the file look malformed.
    if( !CHANGE_DETECTOR.equals( childName ) ) {
      fFeedback.error( "Fatal error, mal-formed rave configuration file!" );
      return;
    }

    for( child = child.getFirstChild(); child != null; child = child.getNextSibling() ) {

      // DataSource info.
      if( child instanceof Element ) {
        if( DATA_SOURCE_INST.equals(child.getNodeName())) {
          updateAndWriteElementIfNeeded( (Element) child , isOverridingExistingDocument , out );
        } else {
          // Elements other than datasource-instance are written back unchanged.
          out.append(child.toString());
        }
      } else if( (child instanceof CommentNode) || (child instanceof TextNode) ) {
        StringWriter stringWriter = new StringWriter();
        XmlWriteContext writeContext = new XmlWriteContext(stringWriter);

        if( child instanceof CommentNode ) {
          ((CommentNode) child).writeXml(writeContext);
        } else {
          ((TextNode) child).writeXml(writeContext);
        }
        out.append(stringWriter.getBuffer());
      } else {
        // should only happen if we're wrong with our understanding of possible node types below the "change-detector" root
        out.append(child.toString());
      }
    }
  }

  private void updateAndWriteElementIfNeeded( Element element, boolean isOverridingExistingDocument, StringBuffer out) {
    String contextName = "<undef>";
    try {
      // An instance without a name is logged and left out of the output entirely.
      contextName = ElementParserHelper.getRequiredAttribute(element, NAME);
      HashMap mapToUse = isOverridingExistingDocument ? fOverridingDataSourceConfigElements : fUpdatedDataSourceConfigElements;
      if(mapToUse.containsKey(contextName)){
        Element updatedElement = (Element)mapToUse.get(contextName);
        out.append(updatedElement.toString());
      }
      else{
        out.append(element.toString());
      }  
    } catch( ConfigException e ) {
      fFeedback.error(new StringBuilder("Could not parse context ").append(contextName).append(
          "; Context will be ignored!").toString(), e);
    }    
  }
  
  public boolean configNeedsUpdating() {
    return !fUpdatedDataSourceConfigElements.isEmpty();
  }

  public boolean configNeedsOverriding(){
    return !fOverridingDataSourceConfigElements.isEmpty();
  }

  /**
   * True when some updates are not also overrides. This assumes the override map is a subset of
   * the update map, which parseElement keeps.
   */
  public boolean configHasElementsThatNeedOnlyUpdating() {
    if(fUpdatedDataSourceConfigElements.isEmpty()){
       return false;
    }
    else if(fUpdatedDataSourceConfigElements.size() != fOverridingDataSourceConfigElements.size()){
      return true;
    }
    else return false;
  }
  
  private void parseDocument( Document document ) {
    // The root node must be "change-detector":
    Node firstChild = document.getFirstChild();

    String childName = firstChild.getNodeName();
    if( !CHANGE_DETECTOR.equals( childName ) ) {
      fFeedback.error( "Fatal error, mal-formed rave configuration file!" );
      return;
    }

    // Two passes: every datasource-type is registered first, so an instance may come before its
    // type in the file.
    Node child;
    for( child = firstChild.getFirstChild(); child != null; child = child.getNextSibling() ) {
      if( child instanceof Element ) {
        if( DATA_SOURCE_TYPE.equals( child.getNodeName() ) ) {
          addDataSource( (Element) child );
        } 
      }
    }    
    
    for( child = firstChild.getFirstChild(); child != null; child = child.getNextSibling() ) {

      // DataSource info.
      if( child instanceof Element ) {
        if( DATA_SOURCE_INST.equals(child.getNodeName())) {
          parseElement( (Element) child );
        } else if( DATA_SOURCE_TYPE.equals( child.getNodeName() ) ) {
          // skip here because these have been processed already
        } else {
          // skip and don't even try to parse unexpected things
          fFeedback.error(new StringBuilder("Unknown element ").append(child.getNodeName()).append(" will be skipped!").toString());
        }
      } else {
        // totally ignore childs that are not Elements
      }
    }
  }

  private void addDataSource( Element element ) {
    String name = null;
    String className = null;
    String jarFileLocation = null;
    try {
      name = ElementParserHelper.getRequiredAttribute( element, NAME );
      className = ElementParserHelper.getRequiredAttribute( element, CLASS );
      jarFileLocation = ElementParserHelper.getOptionalAttribute( element, "jarFile");
    } catch( ConfigException e ) {
      fFeedback.error( "Could not register data source!", e );
      return;
    }
    Class dataSourceClass = null;
    try {
      // Without jarFile the class must be visible to this class's loader via Class.forName.
      if(jarFileLocation == null){
        /* No jarFileLocation set in the data source config, so just assume it's on the CP. */
        dataSourceClass = Class.forName( className );
        fElementTypeToParserMap.put( name, dataSourceClass );
      }
      else{
          /* Load the class from the location specified
           * using the data source jarFile attribute... 
           */
          try{
             /* Treat the jar file URL as a classpath entry which could be a path to jar (not classes) dirs. Some paths could be
             * needed by the jar file. However first resolve any property substitution strings in the jarFile spec.
             */
            String [] urlStrings = getDriverURLStrings(jarFileLocation);
            URL[] jarURLs = getURLFromStrings(urlStrings);
            // Each jarFile datasource gets its own loader whose parent is this class's loader.
            URLClassLoader cl = new URLClassLoader(jarURLs,ConfigFileParser.class.getClassLoader());
            dataSourceClass = cl.loadClass(className);
            fElementTypeToParserMap.put(name, dataSourceClass);
          }
          catch (PropertyNotFoundException pnfe){
            fFeedback.error(new StringBuilder("Property in jarFile attribute for data source ")
                .append(name).append(
                    " could not be resolved.  Data source not registered!").toString());
            fFeedback.verbose(pnfe);
          }
          catch (MalformedURLException mue){
            fFeedback.error(new StringBuilder("Malformed URL Exception caught while creating URLs based on jarFile attribute for data source ")
                .append(name).append(".  Data source not registered!").toString());
            fFeedback.verbose(mue);
          }
          catch (SecurityException se){
            fFeedback.error(new StringBuilder("Class ")
                            .append(className)
                            .append(" for data source ")
                            .append(name)
                            .append(" could not be loaded due to security permissions. Data souce not registered!").toString());
            fFeedback.verbose(se);
          }
      }   
    } catch( ClassNotFoundException e ) {
      fFeedback.error(new StringBuilder( "Class " )
                          .append(className)
                          .append(" for data source ")
                          .append(name)
                          .append(" not found. Data souce not registered!").toString() );
    }   
    
  }
  
  private void parseElement( Element element ) {
    String contextName = "<undef>";
    try {
      // Handle the name of the context, and check for duplicates:
      contextName = ElementParserHelper.getRequiredAttribute( element, NAME );
      // Duplicate names, including those in existingContexts from an earlier parse, are rejected.
      if( fContexts.contains( contextName ) ) {
        throw new ConfigException( new StringBuilder( "A context with this name (" ).append( contextName ).append(
            ") already exists!" ).toString() );
      }
      if( ! isValidDataSourceName(contextName)) {
        throw new ConfigException(
            "Invalid context name.  Context name cannot include the following characters: \\, /, #, ?, \", <, >, |.  Use the displayName attribute if you wish to have a datasource that is identified by a string with one of these elments");
      }
      String contextDisplayName = ElementParserHelper.getOptionalAttribute( element, DISPLAY_NAME );
      if (contextDisplayName == null) {
          contextDisplayName = contextName;
      }
      // Handle type:
      String contextType;
      contextType = ElementParserHelper.getRequiredAttribute( element, "type" ); 

      // maximum events per scheduled execution to send to platform for this config instance
      int eventBatchSize = ElementParserHelper.getOptionalIntegerAttribute( element, BATCH_SIZE, fConfig.getProperty( "introscope.changeDetector.eventBatchSize", 10) );

      // First, find an appropriate parser:
      Class elementConfigClass = (Class) fElementTypeToParserMap.get( contextType );

      if( elementConfigClass == null ) {
        throw new ConfigException( new StringBuilder("Datasource type \"")
            .append( contextType ).append("\" for datasource instance \"").append( contextName )
            .append( "\" is unknown.  Please verify that the correct type is being used and is defined." ).toString() );
      }

      // Now instantiate it:
      IDataSourceConfig config;
      try {
        // Datasource config classes need a public no-argument constructor.
        config = (IDataSourceConfig) elementConfigClass.newInstance();
      } catch( InstantiationException e ) {
        throw new ConfigException( new StringBuilder( "Could not create parser: " ).append( elementConfigClass.getName() ).append( "\n" ).append( e ).toString() );
      } catch( IllegalAccessException e ) {
        throw new ConfigException( new StringBuilder( "Could not create parser: " ).append( elementConfigClass.getName() ).append( "\n" ).append( e ).toString() );
      }

      // Now initialize and register it:
      initConfig( config , contextName, contextDisplayName, element , eventBatchSize);

      if(config instanceof IUpdatingDataSourceConfig){
        Element updatedElement = ((IUpdatingDataSourceConfig)config).getUpdatedXMLElement();
        if(updatedElement != null) {
          fUpdatedDataSourceConfigElements.put(contextName, updatedElement);
          // Back-up configs are recorded only as updates; others also override the existing
          // element.
          if ( ((IUpdatingDataSourceConfig)config).shouldExistingElementBeBackedUp() ){
            // only recorded as an update
          } else{
            // the updated element also overrides the existing one
            fOverridingDataSourceConfigElements.put(contextName, updatedElement);
          }
        }
      }

      // We made it here, so the element has been registered:
      fContexts.add( contextName );
    } catch( ConfigException e ) {
      fFeedback.error(new StringBuilder("Could not parse context ").append(contextName).append(
          "; Context will be ignored!").toString(), e);
    }
  }
  
  /**
   * This method establishes the polling task for this data source.
   *
   */
  protected void initConfig( IDataSourceConfig config , String contextName, String contextDisplayName, Element dataSourceRoot , int eventBatchSize) throws ConfigException {
    IPolledDataSource dataSourceMainCollection;
    {
      try {
        dataSourceMainCollection = config.parseConfig(dataSourceRoot, fAgent, fFeedback, fLocalizer);
      } catch( Exception ex ) {
        fFeedback.error(new StringBuilder("Error while parsing configuration element for ")
            .append(contextName).append("/").append(config.getDataSourceType())
            .append(". Data source WILL NOT be run!").toString(), ex);
        return;
      }
    }
    
    try {
      // Datasources that do not batch are forced to one event per run.
      eventBatchSize = config.supportsEventBatching()?eventBatchSize:1;
      IDataSourceListener listener = fListenerContainer.getListener(contextName, contextDisplayName, 
              config.getDataSourceType(), config.supportsEventDeletion(), eventBatchSize);
      
      // The task id joins type and name with ':', which isValidDataSourceName keeps out of names.
      listener.addCollectionTask(dataSourceMainCollection, config.getMainTaskSchedule(), config.getDataSourceType()+":"+contextName);
    } catch( StopCollectionException e ) {
      fFeedback.error(new StringBuilder("Collection ").append( contextName ).append( "/" ).append(
          config.getDataSourceType() ).append(" failed to start and will not run!").toString() );
    }
  }
  


  /**
   * The following characters are invalid for use in the datasource name:
   * \ / ? " < > |  : @
   * We include ':' because it is used in the delimiting between the type
   * of datasource and its name (e.g. sipAccountVerify:someName).  If it is
   * contained in the name itself, this could create a situation where the two
   * cannot be parsed correctly.
   * 
   * @return true if the datasource name is a valid name, false otherwise.
   */
  public static boolean isValidDataSourceName(String dsName) {
    
    // A null name throws NullPointerException. The set checked here omits '#', which the caller's
    // message lists.
    char[] chars = dsName.toCharArray();
    
    for (int x=0; x < chars.length; x++) {
      switch (chars[x]) {
        case ('\\'):
        case ('/'):
        case ('?'):
        case ('\"'):
        case ('<'):
        case ('>'):
        case ('|'):
        case (':'):
        case ('@'):
          return false;
      }
    }
    return true;
  }

  /**
   * Takes a String that is a classpath (like what would be provided
   * to the -classpath param of the 'java' command, for example) and returns the
   * components of the classpath in a String array.  Property substitution strings of
   * the form ${property-name} will be replaced.  If the classpath contains ${path.separator},
   * it is substituted first and the system property path.separator is used as the separator.
   * Otherwise the separator is ';' for Windows and ':' for anything else.  Whether to assume
   * Windows is read from the system property introscope.changeDetector.config.assumeWindows,
   * or, if that is not set, from the agent properties.  If neither holds true or false, Windows
   * is assumed when the classpath contains ';' or '\'.
   * @param classpath a String with the jar files for a RAVE probe driver specified like a classpath
   * @return String[] - the components of the classpath
   * @throws PropertyNotFoundException 
   */
  public static String[] getDriverURLStrings(String classpath) throws PropertyNotFoundException {
    /* First, look for the special property path.separator.  If that shows up in the classpath,
     * then that value will be substituted before anything else.
     */
    boolean substituteBefore = false;
    // With ${path.separator} present the whole string is substituted first, then split on the
    // JVM's separator.
    if(classpath.indexOf("${path.separator}") != -1) {
      substituteBefore = true;
    }
    if(substituteBefore) {
      PropertySubstitutionStringParser substitutionParser = new PropertySubstitutionStringParser(classpath,ElementParserHelper.getAgentProps());
      classpath = substitutionParser.getPropertySubstitutedString();
    }
    
    String classpathSeparator = null;
    if(substituteBefore){
      classpathSeparator = System.getProperty("path.separator");
    } else{
      /* Now is a good time to determine the initial state of whether we should assume Windows or not */
      boolean assumeWindows = false;
      boolean checkForWindowsCharacters = true;
      String assumeWindowsPropertyVal = System.getProperty(assumeWindowsProperty);
      if(assumeWindowsPropertyVal == null){
        IndexedProperties agentProps = ElementParserHelper.getAgentProps();
        if(agentProps != null){
          assumeWindowsPropertyVal = agentProps.getProperty(assumeWindowsProperty);
        }
      }
      if(assumeWindowsPropertyVal != null){
        // Only "true" or "false", in any case, stop the character guess; any other value behaves
        // as unset.
        if(assumeWindowsPropertyVal.equalsIgnoreCase("true")){
          assumeWindows = true;
          checkForWindowsCharacters = false;
        } else if(assumeWindowsPropertyVal.equalsIgnoreCase("false")){
          assumeWindows = false;
          checkForWindowsCharacters = false;
        }
      }
      
    //  Search for a ';' or '\' to test for Windows characteristics of a path.
      if(checkForWindowsCharacters) {
        // A Windows path such as "C:\lib\a.jar" with no ';' still selects ';', so it stays one
        // token.
        if(classpath.indexOf(';') != -1 || classpath.indexOf('\\') != -1) {
          assumeWindows = true;
        }
      }

      classpathSeparator = assumeWindows?";":":";
    }
    // StringTokenizer drops empty entries, so "a.jar;;b.jar" yields two components.
    StringTokenizer tokenizer = new StringTokenizer(classpath,classpathSeparator);
    ArrayList<String> tokens = new ArrayList<String>();
    while(tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        // Each component is then substituted separately, which may throw
        // PropertyNotFoundException.
        PropertySubstitutionStringParser substitutionParser = new PropertySubstitutionStringParser(token,ElementParserHelper.getAgentProps());
        token = substitutionParser.getPropertySubstitutedString();
        tokens.add(token);
    }
    return tokens.toArray(new String[tokens.size()]);
  }

  /**
   * @param urlStrings Array of Strings that are the URLs (like classpaths)
   * @return  Array of URLs
   * @throws MalformedURLException
   */
  public static URL[] getURLFromStrings(String[] urlStrings) throws MalformedURLException {
    URL[] jarURLs = new URL[urlStrings.length];
    for(int x=0;x < jarURLs.length;x++) {
      // Strings are prefixed with "file:" as given, so relative paths resolve against the working
      // directory, and a directory entry needs a trailing separator to be read as classes.
      jarURLs[x] = new URL("file:"+urlStrings[x]);
    }
    return jarURLs;
  }
  
}
