// Stand-in for the host platform.
package com.intellij.internal.statistic.service.fus.collectors;

/** A collector whose events are logged as they happen (registered as statistics.counterUsagesCollector). */
public abstract class CounterUsagesCollector extends FeatureUsagesCollector {
}
