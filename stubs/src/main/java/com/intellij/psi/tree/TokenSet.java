// Stand-in for the host platform: a set of token types.
package com.intellij.psi.tree;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(Set.of());
  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) {
    myTypes = types;
  }

  @SafeVarargs
  public static <T extends IElementType> TokenSet create(T... types) {
    return new TokenSet(new LinkedHashSet<>(List.of(types)));
  }

  public static TokenSet orSet(TokenSet... sets) {
    Set<IElementType> all = new LinkedHashSet<>();
    for (TokenSet s : sets) all.addAll(s.myTypes);
    return new TokenSet(all);
  }

  public boolean contains(IElementType type) {
    return type != null && myTypes.contains(type);
  }

  public IElementType[] getTypes() {
    return myTypes.toArray(new IElementType[0]);
  }
}
