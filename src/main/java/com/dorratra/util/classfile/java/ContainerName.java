package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.IContainerName;

/**
 * An implementation of an IContainerName for a Java Class. A ContainerName is
 * immutable.
 * For now there is only one container name and therefore one "singleton"
 * representation of that name. For this implementation a ContainerName
 * is very much a do-nothing name (with absolutely NO sense of unique
 * identity).
 */
public final class ContainerName implements IContainerName
{
    /**
     * The singleton!
     */
    private static final ContainerName sSingleton = new ContainerName();

    /**
     * We don't permit public construction.
     */
    private ContainerName()
    {
    }

    /**
     * The class factory.
     */
    public static IContainerName getDefaultContainerName()
    {
        // Every caller shares this one instance, so it carries no per-name state.
        return (sSingleton);
    }

    /**
     * Return a name string for this container
     * 
     * @return
     *         the default container name
     */
    public String getNameString()
    {
        return ("default container");
    }

    /**
     * Return the short name for this container.
     * 
     * @return
     *         the default container name
     */
    public String getSimpleName()
    {
        return ("default container");
    }

    /**
     * With a single container, every candidate, null included, matches.
     */
    public boolean looselyMatches(IContainerName that)
    {
        /*
         * There's only one container in town. This is a no-brainer...
         */
        return (true);
    }
}
