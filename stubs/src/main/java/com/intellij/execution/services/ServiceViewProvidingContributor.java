// Stand-in for the host platform: the Services view.
package com.intellij.execution.services;

/** A service node that stands for another object (what selecting it selects). */
public interface ServiceViewProvidingContributor<T, S> extends ServiceViewContributor<T> {
  S asService();
}
