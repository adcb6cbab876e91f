// Stand-in for the host platform.
package com.intellij.util.io;

import java.io.IOException;

/** How an HTTP request is set up before it is made; see {@link HttpRequests}. */
public abstract class RequestBuilder {
  public abstract RequestBuilder throwStatusCodeException(boolean value);

  public abstract RequestBuilder productNameAsUserAgent();

  public abstract RequestBuilder tuner(HttpRequests.ConnectionTuner tuner);

  public abstract <T> T connect(HttpRequests.RequestProcessor<T> processor) throws IOException;
}
