/*
 * Defines a link whose text sums up the DDL mappings that a subclass supplies, and whose click
 * acts on them. With no mapping, a click creates one, lets the subclass set it up and reports it
 * to the controller. With exactly one, it navigates to it. With several, it shows a popup to
 * choose one. After each click the text, tooltip and colour are refreshed.
 */
package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public abstract class DdlMappingLink extends ActionLink {
  protected final DatabaseConfigEditor myController;

  public DdlMappingLink(@NotNull DatabaseConfigEditor controller) {
    // The text starts empty and is filled only by updateText, which the constructor does not call.
    super("");

    myController = controller;

    addActionListener(e -> {
      onMappingClicked();

      // Runs after the click so a newly created mapping shows up in the text.
      updateText();
    });
  }

  private void onMappingClicked() {
    JBIterable<DdlMapping> mappings = getMappings().collect();

    if (mappings.isEmpty()) {
      DdlMapping newMapping = new DdlMapping(null);
      setUp(newMapping);

      myController.onCreated(newMapping, null);
    }
    else {
      // The list is not empty here, so a null from single() means there is more than one mapping.
      DdlMapping singleMapping = mappings.single();

      if (singleMapping != null) {
        myController.navigateTo(singleMapping, true);
      }
      else {
        JBPopupFactory.getInstance().createPopupChooserBuilder(
          mappings
            .map(it-> myController.getTempTargetOrTarget(it))
            .toList()
        ).setRenderer(
          new ColoredListCellRenderer<DdlMapping>() {
            @Override
            protected void customizeCellRenderer(@NotNull JList<? extends DdlMapping> list, DdlMapping value, int index, boolean selected, boolean hasFocus) {
              setIcon(DdlMappingConfigurable.getIcon(myController, value.getDataSourceId(), value.getDdlDataSourceId()));
              append(value.getName());
            }
          }
        ).setItemChosenCallback(it -> myController.navigateTo(it, true)).createPopup().showUnderneathOf(DdlMappingLink.this);
      }
    }
  }

  protected abstract void setUp(DdlMapping mapping);

  public void updateText() {
    JBIterable<DdlMapping> mappings = getMappings().collect();
    DdlMapping fst = mappings.first();

    int totalSize = mappings.size();
    String fstName = fst == null ? null : fst.getName();
    // The message gets the count of extra mappings and the first name. With 3 mappings it gets 2
    // and the first name. With none it gets -1 and null.
    setText(DatabaseBundle.message("create.ddl.mapping.or.name", totalSize - 1, fstName));
    setToolTipText(getText());

    // The link turns red if any mapping has a problem reported by the controller.
    boolean hasProblems = mappings.find(it -> myController.getProblem(it) != null) != null;
    setForeground(hasProblems ? JBColor.red : JBUI.CurrentTheme.Link.Foreground.ENABLED);

    DdlMappingConfigurable.doNotStretchByText(this);
  }

  protected abstract JBIterable<DdlMapping> getMappings();
}
