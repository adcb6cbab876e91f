package com.intellij.database.util;

import com.intellij.ui.LicensingFacade;

/** The tier the database tools run in: the free tier lacks the paid features (the data editor's filter and sort, scripts...). */
public final class DbeTierUtilCore {
  private DbeTierUtilCore() {
  }

  /** Whether no licence grants the paid features. */
  public static boolean isFreeTier() {
    LicensingFacade facade = LicensingFacade.getInstance();
    return facade == null || facade.getMetadata() == null;
  }
}
