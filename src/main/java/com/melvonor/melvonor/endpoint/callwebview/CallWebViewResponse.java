/*
 * Holds a web page address and the HTTP headers to send with it, filled by Gson from the JSON keys
 * "url" and "headers". The getters turn a null url into "" and null headers into an empty map.
 * equals, hashCode and the chainable setters work on the raw fields, so null and empty count as
 * different values there.
 */
package com.melvonor.melvonor.endpoint.callwebview;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CallWebViewResponse implements Serializable {

  @Expose
  @SerializedName("url")
  public String url;

  @Expose
  @SerializedName("headers")
  public Map<String, String> headers;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CallWebViewResponse)) {
      return false;
    }
    CallWebViewResponse response = (CallWebViewResponse) o;
    return Objects.equals(this.url, response.url) && Objects.equals(this.headers, response.headers);
  }

  /**
   * When headers is set, the stored map itself is returned, so a caller that changes it changes
   * this object. A null field yields a fresh map on each call, and that map is not stored.
   */
  public Map<String, String> getHeaders() {
    return this.headers == null ? new HashMap<>() : this.headers;
  }

  public String getUrl() {
    return this.url == null ? "" : this.url;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.url, this.headers);
  }

  public CallWebViewResponse setHeaders(Map<String, String> headers) {
    this.headers = headers;
    return this;
  }

  public CallWebViewResponse setUrl(String url) {
    this.url = url;
    return this;
  }

  @Override
  public String toString() {
    return "CallWebViewResponse{" + "url=" + this.url + "headers=" + this.headers + '}';
  }
}
