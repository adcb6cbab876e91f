package com.intellij.database.dataSource;

import com.intellij.database.util.TreePattern;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The DDL mappings of a project, kept in its .idea folder. */
@Service(Service.Level.PROJECT)
@State(name = "DdlMappings", storages = @Storage("ddlMappings.xml"))
public final class DdlMappingsManager implements PersistentStateComponent<DdlMappingsManager.MappingsState> {
  private final List<DdlMapping> myMappings = new CopyOnWriteArrayList<>();

  public static @NotNull DdlMappingsManager getInstance(@NotNull Project project) {
    return project.getService(DdlMappingsManager.class);
  }

  public @NotNull List<DdlMapping> getMappings() {
    return List.copyOf(myMappings);
  }

  public @NotNull JBIterable<DdlMapping> iterateMappings() {
    return JBIterable.from(myMappings);
  }

  public @Nullable DdlMapping findById(@Nullable String uniqueId) {
    for (DdlMapping mapping : myMappings) {
      if (mapping.getUniqueId().equals(uniqueId)) return mapping;
    }
    return null;
  }

  /** The mappings that dump the data source. */
  public @NotNull JBIterable<DdlMapping> findByDataSourceId(@Nullable String dataSourceId) {
    return JBIterable.from(myMappings).filter(m -> m.isDataSourceId(dataSourceId));
  }

  /** Adds the mapping, or puts it in place of the mapping of the same id. */
  public void update(@NotNull DdlMapping mapping) {
    int idx = myMappings.indexOf(mapping);
    if (idx >= 0) myMappings.set(idx, mapping);
    else myMappings.add(mapping);
  }

  public void remove(@NotNull DdlMapping mapping) {
    myMappings.remove(mapping);
  }

  @Override
  public @NotNull MappingsState getState() {
    MappingsState state = new MappingsState();
    for (DdlMapping m : myMappings) {
      MappingBean bean = new MappingBean();
      bean.id = m.getUniqueId();
      bean.name = m.getName();
      bean.dataSourceId = m.getDataSourceId();
      bean.ddlDataSourceId = m.getDdlDataSourceId();
      bean.scope = m.getScope() == null ? null : m.getScope().getText();
      state.mappings.add(bean);
    }
    return state;
  }

  @Override
  public void loadState(@NotNull MappingsState state) {
    myMappings.clear();
    for (MappingBean bean : state.mappings) {
      DdlMapping m = new DdlMapping(bean.id);
      m.setName(bean.name);
      m.setDataSourceId(bean.dataSourceId);
      m.setDdlDataSourceId(bean.ddlDataSourceId);
      m.setScope(bean.scope == null ? null : TreePattern.parse(bean.scope, true));
      myMappings.add(m);
    }
  }

  public static final class MappingsState {
    public List<MappingBean> mappings = new ArrayList<>();
  }

  public static final class MappingBean {
    public String id;
    public String name;
    public String dataSourceId;
    public String ddlDataSourceId;
    public String scope;
  }
}
