/*
 * Checks that the SNMP library classes and a JDOM class can be loaded, using the inherited
 * library-list check. Only if every resulting message succeeded does it read the library's major
 * and minor version constants by reflection and compare the major one with the expected value. A
 * mismatch replaces all earlier messages with a single failed, fatal message that reports the
 * found and expected versions. Otherwise the inherited messages are returned unchanged.
 */
package com.dorratra.util.preflight.modules;

import com.dorratra.util.preflight.KPreflightErrorMessages;
import com.dorratra.util.preflight.PreflightMessage;
import com.dorratra.utilities.properties.Messages;

import java.lang.reflect.Field;

/**
 * SNMP services class check for use in preflight testing
 * 
 */
public class SnmpServicesModule extends LibraryListModule implements KPreflightErrorMessages
{
	
	
	/**
	 * Constructor
	 * 
	 */
	public SnmpServicesModule() 
	{
		// Checks that the system has all the necessary MonFox libraries & jdom
		//  This is done by checking that a class can be found
		//	that would only be satisfied from a valid inclusion of the SNMPAdapter.jar
		super (
                new LibraryDescriptor[]{
                        new LibraryDescriptor(new String[] {
                                "monfox.toolkit.snmp.agent.SnmpAgent",
                                "monfox.toolkit.snmp.agent.SnmpMib",
                                "monfox.toolkit.snmp.metadata.SnmpMetadata",
                                "org.jdom.Document" }, 
                            "The SNMP libraries could not be found.")
            }, "These libraries are stored in SNMPAdapter.jar, which should be in your classpath.");
	}
	
	public PreflightMessage[] IPreflightModule_doCheck() 
	{
		// When a library is missing, the parent appends extra messages to the check results, so
		// success is worked out again from every message.
		PreflightMessage[] messages = super.IPreflightModule_doCheck();
		boolean successSoFar = true;
		
		for (int x = 0; x < messages.length; x++) {
			successSoFar = successSoFar && messages[x].isSuccessful(); 
		}
		
		if (successSoFar) {

			// Checks that the SNMP Library version is right

			Class snmpVersionClass = null;
			Field snmpMajorVersionField = null;
			Field snmpMinorVersionField = null;
			
			// A major version of -1 can never equal the expected 2, so when the class or a field
			// cannot be read, the mismatch branch runs and reports version "-1.1".
			int actualSnmpMajorVersion = -1;
			int actualSnmpMinorVersion = 1;
			
	        try
	        {
	        	snmpVersionClass = Class.forName(kSnmpVersionClassName);
	        	snmpMajorVersionField = snmpVersionClass.getDeclaredField(kSnmpMajorVersionFieldName);
	        	snmpMinorVersionField = snmpVersionClass.getDeclaredField(kSnmpMinorVersionFieldName);
	        	
	        	// Passing null reads the static field values. Any exception, such as a missing
	        	// class or field, leaves the defaults in place.
	        	actualSnmpMajorVersion = snmpMajorVersionField.getInt(null);
	        	actualSnmpMinorVersion = snmpMinorVersionField.getInt(null);
			}
	    	catch (Exception e) {
	    		// version stays unknown and is reported below
	    	}

	        // Only the major version is compared, so a library reporting 2.5 passes; the minor
	        // version is used only in the message.
	        if (SnmpServicesModule.kExpectedSnmpMajorVersion != actualSnmpMajorVersion) {
	        	// report actual and expected version
				String lineSeparator = System.getProperty("line.separator");
	        	StringBuffer errorMessage = new StringBuffer();
				errorMessage.append(Messages.getString("SnmpServicesModule.SNMPReportedVersion_Log")).append(actualSnmpMajorVersion).append(".").append(actualSnmpMinorVersion).append("\"");
				errorMessage.append(lineSeparator);
				errorMessage.append(Messages.getString("SnmpServicesModule.ExpectedVersion_Log", SnmpServicesModule.kExpectedSnmpMajorVersionString, SnmpServicesModule.kExpectedSnmpMinorVersionString));
				
				PreflightMessage message = new PreflightMessage(errorMessage.toString(), false, true);
				
				return new PreflightMessage[] { message };
			}
		}
		
		return messages;
	}
		
	
    
    private static final String kSnmpVersionClassName = "com.dorratra.introscope.server.enterprise.entity.snmp.KSnmpVersion";
    private static final String kSnmpMajorVersionFieldName = "kSnmpMajorVersion";
    private static final String kSnmpMinorVersionFieldName = "kSnmpMinorVersion";
    
	public static final int kExpectedSnmpMajorVersion = 2;
	public static final int kExpectedSnmpMinorVersion = 0;
	
	/**
	 * The string forms fill the arguments of the expected-version message.
	 */
	public static final String kExpectedSnmpMajorVersionString = Integer.toString(kExpectedSnmpMajorVersion);
	public static final String kExpectedSnmpMinorVersionString = Integer.toString(kExpectedSnmpMinorVersion);
    
}
