// Stand-in for the host agent's product version (its release and build strings come from the
// localizer).
package com.dorratra.introscope.install;

import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.version.IVersion;

public class IntroscopeVersion implements IVersion {

    private final String fRelease;
    private final String fBuild;

    public IntroscopeVersion(IStringLocalizer localizer) {
        fRelease = localizer.IStringLocalizer_getLocalizedString("Release_String_Key");
        fBuild = localizer.IStringLocalizer_getLocalizedString("Build_Number_String_Key");
    }

    public String toString() {
        return fRelease + " (" + fBuild + ")";
    }
}
