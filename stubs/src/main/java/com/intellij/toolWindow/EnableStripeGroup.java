// Stand-in for the host platform: whether tool windows use one stripe.
package com.intellij.toolWindow;

public final class EnableStripeGroup {
  public static final Companion Companion = new Companion();

  private EnableStripeGroup() {}

  public static final class Companion {
    public boolean isSingleStripeEnabled() {
      return false;
    }
  }
}
