// Stand-in for the host platform.
package com.intellij.conversion;

import org.jdom.Element;

import java.util.Collection;

/** The run configurations of a project as saved: their configuration elements, which a converter may change. */
public interface RunManagerSettings {
  Collection<? extends Element> getRunConfigurations();
}
