// Stand-in for the host platform: what a usage view shows of a refactoring.
package com.intellij.usageView;

public interface UsageViewDescriptor {
}
