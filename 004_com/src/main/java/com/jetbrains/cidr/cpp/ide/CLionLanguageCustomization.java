package com.jetbrains.cidr.cpp.ide;

import com.intellij.lang.IdeLanguageCustomization;
import com.intellij.lang.Language;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CLionLanguageCustomization extends IdeLanguageCustomization {

  @Override
  public @NotNull List<Language> getPrimaryIdeLanguages() {
    List<Language> list = new ArrayList<Language>();
    // Any language whose plugin is not loaded yields null from findLanguageByID and is skipped, so
    // the list may hold fewer than three entries, or be empty, keeping C++, ObjectiveC, CMake
    // order.
    List<Language> languages = ContainerUtil.addAllNotNull(list,
                                             Language.findLanguageByID("C++"),
                                             Language.findLanguageByID("ObjectiveC"),
                                             Language.findLanguageByID("CMake"));
    return languages;
  }
}
