package com.intellij.database.model.basic;

import com.intellij.database.model.ModelExternalData;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.ObjectPath;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The virtual objects of a data source: views and columns the user declares in the IDE, kept in the data source's external data.
 * They are placed under the meta objects of the virtual kinds; the models of this build have none, so there are no virtual objects.
 */
public final class VmModelContextFactory {
  private VmModelContextFactory() {
  }

  /** Reads and writes the virtual objects of one kind in external data. */
  public interface VmExtractor<E extends BasicElement, D> {
    void add(@NotNull ModelExternalData.Data data, @NotNull E element, @NotNull ObjectPath parent);

    void remove(@NotNull ModelExternalData.Data data, @NotNull E element, @Nullable ObjectPath parent);
  }

  /** The meta objects of the children that may be placed under the meta object: its own, the virtual kinds among them. */
  public static @NotNull JBIterable<BasicMetaObject<?>> getChildren(@NotNull BasicMetaObject<?> meta) {
    return JBIterable.from(meta.getChildren());
  }

  /** The extractor of the virtual objects of the meta object, or null when its objects are not virtual. */
  public static @Nullable <E extends BasicElement> VmExtractor<E, ?> createVirtualObjectsExtractor(@NotNull BasicMetaObject<E> meta) {
    return null;
  }

  /** The virtual objects of the meta object that the data source declares under the element. */
  public static @NotNull JBIterable<BasicElement> createVirtualObjects(@NotNull RawDataSource dataSource, @NotNull BasicElement e,
                                                                      @NotNull BasicMetaObject<?> meta) {
    return JBIterable.from(e.getChildren()).filter(c -> c.getMetaObject() == meta && BasicMetaUtils.getMetaObject(c).kindOf(VmElement.class))
      .map(c -> (BasicElement)c);
  }
}
