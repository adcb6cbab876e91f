package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.explorer.structure.DvViewOptions;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


/** Describes the objects of a DBMS's models: the details shown beside them and their text form. */
public class DescriptionService {
  private final Dbms myDbms;

  public DescriptionService(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  /** Adds the details of the element (a column's type, a key's columns) to its presentation in the explorer. */
  public void updatePresentation(@NotNull Project project, @NotNull BasicElement element, @NotNull DvViewOptions viewOptions,
                                 @NotNull PresentationData presentation) {
    String details = getDetails(element);
    if (!details.isEmpty()) presentation.addText(details, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES);
  }

  /** The details of an element: the type of a column, the columns of a key or an index. */
  public @NotNull String getDetails(@NotNull BasicElement element) {
    if (element instanceof DasColumn c) return c.getTypeName() + (c.isNotNull() ? " not null" : "");
    if (element instanceof com.intellij.database.model.basic.BasicColumniation c) return "(" + String.join(", ", c.getColumnNames()) + ")";
    return "";
  }

  /** The schema of a minor object when it is not the schema of its table, else null. */
  public @Nullable String getMinorObjectSchemaName(@NotNull BasicMinorObject object) {
    return null;
  }
}
