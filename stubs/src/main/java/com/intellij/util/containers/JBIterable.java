// Stand-in for the host platform.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;

import java.util.*;
import java.util.function.Supplier;

/** A lazy iterable with functional operations; each operation returns a new iterable over the same source. */
public abstract class JBIterable<E> implements Iterable<E> {
  private static final JBIterable<?> EMPTY = of0(Collections::emptyIterator);

  /** How {@link #split} treats the elements that split. */
  public enum Split { AROUND, AFTER, BEFORE, GROUP, OFF }

  /** A function usable where a {@link Function} is expected. */
  public abstract static class SFun<S, T> implements Function<S, T> {
  }

  private static <E> JBIterable<E> of0(Supplier<Iterator<E>> supplier) {
    return new JBIterable<>() {
      @Override
      public Iterator<E> iterator() {
        return supplier.get();
      }
    };
  }

  @SuppressWarnings("unchecked")
  public static <E> JBIterable<E> empty() {
    return (JBIterable<E>)EMPTY;
  }

  @SuppressWarnings("unchecked")
  public static <E> JBIterable<E> from(Iterable<? extends E> it) {
    if (it == null) return empty();
    if (it instanceof JBIterable<?>) return (JBIterable<E>)it;
    return of0(() -> (Iterator<E>)it.iterator());
  }

  public static <E> JBIterable<E> from(E[] array) {
    return array == null ? empty() : from(Arrays.asList(array));
  }

  public static <E> JBIterable<E> of(E element) {
    return element == null ? empty() : from(Collections.singletonList(element));
  }

  @SafeVarargs
  public static <E> JBIterable<E> of(E... elements) {
    return elements == null ? empty() : from(Arrays.asList(elements));
  }

  /** first, then fun(first), fun(fun(first))... while not null. */
  public static <E> JBIterable<E> generate(E first, Function<? super E, ? extends E> fun) {
    return of0(() -> new Iterator<E>() {
      E next = first;

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public E next() {
        if (next == null) throw new NoSuchElementException();
        E cur = next;
        next = fun.fun(cur);
        return cur;
      }
    });
  }

  /** Iterates the given iterator once; a second iteration sees what is left. */
  public static <E> JBIterable<E> once(Iterator<? extends E> iterator) {
    @SuppressWarnings("unchecked") Iterator<E> it = (Iterator<E>)iterator;
    return of0(() -> it);
  }

  public final <T> JBIterable<T> map(Function<? super E, ? extends T> fun) {
    return of0(() -> {
      Iterator<E> it = iterator();
      return new Iterator<T>() {
        @Override
        public boolean hasNext() {
          return it.hasNext();
        }

        @Override
        public T next() {
          return fun.fun(it.next());
        }
      };
    });
  }

  /** The elements the function's iterator gives, made anew over this one's iterator at each iteration. */
  public final <T> JBIterable<T> intercept(Function<? super Iterator<E>, ? extends Iterator<T>> fun) {
    return JBIterable.<T>of0(() -> (Iterator<T>)fun.fun(iterator()));
  }

  public final <T> JBIterable<T> transform(Function<? super E, ? extends T> fun) {
    return map(fun);
  }

  /** Maps and drops the null results. */
  public final <T> JBIterable<@org.jetbrains.annotations.NotNull T> filterMap(Function<? super E, ? extends @org.jetbrains.annotations.Nullable T> fun) {
    return this.<T>map(fun).filter(Objects::nonNull);
  }

  public final JBIterable<E> filter(Condition<? super E> condition) {
    return of0(() -> new FilterIterator<>(iterator(), condition));
  }

  public final <T> JBIterable<T> filter(Class<T> type) {
    return filter(type::isInstance).map(type::cast);
  }

  public final JBIterable<@org.jetbrains.annotations.NotNull E> filterNotNull() {
    return filter(Objects::nonNull);
  }

  public final <T> JBIterable<T> flatten(Function<? super E, ? extends Iterable<? extends T>> fun) {
    return of0(() -> {
      Iterator<E> outer = iterator();
      return new Iterator<T>() {
        Iterator<? extends T> inner = Collections.emptyIterator();

        @Override
        public boolean hasNext() {
          while (!inner.hasNext()) {
            if (!outer.hasNext()) return false;
            Iterable<? extends T> next = fun.fun(outer.next());
            inner = next == null ? Collections.emptyIterator() : next.iterator();
          }
          return true;
        }

        @Override
        public T next() {
          if (!hasNext()) throw new NoSuchElementException();
          return inner.next();
        }
      };
    });
  }

  public final <T> JBIterable<T> flatMap(Function<? super E, ? extends Iterable<? extends T>> fun) {
    return flatten(fun);
  }

  public final JBIterable<E> append(Iterable<? extends E> other) {
    if (other == null) return this;
    JBIterable<E> self = this;
    return JBIterable.<Iterable<? extends E>>of(self, other).flatten(x -> x);
  }

  public final JBIterable<E> append(E element) {
    return element == null ? this : append(Collections.singletonList(element));
  }

  @SafeVarargs
  public final JBIterable<E> append(E... elements) {
    return append(Arrays.asList(elements));
  }

  public final <T> JBIterable<E> append(Iterable<? extends T> other, Function<? super T, ? extends Iterable<? extends E>> fun) {
    return append(from(other).flatten(fun));
  }

  public final JBIterable<E> take(int count) {
    return of0(() -> {
      Iterator<E> it = iterator();
      return new Iterator<E>() {
        int left = count;

        @Override
        public boolean hasNext() {
          return left > 0 && it.hasNext();
        }

        @Override
        public E next() {
          if (!hasNext()) throw new NoSuchElementException();
          left--;
          return it.next();
        }
      };
    });
  }

  public final JBIterable<E> skip(int count) {
    return of0(() -> {
      Iterator<E> it = iterator();
      for (int i = 0; i < count && it.hasNext(); i++) it.next();
      return it;
    });
  }

  public final JBIterable<E> takeWhile(Condition<? super E> condition) {
    return of0(() -> {
      Iterator<E> it = iterator();
      return new Iterator<E>() {
        E next;
        boolean ready, done;

        @Override
        public boolean hasNext() {
          if (ready) return true;
          if (done || !it.hasNext()) return false;
          next = it.next();
          if (!condition.value(next)) {
            done = true;
            return false;
          }
          ready = true;
          return true;
        }

        @Override
        public E next() {
          if (!hasNext()) throw new NoSuchElementException();
          ready = false;
          return next;
        }
      };
    });
  }

  public final JBIterable<E> skipWhile(Condition<? super E> condition) {
    return of0(() -> {
      Iterator<E> it = iterator();
      List<E> head = new ArrayList<>(1);
      while (it.hasNext()) {
        E e = it.next();
        if (!condition.value(e)) {
          head.add(e);
          break;
        }
      }
      return from(head).append(once(it)).iterator();
    });
  }

  public final JBIterable<E> unique() {
    return unique(x -> x);
  }

  public final JBIterable<E> unique(Function<? super E, ?> identity) {
    return of0(() -> {
      Set<Object> seen = new HashSet<>();
      return new FilterIterator<>(iterator(), e -> seen.add(identity.fun(e)));
    });
  }

  public final JBIterable<E> sort(Comparator<? super E> comparator) {
    return of0(() -> {
      List<E> list = toList();
      List<E> copy = new ArrayList<>(list);
      copy.sort(comparator);
      return copy.iterator();
    });
  }

  public final JBIterable<E> reverse() {
    return of0(() -> {
      List<E> copy = new ArrayList<>(toList());
      Collections.reverse(copy);
      return copy.iterator();
    });
  }

  public final JBIterable<E> repeat(int count) {
    JBIterable<E> self = this;
    return generate(0, i -> i + 1 < count ? i + 1 : null).flatten(i -> self);
  }

  /** Computes the elements once and keeps them. */
  public final JBIterable<E> collect() {
    return from(toList());
  }

  /** Puts the elements into the collection (a set drops the repeated ones) and goes on over it. */
  @SuppressWarnings("unchecked")
  public final <C extends Collection<? super E>> JBIterable<E> collect(C collection) {
    return from((Collection<E>)addAllTo(collection));
  }

  public final <C extends Collection<? super E>> C addAllTo(C collection) {
    for (E e : this) collection.add(e);
    return collection;
  }

  public final JBIterable<JBIterable<E>> split(Split mode, Condition<? super E> isSeparator) {
    return of0(() -> {
      List<JBIterable<E>> groups = new ArrayList<>();
      List<E> current = new ArrayList<>();
      Boolean currentKind = null;
      for (E e : this) {
        boolean sep = isSeparator.value(e);
        switch (mode) {
          case GROUP -> {
            if (currentKind != null && currentKind != sep) {
              groups.add(from(current));
              current = new ArrayList<>();
            }
            current.add(e);
            currentKind = sep;
          }
          case OFF, AROUND -> {
            if (sep) {
              groups.add(from(current));
              current = new ArrayList<>();
              if (mode == Split.AROUND) groups.add(of(e));
            }
            else current.add(e);
          }
          case AFTER -> {
            current.add(e);
            if (sep) {
              groups.add(from(current));
              current = new ArrayList<>();
            }
          }
          case BEFORE -> {
            if (sep && !current.isEmpty()) {
              groups.add(from(current));
              current = new ArrayList<>();
            }
            current.add(e);
          }
        }
      }
      if (!current.isEmpty() || mode == Split.OFF || mode == Split.AROUND) groups.add(from(current));
      return groups.iterator();
    });
  }

  public final E first() {
    Iterator<E> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  public final E last() {
    E last = null;
    for (E e : this) last = e;
    return last;
  }

  /** The only element, or null when there are none or several. */
  public final E single() {
    Iterator<E> it = iterator();
    if (!it.hasNext()) return null;
    E e = it.next();
    return it.hasNext() ? null : e;
  }

  public final E get(int index) {
    return skip(index).first();
  }

  public final E find(Condition<? super E> condition) {
    for (E e : this) if (condition.value(e)) return e;
    return null;
  }

  public final int indexOf(Condition<? super E> condition) {
    int i = 0;
    for (E e : this) {
      if (condition.value(e)) return i;
      i++;
    }
    return -1;
  }

  public final boolean contains(Object element) {
    for (E e : this) if (Objects.equals(e, element)) return true;
    return false;
  }

  public final boolean isEmpty() {
    return !iterator().hasNext();
  }

  public final boolean isNotEmpty() {
    return !isEmpty();
  }

  public final int size() {
    int n = 0;
    for (Iterator<E> it = iterator(); it.hasNext(); it.next()) n++;
    return n;
  }

  public final List<E> toList() {
    return Collections.unmodifiableList(addAllTo(new ArrayList<>()));
  }

  public final Set<E> toSet() {
    return Collections.unmodifiableSet(addAllTo(new LinkedHashSet<>()));
  }

  public final <T> T[] toArray(T[] array) {
    return addAllTo(new ArrayList<E>()).toArray(array);
  }

  public final <K, V> Map<K, V> toMap(Function<? super E, ? extends K> keyFun, Function<? super E, ? extends V> valueFun) {
    Map<K, V> map = new LinkedHashMap<>();
    for (E e : this) map.put(keyFun.fun(e), valueFun.fun(e));
    return map;
  }

  public final <K> Map<K, List<E>> groupBy(Function<? super E, ? extends K> keyFun) {
    Map<K, List<E>> map = new LinkedHashMap<>();
    for (E e : this) map.computeIfAbsent(keyFun.fun(e), k -> new ArrayList<>()).add(e);
    return map;
  }

  /** The elements folded from the first on; null when there are none. */
  public final E reduce(PairFunction<? super E, ? super E, ? extends E> fun) {
    E acc = null;
    boolean first = true;
    for (E e : this) {
      acc = first ? e : fun.fun(acc, e);
      first = false;
    }
    return acc;
  }

  public final <T> T reduce(T first, PairFunction<? super T, ? super E, ? extends T> fun) {
    T acc = first;
    for (E e : this) acc = fun.fun(acc, e);
    return acc;
  }

  public final boolean processEach(Processor<? super E> processor) {
    for (E e : this) if (!processor.process(e)) return false;
    return true;
  }

  public final void consumeEach(java.util.function.Consumer<? super E> consumer) {
    for (E e : this) consumer.accept(e);
  }

  @Override
  public String toString() {
    return toList().toString();
  }

  private static final class FilterIterator<E> implements Iterator<E> {
    private final Iterator<E> myIt;
    private final Condition<? super E> myCondition;
    private E myNext;
    private boolean myReady;

    FilterIterator(Iterator<E> it, Condition<? super E> condition) {
      myIt = it;
      myCondition = condition;
    }

    @Override
    public boolean hasNext() {
      while (!myReady && myIt.hasNext()) {
        E e = myIt.next();
        if (myCondition.value(e)) {
          myNext = e;
          myReady = true;
        }
      }
      return myReady;
    }

    @Override
    public E next() {
      if (!hasNext()) throw new NoSuchElementException();
      myReady = false;
      return myNext;
    }
  }

  /** The elements by the key the function gives each (the last one wins). */
  public final <K> Map<K, E> toReverseMap(Function<? super E, ? extends K> keyFun) {
    Map<K, E> map = new java.util.LinkedHashMap<>();
    for (E e : this) map.put(keyFun.fun(e), e);
    return map;
  }
}
