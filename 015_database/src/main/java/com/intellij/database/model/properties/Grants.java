package com.intellij.database.model.properties;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicGrantee;
import com.intellij.database.model.basic.BasicGrantsHolder;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicResolveAssistant;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The grants a holder keeps: privileges on targets given to grantees. Immutable; {@link #with} makes a changed copy. */
public final class Grants<G extends Grants.Grant> implements Iterable<G> {
  /** How a privilege is given. */
  public enum State {
    GRANT(false), GRANT_WITH_GRANT_OPTION(true), REVOKE(false), DENY(false);

    /** Whether the grantee may grant the privilege on. */
    public final boolean withGrantOption;

    State(boolean withGrantOption) {
      this.withGrantOption = withGrantOption;
    }
  }

  /** One grant: a privilege on a target given to a grantee. */
  public interface Grant {
    @NotNull String getPrivilege();

    @NotNull State getState();

    /** Tells the grantee of the grant apart. */
    @NotNull Object getGranteeKey();

    /** Tells the target of the grant apart. */
    @NotNull Object getTargetKey();
  }

  /** How the grants of a DBMS are made and read. */
  public interface Controller<G extends Grant, U extends BasicGrantee> {
    @NotNull G create();

    @NotNull G withGrantee(@NotNull G grant, @NotNull U grantee);

    @NotNull G withTarget(@NotNull G grant, @NotNull BasicElement target);

    @NotNull G withUnresolvedTarget(@NotNull G grant, @NotNull String targetText);

    /** The grant with the target of the other. */
    @NotNull G withTargetFrom(@NotNull G grant, @NotNull G other);

    @Nullable U asGrantee(@NotNull BasicElement element);

    /** Tells whether two grants are of one grantee. */
    @NotNull GranteeStrategy<G> getGranteeStrategy();

    boolean holdsItsGrants(@NotNull BasicGrantsHolder<?> holder);

    @NotNull Collection<String> possiblePrivileges(@NotNull BasicMetaObject<?> meta);

    State @Nullable [] possibleStates(@NotNull BasicMetaObject<?> meta);

    @Nullable BasicElement findTarget(@NotNull G grant, @NotNull BasicGrantsHolder<?> holder, @NotNull BasicResolveAssistant assistant);

    @NotNull String targetText(@Nullable BasicElement target, @Nullable G grant);

    /** The families of objects that grants of a grantee near the element can target (the element's tables, views...). */
    @NotNull JBIterable<JBIterable<BasicElement>> targetFamiliesFor(@NotNull BasicElement element);
  }

  /** Tells whether two grants are of one grantee. */
  public interface GranteeStrategy<G> {
    boolean equals(@NotNull G a, @NotNull G b);
  }

  private final List<G> myGrants;

  public Grants(@NotNull Collection<? extends G> grants) {
    myGrants = List.copyOf(grants);
  }

  public @NotNull Grants<G> with(@NotNull Collection<? extends G> grants) {
    return new Grants<>(grants);
  }

  /** The grants of the grantee, grouped by their targets. */
  public @NotNull List<List<G>> grantsForGranteeByTarget(@NotNull BasicGrantee grantee) {
    Map<Object, List<G>> byTarget = new LinkedHashMap<>();
    for (G g : myGrants) {
      if (g.getGranteeKey().equals(grantee.getName())) byTarget.computeIfAbsent(g.getTargetKey(), k -> new ArrayList<>()).add(g);
    }
    return new ArrayList<>(byTarget.values());
  }

  @Override
  public @NotNull Iterator<G> iterator() {
    return myGrants.iterator();
  }
}
