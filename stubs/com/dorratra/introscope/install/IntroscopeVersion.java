// Stand-in for the host agent's product version, named by the release string of its localizer.
package com.dorratra.introscope.install;

import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.version.IVersion;

public class IntroscopeVersion implements IVersion {

    private final String fRelease;

    public IntroscopeVersion(IStringLocalizer localizer) {
        fRelease = localizer.IStringLocalizer_getLocalizedString("Release_String_Key");
    }
}
