package com.intellij.database.dataSource.url;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The types of URL parameters beyond the editors' own ones: each with the type whose editor it uses. */
@Service
public final class TypesRegistry {
  private final Map<String, TypeDescriptor> myTypes = new ConcurrentHashMap<>();

  public TypesRegistry() {
    register(new TypeDescriptor("host", "medium_text"));
    register(new TypeDescriptor("port", "small_text"));
    register(new TypeDescriptor("user", "medium_text"));
    register(new TypeDescriptor("password", "medium_text"));
    register(new TypeDescriptor("schema", "medium_text"));
  }

  public static @NotNull TypesRegistry getInstance() {
    return ApplicationManager.getApplication().getService(TypesRegistry.class);
  }

  public void register(@NotNull TypeDescriptor descriptor) {
    myTypes.put(descriptor.getId(), descriptor);
  }

  public @Nullable TypeDescriptor get(@NotNull String id) {
    return myTypes.get(id);
  }

  /**
   * The entries of a "variants" configuration: {@code text=value} pairs separated by '|' (an entry with no '=' is its own
   * text). Null when there is no configuration.
   */
  public static @Nullable List<Pair<String, String>> parseConfiguration(@Nullable String configuration) {
    if (configuration == null) return null;
    List<Pair<String, String>> result = new ArrayList<>();
    for (String entry : configuration.split("\\|", -1)) {
      if (entry.isEmpty()) continue;
      int eq = entry.indexOf('=');
      result.add(eq < 0 ? Pair.create(entry, entry) : Pair.create(entry.substring(0, eq), entry.substring(eq + 1)));
    }
    return result;
  }
}
