package com.dorratra.util.preflight;

/**
 * Constants shared by the preflight modules; none is defined at present.
 * 
 */
public interface KPreflightErrorMessages
{
}
