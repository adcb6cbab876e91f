package com.intellij.database.psi.documentation;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbTableImpl;
import com.intellij.database.util.DasUtil;
import com.intellij.model.Pointer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.backend.documentation.DocumentationResult;
import com.intellij.platform.backend.documentation.DocumentationTarget;
import com.intellij.platform.backend.presentation.TargetPresentation;
import org.jetbrains.annotations.NotNull;

/** The quick documentation of a table of a data source: its name, comment and columns with their types. */
public class DbTableDocumentationTarget implements DocumentationTarget {
  private final DbTableImpl myTable;

  public DbTableDocumentationTarget(@NotNull DbTableImpl table) {
    myTable = table;
  }

  @Override
  public @NotNull Pointer<? extends DocumentationTarget> createPointer() {
    return Pointer.hardPointer(this);
  }

  @Override
  public @NotNull TargetPresentation computePresentation() {
    return TargetPresentation.builder(myTable.getName()).locationText(myTable.getDataSource().getName()).presentation();
  }

  @Override
  public @NotNull DocumentationResult computeDocumentation() {
    StringBuilder html = new StringBuilder("<b>").append(StringUtil.escapeXmlEntities(myTable.getName())).append("</b>");
    String comment = myTable.getComment();
    if (comment != null) html.append("<p>").append(StringUtil.escapeXmlEntities(comment)).append("</p>");
    html.append("<table>");
    for (DasColumn column : DasUtil.getColumns((DasObject)myTable.getDelegate())) {
      html.append("<tr><td>").append(StringUtil.escapeXmlEntities(column.getName())).append("</td><td>")
        .append(StringUtil.escapeXmlEntities(column.getDasType().getSpecification())).append("</td></tr>");
    }
    return DocumentationResult.documentation(html.append("</table>").toString());
  }
}
