package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.util.DasUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The element of an object of a data source's model. */
public class DbObjectImpl extends DbElementImpl implements DbObject {
  DbObjectImpl(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject delegate) {
    super(dataSource, parent, delegate);
  }

  /** The element of the table this object belongs to (its nearest table parent). */
  @NotNull DbTable tableOf() {
    DbTable table = DasUtil.getParentOfClass(this, DbTable.class, true);
    if (table == null) throw new IllegalStateException(this + " is not in a table");
    return table;
  }

  /** Makes the element of an object of the model, of the element class of its kind of object. */
  static @NotNull DbElementImpl create(@NotNull DbDataSourceImpl dataSource, @Nullable DbElement parent, @NotNull DasObject object) {
    if (object instanceof com.intellij.database.model.DasNamespace) return new DbNamespaceImpl(dataSource, parent, object);
    if (object instanceof DasTable) return new DbTableImpl(dataSource, parent, object);
    if (object instanceof com.intellij.database.model.DasColumn) return new DbColumnImpl(dataSource, parent, object);
    if (object instanceof com.intellij.database.model.DasTableKey) return new DbTableKeyImpl(dataSource, parent, object);
    if (object instanceof com.intellij.database.model.DasForeignKey) return new DbForeignKeyImpl(dataSource, parent, object);
    if (object instanceof com.intellij.database.model.DasRoutine) return new DbRoutineImpl(dataSource, parent, object);
    if (object instanceof com.intellij.database.model.basic.BasicSynonym) return new DbSynonymImpl(dataSource, parent, object);
    if (object.getKind() == com.intellij.database.model.ObjectKind.TRIGGER) return new DbTriggerImpl(dataSource, parent, object);
    if (object.getKind() == com.intellij.database.model.ObjectKind.PACKAGE) return new DbPackageImpl(dataSource, parent, object);
    if (object.getKind() == com.intellij.database.model.ObjectKind.OBJECT_ATTRIBUTE) return new DbObjectAttributeImpl(dataSource, parent, object);
    return new DbObjectImpl(dataSource, parent, object);
  }
}
