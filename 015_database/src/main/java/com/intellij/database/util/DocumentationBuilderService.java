package com.intellij.database.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;

/** Makes the builders of the quick documentation's text: SQL pieces written as HTML, comments greyed. */
@Service
public final class DocumentationBuilderService {
  public static @NotNull DocumentationBuilderService getService() {
    return ApplicationManager.getApplication().getService(DocumentationBuilderService.class);
  }

  /** A builder that writes HTML into the text. */
  public @NotNull DdlBuilder createDdlBuilder(@NotNull StringBuilder sb) {
    return new DdlBuilder(sb) {
      @Override
      public @NotNull DdlBuilder comment(@NotNull String text) {
        mySb.append("<span style=\"color:#808080\">").append(StringUtil.escapeXmlEntities(text)).append("</span>");
        return this;
      }
    };
  }
}
