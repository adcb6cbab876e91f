package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * The Schemas tab of a data source's page: the databases and schemas its introspection covers, checked in the tree of
 * its model (introspected on demand from the page's current settings).
 */
public class DataSourceSchemasPanel {
  private final DataSourceConfigurable myConfigurable;
  private final SchemasScopeEditor myEditor;
  /** Set by the user's checks; until then the data source keeps the scope it has. */
  private boolean myEdited;

  public DataSourceSchemasPanel(@NotNull DataSourceConfigurable configurable) {
    myConfigurable = configurable;
    myEditor = new SchemasScopeEditor();
  }

  public @NotNull JComponent getComponent() {
    return myEditor.getComponent();
  }

  public void reset(@NotNull LocalDataSource dataSource) {
    BasicModel model = dataSource.getModel() instanceof BasicModel m ? m
                       : myConfigurable.getDataSource().getModel() instanceof BasicModel m ? m : null;
    myEditor.setInitialModel(dataSource, tryCopy(model));
    myEditor.setSchemaMapping(dataSource.getSchemaMapping());
    myEditor.setScopes(dataSource.getIntrospectionScope(), dataSource.getIntrospectionScope());
    myEdited = false;
  }

  public void saveSettings(@NotNull LocalDataSource dataSource) {
    if (!myEdited) return;
    dataSource.setIntrospectionScope(myEditor.getEditorState());
    dataSource.setSchemaMapping(myEditor.getSchemaMapping());
  }

  /** The model for a scope editor; the editor only reads it (an introspection adopts the data source's new model), so it is shared. */
  public static @Nullable BasicModel tryCopy(@Nullable BasicModel model) {
    return model;
  }

  private final class SchemasScopeEditor extends DataSourceScopeEditor {
    SchemasScopeEditor() {
      super(myConfigurable.getProject());
    }

    @Override
    protected @NotNull Dbms getDbms() {
      return myConfigurable.getTempDataSource().getDbms();
    }

    @Override
    public @NotNull DataSourceSchemaMapping getSchemaMapping() {
      return mySchemaMapping;
    }

    @Override
    protected @Nullable LocalDataSource getDataSource(boolean forConnect) {
      return forConnect ? myConfigurable.getTempDataSourceForConnection() : myConfigurable.getTempDataSource();
    }

    @Override
    protected @NotNull DatabaseCredentials getCredentials() {
      return myConfigurable.getSecretService();
    }

    @Override
    protected void onStateChanged() {
      if (!myRechecking) myEdited = true;
    }

    @Override
    protected @NotNull JComponent createNorthPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("DbDataSourceSchemas", createTreeActions(), true);
      toolbar.setTargetComponent(getTree());
      panel.add(toolbar.getComponent(), BorderLayout.WEST);
      panel.add(getFilteringTree().installSearchField(), BorderLayout.EAST);
      return panel;
    }
  }
}
