/*
 * Builds the agent-side events for the file monitor. The file spec is the cache key; for additions
 * and modifications, a FileCacheEntry made from the reported FileContent is the cached value,
 * while the matching AContentChangeEvent goes to the server. The private constructor serves both
 * of those factories, so they differ only in the kind of change event. Deletions use a nested
 * AAgentBasicDeletionEvent subclass built from the spec alone.
 */
package com.dorratra.rave.agent.ds.file;

import com.dorratra.rave.agent.ds.AAgentBasicDeletionEvent;
import com.dorratra.rave.agent.ds.IAgentContentChangeEvent;
import com.dorratra.rave.agent.ds.file.fileSpec.AFileSpec;
import com.dorratra.rave.spec.AContentChangeEvent;
import com.dorratra.rave.spec.IContentChangeEvent;
import com.dorratra.rave.spec.IDataSourceInstance;
import com.dorratra.rave.spec.ds.filemonitor.FileContent;

import java.io.Serializable;

/**
 * A file change as the agent caches it: key = file spec, value = FileCacheEntry with the
 * length, time and digest of the reported content.
 */
public class AgentFileChangeEvent implements IAgentContentChangeEvent {

    private final AFileSpec fFileSpec;
    private final FileCacheEntry fCacheEntry;
    private final IContentChangeEvent fChangeEvent;

    private AgentFileChangeEvent(AFileSpec fileSpec, FileContent content, IContentChangeEvent changeEvent) {
        fFileSpec = fileSpec;
        // Only the size, last-modified timestamp and digest are copied from the content into the
        // entry; the content itself is reachable only through the change event.
        fCacheEntry = new FileCacheEntry(fileSpec, content.getSize(), content.getLastModifiedTimestamp(),
                                         content.getDigest());
        fChangeEvent = changeEvent;
    }

    public static IAgentContentChangeEvent getAdditionChangeEvent(long time, AFileSpec fileSpec, FileContent content) {
        return new AgentFileChangeEvent(fileSpec, content, AContentChangeEvent.getAdditionChangeEvent(time, content));
    }

    public static IAgentContentChangeEvent getModificationChangeEvent(long time, AFileSpec fileSpec, FileContent content) {
        return new AgentFileChangeEvent(fileSpec, content, AContentChangeEvent.getModificationChangeEvent(time, content));
    }

    public static IAgentContentChangeEvent getDeletionChangeEvent(long time, AFileSpec fileSpec,
                                                                  IDataSourceInstance dsInstance, Class resourceType) {
        // The deletion event names the file by getFullName() and passes an empty string where the
        // property deletion passes null; the caller chooses the resource type.
        return new AgentFileDeletionEvent(fileSpec, AContentChangeEvent.getDeletionChangeEvent(
                time, dsInstance, fileSpec.getFullName(), "", resourceType));
    }

    public Serializable getKey() {
        return fFileSpec;
    }

    public Serializable getValue() {
        return fCacheEntry;
    }

    public IContentChangeEvent getContentChangeEvent() {
        return fChangeEvent;
    }

    private static class AgentFileDeletionEvent extends AAgentBasicDeletionEvent {
        AgentFileDeletionEvent(AFileSpec fileSpec, IContentChangeEvent changeEvent) {
            super(fileSpec, changeEvent);
        }
    }
}
