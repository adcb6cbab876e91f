// Stand-in for the data grid platform: watches the requests of a client and tells the UI (the Services view) that its
// state changed.
package com.intellij.database.run.session;

import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public final class StateWatcher {
  public interface Listener {
    Topic<Listener> TOPIC = Topic.create("Session client state", Listener.class);

    void stateChanged(@NotNull Object client);
  }

  private StateWatcher() {
  }

  /** Publishes a state change of the client when one of its requests starts or ends. */
  public static final class ClientWatcher implements DataAuditor {
    private final Object myClient;

    public ClientWatcher(@NotNull Object client) {
      myClient = client;
      if (client instanceof DataRequest.OwnerEx owner) {
        owner.getMessageBus().addAuditor(this);
        if (client instanceof Disposable d) Disposer.register(d, () -> owner.getMessageBus().removeAuditor(this));
      }
    }

    private void fire() {
      com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus().syncPublisher(Listener.TOPIC).stateChanged(myClient);
    }

    @Override
    public void jobSubmitted(@NotNull DataRequest request, @NotNull DataProducer producer) {
      fire();
    }

    @Override
    public void jobFinished(@NotNull DataRequest request, @NotNull DataProducer producer) {
      fire();
    }
  }
}
