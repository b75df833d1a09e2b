package com.dorratra.util.urlgrouper;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import com.dorratra.util.StringUtils;

/**
 * Groups url paths by their segments: a segment that all paths share, such as a
 * common context root, is passed over, and each distinct segment of the first level
 * where the paths part gives one group.
 */
public class UrlGrouper {
    private final Tree tree = new Tree();

    /**
     * @param urlPaths the url paths (Strings) to group
     */
    public UrlGrouper(Set urlPaths) {
        Iterator it = urlPaths.iterator();
        while (it.hasNext()) {
            tree.addNode((String)it.next());
        }
    }

    /**
     * @return the groups of the first level holding more than one node (or of the
     * deepest level, if the paths never part), sorted by key
     */
    public UrlGroup[] getGroups() {
        int level = 1;
        while (tree.getNumberOfNodesInLevel(level) == 1 && tree.getNumberOfNodesInLevel(level + 1) > 0) {
            level++;
        }
        // equal keys collapse into one group
        TreeSet groups = new TreeSet();
        UrlGroup[] inLevel = tree.getUrlGroupsInLevel(level);
        for (int i = 0; i < inLevel.length; i++) {
            groups.add(inLevel[i]);
        }
        return (UrlGroup[])groups.toArray(new UrlGroup[groups.size()]);
    }

    /**
     * @return the url segment made fit to stand in a property key: each character
     * that is neither a letter nor a digit becomes '_'
     */
    public static String sanitize(String urlSegment) {
        return StringUtils.replaceNonAlphaNumericCharacters(urlSegment, '_');
    }
}
