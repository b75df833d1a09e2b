/*
 * Reads the XML configuration of the system property monitor and builds the monitor from it.
 * doParse() checks the version attribute and, when the version is missing or 7.1, keeps a copy of
 * the element marked 8.0. It then collects exclude patterns, each with optional nested include
 * patterns, from the child elements. parseConfig() turns those patterns into a
 * SystemPropertyMonitor, and getUpdatedXMLElement() exposes the upgraded copy, or null when the
 * element already declared 8.0.
 */
package com.dorratra.rave.agent.ds.sysprop;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.rave.agent.config.ADataSourceConfig;
import com.dorratra.rave.agent.config.ConfigException;
import com.dorratra.rave.agent.config.IUpdatingDataSourceConfig;
import com.dorratra.rave.agent.config.parser.ElementParserHelper;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.util.ExcludePattern;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.text.IStringLocalizer;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SysPropDataSourceConfig extends ADataSourceConfig implements IUpdatingDataSourceConfig {
	
    private SystemPropertyMonitor fDataSource;
    /**
     * Raw list of ExcludePattern objects in document order, rebuilt by each doParse().
     */
    protected List fExcludePatterns;
    /**
     * Set only when the version had to be upgraded.
     */
    protected Element updatedXMLElement;

    public SysPropDataSourceConfig()
    {
        fExcludePatterns = new LinkedList();
    }

    public IPolledDataSource parseConfig(Element dataSourceRoot, IAgent agent, IModuleFeedbackChannel feedback, IStringLocalizer localizer)
        throws ConfigException
    {
        doParse(dataSourceRoot, feedback);
        // The array keeps the order of the exclude elements; no excludes gives an empty array,
        // which the monitor stores as null.
        fDataSource = new SystemPropertyMonitor((ExcludePattern[])fExcludePatterns.toArray(new ExcludePattern[fExcludePatterns.size()]));
        return fDataSource;
    }

    public Schedule getMainTaskSchedule()
    {
        return Schedule.getOneRunSchedule();
    }

    protected void doParse(Element dataSourceRoot, IModuleFeedbackChannel feedback)
        throws ConfigException
    {
        String version = ElementParserHelper.getOptionalAttribute(dataSourceRoot, "version");
        // Reset first so an upgraded element from an earlier parse does not survive a later parse
        // of an 8.0 element.
        updatedXMLElement = null;
        if(version == null)
        {
            // A deep clone is edited so the element passed in keeps its own version attribute; a
            // root with no version yields a copy with version="8.0" and the same children.
            Element clonedElement = (Element)dataSourceRoot.cloneNode(true);
            clonedElement.setAttribute("version", "8.0");
            updatedXMLElement = clonedElement;
        } else
        if(version.equals("7.1"))
        {
            Element clonedElement = (Element)dataSourceRoot.cloneNode(true);
            clonedElement.setAttribute("version", "8.0");
            updatedXMLElement = clonedElement;
        } else
        if(!version.equals("8.0"))
            throw new ConfigException((new StringBuilder("Unknown System Property Monitor DataSource Config Version: ")).append(version).toString());
        // Cleared so a second parse replaces the earlier patterns instead of adding to them;
        // non-element children of the root, such as text or comments, are skipped without logging.
        fExcludePatterns.clear();
        for(Node child = dataSourceRoot.getFirstChild(); child != null; child = child.getNextSibling())
            if(child instanceof Element)
                parseChild(feedback, (Element)child);

    }

    private void parseChild(IModuleFeedbackChannel feedback, Element child)
        throws ConfigException
    {
        String name = child.getNodeName();
        // Each exclude element needs a pattern attribute; an exclude with two include children
        // yields one ExcludePattern holding two include patterns.
        if(name.equals("exclude"))
        {
            String exclude = ElementParserHelper.getRequiredAttribute(child, "pattern", false);
            ExcludePattern excludePattern = new ExcludePattern(exclude);
            fExcludePatterns.add(excludePattern);
            Node includeChild = child.getFirstChild();
            while (includeChild != null)
            {
                // Inside an exclude only include elements are allowed and any other element aborts
                // the parse, while text and comment nodes are just logged at debug level.
                if (includeChild instanceof Element)
                {
                    Element includeElement = (Element)includeChild;
                    if (includeChild.getNodeName().equals("include"))
                    {
                        String include = ElementParserHelper.getRequiredAttribute(includeElement, "pattern");
                        excludePattern.addIncludePattern(include);
                    }
                    else
                    {
                        throw new ConfigException((new StringBuilder("Unexpected or invalid node: ")).append(includeChild.getNodeName()).toString());
                    }
                }
                else
                {
                    feedback.debug((new StringBuilder("Ignoring non element node ")).append(includeChild.getNodeName()).append(" / ").append(includeChild.getNodeType()).append(" / \"").append(includeChild.getNodeValue()).append("\"").toString());
                }
                includeChild = includeChild.getNextSibling();
            }
        } else
        {
            // The root may contain only exclude elements.
            throw new ConfigException((new StringBuilder("Unexpected or invalid node: ")).append(name).toString());
        }
    }

    public String getDataSourceType()
    {
        return "JavaPropertiesMonitor";
    }

    public Element getUpdatedXMLElement()
    {
        return updatedXMLElement;
    }

    public boolean shouldExistingElementBeBackedUp()
    {
        return true;
    }
}
