/*
 * Edits the columns of a key. The list shows each column by name. A per-item editor holds a
 * column-name field that suggests the columns of the parent table. KeyColumnEditor remembers the
 * item last passed to set. Its get method builds a new item from that item through the state's
 * item factory and then stores the typed name. Subclasses add rows through createComponents and
 * change how names are shown or parsed through the two extractNameText hooks. The static
 * createColumnNameEditor builds the completion field and reads column names from the edited model
 * state first, then from the original model.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbKeyColumnsModelApplier;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.textCompletion.TextFieldWithCompletion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DbKeyColumnsEditor<E extends BasicElement, C extends DbKeyColumnsModelApplier.KeyColumn>
  extends DbCollectionEditor<E, C> {
  public DbKeyColumnsEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbCollectionModelState<C>> model) {
    super(controller, model);
  }

  @Override
  public DbKeyColumnsEditor<E, C>.KeyColumnEditor createEditor() {
    return new KeyColumnEditor();
  }

  @Override
  protected void render(@NotNull SimpleColoredComponent component, @NotNull @NlsSafe C value) {
    // Draws only the name; subclasses such as the index editor call this and then append their own
    // text.
    renderName(component, value.name.getValue());
  }

  public class KeyColumnEditor extends DbCollectionEditor.BaseItemEditor<C> {
    /**
     * Item last given to set; get uses it as the template, so properties this editor does not show
     * carry over into the result.
     */
    private C prev;
    /**
     * The supplier defers looking up the parent until completion runs, so suggestions follow the
     * parent identity at that moment.
     */
    protected final EditorTextField myNameField =
      createColumnNameEditor(getController(), () -> getController().getParent(getIdentity()));

    @Override
    protected final JComponent createComponent() {
      List<Pair<@Nls String, JComponent>> components = createComponents();
      JComponent component = createComponent(components.size());
      for (int i = 0 ; i < components.size(); i++) {
        addRow(component, i, components.get(i).first, components.get(i).second);
      }
      return component;
    }

    /**
     * Subclasses call this and append rows, so the name row always comes first.
     */
    protected List<Pair<@Nls String, JComponent>> createComponents() {
      List<Pair<@Nls String, JComponent>> res = new ArrayList<>();
      res.add(Pair.create(DatabaseBundle.message("DbObjectEditor.label.column.name"), myNameField));
      return res;
    }

    @Override
    public void set(C item) {
      prev = item;
      this.myNameField.setText(extractNameText(item));
    }

    /**
     * Hook for the text shown in the field; get uses the String overload to turn edited text back
     * into a name.
     */
    protected @NotNull String extractNameText(C item) {
      return item.name.getValue();
    }

    @Override
    public C get() {
      // The item is built from prev by the state's item factory instead of from scratch, which
      // keeps fields this editor does not edit.
      final C column = getState().getItemFactory().createItem(prev);
      String text = myNameField.getText();
      // The name is set through the naming service of the current DBMS, together with the text
      // returned by the subclass hook.
      column.name.setValue(extractNameText(text), NamingServices.getNamingService(getDbms()));
      return column;
    }

    protected String extractNameText(String text) {
      return text;
    }
  }

  public static @NotNull EditorTextField createColumnNameEditor(@NotNull DbEditorController controller,
                                                                @NotNull Supplier<? extends ElementIdentity<?>> holderSupplier) {
    final TextFieldWithCompletion field = new TextFieldWithCompletion(
      controller.getProject(),
      new TextFieldWithAutoCompletionListProvider<String>(null) {
        // Lets completion run while indexes are still being built, since the items come from the
        // model and not from indexes.
        public boolean isDumbAware() {
          return true;
        }

        @NotNull
        @Override
        protected String getLookupString(@NotNull String item) {
          return item;
        }

        public PrefixMatcher createPrefixMatcher(@NotNull String prefix) {
          // Camel-hump matching lets an abbreviation of a name match it.
          return new CamelHumpMatcher(prefix, false);
        }

        @NotNull
        @Override
        public Collection<String> getItems(String prefix, boolean cached, CompletionParameters parameters) {
          // Ignores the prefix and cached flag and returns the full list each time; the prefix
          // matcher does the narrowing.
          return getItems();
        }

        // Column names from the edited state if present, otherwise from the original model
        private List<String> getItems() {
          ElementIdentity<?> identity = holderSupplier.get();
          // With no parent identity there is nothing to suggest, so an empty list is returned.
          if (identity == null) return Collections.emptyList();
          DbEditorModelController modelController = controller.getModelController();
          DbStructureObjectModelState<?> state = modelController.getStructureNodeModelState(identity);
          if (state != null) {
            DbModelRef<?, DbStructureFamilyModelState<?>> columns = state.getFamily(ObjectKind.COLUMN);
            // Each column reference is unwrapped to its object state. Dropped columns are skipped,
            // and filterMap also discards null names. A missing column family gives an empty list.
            return JBIterable.from(columns == null ? null : columns.getState().getIterable())
              .map(column -> (DbObjectModelState)((DbStructureObjectModelState)((DbModelRef)column).getState()).getObjectRef().getState())
              .filterMap(column -> column.isDropped() ? null : column.getProperties().getName())
              .toList();
          }
          else {
            // Without edited state, the table is looked up by identity in the original model. A
            // missing owner or element gives an empty list.
            ElementOwner original = modelController.getMatcher().getOriginalOwner();
            BasicElement orig = original == null ? null : original.find(identity);
            return JBIterable.from(orig == null ? null : orig.familyOf(ObjectKind.COLUMN)).map(element -> DasUtil.getName((DasObject)element)).toList();
          }
        }
      },
      "",
      true,
      true,
      false);
    // Adds a button for opening the completion popup by hand and a listener that selects the text
    // automatically.
    ManualPopupButton.INSTANCE.install(field, false);
    AutoSelectListener.INSTANCE.install(field);
    return field;
  }
}
