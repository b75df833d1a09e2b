package com.dorratra.util.urlgrouper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Really a readonly tree that's constructed from the
 * url paths in an access log file.  The root
 * node is a dummy node with an empty string for its
 * name; it is simply part of the mechanics for construction
 * of the tree from a series of URL path strings.
 * Each URL path is split into segments at "/", so, for
 * example, if you put "/foo/bar/baz" in the tree, the nodes
 * of the tree will be /foo, /foo/bar, and /foo/bar/baz.
 */
public class Tree {
    private Node root = new Node("", null);
    

    /**
     * @param urlPath the url path to put into the tree;
     * it is split into segments at "/"
     */
    public void addNode(String urlPath) {
        // StringTokenizer drops empty tokens, so "//foo//bar/" and "/foo/bar" give the same
        // segments, and "/" adds no node.
        String[] pathSegments = parseList(urlPath, "/");
        
        Node curParent = root;
        for (int i=0; i<pathSegments.length; i++) {
            // Shared prefixes reuse existing children, so each distinct path prefix exists once in
            // the tree.
            curParent = curParent.findOrAddChild(pathSegments[i]);
        }
    }

    
    /**
     * Parses a string list with arbitrary separators.
     *
     * @param list
     * the string of all the element jammed together
     * @param separators
     * a string of characters that are separators for elements in the list
     *
     */
    public static String[] parseList(String list, String separators) {
        // Every character in separators acts as a delimiter by itself; they are not matched as a
        // sequence.
        Vector elements = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(list, separators);
        while (tokenizer.hasMoreTokens()) {
            elements.addElement(tokenizer.nextToken());
        }
        
        String[] result = new String[elements.size()];
        elements.copyInto(result);
        return result;
    }

    public int getNumberOfNodesInLevel(int level) {
        return getUrlGroupsInLevel(level).length;
    }
    
    /**
     * Level 0 returns only the root, level 1 returns the first segments, and so on; a level deeper
     * than the tree returns an empty array. Order is not fixed, because sets are used.
     */
    public UrlGroup[] getUrlGroupsInLevel(int level) {
        Set curNodes = new HashSet();
        curNodes.add(root);
        for (int i = 0; i < level; i++) {
            HashSet newNodes = new HashSet();
            Iterator it = curNodes.iterator();
            while (it.hasNext()) {
                Node node = (Node)it.next();
                newNodes.addAll(node.getAllKids());
            }
            curNodes = newNodes;
        }
        
        // still have a set of nodes, need to convert to a UrlGroup array
        ArrayList answer = new ArrayList();
        Iterator it = curNodes.iterator();
        while (it.hasNext()) {
            Node n = (Node)it.next();
            // Each group uses the sanitized segment as its key, the full path as its prefix, and
            // the raw segment as its format; two nodes with the same segment at one level give
            // equal groups.
            answer.add(new UrlGroup(UrlGrouper.sanitize(n.urlSegment), n.toString(), n.urlSegment));
        }
        
        return (UrlGroup[])answer.toArray(new UrlGroup[0]);
    }

    private static class Node {
    	public final Node parent;
    	public final String urlSegment;
    	public final HashMap children = new HashMap();
        
        public Node(String urlPath, Node parent) {
            urlSegment = urlPath;
            this.parent = parent;
        }
        
        public Node findOrAddChild(String childUrlSegment) {
            Node kid = (Node)children.get(childUrlSegment);
            if (kid == null) {
                kid = new Node(childUrlSegment, this);
                children.put(childUrlSegment, kid);
            }
            return kid;
        }
        
        public Set getAllKids() {
            return new HashSet(children.values());
        }
        
        /**
         * Because the root's segment is empty, "/foo/bar" is rebuilt with a leading slash: "" +
         * "/" + "foo" + "/" + "bar".
         */
        public String toString() {
            String fullUrlPath = urlSegment;
            Node p = parent;
            
            while (p != null) {
                fullUrlPath = p.urlSegment + "/" + fullUrlPath;
                p = p.parent;
            }
            
            return fullUrlPath;
        }
    }
    


}
