package com.dorratra.rave.agent.config.parser;

import com.dorratra.rave.agent.config.ConfigException;
import com.dorratra.rave.agent.task.Schedule;

import org.w3c.dom.Element;

public final class ScheduleParser {

	/**
	 * This method returns the schedule for a schedule element corresponding to a data point.
	 * @param element
	 * @return
	 */
	public static Schedule getSchedule (Element element) throws ConfigException {
		
		//	Required type of the schedule
		String type = ElementParserHelper.getRequiredAttribute(element, "type");
		Schedule schedule;
		
		if (type.equals("repetitive")) {
			
			//	Frequency interval
			int interval = ElementParserHelper.getRequiredIntegerAttribute(element, "interval");
			
			//	Unit attribute
			String unit = ElementParserHelper.getRequiredAttribute(element, "unit");
			// Unlike PropertyParser, units here must match exactly and case-sensitively: "min",
			// "hour" or "sec".
			if (unit.equals("min")) {
				
				//	Interval in minutes was converted to value in seconds.
				interval *= 60;
				
			} else if (unit.equals("hour")) {
				
				//	Interval in hours was converted to value in seconds.
				interval *= 60*60;
				
			} else {
				
				//	Bad data
				if (!unit.equals("sec")) throw new ConfigException("Invalid unit: " + unit);
			}
			// The interval passed on is always in seconds after the conversions above.
			schedule = Schedule.getRepetetiveSchedule(interval);
			
		} else {
			if (type.equals("post-startup")) {
				
				//	One time schedule
				schedule = Schedule.getOneRunSchedule();
				
			} else throw new ConfigException("Invalid schedule type: " + type);
		}
		
		return schedule;
	}
}
