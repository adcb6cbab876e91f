/*
 * A go-to-by-name chooser that lists database objects limited to chosen object kinds. Each
 * contributor carries a fixed list of kinds and narrows the base object filter to that list. The
 * model gathers the kinds from all its contributors to build the prompt text. The panel only hands
 * the model to the standard chooser.
 */
package com.intellij.database.dbimport.ui.tree;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbObjectsGoToContributorBase;
import com.intellij.database.util.DatabaseGotoModel;
import com.intellij.ide.util.gotoByName.ChooseByNamePanel;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.ui.IdeUICustomization;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DatabaseChooseByNamePanel extends ChooseByNamePanel {
  public DatabaseChooseByNamePanel(Project project,
                                   DatabaseChooseByNameModel model,
                                   String initialText,
                                   boolean isCheckboxVisible,
                                   PsiElement context) {
    super(project, model, initialText, isCheckboxVisible, context);
  }

  public static class DatabaseChooseByNameModel extends DatabaseGotoModel {
    public DatabaseChooseByNameModel(@NotNull Project project, @NotNull List<@NotNull ChooseByNameContributor> contributors) {
      super(project, contributors);
    }

    @Override
    public String getPromptText() {
      // The set is identity-based, so a kind offered by several contributors appears once. Its
      // iteration order, not contributor order, sets the order in the prompt.
      Collection<ObjectKind> myKinds = new ReferenceOpenHashSet<>();
      for (ChooseByNameContributor contributor : getContributors()) {
        // Every contributor must be a DatabaseChooseByNameContributor, or this cast throws
        // ClassCastException.
        DatabaseChooseByNameContributor c =
          (DatabaseChooseByNameContributor)contributor;
        myKinds.addAll(ContainerUtil.filter(c.getKinds(),
                              k -> {
                                // ROOT is left out of the prompt even when a contributor accepts
                                // it.
                                return k != ObjectKind.ROOT;
                              }));
      }
      // Kinds are lower-cased and joined with slashes. For example, two kinds whose toString gives
      // TABLE and VIEW become table/view (or view/table, per set order), which fills the message
      // placeholder.
      String kinds = StringUtil.join(myKinds, k -> {
        return StringUtil.toLowerCase(k.toString());
      }, "/");
      return DatabaseBundle.message("database.data.import.target.prompt", kinds);
    }

    @Override
    public String getCheckBoxName() {
      return IdeUICustomization.getInstance().projectMessage("checkbox.include.non.project.items");
    }
  }

  /**
   * A go-to contributor limited to a fixed list of object kinds; the same list feeds the model's
   * prompt.
   */
  public static class DatabaseChooseByNameContributor extends DbObjectsGoToContributorBase {
    private final ObjectKind[] myKinds;

    public DatabaseChooseByNameContributor(@NotNull ObjectKind @NotNull ... kinds) {
      myKinds = kinds;
    }

    @Override
    public @NotNull JBIterable<DasObject> filterObjects(@NotNull Iterable<DasObject> objects) {
      JBIterable<DasObject> result = super.filterObjects(objects);
      // The base filter runs first, then only objects whose kind is in the list pass, so an empty
      // list passes nothing.
      result = result.filter(obj -> ArrayUtil.contains(obj.getKind(), myKinds));
      return result;
    }

    public ObjectKind @NotNull [] getKinds() {
      return myKinds;
    }
  }
}
