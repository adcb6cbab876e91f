// Stand-in for the host platform: a shown Search Everywhere popup: the field of the pattern, the tab's filter buttons and the
// results of its contributors (a result that repeats one is kept, dropped or put in its place as the registered
// searchEverywhereResultsEqualityProviders say); choosing a result lets its contributor process it (navigate) and closes the popup.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.ide.SearchTopHitProvider;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.ide.util.scopeChooser.ScopeDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.popup.list.ListPopupImpl;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public class SearchEverywherePopupInstance extends ListPopupImpl {
  private final String myTabId;
  private final List<SearchEverywhereContributor<Object>> myContributors;
  private final AnActionEvent myEvent;
  private final Results myResults;
  private final List<AnAction> myActions = new ArrayList<>();
  private final JTextField myField = new JTextField(30);
  private final DefaultListModel<String> myShown = new DefaultListModel<>();
  private JPanel myContent;

  SearchEverywherePopupInstance(Project project, String tabId, List<SearchEverywhereContributor<Object>> contributors, AnActionEvent event) {
    super(project, new Results());
    myTabId = tabId;
    myContributors = contributors;
    myEvent = event;
    myResults = (Results)getStep();
    for (SearchEverywhereContributor<Object> c : contributors) myActions.addAll(c.getActions(() -> search(getPattern())));
  }

  public @NotNull String getTabId() {
    return myTabId;
  }

  public @NotNull String getPattern() {
    return myResults.pattern;
  }

  /** The scope the tab's first go-to contributor searches. */
  public @NotNull String getScopeName() {
    for (SearchEverywhereContributor<Object> c : myContributors) {
      if (c instanceof AbstractGotoSEContributor g) return g.getScope().getDisplayName();
    }
    return "All Places";
  }

  /** Lets the function choose the scope of each go-to contributor from its current one and those it offers, then searches again. */
  public void changeScope(@NotNull BiFunction<ScopeDescriptor, List<ScopeDescriptor>, ScopeDescriptor> choose) {
    for (SearchEverywhereContributor<Object> c : myContributors) {
      if (!(c instanceof AbstractGotoSEContributor g)) continue;
      ScopeDescriptor next = choose.apply(g.getScope(), g.getSupportedScopes());
      if (next != null) g.setScope(next);
    }
    search(getPattern());
  }

  /** Puts the pattern into the field and lists the contributors' results for it. */
  void search(@NotNull String pattern) {
    myResults.pattern = pattern;
    List<SearchEverywhereFoundElementInfo> found = new ArrayList<>();
    for (SearchEverywhereContributor<Object> c : myContributors) {
      // The accelerator alone lists the commands the tab takes.
      if (pattern.equals(SearchTopHitProvider.getTopHitAccelerator())) {
        for (SearchEverywhereCommandInfo command : c.getSupportedCommands()) found.add(new SearchEverywhereFoundElementInfo(command, 0, c));
        continue;
      }
      c.fetchElements(pattern, item -> {
        add(found, new SearchEverywhereFoundElementInfo(item, 0, c));
        return true;
      });
    }
    myResults.getValues().clear();
    myResults.getValues().addAll(found);
    SwingUtilities.invokeLater(() -> {
      if (!myField.getText().equals(pattern)) myField.setText(pattern);
      myShown.clear();
      for (SearchEverywhereFoundElementInfo info : found) myShown.addElement(myResults.getTextFor(info));
    });
  }

  private static void add(List<SearchEverywhereFoundElementInfo> found, SearchEverywhereFoundElementInfo item) {
    for (SEResultsEqualityProvider provider : SEResultsEqualityProvider.EP_NAME.getExtensionList()) {
      SEResultsEqualityProvider.SEEqualElementsActionType action = provider.compareItemsCollection(item, found);
      if (action instanceof SEResultsEqualityProvider.SEEqualElementsActionType.Skip) return;
      if (action instanceof SEResultsEqualityProvider.SEEqualElementsActionType.Replace replace) {
        found.set(found.indexOf(replace.toBeReplaced), item);
        return;
      }
    }
    found.add(item);
  }

  /** Choosing a command puts it into the field; choosing a result lets its contributor process it. */
  @Override
  public void chooseEntry(int index) {
    if (myResults.getValues().get(index).element instanceof SearchEverywhereCommandInfo command) search(command.getCommandWithPrefix() + " ");
    else super.chooseEntry(index);
  }

  @Override
  public JComponent getContent() {
    if (myContent == null) {
      JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
      top.add(myField);
      myField.addActionListener(e -> search(myField.getText()));
      for (AnAction action : myActions) {
        JButton button = new JButton(action.getTemplatePresentation().getText());
        button.addActionListener(e -> {
          AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "SearchEverywhere", myEvent.getDataContext());
          action.update(event);
          action.actionPerformed(event);
        });
        top.add(button);
      }
      JList<String> list = new JList<>(myShown);
      list.addMouseListener(new java.awt.event.MouseAdapter() {
        @Override
        public void mouseClicked(java.awt.event.MouseEvent e) {
          if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) chooseEntry(list.getSelectedIndex());
        }
      });
      myContent = new JPanel(new BorderLayout());
      myContent.add(top, BorderLayout.NORTH);
      myContent.add(new JScrollPane(list), BorderLayout.CENTER);
    }
    return myContent;
  }

  /** The popup's entries: the results found, each chosen by its contributor. */
  private static final class Results extends BaseListPopupStep<SearchEverywhereFoundElementInfo> {
    volatile String pattern = "";
    private SearchEverywhereFoundElementInfo chosen;

    Results() {
      super(null, List.of());
    }

    /** A result's text: a command and what it does; else its presentation's text and location, else its name. */
    @Override
    public String getTextFor(SearchEverywhereFoundElementInfo value) {
      if (value.element instanceof SearchEverywhereCommandInfo command) return command.getCommandWithPrefix() + " " + command.getDefinition();
      ItemPresentation presentation = value.element instanceof NavigationItem item ? item.getPresentation() : null;
      if (presentation == null) return value.element instanceof NavigationItem item ? item.getName() : String.valueOf(value.element);
      String location = presentation.getLocationString();
      return presentation.getPresentableText() + (location == null || location.isEmpty() ? "" : " " + location);
    }

    @Override
    public PopupStep<?> onChosen(SearchEverywhereFoundElementInfo value, boolean finalChoice) {
      chosen = value;
      return FINAL_CHOICE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Runnable getFinalRunnable() {
      SearchEverywhereFoundElementInfo info = chosen;
      return info == null ? null : () -> ((SearchEverywhereContributor<Object>)info.contributor).processSelectedItem(info.element, 0, pattern);
    }
  }
}
