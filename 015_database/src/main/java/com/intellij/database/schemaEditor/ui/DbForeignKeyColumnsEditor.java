/*
 * Edits the column pairs of a foreign key, where each entry maps a local column to a column of the
 * referenced table. List items render as the local name, an arrow, then the target name. The row
 * editor extends the base key column editor with a second name field for the target column.
 * Lookups in that field are resolved against the table that the foreign key references.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbForeignKeyColumnsModelApplier;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.database.schemaEditor.model.state.DbReferenceModelState;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.SimpleColoredComponent;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * C must be a foreign key column item that carries both a name and a refName value.
 */
public class DbForeignKeyColumnsEditor<E extends BasicElement, C extends DbForeignKeyColumnsModelApplier.FkColumn>
  extends DbKeyColumnsEditor<E, C> {

  public DbForeignKeyColumnsEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbCollectionModelState<C>> model) {
    super(controller, model);
  }

  @Override
  public DbForeignKeyColumnsEditor<E, C>.ForeignKeyColumnEditor createEditor() {
    return new ForeignKeyColumnEditor();
  }

  @Override
  protected void render(@NotNull SimpleColoredComponent c, @NlsSafe @NotNull C value) {
    renderName(c, value.name.getValue());
    // For example, a column owner_id that references id renders as owner_id → id.
    c.append(" → ");
    renderName(c,value.refName.getValue());
  }

  public class ForeignKeyColumnEditor extends KeyColumnEditor {

    /**
     * The supplier resolves the foreign key's referenced table when it is invoked rather than once
     * at construction, so it reflects the model's current target table.
     */
    final EditorTextField myRefName = createColumnNameEditor(getController(), () -> {
      DbEditorModelController controller = getController().getModelController();
      return DbReferenceModelState.resolveReference(controller, getIdentity(), BasicModForeignKey.REF_TABLE_REF);
    });

    @Override
    protected List<Pair<@Nls String, JComponent>> createComponents() {
      List<Pair<@Nls String, JComponent>> res = super.createComponents();
      // The target column field is appended after the base components, keeping their order intact.
      res.add(Pair.create(DatabaseBundle.message("label.target.column"), myRefName));
      return res;
    }

    @Override
    public void set(C item) {
      // The base editor fills the local column fields first; only the target name is handled here.
      super.set(item);
      myRefName.setText(item.refName.getValue());
    }

    @Override
    public C get() {
      C res = super.get();
      // The text is stored through the naming service of the current DBMS, so it is handled under
      // that database's naming rules.
      res.refName.setValue(myRefName.getText(), NamingServices.getNamingService(getDbms()));
      return res;
    }
  }
}
