package com.dorratra.util.io;

import java.io.IOException;
import java.io.ObjectOutput;

/**
 * An object that writes its state with writeExternal and reads it back in a public constructor
 * taking an ObjectInput.
 */
public interface IConstructorExternalizable
{
	void writeExternal(ObjectOutput out) throws IOException;
}
