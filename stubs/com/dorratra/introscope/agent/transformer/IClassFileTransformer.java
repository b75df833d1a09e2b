// Stand-in for the host agent's class transformer interface: called with the bytes of each class
// the host loads; returns the bytes to define.
package com.dorratra.introscope.agent.transformer;

import java.security.ProtectionDomain;

public interface IClassFileTransformer {

    public byte[] transform(boolean classLoaderIsAvailable, ClassLoader loader, String className,
        Class classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
        throws IllegalClassFormatException;
}
