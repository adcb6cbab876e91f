// Stand-in for the host platform.
package com.intellij.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests over HttpURLConnection. A request's body is kept by {@link Request#write} and sent when the
 * processor first asks for the connection, which is then connected, so a refused connection shows there.
 */
public final class HttpRequests {
  private HttpRequests() {}

  public interface ConnectionTuner {
    void tune(URLConnection connection) throws IOException;
  }

  public interface RequestProcessor<T> {
    T process(Request request) throws IOException;
  }

  public interface Request {
    String getUrl();

    /** The connection, with the written body sent and the reply's status read. */
    URLConnection getConnection() throws IOException;

    void write(String data) throws IOException;

    /** The whole reply body; fails with an IOException on an error status. */
    byte[] readBytes(com.intellij.openapi.progress.ProgressIndicator indicator) throws IOException;
  }

  public static RequestBuilder request(String url) {
    return new Builder(url, "GET", null);
  }

  public static RequestBuilder post(String url, String contentType) {
    return new Builder(url, "POST", contentType);
  }

  public static RequestBuilder put(String url, String contentType) {
    return new Builder(url, "PUT", contentType);
  }

  public static RequestBuilder delete(String url, String contentType) {
    return new Builder(url, "DELETE", contentType);
  }

  private static final class Builder extends RequestBuilder {
    private final String url;
    private final String method;
    private final String contentType;
    private boolean throwStatusCodeException = true;
    private boolean productNameAsUserAgent;
    private ConnectionTuner tuner;

    Builder(String url, String method, String contentType) {
      this.url = url;
      this.method = method;
      this.contentType = contentType;
    }

    @Override
    public RequestBuilder throwStatusCodeException(boolean value) {
      throwStatusCodeException = value;
      return this;
    }

    @Override
    public RequestBuilder productNameAsUserAgent() {
      productNameAsUserAgent = true;
      return this;
    }

    @Override
    public RequestBuilder tuner(ConnectionTuner tuner) {
      this.tuner = tuner;
      return this;
    }

    @Override
    public <T> T connect(RequestProcessor<T> processor) throws IOException {
      HttpURLConnection connection = (HttpURLConnection)URI.create(url).toURL().openConnection();
      connection.setRequestMethod(method);
      connection.setInstanceFollowRedirects(true);
      if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
      if (productNameAsUserAgent) connection.setRequestProperty("User-Agent", "IDE/" + com.intellij.openapi.application.ApplicationInfo.getInstance().getBuild());
      if (tuner != null) tuner.tune(connection);
      RequestImpl request = new RequestImpl(url, connection, throwStatusCodeException);
      try {
        return processor.process(request);
      }
      finally {
        connection.disconnect();
      }
    }
  }

  private static final class RequestImpl implements Request {
    private final String url;
    private final HttpURLConnection connection;
    private final boolean throwStatusCodeException;
    private byte[] body;
    private boolean sent;

    RequestImpl(String url, HttpURLConnection connection, boolean throwStatusCodeException) {
      this.url = url;
      this.connection = connection;
      this.throwStatusCodeException = throwStatusCodeException;
    }

    @Override
    public String getUrl() {
      return url;
    }

    @Override
    public URLConnection getConnection() throws IOException {
      if (!sent) {
        sent = true;
        if (body != null) {
          connection.setDoOutput(true);
          try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
          }
        }
        int status = connection.getResponseCode();
        if (throwStatusCodeException && status >= 400) {
          throw new IOException("Request failed with status " + status + ": " + url);
        }
      }
      return connection;
    }

    @Override
    public void write(String data) {
      body = data.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readBytes(com.intellij.openapi.progress.ProgressIndicator indicator) throws IOException {
      try (InputStream in = getConnection().getInputStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
      }
    }
  }
}
