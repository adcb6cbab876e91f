package com.intellij.database.explorer.structure;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Set;

/** The options of the database explorer's tree: what it groups, sorts and shows. */
public interface DvViewOptions {
  DvViewOption autoScrollingFromSourcesOption = new DvViewOption("autoScrollingFromSources", "dv.option.autoScrollingFromSources", false, false);
  DvViewOption groupDataSourcesOption = new DvViewOption("groupDataSources", "dv.option.groupDataSources", true, false);
  DvViewOption groupNamespacesOption = new DvViewOption("groupNamespaces", "dv.option.groupNamespaces", false, false);
  DvViewOption groupAuxObjectsOption = new DvViewOption("groupAuxObjects", "dv.option.groupAuxObjects", true, false);
  DvViewOption groupSchemaObjectsOption = new DvViewOption("groupSchemaObjects", "dv.option.groupSchemaObjects", true, false);
  DvViewOption groupObjectElementsOption = new DvViewOption("groupObjectElements", "dv.option.groupObjectElements", true, false);
  DvViewOption groupObjectsByPrefixOption = new DvViewOption("groupObjectsByPrefix", "dv.option.groupObjectsByPrefix", false, true);
  DvViewOption separateRoutinesOption = new DvViewOption("separateRoutines", "dv.option.separateRoutines", false, false);
  DvViewOption unnestTableSubObjectsOption = new DvViewOption("unnestTableSubObjects", "dv.option.unnestTableSubObjects", false, true);
  DvViewOption useNaturalOrderOption = new DvViewOption("useNaturalOrder", "dv.option.useNaturalOrder", true, false);
  DvViewOption sortForestOption = new DvViewOption("sortForest", "dv.option.sortForest", true, false);
  DvViewOption showAllNamespacesOption = new DvViewOption("showAllNamespaces", "dv.option.showAllNamespaces", false, false);
  DvViewOption showEmptyGroupsOption = new DvViewOption("showEmptyGroups", "dv.option.showEmptyGroups", false, false);
  DvViewOption showIntermediateOption = new DvViewOption("showIntermediate", "dv.option.showIntermediate", true, false);
  DvViewOption showGeneratedObjectsOption = new DvViewOption("showGeneratedObjects", "dv.option.showGeneratedObjects", false, false);
  DvViewOption showVirtualObjectsOption = new DvViewOption("showVirtualObjects", "dv.option.showVirtualObjects", true, false);
  DvViewOption showQueryFilesOption = new DvViewOption("showQueryFiles", "dv.option.showQueryFiles", true, false);
  DvViewOption withCommentsNotDetailsOption = new DvViewOption("withCommentsNotDetails", "dv.option.withCommentsNotDetails", false, false);
  DvViewOption withIntrospectionTimeOption = new DvViewOption("withIntrospectionTime", "dv.option.withIntrospectionTime", false, true);
  DvViewOption withIntrospectionLevelsOption = new DvViewOption("withIntrospectionLevels", "dv.option.withIntrospectionLevels", false, true);
  DvViewOption withDetailLevelsOption = new DvViewOption("withDetailLevels", "dv.option.withDetailLevels", false, true);
  DvViewOption decorateForestBoldOption = new DvViewOption("decorateForestBold", "dv.option.decorateForestBold", false, false);

  List<DvViewOption> allOptions = List.of(autoScrollingFromSourcesOption, groupDataSourcesOption, groupNamespacesOption, groupAuxObjectsOption, groupSchemaObjectsOption, groupObjectElementsOption, groupObjectsByPrefixOption, separateRoutinesOption, unnestTableSubObjectsOption, useNaturalOrderOption, sortForestOption, showAllNamespacesOption, showEmptyGroupsOption, showIntermediateOption, showGeneratedObjectsOption, showVirtualObjectsOption, showQueryFilesOption, withCommentsNotDetailsOption, withIntrospectionTimeOption, withIntrospectionLevelsOption, withDetailLevelsOption, decorateForestBoldOption);

  boolean get(@NotNull DvViewOption option);

  /** The codes of the object kinds the tree doesn't show. */
  @NotNull Set<String> getHiddenKinds();

  default boolean getWithIntrospectionLevels() {
    return get(withIntrospectionLevelsOption);
  }

  default boolean getWithCommentsNotDetails() {
    return get(withCommentsNotDetailsOption);
  }

  default boolean getWithDetailLevels() {
    return get(withDetailLevelsOption);
  }

  default boolean getDecorateForestBold() {
    return get(decorateForestBoldOption);
  }

  default boolean getShowAllNamespaces() {
    return get(showAllNamespacesOption);
  }

  /** Whether folders and data sources are sorted by name (else they keep the order the user gave them). */
  default boolean getSortForest() {
    return get(sortForestOption);
  }
}
