package com.dorratra.rave.agent.api;

import com.dorratra.isengard.messageprimitives.ConnectionException;
import com.dorratra.isengard.messageprimitives.service.IMessageService;

public interface IRaveAgentService extends IMessageService {
	
	/**
	 * Computed once at interface initialization, giving
	 * "com.dorratra.rave.agent.api.IRaveAgentService_".
	 */
	public static final String	SERVICE_PREFIX = initServicePrefix();
	
    // Builds the service prefix from this interface's class name followed by "_".
    static String initServicePrefix(){
        Class clazz;
        try{
            // Looks the class up by literal name, so renaming or moving this interface without
            // updating the string breaks initialization.
            clazz = Class.forName("com.dorratra.rave.agent.api.IRaveAgentService");
        } catch(ClassNotFoundException e){
            // A lookup failure here surfaces as NoClassDefFoundError, so any class touching
            // SERVICE_PREFIX fails to load.
            throw new NoClassDefFoundError(e.getMessage());
        }
        
        return (new StringBuffer(String.valueOf(clazz.getName()))).append("_").toString();
    }

	/**
	 * Sets the raw agent configuration data.
	 * 
	 * @param configData raw configuration data
	 */
    abstract void setRaveConfig(byte[] configData) throws ConnectionException;
    
    /**
     * Returns the raw agent configuration data.
     *
     * @return raw configuration data
     */
    abstract byte[] getRaveConfig() throws ConnectionException;
    
    /**
     * Stops the agent name mapping notification identified by id.
     */
    abstract void stopAgentNameMappingNotification(int id) throws ConnectionException;
}
