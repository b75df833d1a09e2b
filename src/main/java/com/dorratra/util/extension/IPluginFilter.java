package com.dorratra.util.extension;

/** Untyped interface for filtering plugin lists in a reusable manner */
public interface IPluginFilter {
    /**
     * Returns true to keep the plugin in a filtered list, false to drop it.
     */
    public abstract boolean apply(IPlugin p);
}
