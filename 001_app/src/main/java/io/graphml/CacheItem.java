/*
 * Keeps string attributes by name in a small hash map and offers name constants for link and
 * image-map attributes such as href, coords, shape, alt and title. Callers fill it with
 * putAttribute, read it with getAttribute or by walking attributeNames, and reset it with clear. A
 * name that was never put reads back as null.
 */
package io.graphml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A <code>CacheItem</code> holds a map of html attributes.
 */
public class CacheItem {

    public static final String XLINK_HREF = "xlink:href";
    public static final String ACCESSKEY = "accesskey";
    public static final String COORDS = "coords";
    public static final String HREF = "href";
    public static final String SHAPE = "shape";
    public static final String TABINDEX = "tabindex";
    public static final String ALT = "alt";
    /**
     * Holds the same string as ALT, so both constants address one map entry.
     */
    public static final String ALT_ALIAS = "alt";
    public static final String TITLE = "title";
    public static final String RECT = "rect";
    public static final String CIRCLE = "circle";
    public static final String POLYGON = "polygon";
    public static final String SWF_URL = "swf_url";
    public static final String SWF_TARGET = "swf_target";
    /**
     * Initial capacity 1; the map grows as entries are added, and putting a name again replaces
     * its earlier value.
     */
    private Map attributes = new HashMap(1);

    public CacheItem() {
    }

    public String getAttribute(String attributeName) {
        return (String) attributes.get(attributeName);
    }

    public boolean hasAttributes() {
        return !attributes.isEmpty();
    }

    public boolean containsAttribute(String attributeName) {
        return attributes.containsKey(attributeName);
    }

    public void putAttribute(String attributeName, String attributeValue) {
        attributes.put(attributeName, attributeValue);
    }

    public Iterator attributeNames() {
        return attributes.keySet().iterator();
    }

    public void clear() {
        attributes.clear();
    }
}
