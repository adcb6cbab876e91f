// Stand-in for the data grid platform: the domains (the types of values) of a DBMS.
package com.intellij.database.data.types;

import com.intellij.database.data.types.domain.Domain;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface DomainRegistry {
  @NotNull List<Domain> getDomains();
}
