package com.jetbrains.cidr.execution.build;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Tells one build apart from the others, so that its start and end events can be matched.
 */
public final class CidrBuildId {
  private static final AtomicLong COUNTER = new AtomicLong();

  private final long id;

  private CidrBuildId(long id) {
    this.id = id;
  }

  public static CidrBuildId create() {
    return new CidrBuildId(COUNTER.incrementAndGet());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CidrBuildId other && other.id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return "build #" + id;
  }
}
