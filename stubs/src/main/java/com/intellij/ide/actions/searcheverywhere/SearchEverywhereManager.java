// Stand-in for the host platform: the project's Search Everywhere popup: shows the registered contributors' results on a tab (a
// contributor's own, else All), as a popup whose entries the typed commands list and choose.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.host.HostApplication;
import com.intellij.host.HostProject;
import com.intellij.host.HostUi;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class SearchEverywhereManager {
  public static final String ALL_CONTRIBUTORS_GROUP_ID = "SearchEverywhereContributor.All";
  private static final ExtensionPointName<SearchEverywhereContributorFactory<?>> CONTRIBUTORS =
    ExtensionPointName.create("com.intellij.searchEverywhereContributor");
  private final Project myProject;
  private SearchEverywherePopupInstance myPopup;

  public SearchEverywhereManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull SearchEverywhereManager getInstance(@NotNull Project project) {
    return project.getService(SearchEverywhereManager.class);
  }

  public boolean isShown() {
    return myPopup != null && !myPopup.isDisposed();
  }

  public @Nullable String getSelectedTabID() {
    return isShown() ? myPopup.getTabId() : null;
  }

  public @Nullable SearchEverywherePopupInstance getCurrentlyShownPopupInstance() {
    return isShown() ? myPopup : null;
  }

  /** Shows the popup on the tab of that contributor (All when none has a tab of its own), searching for the text. */
  @SuppressWarnings("unchecked")
  public void show(@NotNull String tabId, @NotNull String searchText, @NotNull AnActionEvent event) {
    List<SearchEverywhereContributor<Object>> all = new ArrayList<>();
    for (SearchEverywhereContributorFactory<?> factory : CONTRIBUTORS.getExtensionList()) {
      all.add((SearchEverywhereContributor<Object>)factory.createContributor(event));
    }
    all.sort(Comparator.comparingInt(SearchEverywhereContributor::getSortWeight));
    List<SearchEverywhereContributor<Object>> tab = all.stream().filter(c -> c.isShownInSeparateTab() && c.getSearchProviderId().equals(tabId)).toList();
    if (isShown()) myPopup.cancel();
    myPopup = new SearchEverywherePopupInstance(myProject, tab.isEmpty() ? ALL_CONTRIBUTORS_GROUP_ID : tabId, tab.isEmpty() ? all : tab, event);
    myPopup.showCenteredInCurrentWindow(myProject);
    myPopup.search(searchText);
  }

  /**
   * The typed command "search [TEXT]": types the text into the shown popup's field (as a user replaces it) and lists what its tab
   * finds then ("popup ENTRY" chooses one).
   */
  public static void command(HostProject project, String argument, PrintStream out) {
    SearchEverywherePopupInstance popup = getInstance(project).getCurrentlyShownPopupInstance();
    if (popup == null) {
      out.println("no search popup");
      return;
    }
    if (!argument.isEmpty()) HostApplication.getInstance().invokeAndWait(() -> popup.search(argument));
    HostUi.awaitIdle(project);
    out.println("search " + popup.getTabId() + " for '" + popup.getPattern() + "' in " + popup.getScopeName() + ":");
    popup.getEntryTexts().forEach(text -> out.println("  " + text));
  }
}
