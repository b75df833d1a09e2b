// Stand-in for the messaging layer's exception for a service name that is already registered.
package com.dorratra.isengard.util.tree;

import com.dorratra.isengard.IsengardException;

public class EntryAlreadyExistsException extends IsengardException {
    private static final long serialVersionUID = 1L;

    public EntryAlreadyExistsException(String name) {
        super("Entry already exists: " + name);
    }
}
