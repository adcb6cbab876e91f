package com.intellij.database.view.ui.cloud.jba;

import com.intellij.openapi.diagnostic.Logger;
import java.lang.invoke.MethodHandles;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the shared logger of the bridge and its closures, named after this class.
 */
public final class CloudCommunicatorUIBridgeKt {
  @NotNull
  static final Logger log = Logger.getInstance(MethodHandles.lookup().lookupClass());
}
