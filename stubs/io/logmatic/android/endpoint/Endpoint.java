/*
 * Stand-in for the Logmatic log-shipping library's io.logmatic.android.endpoint.Endpoint (not served
 * by Maven Central): the destination a batch of log messages is sent to. Called members only.
 */
package io.logmatic.android.endpoint;

public interface Endpoint {

  boolean openConnection();

  boolean send(String messages);

  void closeConnection();

  boolean flush();
}
