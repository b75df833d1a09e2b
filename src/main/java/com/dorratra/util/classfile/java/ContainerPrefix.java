package com.dorratra.util.classfile.java;

import com.dorratra.util.classfile.IContainerName;
import com.dorratra.util.classfile.IContainerPrefix;

/**
 * An implementation of an IContainerPrefix for Java. A ContainerPrefix is
 * immutable.
 * A ContainerPrefix is used to specify a prefix into a set of ClassNames.
 * For now there is only one container name and therefore one "singleton"
 * representation of that name. For this implementation a ContainerPrefix
 * is very much a do-nothing prefix.
 */
public final class ContainerPrefix implements IContainerPrefix
{
    /**
     * The singleton!
     */
    private static final ContainerPrefix sSingleton = new ContainerPrefix();

    /**
     * We don't permit public construction.
     */
    private ContainerPrefix()
    {
    }

    /**
     * The class factory.
     */
    public static IContainerPrefix getDefaultContainerPrefix()
    {
        // Every caller shares this one instance, so it carries no per-prefix state.
        return (sSingleton);
    }

    /**
     * @return
     *         the default container name.
     */
    public IContainerName getContainerName()
    {
        return (ContainerName.getDefaultContainerName());
    }

    /**
     * Return the string value for this prefix.<br>
     * 
     * @return
     *         the prefix string.
     */
    public String getPrefixString()
    {
        // The prefix is always empty, so it never narrows the set of names.
        return ("");
    }

    /**
     * With a single container, every prefix, null included, matches.
     */
    public boolean looselyMatches(IContainerPrefix that)
    {
        /*
         * There's only one container in town. This is a no-brainer...
         */
        return (true);
    }
}
