// Stand-in for the host platform: how a usage view presents its usages.
package com.intellij.usages;

public class UsageViewPresentation {
}
