/*
 * Edits the path of the file that import errors are written to, as a text field built on
 * DbPathEditor. When the field is empty it shows a default path built from the mapping's name, and
 * getErrorsPath applies the same default when errors are dumped but no path is set. A model
 * listener copies the state's inconsistent flag into the field each time the model for this
 * editor's identity changes.
 */
package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dbimport.editor.data.MappingData;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.WrapperElementFactory;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelListener;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbTextModelState;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbStructureEditor;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbErrorsPathEditor<E extends BasicElement> extends DbPathEditor<E> {
  public DbErrorsPathEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbTextModelState> model) {
    super(controller, model);
  }

  @Override
  @Nullable
  public String getTitle() {
    return null;
  }

  @Override
  @Nullable
  protected DbEditorModelListener createModelListener() {
    return new DbEditorModelListener() {
      @Override
      public void modified(@NotNull DbEditorModel<?, ?> model) {
        // Identities are compared by reference; changes to any other model are ignored.
        if (model.getIdentity() != getIdentity()) return;
        markInconsistent(getState().isInconsistent());
      }
    };
  }

  @Override
  @NotNull
  public FieldSize getFieldSize() {
    return FieldSize.MEDIUM;
  }

  @Override
  @Nls
  @NotNull
  protected String getConsistentEmptyText() {
    // The placeholder comes from the object drawn for this identity; when that object does not
    // unwrap to MappingData, the placeholder is empty.
    Object object = DbStructureEditor.StructureRenderer.getObjectToRender(getController(), getIdentity());
    MappingData data = WrapperElementFactory.getDelegate(object, MappingData.class);
    return data == null ? "" : defaultPath(data);
  }

  @Nullable
  public static String getErrorsPath(@NotNull MappingData data) {
    // Returns null whenever error dumping is off, even if a path is stored.
    if (!data.getDumpErrors()) return null;
    String path = data.getErrorsPath();
    // A null or empty stored path falls back to the default path shown as the field's placeholder.
    return StringUtil.isEmpty(path) ? defaultPath(data) : path;
  }

  @NlsSafe
  private static String defaultPath(@NotNull MappingData data) {
    // The temp directory is used only when the setting returns null; an empty string would be kept
    // and give a path like "/orders.txt".
    String name = data.getNameOpt(), directory = java.util.Objects.requireNonNullElse(com.intellij.database.dbimport.ImportSettings.getErrorDirectory(), FileUtil.getTempDirectory());
    // The file goes in the folder of the last import's errors, else the system temp directory, named after the mapping, for
    // example "<temp>/orders.txt", or "errors.txt" when the mapping has no name.
    return directory + File.separatorChar + (name == null ? "errors" : name) + ".txt";
  }
}
