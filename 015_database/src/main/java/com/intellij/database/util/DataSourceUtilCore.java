package com.intellij.database.util;

import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbPsiFacadeImpl;
import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/** Helpers on the project's data source elements. */
public class DataSourceUtilCore {
  /** Done when the facade's elements have caught up with the data source managers' data sources. */
  public static @NotNull Promise<?> promiseFacadeUpdate(@NotNull DbPsiFacade facade, @Nullable ModalityState modality) {
    return facade instanceof DbPsiFacadeImpl impl ? impl.whenReady() : Promises.resolvedPromise();
  }
}
