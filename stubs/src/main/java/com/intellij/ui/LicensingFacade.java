// Stand-in for the host platform's licensing client: it grants no licence.
package com.intellij.ui;

/** The licence the program runs under. The stand-in refuses every licence: there is none, so getInstance gives null. */
public final class LicensingFacade {
  private LicensingFacade() {}

  public static LicensingFacade getInstance() {
    return null;
  }

  public boolean isEvaluationLicense() {
    return false;
  }

  public String getMetadata() {
    return null;
  }
}
