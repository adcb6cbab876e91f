package com.intellij.database.model;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The services of the models of one DBMS: how their objects are described and made. */
public final class ModelFacade {
  private static final Map<Dbms, ModelFacade> ourFacades = new ConcurrentHashMap<>();

  private final Dbms myDbms;
  private final DescriptionService myDescriptionService;
  private final ModelHelper myModelHelper;

  private ModelFacade(@NotNull Dbms dbms) {
    myDbms = dbms;
    myDescriptionService = new DescriptionService(dbms);
    myModelHelper = new ModelHelper(dbms);
  }

  public static @NotNull ModelFacade forDbms(@NotNull Dbms dbms) {
    return ourFacades.computeIfAbsent(dbms, ModelFacade::new);
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public @NotNull DescriptionService getDescriptionService() {
    return myDescriptionService;
  }

  public @NotNull ModelHelper getModelHelper() {
    return myModelHelper;
  }
}
