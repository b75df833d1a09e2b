/*
 * Reads the class monitor's XML configuration element and builds the polled data source from it.
 * parseConfig allows one data source per process, then doParse checks the version attribute and
 * walks the child elements. Exclude elements, with their nested include patterns, become
 * ExcludePattern objects. Property elements set the upload size limit and the classes per run in
 * the shared ClassMonitorDataSourceProps, and set the polling period used by getMainTaskSchedule.
 * A missing or 7.1 version is recorded as an upgraded copy for getUpdatedXMLElement.
 */
package com.dorratra.rave.agent.ds.classmonitor;

import com.dorratra.introscope.agent.IAgent;
import com.dorratra.introscope.agent.transformer.ClassFileTransformerShouldNotRunException;
import com.dorratra.rave.agent.config.ConfigException;
import com.dorratra.rave.agent.config.IUpdatingDataSourceConfig;
import com.dorratra.rave.agent.config.parser.ElementParserHelper;
import com.dorratra.rave.agent.config.parser.PropertyParser;
import com.dorratra.rave.agent.ds.IPolledDataSource;
import com.dorratra.rave.agent.task.Schedule;
import com.dorratra.util.ExcludePattern;
import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.text.IStringLocalizer;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RuntimeClassMonitorConfig implements IUpdatingDataSourceConfig {
	
	private RuntimeClassMonitor fDataSource;
	
	private static final String UNIT = "unit";

	private static final String PROP_MAX_CLASS_SIZE_TO_UPLOAD = "maxClassSizeToUpload";
	private static final String PROP_POLLING_PERIOD = "delayBetweenIterations";
	private static final String PROP_CLASSES_PER_PERIOD = "classesPerIteration";
	
	

	/**
	 * Patterns used for handling include/exclude string for the data source.
	 */
	protected List fExcludePatterns = new LinkedList();

	private ClassMonitorDataSourceProps configProps;

	private int pollingPeriodInSec;

	// Only one class monitor data source may be created
	protected static boolean dataSourceCreated = false;
	protected Element updatedXMLElement;


	public RuntimeClassMonitorConfig() {
		this.pollingPeriodInSec = 2;
	}

	public IPolledDataSource parseConfig(Element dataSourceRoot, IAgent agent,
			IModuleFeedbackChannel feedback, IStringLocalizer localizer)
			throws ConfigException {
		// The static flag is set before any parsing, so it covers every instance of this class. It
		// stays set even if parsing or construction throws below, and any later call is then
		// refused.
		if (dataSourceCreated) {
			throw new ConfigException(
					"Multiple data source instances of class monitor are not currently supported!");
		}
		dataSourceCreated = true;

		this.configProps = new ClassMonitorDataSourceProps();

		this.doParse(dataSourceRoot, feedback);

		try {
			// An empty pattern list gives an empty array, which RuntimeClassMonitor stores as null
			// and then skips all exclude matching.
			fDataSource = new RuntimeClassMonitor(agent,
					(ExcludePattern[]) fExcludePatterns
							.toArray(new ExcludePattern[fExcludePatterns
									.size()]), this.configProps);

		} catch (ClassFileTransformerShouldNotRunException e) {
			throw new ConfigException("Failed to create class monitor: "
					+ e.getMessage());
		}

		return fDataSource;
	}

	public static boolean classMonitoringEnabled() {
		return dataSourceCreated;
	}

	public Schedule getMainTaskSchedule() {
		return Schedule.getRepetetiveSchedule(pollingPeriodInSec);
	}
	
	protected void doParse(Element dataSourceRoot,
			IModuleFeedbackChannel feedback) throws ConfigException {
		// Cleared on each parse so that getUpdatedXMLElement reports only the result of the latest
		// parse.
		updatedXMLElement=null;
		// Note that we upgrade the version in the data source
		String version = ElementParserHelper.getOptionalAttribute(dataSourceRoot, "version");

		if (version == null) {
			// Upgrade from the initial version: set the version to 8.0
			// in the updatedXMLElement
			Element clonedElement= (Element)dataSourceRoot.cloneNode(true);
			clonedElement.setAttribute("version", "8.0");
			
			updatedXMLElement=clonedElement;
		} else if (version.equals("7.1")) {
			// Set the version to 8.0 in the updatedXMLElement
			Element clonedElement= (Element)dataSourceRoot.cloneNode(true);
			clonedElement.setAttribute("version", "8.0");
			
			updatedXMLElement=clonedElement;
		} else if (version.equals("8.0")) {
			// should be fine as is
		} else {
			throw new ConfigException("Unknown Class Monitor DataSource Config Version: " + version);

		}

		// Only element children are parsed; text and comment nodes at this level are skipped
		// silently.
		for (Node child = dataSourceRoot.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				parseChild(feedback, (Element) child);
			}
		}
	}

	private void parseChild(IModuleFeedbackChannel feedback, Element child)
			throws ConfigException {
		String name = child.getNodeName();

		if (name.equals("exclude")) {
			String exclude = ElementParserHelper.getRequiredAttribute(child,
					"pattern", false);
			ExcludePattern excludePattern = new ExcludePattern(exclude);
			fExcludePatterns.add(excludePattern);

			for (Node includeChild = child.getFirstChild(); includeChild != null; includeChild = includeChild
					.getNextSibling()) {
				if (includeChild instanceof Element) {
					// Inside an exclude, any element other than include aborts parsing.
					// Non-element nodes are only logged at debug level.
					if (!includeChild.getNodeName().equals("include")) {
						throw new ConfigException(
								"Unexpected or invalid node: "
										+ includeChild.getNodeName());
					}
					String include = ElementParserHelper.getRequiredAttribute(
							(Element) includeChild, "pattern");
					excludePattern.addIncludePattern(include);

				} else {
					feedback.debug(("Ignoring non element node "
							+ includeChild.getNodeName() + " / "
							+ includeChild.getNodeType() + " / \""
							+ includeChild.getNodeValue() + "\""));
				}
			}
		} else if (name.equals("property")) {
			PropertyParser propParser = new PropertyParser(child);
			String propName = propParser.getName();
			if (PROP_MAX_CLASS_SIZE_TO_UPLOAD.equals(propName)) {
				// The cast widens the count before it is multiplied by the unit multiplier
				// (default 1), so the product is computed in long; for example, 4 with a
				// multiplier of 1024 gives 4096. A zero or negative result keeps the current
				// default and only logs a warning.
				long maxFileSizeToUpload = (long) propParser
						.getIntValue() * propParser.getDataSizeUnitMultilplier( UNIT, 1);
				if (maxFileSizeToUpload > 0) {
					configProps.maxFileSizeToUpload = maxFileSizeToUpload;
				} else {
					feedback
							.warn("Invalid value has been set for "
									+ PROP_MAX_CLASS_SIZE_TO_UPLOAD
									+ ". Using the default value of "
									+ configProps.maxFileSizeToUpload);
				}
			} else if (PROP_POLLING_PERIOD.equals(propName)) {
				int pollingPeriod = propParser.getIntValue()
						* propParser.getTimeUnitMultiplier( UNIT, 1);

				// Zero or negative periods leave the constructor's default of 2 in place.
				if (pollingPeriod > 0) {
					pollingPeriodInSec = pollingPeriod;
				} else {
					feedback.warn("Invalid value has been set for "
							+ PROP_POLLING_PERIOD + ". Using the default value of "
							+ pollingPeriodInSec);
				}
			} else if (PROP_CLASSES_PER_PERIOD.equals(propName)) {
				long maxClassesPerRun = propParser.getIntValue();
				if (maxClassesPerRun > 0) {
					configProps.maxClassesPerRun = maxClassesPerRun;
				} else {
					feedback
							.warn("Invalid value has been set for "
									+ PROP_CLASSES_PER_PERIOD
									+ ". Using the default value of "
									+ configProps.maxClassesPerRun);
				}
			} else {
				// An unknown property name aborts the whole configuration rather than being
				// ignored.
				throw new ConfigException("Invalid property " + propParser);
			}
		} else {
			throw new ConfigException("Unexpected or invalid node: " + name);
		}

	}

	public String getDataSourceType() {
		return "RuntimeClassMonitor";
	}

	public boolean supportsEventDeletion() {
		return false;
	}

	public boolean supportsEventBatching() {
		return false;
	}

	/**
	 * Returns null when the element was already at version 8.0 and needed no upgrade.
	 */
	public Element getUpdatedXMLElement() {
		return updatedXMLElement;
	}

	public boolean shouldExistingElementBeBackedUp() {
		return true;
	}
}
