// Stand-in for the host platform: a services view item that is about a file.
package com.intellij.execution.services;

import com.intellij.openapi.vfs.VirtualFile;

public interface ServiceViewLocatableDescriptor {
  default VirtualFile getVirtualFile() {
    return null;
  }
}
