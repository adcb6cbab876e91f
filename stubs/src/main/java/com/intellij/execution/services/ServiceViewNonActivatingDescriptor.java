// Stand-in for the host platform: a services view item whose selection does not activate the tool window.
package com.intellij.execution.services;

public interface ServiceViewNonActivatingDescriptor {
}
