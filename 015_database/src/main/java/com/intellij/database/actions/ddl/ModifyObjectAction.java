/*
 * Opens the database object editor dialog to alter an existing object, for a selected node through
 * the action or for an arbitrary model element through showDialog. Both paths build a
 * DbModifyObjectDialog around a bootstrapper whose overrides decide which editor builder is used
 * and how the edited element's identity is found. The Public subclass limits the action to objects
 * that CreateObjectGroup.Public accepts and relabels the menu text. showDialog takes a modifier
 * function and a Puller so callers can map original-model elements onto the editor's copy before
 * choosing the target.
 */
package com.intellij.database.actions.ddl;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dbimport.editor.DbImportDialog;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicObjectNode;
import com.intellij.database.schemaEditor.DbObjectEditorBuilder;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.script.generator.ScriptingCapabilities;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.database.view.DbNavigationUtilsKt;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModifyObjectAction extends BaseModifyObjectAction {

  /**
   * Enabled only where the dialect's scripting capabilities can alter objects at the data source's
   * version.
   */
  @Override
  protected boolean isSupported(ScriptingCapabilities capabilities, Version version) {
    return capabilities.getAlterAnything().get(version);
  }

  /**
   * Data key under which a caller can supply a callback that receives the object paths after
   * introspection.
   */
  public static final DataKey<Consumer<List<ObjectPath>>> POST_INTROSPECTION_CALLBACK = DataKey.create("DB_POST_INTROSPECTION_CALLBACK");

  @Override
  protected @NotNull DbModifyObjectDialog createRefactoringDialog(@NotNull Project project,
                                                                  @NotNull CoroutineScope coroutineScope,
                                                                  @NotNull RawDataSource dataSource,
                                                                  @NotNull BasicModel model,
                                                                  @NotNull BasicObjectNode element,
                                                                  @Nullable SearchPath searchPath,
                                                                  @Nullable Consumer<List<ObjectPath>> postIntrospectionCallback) {
    // The bootstrapper carries the selected node and the optional callback; the dialog gets the
    // data source and search path separately.
    return new DbModifyObjectDialog(coroutineScope, new BaseModifyObjectAction.ModifyBootstrapper(project, model, element, postIntrospectionCallback) {
      @Override
      protected @Nullable DbEditorModel<?, ?> createEditorModelImpl(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> targetId) {
        return controller.getBuilder().createAppropriateObjectEditorModel(controller, targetId);
      }

      @SuppressWarnings("NullableProblems")
      @Override
      public @NotNull DbObjectEditorBuilder createEditorBuilder() {
        // Delegates to the outer action so subclasses such as Public can swap the builder by
        // overriding one method.
        return ModifyObjectAction.this.createEditorBuilder();
      }
    }, dataSource, searchPath, null);
  }

  /**
   * Default builder; overridden in Public.
   */
  protected @NotNull DbObjectEditorBuilder createEditorBuilder() {
    return new DbObjectEditorBuilder();
  }

  /**
   * Opens the editor without an action event. The modifier receives a Puller and returns the
   * element to edit, in terms of the editor's target model.
   */
  public static void showDialog(@NotNull Project project,
                                @NotNull RawDataSource dataSource,
                                @NotNull BasicModel model,
                                @Nullable SearchPath searchPath,
                                @NotNull Function<Puller, BasicElement> modifier) {
    // The dialog's coroutine scope is tied to the dialog's lifetime, and the lambda returns the
    // dialog it created.
    DbImportDialog.withCoroutineScopeBoundToDialog(scope -> {
      // No element node is passed here, unlike createRefactoringDialog, so the target comes only
      // from createTargetId below.
      DbModifyObjectDialog dialog = new DbModifyObjectDialog(scope, new DbModifyObjectDialogPanel.ObjectEditorBootstrapper(project, model, null) {
        @Override
        protected @Nullable DbEditorModel<?, ?> createEditorModelImpl(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> targetId) {
          return controller.getBuilder().createAppropriateObjectEditorModel(controller, targetId);
        }

        @Override
        @SuppressWarnings("NullableProblems")
        public @NotNull DbObjectEditorBuilder createEditorBuilder() {
          return CreateObjectGroup.Public.createPublicBuilder();
        }

        @Override
        public @NotNull ElementIdentity<?> createTargetId(@NotNull ElementMatcher matcher, @NotNull ElementOwner targetOwner) {
          // The matcher must know the original owner, since elements handed to the Puller come
          // from the original model.
          ElementOwner oOwner = matcher.getOriginalOwner();
          if (oOwner == null) throw new AssertionError("Should have original owner");

          // Each pullObject call turns an original element into an identity under the original
          // owner and resolves it in the target owner. If the target lacks the element,
          // requireNonNull throws rather than returning null.
          BasicElement tgt = modifier.apply(new Puller() {
            @Override
            public @NotNull <T extends BasicElement> T pullObject(@NotNull T e) {
              ElementIdentity<?> id = pull(oOwner, e);
              return (T)Objects.requireNonNull(targetOwner.find(id));
            }
          });

          // The modifier's result is already a target-side element, so its identity is taken
          // against targetOwner.
          ElementIdentity<?> identity = pull(targetOwner, tgt);
          return identity;
        }
      }, dataSource, searchPath, null);
      // The dialog is shown before it is returned to the scope helper.
      dialog.initAndShow();
      return dialog;
    });
  }

  /**
   * Variant restricted to elements whose meta object CreateObjectGroup.Public reports as public.
   */
  public static class Public extends ModifyObjectAction {
    @Override
    protected boolean isAcceptable(BasicElement e) {
      return CreateObjectGroup.Public.isPublic(e.getMetaObject());
    }

    @Override
    protected void update(@NotNull AnActionEvent e, @Nullable DbContextDataSourceElements<BasicObjectNode> selection) {
      super.update(e, selection);
      BasicObjectNode element = getElement(selection);
      String text = null;
      // "Edit Structure" wording wins when the element can open in the composite editor. The
      // instanceof check also rejects a null element.
      if (element instanceof BasicElement && DbNavigationUtilsKt.canOpenInCompositeEditor(selection.getProject(), (BasicElement)element)) {
        text = DatabaseBundle.message("action.DatabaseView.Ddl.AlterObject.EditStructure");
      }
      if (text == null) {
        ObjectKind kind = element == null ? null : element.getMetaObject().kind;
        // Otherwise the kind name is capitalized into the message, so "table" becomes "Table".
        // With no element or kind, the template text is used.
        text = kind == null ? getTemplateText() : DatabaseBundle.message("action.DatabaseView.Ddl.AlterObject.text2", StringUtil.capitalizeWords(kind.getPresentableName(), true));
      }
      e.getPresentation().setText(text);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected @NotNull DbObjectEditorBuilder createEditorBuilder() {
      return CreateObjectGroup.Public.createPublicBuilder();
    }
  }

  /**
   * Maps an element of the original model to the matching element of the editor's target model,
   * keeping its static type.
   */
  public interface Puller {
    @NotNull <T extends BasicElement> T pullObject(@NotNull T e);
  }
}
