package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.schemaEditor.GrantForUser;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbObjectGrantsModelApplier;
import com.intellij.database.schemaEditor.model.state.DbObjectGrantsModelState;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import java.util.ArrayList;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor of the grants on one object: a row a grantee, with the grantee's name and the privileges given, revoked or
 * denied to it on the object (and its columns).
 */
public class DbObjectGrantsEditor<E extends BasicElement, G extends Grants.Grant> extends DbVisualEditorBase<E, DbObjectGrantsModelState<G>> {
  private final ListTableModel<GrantForUser<G>> myModel;
  private final GrantsColumnInfo<GrantForUser<G>> myGrantsColumn;
  private final JComponent myComponent;
  private boolean myResetting;

  public static <E extends BasicElement, G extends Grants.Grant> @NotNull DbObjectGrantsEditor<E, G> create(
    @NotNull DbEditorController controller, @NotNull DbModelRef<E, DbObjectGrantsModelState<G>> model) {
    return new DbObjectGrantsEditor<>(controller, model);
  }

  protected DbObjectGrantsEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbObjectGrantsModelState<G>> model) {
    super(controller, model);
    myGrantsColumn = new GrantsColumnInfo<GrantForUser<G>>(grantCtl());
    myModel = new ListTableModel<GrantForUser<G>>(new UserColumnInfo(), myGrantsColumn) {
      @Override
      public void addRow() {
        // A new grantee row starts with no grantee key; it is kept once a grantee of that name gives it one on reset.
        addRow(new GrantForUser<>("", null));
      }
    };
    myModel.addTableModelListener(e -> {
      if (!myResetting) modified();
    });
    TableView<GrantForUser<G>> table = new TableView<>(myModel);
    table.setShowGrid(false);
    myComponent = ToolbarDecorator.createDecorator(table).createPanel();
  }

  @SuppressWarnings("unchecked")
  private @NotNull Grants.Controller<G, ?> grantCtl() {
    return ((DbObjectGrantsModelApplier<G, ?, E>)getApplier()).getGrantCtl();
  }

  @Override
  protected void applyImpl() {
    getState().setGrants(myModel.getItems());
  }

  @Override
  protected void resetImpl() {
    // The grants column lists the privileges of the edited object's kind and the names of its columns.
    myGrantsColumn.getMyEditor().updateStructure(getController(), getIdentity());
    myResetting = true;
    try {
      myModel.setItems(new ArrayList<>(getState().getGrants()));
    }
    finally {
      myResetting = false;
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    return FieldSize.LARGE;
  }

  @Override
  public boolean isVertical() {
    return true;
  }

  @Override
  public boolean isScrolling() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return myModel.getRowCount() == 0;
  }

  /** The grantee's name. */
  private final class UserColumnInfo extends ColumnInfo<GrantForUser<G>, String> {
    UserColumnInfo() {
      super("");
    }

    @Override
    public @Nullable String valueOf(GrantForUser<G> item) {
      return item.getUserText();
    }

    @Override
    public boolean isCellEditable(GrantForUser<G> item) {
      return true;
    }

    @Override
    public void setValue(GrantForUser<G> item, String value) {
      item.setUserText(value == null ? "" : value);
    }
  }
}
