package io.graphml;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A generic file filter for a single custom file suffix/extension.
 *
 * @see FileFilter
 */
public class SuffixFileFilter extends FileFilter {
    private String suffix;
    private String description;
    private boolean acceptDirectories;

    /**
     * Constructs a file filter for the passed file sufix.
     *
     * @param suffix      The file suffix to accept, e.g. "html", "jpg", etc.
     * @param description A long description of the file type, i.e. "HTML Files (*.html)".
     */
    public SuffixFileFilter(String suffix, String description) {
        this(suffix, description, true);
    }

    /**
     * Constructs a file filter for the passed file sufix.
     *
     * @param suffix            The file suffix to accept, e.g. "html", "jpg", etc.
     * @param description       A long description of the file type, i.e. "HTML Files (*.html)".
     * @param acceptDirectories <code>true</code> if directories should be accepted, <code>false</code> otherwise.
     */
    public SuffixFileFilter(String suffix, String description, boolean acceptDirectories) {
        this.suffix = suffix;
        this.description = description;
        this.acceptDirectories = acceptDirectories;
    }

    /**
     * Tests whether or not the specified abstract pathname should be included in a pathname list.
     *
     * @param f The abstract pathname to be tested.
     * @return <code>true</code> if and only if <code>pathname</code> should be included.
     * @see javax.swing.filechooser.FileFilter
     */
    public boolean accept(File f) {
        if ((acceptDirectories && f.isDirectory()) || suffix.length() == 0)
            return true;

        String name = f.getName();
        int pos = name.lastIndexOf('.');
        if (pos > 0 && pos < name.length() - 1 && name.substring(pos + 1).toLowerCase().equals(suffix))
            return true;
        return false;
    }

    /**
     * Returns the file suffix accepted by this filter.
     *
     * @return The file suffix accepted by this filter.
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Returns the description of this file filter.
     *
     * @return The description of this file filter.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Checks if two <code>SuffixFileFilter</code>'s are logically equal.
     *
     * @param obj The reference object with which to compare.
     * @return <code>true</code> if both filters accept the same suffix, <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SuffixFileFilter && obj != null)
            return suffix.equals(((SuffixFileFilter) obj).suffix);
        else
            return false;
    }

    /**
     * Returns a string representation of this filter.
     *
     * @return A string representation of this filter.
     */
    public String toString() {
        return "SuffixFileFilter: " + suffix;
    }
}
