// Stand-in for the host platform: which files' index entries a search takes (the stand-in has no indexes: all).
package com.intellij.util.indexing;

public class IdFilter {
}
