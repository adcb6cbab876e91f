/*
 * Multi-line text state whose value is a collection built from comma-separated text. setText
 * splits the text on ", ", maps each piece through the to function, and collects the results into
 * a new collection from the factory. getText maps each element through the from function and joins
 * the results with ", ". For example, with identity functions the text "a, b" gives the collection
 * [a, b], and that collection gives back "a, b". The initial value is whatever parsing the empty
 * text produces.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.openapi.util.Factory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DbCollectionTextModelState<T, C extends Collection<T>> extends DbSingleValueModelState<C> implements DbTextModelState {
  private final Function<? super T, String> myFrom;
  private final Function<? super String, ? extends T> myTo;
  private final Factory<? extends C> myFac;

  public DbCollectionTextModelState(@NotNull final Function<? super T, String> from,
                                    @NotNull final Function<? super String, ? extends T> to,
                                    @NotNull final Factory<? extends C> fac) {
    // The initial value is parsed with the constructor arguments because the fields are not
    // assigned yet.
    super(parse("", to, fac));
    myFrom = from;
    myTo = to;
    myFac = fac;
  }

  @Override
  public void setText(@NotNull String text) {
    // Each call builds a new collection rather than changing the current one in place.
    setValue(parse(text, myTo, myFac));
  }

  @NotNull
  @Override
  public String getText() {
    return fromLines(JBIterable.from(getValue()).map(myFrom));
  }

  @Override
  public boolean isSmall() {
    return false;
  }

  @Override
  public boolean isMultiline() {
    return true;
  }

  @NotNull
  public static <T, C extends Collection<T>> C parse(@NotNull String text,
                                                     Function<? super String, ? extends T> to,
                                                     Factory<? extends C> fac) {
    // A fresh collection comes from the factory on every parse, so parsed values never share
    // storage.
    return JBIterable.from(toLines(text)).map(to).addAllTo(fac.create());
  }

  @NotNull
  public static String fromLines(Iterable<String> it) {
    return StringUtil.join(it, ", ");
  }

  @NotNull
  public static List<String> toLines(@NotNull String s) {
    return StringUtil.split(s, ", ");
  }
}
