// Stand-in for the data grid platform: the bus of a log view: its auditors listen on the bus of the view's owner, and move
// with the view when it gets another owner.
package com.intellij.database.datagrid;

import com.intellij.database.DataBus;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class BridgeDataBus {
  private volatile Object myOwner;
  private volatile DataBus.Consuming myBus;
  private final List<DataAuditor> myAuditors = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final List<DataConsumer> myConsumers = new java.util.concurrent.CopyOnWriteArrayList<>();

  public BridgeDataBus(@NotNull Object owner, @NotNull DataBus.Consuming bus) {
    myOwner = owner;
    myBus = bus;
  }

  public @NotNull Object getOwner() {
    return myOwner;
  }

  public @NotNull DataBus.Consuming getBus() {
    return myBus;
  }

  public synchronized void setOwner(@NotNull Object owner, @NotNull DataBus.Consuming bus) {
    DataBus.Consuming old = myBus;
    if (old != bus) {
      for (DataAuditor a : myAuditors) {
        old.removeAuditor(a);
        bus.addAuditor(a);
      }
      for (DataConsumer c : myConsumers) {
        old.removeConsumer(c);
        bus.addConsumer(c);
      }
    }
    myOwner = owner;
    myBus = bus;
  }

  public synchronized void addAuditor(@NotNull DataAuditor auditor) {
    myAuditors.add(auditor);
    myBus.addAuditor(auditor);
  }

  public synchronized void addConsumer(@NotNull DataConsumer consumer) {
    myConsumers.add(consumer);
    myBus.addConsumer(consumer);
  }
}
