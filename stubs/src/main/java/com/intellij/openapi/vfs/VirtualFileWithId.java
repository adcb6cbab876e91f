// Stand-in for the host platform: a file of a file system that keeps the files it knows (the host's local files).
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
}
