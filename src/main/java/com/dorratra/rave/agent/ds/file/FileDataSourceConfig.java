/*
 * Turns a file-monitor datasource XML element into a FileSystemMonitor built from
 * DirectoryScanSpec entries and property settings, and upgrades older config layouts along the
 * way. parseConfig resets the per-call state and calls doParse, which works on a deep clone of the
 * root. doParse stamps version 8.0 on the clone and sends each child element through parseElement,
 * which handles scan-directory, fileset and property elements. Filesets are stored by "file-set:"
 * plus name, so a fileset must appear before any scan-directory or include-fileset that names it.
 * When the clone's text ends up different from the input, notes and a useDigest property are added
 * and the clone is exposed through getUpdatedXMLElement.
 */
package com.dorratra.rave.agent.ds.file;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.rave.agent.config.ADataSourceConfig;
import com.dorratra.rave.agent.config.ConfigException;
import com.dorratra.rave.agent.config.DirectoryScanSpec;
import com.dorratra.rave.agent.config.IUpdatingDataSourceConfig;
import com.dorratra.rave.agent.config.parser.ElementParserHelper;
import com.dorratra.rave.agent.config.parser.PropertyParser;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.util.ExcludePattern;
import com.dorratra.util.GlobToRegularExpression;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.text.IStringLocalizer;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.crimson.tree.CommentNode;
import org.apache.crimson.tree.ElementNode;
import org.apache.crimson.tree.TextNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements the updating-config contract: after parsing, getUpdatedXMLElement returns the
 * rewritten element or null, and shouldExistingElementBeBackedUp returns true in every case.
 */
public class FileDataSourceConfig extends ADataSourceConfig implements IUpdatingDataSourceConfig { 
    /** properties **/
    private static final String PROP_EXPLODE_ARCHIVE_FILES = "explodeArchiveFiles";
    /**
     * Delay properties are multiplied by the multiplier of their unit attribute when parsed, so
     * the stored value already includes the unit.
     */
    private static final String PROP_DELAY_BETWEEN_ITERATIONS = "delayBetweenIterations";
    private static final String PROP_FILES_PER_ITERATION =  "filesPerIteration";

    private static final String PROP_DELAY_BETWEEN_ARCHIVE_ITERATIONS = "delayBetweenArchiveIterations";
    private static final String PROP_ARCHIVE_FILES_PER_ITERATION = "archiveFilesPerIteration"; 
    /**
     * Stored as a long, made from the int value times the data-size multiplier of the unit
     * attribute.
     */
    private static final String PROP_MAX_FILE_SIZE_TO_UPLOAD = "maxFileSizeToUpload";
    
    private static final String PROP_USE_DIGEST = "useDigest";
    
    /**
     * Attribute name read for the unit of a delay or size property; when it is absent the
     * multiplier passed as default is 1.
     */
    private static final String UNIT = "unit";

    /** the filesets */
    protected Map fFileSets = new HashMap();
    /**
     * Holds OldFileSetParser instances under the same "file-set:" keys, so that include-fileset
     * inside an old-format fileset resolves against earlier old-format filesets.
     */
    protected Map fOldFileSets = new HashMap();

    /** the scan directories to be monitored */
    protected List fScanDirectories;
    
    /**
     * Filled in by property elements and replaced on every parseConfig call; getMainTaskSchedule
     * reads it, so parseConfig must have run first.
     */
    private FileDataSourceConfigProps fDataSourceConfigProps;

    /**
     * Null unless a version upgrade or a fileset rewrite changed the clone; otherwise it holds the
     * modified clone.
     */
    protected Element updatedXMLElement;
    /**
     * When false, each fileset is first rewritten from the flat include/exclude layout. It is true
     * whenever a version attribute is present, and it is switched on once a fileset turns out to
     * have nested exclude content.
     */
    private boolean fAssumeCurrent;
    
    
    /**
     * Placeholder channel; replaced by the channel passed to parseConfig.
     */
    private IModuleFeedbackChannel fFeedback = new SystemOutFeedbackChannel("ChangeDetector_uninitialized");

    @Override
    public IPolledDataSource parseConfig(Element dataSourceRoot,
                                         IAgent agent, 
                                         IModuleFeedbackChannel feedback,
                                         IStringLocalizer localizer)
              throws ConfigException {
        // Kept so that ScanDirectoryParser can send debug output through the caller's channel.
        fFeedback = feedback;
        // A fresh list per call. Disabled scan directories are never added to it, so a config
        // whose scan directories are all disabled also fails the empty check below.
        fScanDirectories = new LinkedList();
        fDataSourceConfigProps = new FileDataSourceConfigProps();
        
        // now go ahead and parse the configuration
        doParse(dataSourceRoot);
        if (fScanDirectories.isEmpty()) {
            throw new ConfigException("No scan-directory elements defined for this datasource: " + dataSourceRoot.getAttribute("name")); 
        }
        
        // The monitor receives the collected scan specs and the properties gathered while parsing.
        return new FileSystemMonitor(fScanDirectories, fDataSourceConfigProps);
    }

    @Override
    public Schedule getMainTaskSchedule() {
    	// The delay already includes its unit multiplier from parseElement; if no delay property
    	// was given, the value is the props object's default.
    	return Schedule.getRepetetiveSchedule(fDataSourceConfigProps.delayBetweenIterations);
    }

    /**
     * Parse the configuration
     * @param dataSourceRoot
     * @throws ConfigException
     */
    protected void doParse (Element dataSourceRoot) throws ConfigException {
    	
    	// A deep clone, so upgrade edits never touch the caller's element. The children of the
    	// clone are what get parsed, so rewritten filesets are parsed in their new form.
    	Element clonedElement = (Element)dataSourceRoot.cloneNode(true);    	
        // The version is read from the original element, before the clone's attribute is
        // overwritten.
        String version = ElementParserHelper.getOptionalAttribute (dataSourceRoot, "version");

        // note that fAssumeCurrent is used to determine whether or not fileset elements
        // should be newly parsed or read as in the 7.1 version
    	updatedXMLElement = null;
    	// Outcomes by version: 8.0 leaves state as is; 7.1 is restamped 8.0 and the clone is kept
    	// for writing back; no version is restamped and turns on fileset rewriting; any other
    	// value fails.
    	fAssumeCurrent = true;
        if (version == null) {   
        	// Adding the attribute alone makes the clone's text differ from the original, so a
        	// config with no version always reaches the annotation block below.
        	clonedElement.setAttribute("version", "8.0");
        	fAssumeCurrent = false;
        }
        else if (version.equals("7.1")) {
        	// Filesets of a 7.1 config are read as-is, because fAssumeCurrent stays true; only the
        	// version stamp changes.
        	clonedElement.setAttribute("version", "8.0");
        	updatedXMLElement = clonedElement;
        }
        else if (!version.equals("8.0")) {
        	// Unknown versions are rejected before any child is parsed.
        	throw new ConfigException ("Unknown File Monitor DataSource Config Version: " + version);
        }
        	
        // parseElement may replace the children inside a fileset element but never adds or removes
        // siblings at this level, so this walk over the clone stays valid.
        for (Node child = clonedElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) 
                parseElement((Element) child);
        }
                
        // if attributes have been modified then this will be true
        if (!(clonedElement.toString().equals(dataSourceRoot.toString()))) {  
        	// Reached whenever the version was added or changed, or a fileset was rewritten. An
        	// 8.0 element gets no changes from parsing, so it skips this block.
        	TextNode textNode = new TextNode("\n\t\t");
        	
        	CommentNode commentNode = new CommentNode("One or more fileset elements were updated to fit the new schema.  "
            		+ "Please refer to the documentation on possible implications for the update");
        	
            // now, we need to add a comment to the XML 
        	
        	// check to see if unchanged elements exist
        	// inserting before when appending the comment, if there is nothing else in the config
        	Node firstChild = clonedElement.getFirstChild();
        	
        	// With children present, the result begins with the whitespace text, then the notice
        	// comment, then the original children. firstChild still refers to the first original
        	// node, so the walk below never visits the added nodes.
        	if (firstChild != null) {
        		clonedElement.insertBefore(commentNode, firstChild);
        		clonedElement.insertBefore(textNode, commentNode);
        	}
        	else {
        		// Appending the comment first gives insertBefore an anchor for the whitespace
        		// node.
        		clonedElement.appendChild(commentNode);
        		clonedElement.insertBefore(textNode, commentNode);
        	}
        	
            // create new element for Node for addition of the property
        	
        	// <property name="useDigest" value="needed" />
        	ElementNode useDigestElementNode = new ElementNode("property");
        	useDigestElementNode.setAttribute("name", "useDigest");
        	useDigestElementNode.setAttribute("value", "needed");
        	
        	// The walk finds the end of the run of property elements and puts useDigest right
        	// after the last one. Example: with children ws, property A, ws, property B, ws,
        	// fileset F, it reaches F with lastProperty B and inserts before the whitespace
        	// following B.
        	if (firstChild != null) {
	            // check property elements
	            // set once the insertion point has been found and the property added
	            boolean inserted = false;
	           	// The walk starts from the first original child, so the notice comment just
	           	// inserted ahead of it is never examined.
	           	Node currentNode = firstChild;
	           	// Stays null until a property element has been passed; null means the new element
	           	// belongs in front of the first non-text node.
	           	Node lastProperty = null;

	            // Every branch either moves to the next sibling or inserts and sets inserted, and
	            // the nodes end after a finite number of steps, so the loop ends.
	            while (!inserted) {
	            	if (currentNode instanceof Element) {           		
	            		// The first element that is not a property marks the end of the property
	            		// run.
	            		if (!(currentNode.getNodeName().equals("property"))) {
	           				if (lastProperty != null) {
	           					// Inserting before the sibling that follows the last property
	           					// keeps the new property next to the existing ones, ahead of the
	           					// whitespace that separated them from what followed.
	           					currentNode = lastProperty.getNextSibling();
	           				}
	           				else {
	           					// With no property before it, the element goes before the first
	           					// non-text node. Example: ws, fileset F places useDigest in front
	           					// of F.
	           					currentNode = firstChild;
	           					
	       	                	// skip through whitespace
	       	                	while ((currentNode instanceof TextNode) &&
	       	                	       (currentNode != null)) {
	           						currentNode = currentNode.getNextSibling();
	       	                	}
	           				}

	            			// A null anchor makes insertUseDigestElement append at the end.
	            			if (currentNode == null) {
	            				insertUseDigestElement(clonedElement, null);
	            			}
	            			else {
	            				insertUseDigestElement(clonedElement, currentNode);	            			
	            			}
	            			
	            			inserted = true;
	            			continue;
	            		}
	            		else { 
	            			// A property that is the last node means every element so far was a
	            			// property, so the new one is appended.
	            			if (currentNode.getNextSibling() == null) {
	            				insertUseDigestElement(clonedElement, null);
	            				inserted = true;
	            			}
	            			else {
	            				// Remembers the latest property passed so that the insertion point
	            				// can be placed right after it.
	            				lastProperty = currentNode;
	            				currentNode = currentNode.getNextSibling();
	            			}
	            		}             		
	            	}
	            	else {
	            		// not Element
	            		if (currentNode.getNextSibling() == null) {
	    					// Only text or comment nodes remained until the end, so the new
	    					// property is appended.
	    					insertUseDigestElement(clonedElement, null);
	            			inserted = true;
	                	}
	    				else {
	    					currentNode = currentNode.getNextSibling();
	    					continue;
	    				}		            		
	            	}
	            }
        	}
        	else {
        		// no children at all
        		insertUseDigestElement(clonedElement, null);
        	}

        	// The annotated clone replaces any earlier value, such as the one set for version 7.1.
        	updatedXMLElement = clonedElement;
        }
    }
    
    /**
     * Adds a notice comment and a useDigest property with value "needed" before currentNode, or at
     * the end when currentNode is null. The four insertBefore calls each use the node placed just
     * before as their anchor, so they must run in this order. The final order is: blank-line text,
     * comment, indent text, property, blank-line text, currentNode.
     */
    private void insertUseDigestElement(Element clonedElement, Node currentNode) {
        // add TextNode prior
        TextNode beforeCommentTextNode = new TextNode("\n\n\t\t");
        
        // add comment node
        String useDigestCommentNodeString = "The useDigest property has been added to your config file with the default setting of \"needed\".  Please refer to the documentation for more information.";
        CommentNode useDigestCommentNode = new CommentNode(useDigestCommentNodeString);
        
        // add TextNode prior
        TextNode beforeElementTextNode = new TextNode("\n\t\t");
        
        // add the useDigest element itself with needed
        TextNode afterElementTextNode = new TextNode("\n\n\t\t");
        
    	ElementNode useDigestElementNode = new ElementNode("property");
    	useDigestElementNode.setAttribute("name", "useDigest");
    	useDigestElementNode.setAttribute("value", "needed");

    	// this means nothing was changed since the last property element
    	// so it can be put on the end
    	if (currentNode == null) {
    		// The trailing whitespace node is placed first so that it can serve as the anchor for
    		// everything inserted ahead of it.
    		clonedElement.appendChild(afterElementTextNode);		            			
    	}
    	else {    		
    		clonedElement.insertBefore(afterElementTextNode, currentNode);
    	}

    	clonedElement.insertBefore(useDigestElementNode, afterElementTextNode);    	
		clonedElement.insertBefore(beforeElementTextNode, useDigestElementNode);
		clonedElement.insertBefore(useDigestCommentNode, beforeElementTextNode);
		clonedElement.insertBefore(beforeCommentTextNode, useDigestCommentNode);    	
    }

    /**
     * Rewrites a flat old-format fileset in place. OldFileSetParser first reads its patterns and
     * registers it in fOldFileSets. Then every non-comment child is removed, and the patterns are
     * rebuilt as exclude elements with nested include elements. FileSetParser then reads the
     * result in parseElement.
     */
    private void updateFilesetElement(Element element) throws ConfigException {
		try {
			OldFileSetParser ofsp = new OldFileSetParser();
			// If an exclude already has child nodes, this throws before anything is removed, so
			// the element is left as it was for the catch below.
			ofsp.doParse(fOldFileSets, element);
			

			// remove all nodes currently underneath old fileset element
			Node child = element.getFirstChild();
			// After a removal the walk steps back to the previous sibling, so the getNextSibling
			// below lands on the node that followed the removed one. Example: ws, comment, include
			// leaves only the comment.
			while (child != null) {
				if (!(child instanceof CommentNode)) {
					Node previousSibling = child.getPreviousSibling();
					element.removeChild(child);
					if (previousSibling == null) {
						// The removed node was first, so the walk starts again from the new first
						// child and skips the advance.
						child = element.getFirstChild();
						continue;
					}
					else {
						child = previousSibling;
					}    					    					
				}
				child = child.getNextSibling();
			}
			
			// The arrays come from HashSets, so the order of the regenerated elements is not the
			// order in the source.
			String[] includes = ofsp.fIncludePatterns;
			String[] excludes = ofsp.fExcludePatterns;

			if (includes == null) {
				includes = new String[0];
			}
			
			if (excludes == null) {
				excludes = new String[0];
			}
			
			String lineSeparator = "\n";
			
			// Generate an exclude entry for every exclude entry in original list
			// for every include entry associated with an exclude, add the associated
			// include under exclude as well       						
			if (excludes.length > 0 ) {
				int y;
				// Each exclude glob becomes one exclude element, and every include glob is nested
				// under every exclude. Example: excludes {*.log} with includes {a.log, b.log}
				// gives one exclude holding two include children. Both kinds of patterns are
				// converted from glob to regular-expression form.
				for (int x = 0; x < excludes.length; x++) {
					ElementNode excludeElement = new ElementNode("exclude");
					excludeElement.setAttribute("pattern", 
							GlobToRegularExpression.convertGlobPattern(excludes[x]));

					if (includes.length > 0) {
						for (y = 0; y < includes.length; y++) {
							ElementNode includeElement = new ElementNode("include");
							includeElement.setAttribute("pattern", 
									GlobToRegularExpression.convertGlobPattern(includes[y]));
							// Whitespace text nodes keep the rewritten XML indented one level
							// deeper than the exclude element.
							excludeElement.appendChild(new TextNode(lineSeparator + "\t\t\t\t"));
							excludeElement.appendChild(includeElement);
						} 
					}
					excludeElement.appendChild(new TextNode(lineSeparator + "\t\t\t"));
					element.appendChild(new TextNode(lineSeparator + "\t\t\t"));					
					element.appendChild(excludeElement);
				}
			}
			else if (includes.length > 0) {
				// Issue comment
				CommentNode commentNode = new CommentNode("Since there are no exclude " +   
						"elements in this fileset, there is no semantic " + 
						"equivalent for the current version.");
				// With includes but no excludes, the include elements are written only as text
				// inside a comment. The rewritten fileset therefore has no exclude or include
				// elements for FileSetParser to read.
				element.appendChild(new TextNode(lineSeparator + "\t\t\t"));
				element.appendChild(commentNode);
				element.appendChild(new TextNode(lineSeparator + "\t\t\t"));
				commentNode = new CommentNode("The conversion process will comment out the include elements.");					
				element.appendChild(commentNode);
				
				// The comment is created empty and its data set once every include has been
				// appended.
				CommentNode includeComment = new CommentNode();
				StringBuilder includeNodes = new StringBuilder();
				
				// place old include statements into a comment
				if (includes.length > 0) {
					// Each include is written as converted pattern text on its own indented line
					// inside the comment.
					for (int y = 0; y < includes.length; y++) {
						includeNodes.append(lineSeparator);
						includeNodes.append("\t\t\t\t");
						includeNodes.append("<include pattern=\"");
						includeNodes.append(GlobToRegularExpression.convertGlobPattern(includes[y]));														
						includeNodes.append("\" />");
					}
				}
				includeNodes.append(lineSeparator);
				includeNodes.append("\t\t\t");					    		
				includeComment.setData(includeNodes.toString());
				element.appendChild(new TextNode(lineSeparator + "\t\t\t"));
				element.appendChild(includeComment);
			}
			
			// Indents the fileset's closing tag. If the fileset had neither includes nor excludes,
			// this is the only node added after its comments.
			element.appendChild(new TextNode(lineSeparator + "\t\t"));
			
		}    		
		catch (ConfigException ce) {    				
			// Nested content inside an exclude marks a fileset already in the new layout. From
			// then on the method treats this and every later fileset as current. Any other parse
			// error is passed on.
			if (ce.getMessage().equals("exclude has sub-nodes!")) {
				fAssumeCurrent = true;
			}
			else {
				throw ce;
			}
		}
    }
    
    /**
     * Sends each top-level child of the datasource to its parser by element name. Any other
     * element name is a config error.
     */
    private void parseElement (Element element) throws ConfigException {
        String elementName = element.getNodeName();
        if (elementName.equals ("scan-directory")) {
            ScanDirectoryParser parser = new ScanDirectoryParser ();
            // The scan directory looks up its fileset by name immediately, so only filesets parsed
            // before this element can be referenced.
            parser.doParse(fFileSets, fScanDirectories, element);
        }
        else if (elementName.equals ("fileset")) {
        	
        	if (!fAssumeCurrent) {
        		// The rewrite changes the same element that the new-format parser reads next.
        		updateFilesetElement(element);
        		// <fileset/> checked/corrected
        	}
        	// A fileset parsed later under the same name replaces the earlier map entry.
        	FileSetParser parser = new FileSetParser ();
            parser.doParse(fFileSets, element);
        }        
        else if (elementName.equals ("property")) {
            PropertyParser propParser = new PropertyParser (element);
            String propName = propParser.getName();
            if (PROP_EXPLODE_ARCHIVE_FILES.equals(propName)) {
                fDataSourceConfigProps.explodeArchiveFiles = propParser.getBooleanValue();
            } else if (PROP_DELAY_BETWEEN_ITERATIONS.equals(propName)) {
                // Example: a value of 5 with a unit whose multiplier is m stores 5*m; with no unit
                // attribute the multiplier is 1 and 5 is stored.
                fDataSourceConfigProps.delayBetweenIterations 
                    = propParser.getIntValue() * propParser.getTimeUnitMultiplier(UNIT, 1);
            } else if (PROP_FILES_PER_ITERATION.equals(propName)) {
                fDataSourceConfigProps.filesPerIteration 
                    = propParser.getIntValue();
            } else if (PROP_DELAY_BETWEEN_ARCHIVE_ITERATIONS.equals(propName)) {
                fDataSourceConfigProps.delayBetweenArchiveIterations
                    = propParser.getIntValue() * propParser.getTimeUnitMultiplier(UNIT, 1);
            } else if (PROP_ARCHIVE_FILES_PER_ITERATION.equals(propName)) {
                fDataSourceConfigProps.filesPerArchiveIteration
                    = propParser.getIntValue();
            } else if (PROP_MAX_FILE_SIZE_TO_UPLOAD.equals(propName)) {
                // The size is the value times the data-size unit multiplier, in long arithmetic.
                fDataSourceConfigProps.maxFileSizeToUpload 
                    = (long) propParser.getIntValue() * propParser.getDataSizeUnitMultilplier(UNIT, 1);
            } else if (PROP_USE_DIGEST.equals(propName)) {
            	
            	// Matching is case-insensitive. A missing value or "needed" keeps the props
            	// default, "always" stores 1, "never" stores 2, and any other text fails.
            	String useDigestValue = propParser.getOptionalAttributeValue("value");

            	if ((useDigestValue == null) || (useDigestValue.equalsIgnoreCase("needed"))) {
            		// do not need to set value
            	}
            	else if (useDigestValue.equalsIgnoreCase("always")) {
            		fDataSourceConfigProps.useDigest = 1;
            	}
            	else if (useDigestValue.equalsIgnoreCase("never")) {
            		fDataSourceConfigProps.useDigest = 2;
            	}
            	else {
            		throw new ConfigException ("Invalid value for property "  
            			+  propName + ": " + useDigestValue);
            	}
            }
            else {
                // Unrecognized property names are rejected instead of being ignored.
                throw new ConfigException ("Invalid property " + propParser);
            }
            
        }
        else {
            throw new ConfigException ("Invalid element: " + elementName);
        }
    }

    @Override
    public Element getUpdatedXMLElement() {
    	// Null when neither a version change nor a fileset rewrite took place during the latest
    	// parse.
    	return updatedXMLElement;
    }
    
    @Override
    public boolean shouldExistingElementBeBackedUp() {
    	// Returns true for every config, whether or not anything was rewritten.
    	return true;
    }
    
    
    /**
     * Parses a new-layout fileset into ExcludePattern objects. Each exclude may hold include
     * exceptions, and include-fileset copies in another fileset's patterns. Each parsed instance
     * is registered in the shared map so that later elements can reference it.
     */
    private static class FileSetParser {
        private String fName;
        private ExcludePattern[] fExcludePatterns;

        public void doParse (Map fileSets, Element element) throws ConfigException {
            // The name attribute is required because it forms the map key used by scan-directory
            // and include-fileset references.
            fName = ElementParserHelper.getRequiredAttribute(element, "name");
            HashSet excludePatterns = new HashSet (); 
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    parseChild ((Element)child, excludePatterns, fileSets);
                }
            }
            // The array is built from the set after all children are read, and it is shared by
            // every filter created from this fileset.
            fExcludePatterns = new ExcludePattern[excludePatterns.size()]; 
            excludePatterns.toArray (fExcludePatterns);
            fileSets.put (getUniqueIdentifier(fName), this);
        }

        private void parseChild (Element child, HashSet excludeSet, Map fileSets) throws ConfigException {
            String name = child.getNodeName(); 
            if (name.equals("exclude")) {
                // Each exclude becomes its own ExcludePattern, and nested include elements are
                // attached to it as exceptions.
                String exclude = ElementParserHelper.getRequiredAttribute(child,"pattern", false);
            	ExcludePattern excludePattern = new ExcludePattern (exclude);
                excludeSet.add(excludePattern);

                // Whitespace and comment children are skipped; any child element other than
                // include is an error.
                for (Node includeChild = child.getFirstChild(); includeChild != null; includeChild = includeChild.getNextSibling()) {
                	if (includeChild instanceof Element) {
                		if (!(includeChild.getNodeName().equals("include"))) {
                            throw new ConfigException ("Unexpected or invalid node: " + includeChild.getNodeName());
                		}
                		else {
                			// it is an include element, so parse and add it to the 
                			// exclude element
		                	String include = ElementParserHelper.getRequiredAttribute((Element) includeChild,"pattern", false);

		                	excludePattern.addIncludePattern(include);                		
                		}
                		
                	}
                }
            }
            else if (name.equals("include-fileset")) {
                String fileSetName = child.getAttribute("name");
                if (fileSetName == null) { 
                    throw new ConfigException ("Expected File set name for include-fileset");
                }
                // Only filesets registered earlier in the shared map can be found here, so forward
                // references fail.
                FileSetParser fsp = (FileSetParser)fileSets.get(getUniqueIdentifier(fileSetName));
                if (fsp == null) {
                    throw new ConfigException ("Could not find included fileset: " + fileSetName);
                }
                // The included fileset's ExcludePattern objects are added as they are, so their
                // include exceptions come along with them.
                if (fsp.fExcludePatterns != null) {
                    for (int i = 0; i < fsp.fExcludePatterns.length; i++) {
                        excludeSet.add( fsp.fExcludePatterns[i]);
                    }
                }
            }
            else {
                throw new ConfigException ("Unexpected Node: " + name);
            }
        }
        
        /**
         * Both factories wrap the same pattern array. The full-path variant only switches the
         * filter to check canonical paths instead of file names.
         */
        public FilePatternFilter createFileSet () {
            return new FilePatternFilter (fExcludePatterns);
        }
        
        public FilePatternFilter createFileSetFullPath () {
            FilePatternFilter filePatrnFilter = new FilePatternFilter (fExcludePatterns);
            filePatrnFilter.setFullPath(true);
            return filePatrnFilter;
        }
        

        /**
         * Shares its "file-set:" prefix with OldFileSetParser, so both maps use the same keys for
         * the same fileset name.
         */
        public static String getUniqueIdentifier (String name) {
            return "file-set:" + name;
        }

    }    

    /**
     * Reads the flat old fileset layout, where include and exclude are sibling glob patterns kept
     * as raw strings for updateFilesetElement to convert.
     */
    private static class OldFileSetParser {
        /**
         * updateFilesetElement compares the exception message against this text to detect a
         * fileset that is already in the new layout.
         */
        public static final String EXCLUDE_HAS_SUB_NODES_ERROR = "exclude has sub-nodes!";

		public String fName;

        public String[] fExcludePatterns;
        public String[] fIncludePatterns;

        public void doParse (Map fileSets, Element element) throws ConfigException {
            fName = ElementParserHelper.getRequiredAttribute(element, "name");
            HashSet excludePatterns = new HashSet ();
            HashSet includePatterns = new HashSet (); 
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    parseChild ((Element)child, excludePatterns, includePatterns, fileSets);
                }
            }
            fExcludePatterns = new String[excludePatterns.size()]; 
            excludePatterns.toArray (fExcludePatterns);
            fIncludePatterns = new String[includePatterns.size()]; 
            includePatterns.toArray (fIncludePatterns);
            fileSets.put (getUniqueIdentifier(fName), this);
        }

        private void parseChild (Element child, HashSet excludeSet, HashSet includeSet, Map fileSets) throws ConfigException {
            String name = child.getNodeName(); 
            if (name.equals("exclude")) {
                // The raw glob text is kept; conversion to regular expressions happens during the
                // rewrite.
                String pattern = child.getAttribute ("pattern");
                excludeSet.add(pattern);
                // Any child node counts here, including whitespace. For example, an exclude
                // element with a space between its tags raises this error.
                if (child.getChildNodes().getLength() > 0) {
                	throw new ConfigException (EXCLUDE_HAS_SUB_NODES_ERROR);
                }
            }
            else if (name.equals ("include")) {
                String pattern = child.getAttribute ("pattern");
                includeSet.add(pattern);
            }
            else if (name.equals("include-fileset")) {
                String fileSetName = child.getAttribute("name");
                if (fileSetName == null) { 
                    throw new ConfigException ("Expected File set name for include-fileset");
                }
                // Resolved in the old-format map, so only old filesets parsed earlier can be
                // referenced.
                OldFileSetParser fsp = (OldFileSetParser)fileSets.get(getUniqueIdentifier(fileSetName));
                if (fsp == null) {
                    throw new ConfigException ("Could not find included fileset: " + fileSetName);
                }
                if (fsp.fExcludePatterns != null) {
                    for (int i = 0; i < fsp.fExcludePatterns.length; i++) {
                        excludeSet.add( fsp.fExcludePatterns[i]);
                    }
                }                
                // Unlike the new layout, include-fileset here merges both the exclude list and the
                // include list of the referenced fileset.
                if (fsp.fIncludePatterns != null) {
                    for (int i = 0; i < fsp.fIncludePatterns.length; i++) {
                        includeSet.add( fsp.fIncludePatterns[i]);
                    }
                }
            }
            else {
                throw new ConfigException ("Unexpected Node: " + name);
            }
        }

        public static String getUniqueIdentifier (String name) {
            return "file-set:" + name;
        }

    }    

    /**
     * An inner class so that it can write to the enclosing config's feedback channel.
     */
    private class ScanDirectoryParser {
        
        public void doParse (Map fileSets, List scanDirectories, Element element) throws ConfigException {
            String directoryName = ElementParserHelper.getRequiredAttribute (element, "name");
            // recursive and enabled default to true when absent, and fullpath defaults to false.
            boolean recursive = ElementParserHelper.getBooleanAttribute (element, "recursive", true);
            String fileSetName = ElementParserHelper.getRequiredAttribute (element, "fileset");
            boolean enabled = ElementParserHelper.getBooleanAttribute (element, "enabled", true);

            // fullpath makes the fileset patterns match the full path instead of the file name
            boolean fullPath = ElementParserHelper.getBooleanAttribute (element, "fullpath", false);
            
            fFeedback.debug("fullpath property is set to : " + fullPath);
                    

            
            // The fileset must already be in the map, which only happens for fileset elements that
            // come earlier in the config.
            FileSetParser fsp = (FileSetParser)fileSets.get(FileSetParser.getUniqueIdentifier(fileSetName));
            if (fsp == null) { 
                throw new ConfigException ("Referenced fileset not defined before scan-directory element: " + fileSetName);
            }

            // Excluded subdirectory names are resolved against this root.
            File rootDirectory = new File (directoryName);
            // Example: root "/data" with exclude name "tmp" adds the File for /data/tmp.
            HashSet excludeSubDirectoriesSet = new HashSet ();
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    parseChild ((Element)child, excludeSubDirectoriesSet, rootDirectory);
                }
            }
            File[] excludeSubDirectories = new File [excludeSubDirectoriesSet.size()];
            excludeSubDirectoriesSet.toArray (excludeSubDirectories);
        
            DirectoryScanSpec spec = null;

            /*
             * Depending on the config the spec's filter is flagged
             * to compare the full path instead of the file name.
             */
            if(fullPath){
                
                // Each scan directory gets its own filter instance, so turning on full-path
                // matching here does not affect other scan directories that use the same fileset.
                spec =  new DirectoryScanSpec(
                        rootDirectory, 
                        recursive, 
                        fsp.createFileSetFullPath(), 
                        excludeSubDirectories);  

                
            }
            else{
                spec =  new DirectoryScanSpec(
                        rootDirectory, 
                        recursive, 
                        fsp.createFileSet(), 
                        excludeSubDirectories);             
            }
                
            // A disabled directory is still fully validated, including its fileset reference and
            // children, but it is not scanned.
            if (enabled) {
                scanDirectories.add(spec);
            }
        }

        private void parseChild (Element child, HashSet excludeSubDirectoriesSet, File rootDirectory) throws ConfigException {
            String name = child.getNodeName(); 
            if (name.equals("exclude")) {
                String subDirectory = ElementParserHelper.getRequiredAttribute(child, "name");
                File subDirectoryFile = new File (rootDirectory, subDirectory);
                excludeSubDirectoriesSet.add(subDirectoryFile);  
            }
            else {
                // exclude is the only child element a scan-directory accepts.
                throw new ConfigException ("Unexpected Node: " + name);
            }
        }

    }    



	@Override
	public String getDataSourceType() {
		// Type identifier reported for this datasource configuration.
		return "FSMonitor";
	}

}
