// Stand-in for the host platform.
package com.intellij.openapi.externalSystem.model;

import java.util.Objects;

/** A build system the IDE imports projects of: its id and the name shown. */
public final class ProjectSystemId {
  private final String id;
  private final String readableName;

  public ProjectSystemId(String id, String readableName) {
    this.id = id;
    this.readableName = readableName;
  }

  public String getId() {
    return id;
  }

  public String getReadableName() {
    return readableName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ProjectSystemId other && id.equals(other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  @Override
  public String toString() {
    return id;
  }
}
