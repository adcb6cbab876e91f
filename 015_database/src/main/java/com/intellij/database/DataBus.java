// Stand-in for the data grid platform: the message bus between a data producer (a session's engine) and the
// consumers (grids, result views) and auditors (logs, progress) of its results.
package com.intellij.database;

import com.intellij.database.connection.throwable.info.ErrorInfo;
import com.intellij.database.connection.throwable.info.WarningInfo;
import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DelegatingDataConsumer;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public final class DataBus {
  private DataBus() {
  }

  /** The side of the bus the owners see: they send requests and listen. */
  public interface Consuming {
    @NotNull DataProducer getDataProducer();

    void addConsumer(@NotNull DataConsumer consumer);

    void addAuditor(@NotNull DataAuditor auditor);

    void removeConsumer(@NotNull DataConsumer consumer);

    void removeAuditor(@NotNull DataAuditor auditor);

    /** A view of this bus whose consumers and auditors hear only about the requests of this owner (or its children). */
    default @NotNull Consuming filterFor(@NotNull DataRequest.Owner owner) {
      return new Filtered(this, owner);
    }
  }

  /** The side of the bus the producer sees: it reports to everybody listening. */
  public interface Producing {
    @NotNull DataConsumer getDataConsumer();

    @NotNull DataAuditor getDataAuditor();
  }

  private static final List<DataAuditor> ourRootAuditors = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** An auditor that hears about every request of every bus, while the project is open. */
  public static void addRootAuditor(@NotNull Project project, @NotNull DataAuditor auditor) {
    ourRootAuditors.add(auditor);
    Disposer.register((Disposable)project, () -> ourRootAuditors.remove(auditor));
  }

  /** An auditor of every bus until the parent is disposed. */
  public static void addRootAuditor(@NotNull Project project, @NotNull DataAuditor auditor, @NotNull Disposable parent) {
    ourRootAuditors.add(auditor);
    Disposer.register(parent, () -> ourRootAuditors.remove(auditor));
  }

  /** An auditor of every bus while the project (whose message bus this is) is open. */
  public static void addRootAuditor(@NotNull Project project, @NotNull DataAuditor auditor, @NotNull com.intellij.util.messages.MessageBus bus) {
    addRootAuditor(project, auditor);
  }

  /** The producing side of a bus (the consumers and auditors it has now). */
  public static @NotNull Producing shortCircuit(@NotNull Consuming bus) {
    if (bus instanceof Producing p) return p;
    if (bus instanceof Filtered f) return shortCircuit(f.myDelegate);
    throw new IllegalArgumentException("not a bus: " + bus);
  }

  public static @NotNull Bus create(@Nullable DataProducer producer) {
    return new Bus(producer);
  }

  /** A bus: consumers and auditors registered by the owners, the producer set by the session. */
  public static class Bus implements Consuming, Producing {
    private volatile DataProducer myProducer;
    private final List<DataConsumer> myConsumers = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<DataAuditor> myAuditors = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final DataConsumer myConsumerMulticaster = new Multicaster(myConsumers);
    private final DataAuditor myAuditorMulticaster = new AuditorMulticaster(myAuditors);

    public Bus(@Nullable DataProducer producer) {
      myProducer = producer;
    }

    public void setDataProducer(@NotNull DataProducer producer) {
      myProducer = producer;
    }

    @Override
    public @NotNull DataProducer getDataProducer() {
      DataProducer producer = myProducer;
      if (producer == null) throw new IllegalStateException("the bus has no producer yet");
      return producer;
    }

    @Override
    public void addConsumer(@NotNull DataConsumer consumer) {
      myConsumers.add(consumer);
    }

    @Override
    public void addAuditor(@NotNull DataAuditor auditor) {
      myAuditors.add(auditor);
      // A disposable auditor hears no more once disposed (a console's DBMS output reader switched off).
      if (auditor instanceof Disposable d) Disposer.register(d, () -> removeAuditor(auditor));
    }

    @Override
    public void removeConsumer(@NotNull DataConsumer consumer) {
      myConsumers.remove(consumer);
    }

    @Override
    public void removeAuditor(@NotNull DataAuditor auditor) {
      myAuditors.remove(auditor);
    }

    @Override
    public @NotNull DataConsumer getDataConsumer() {
      return myConsumerMulticaster;
    }

    @Override
    public @NotNull DataAuditor getDataAuditor() {
      return myAuditorMulticaster;
    }
  }

  private static final class Filtered implements Consuming {
    private final Consuming myDelegate;
    private final DataRequest.Owner myOwner;
    /** The filtering wrapper added to the delegate for each consumer and auditor, which their removal takes off it. */
    private final java.util.Map<Object, Object> myWrappers = new java.util.concurrent.ConcurrentHashMap<>();

    Filtered(@NotNull Consuming delegate, @NotNull DataRequest.Owner owner) {
      myDelegate = delegate;
      myOwner = owner;
    }

    boolean accepts(@Nullable GridDataRequest request) {
      if (!(request instanceof DataRequest r)) return true;
      return r.owner == myOwner || r.owner instanceof DataRequest.OwnerEx ex && ex.isChildOf(myOwner);
    }

    @Override
    public @NotNull DataProducer getDataProducer() {
      return myDelegate.getDataProducer();
    }

    @Override
    public void addConsumer(@NotNull DataConsumer consumer) {
      myDelegate.addConsumer((DataConsumer)myWrappers.computeIfAbsent(consumer, c -> new FilteringConsumer(consumer, this)));
    }

    @Override
    public void addAuditor(@NotNull DataAuditor auditor) {
      myDelegate.addAuditor((DataAuditor)myWrappers.computeIfAbsent(auditor, a -> new FilteringAuditor(auditor, this)));
      if (auditor instanceof Disposable d) Disposer.register(d, () -> removeAuditor(auditor));
    }

    @Override
    public void removeConsumer(@NotNull DataConsumer consumer) {
      if (myWrappers.remove(consumer) instanceof DataConsumer wrapper) myDelegate.removeConsumer(wrapper);
    }

    @Override
    public void removeAuditor(@NotNull DataAuditor auditor) {
      if (myWrappers.remove(auditor) instanceof DataAuditor wrapper) myDelegate.removeAuditor(wrapper);
    }
  }

  private static final class FilteringConsumer extends DelegatingDataConsumer {
    private final Filtered myFilter;

    FilteringConsumer(@NotNull DataConsumer delegate, @NotNull Filtered filter) {
      super(delegate);
      myFilter = filter;
    }

    private boolean ok(GridDataRequest.Context context) {
      return myFilter.accepts(context.getRequest());
    }

    @Override
    public void setColumns(GridDataRequest.@NotNull Context context, int subQueryIndex, int resultSetIndex, GridColumn @NotNull [] columns, int firstRowNumber) {
      if (ok(context)) super.setColumns(context, subQueryIndex, resultSetIndex, columns, firstRowNumber);
    }

    @Override
    public void updateColumns(GridDataRequest.@NotNull Context context, GridColumn @NotNull [] columns) {
      if (ok(context)) super.updateColumns(context, columns);
    }

    @Override
    public void addRows(GridDataRequest.@NotNull Context context, @NotNull List<? extends GridRow> rows) {
      if (ok(context)) super.addRows(context, rows);
    }

    @Override
    public void afterLastRowAdded(GridDataRequest.@NotNull Context context, int total) {
      if (ok(context)) super.afterLastRowAdded(context, total);
    }

    @Override
    public void setInReference(GridDataRequest.@NotNull Context context, @NotNull Object reference) {
      if (ok(context)) super.setInReference(context, reference);
    }

    @Override
    public void setOutReferences(GridDataRequest.@NotNull Context context, @NotNull Set<Object> references) {
      if (ok(context)) super.setOutReferences(context, references);
    }
  }

  private static final class FilteringAuditor implements DataAuditor {
    private final DataAuditor myDelegate;
    private final Filtered myFilter;

    FilteringAuditor(@NotNull DataAuditor delegate, @NotNull Filtered filter) {
      myDelegate = delegate;
      myFilter = filter;
    }

    private boolean ok(DataRequest.Context c) {
      return myFilter.accepts(c.request);
    }

    @Override public void print(DataRequest.@NotNull Context c, @Nullable String m) { if (ok(c)) myDelegate.print(c, m); }
    @Override public void print(DataRequest.@NotNull Context c, @Nullable String m, @Nullable String id) { if (ok(c)) myDelegate.print(c, m, id); }
    @Override public void warn(DataRequest.@NotNull Context c, @NotNull WarningInfo i) { if (ok(c)) myDelegate.warn(c, i); }
    @Override public void error(DataRequest.@NotNull Context c, @NotNull ErrorInfo i) { if (ok(c)) myDelegate.error(c, i); }
    @Override public void beforeStatement(DataRequest.@NotNull Context c) { if (ok(c)) myDelegate.beforeStatement(c); }
    @Override public void afterStatement(DataRequest.@NotNull Context c) { if (ok(c)) myDelegate.afterStatement(c); }
    @Override public void updateCountReceived(DataRequest.@NotNull Context c, int n) { if (ok(c)) myDelegate.updateCountReceived(c, n); }
    @Override public void fetchStarted(DataRequest.@NotNull Context c, int i) { if (ok(c)) myDelegate.fetchStarted(c, i); }
    @Override public void fetchFinished(DataRequest.@NotNull Context c, int i, int n) { if (ok(c)) myDelegate.fetchFinished(c, i, n); }
    @Override public void requestStarted(DataRequest.@NotNull Context c) { if (ok(c)) myDelegate.requestStarted(c); }
    @Override public void requestFinished(DataRequest.@NotNull Context c) { if (ok(c)) myDelegate.requestFinished(c); }
    @Override public void txCompleted(DataRequest.@NotNull Context c, @NotNull TxEvent e) { if (ok(c)) myDelegate.txCompleted(c, e); }
    @Override public void jobSubmitted(@NotNull DataRequest r, @NotNull DataProducer p) { if (myFilter.accepts(r)) myDelegate.jobSubmitted(r, p); }
    @Override public void jobFinished(@NotNull DataRequest r, @NotNull DataProducer p) { if (myFilter.accepts(r)) myDelegate.jobFinished(r, p); }
    @Override public void requestCancelStarted(DataRequest.@NotNull Context c, DataRequest.@Nullable Cancel r) { if (ok(c)) myDelegate.requestCancelStarted(c, r); }
  }

  private static final class Multicaster implements DataConsumer {
    private final List<DataConsumer> myConsumers;

    Multicaster(@NotNull List<DataConsumer> consumers) {
      myConsumers = consumers;
    }

    private boolean accepts(DataConsumer c, GridDataRequest.Context context) {
      if (c instanceof DelegatingDataConsumer d && context.getRequest() instanceof DataRequest r) return d.accepts(r.owner);
      return true;
    }

    @Override
    public void setColumns(GridDataRequest.@NotNull Context context, int subQueryIndex, int resultSetIndex, GridColumn @NotNull [] columns, int firstRowNumber) {
      if (context.getRequest() instanceof DataRequest.IsolatedQueryRequest r) { r.setColumns(context, subQueryIndex, resultSetIndex, columns, firstRowNumber); return; }
      for (DataConsumer c : myConsumers) if (accepts(c, context)) c.setColumns(context, subQueryIndex, resultSetIndex, columns, firstRowNumber);
    }

    @Override
    public void updateColumns(GridDataRequest.@NotNull Context context, GridColumn @NotNull [] columns) {
      if (context.getRequest() instanceof DataRequest.IsolatedQueryRequest r) { r.updateColumns(context, columns); return; }
      for (DataConsumer c : myConsumers) if (accepts(c, context)) c.updateColumns(context, columns);
    }

    @Override
    public void addRows(GridDataRequest.@NotNull Context context, @NotNull List<? extends GridRow> rows) {
      if (context.getRequest() instanceof DataRequest.IsolatedQueryRequest r) { r.addRows(context, rows); return; }
      for (DataConsumer c : myConsumers) if (accepts(c, context)) c.addRows(context, rows);
    }

    @Override
    public void afterLastRowAdded(GridDataRequest.@NotNull Context context, int total) {
      if (context.getRequest() instanceof DataRequest.IsolatedQueryRequest r) { r.afterLastRowAdded(context, total); return; }
      for (DataConsumer c : myConsumers) if (accepts(c, context)) c.afterLastRowAdded(context, total);
    }

    @Override
    public void setInReference(GridDataRequest.@NotNull Context context, @NotNull Object reference) {
      for (DataConsumer c : myConsumers) if (accepts(c, context)) c.setInReference(context, reference);
    }

    @Override
    public void setOutReferences(GridDataRequest.@NotNull Context context, @NotNull Set<Object> references) {
      for (DataConsumer c : myConsumers) if (accepts(c, context)) c.setOutReferences(context, references);
    }
  }

  private static final class AuditorMulticaster implements DataAuditor {
    private final List<DataAuditor> myAuditors;

    AuditorMulticaster(@NotNull List<DataAuditor> auditors) {
      myAuditors = auditors;
    }

    private Iterable<DataAuditor> all() {
      List<DataAuditor> all = new java.util.ArrayList<>(myAuditors);
      all.addAll(ourRootAuditors);
      return all;
    }

    @Override public void print(DataRequest.@NotNull Context c, @Nullable String m) { for (DataAuditor a : all()) a.print(c, m); }
    @Override public void print(DataRequest.@NotNull Context c, @Nullable String m, @Nullable String id) { for (DataAuditor a : all()) a.print(c, m, id); }
    @Override public void warn(DataRequest.@NotNull Context c, @NotNull WarningInfo i) { for (DataAuditor a : all()) a.warn(c, i); }
    @Override public void error(DataRequest.@NotNull Context c, @NotNull ErrorInfo i) { for (DataAuditor a : all()) a.error(c, i); }
    @Override public void beforeStatement(DataRequest.@NotNull Context c) { for (DataAuditor a : all()) a.beforeStatement(c); }
    @Override public void afterStatement(DataRequest.@NotNull Context c) { for (DataAuditor a : all()) a.afterStatement(c); }
    @Override public void updateCountReceived(DataRequest.@NotNull Context c, int n) { for (DataAuditor a : all()) a.updateCountReceived(c, n); }
    @Override public void fetchStarted(DataRequest.@NotNull Context c, int i) { for (DataAuditor a : all()) a.fetchStarted(c, i); }
    @Override public void fetchFinished(DataRequest.@NotNull Context c, int i, int n) { for (DataAuditor a : all()) a.fetchFinished(c, i, n); }
    @Override public void requestStarted(DataRequest.@NotNull Context c) { for (DataAuditor a : all()) a.requestStarted(c); }
    @Override public void requestFinished(DataRequest.@NotNull Context c) { for (DataAuditor a : all()) a.requestFinished(c); }
    @Override public void txCompleted(DataRequest.@NotNull Context c, @NotNull TxEvent e) { for (DataAuditor a : all()) a.txCompleted(c, e); }
    @Override public void jobSubmitted(@NotNull DataRequest r, @NotNull DataProducer p) { for (DataAuditor a : all()) a.jobSubmitted(r, p); }
    @Override public void jobFinished(@NotNull DataRequest r, @NotNull DataProducer p) { for (DataAuditor a : all()) a.jobFinished(r, p); }
    @Override public void requestCancelStarted(DataRequest.@NotNull Context c, DataRequest.@Nullable Cancel r) { for (DataAuditor a : all()) a.requestCancelStarted(c, r); }
  }
}
