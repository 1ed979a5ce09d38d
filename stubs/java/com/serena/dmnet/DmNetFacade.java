/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (util/Debug), not from the maker's library.
 */
package com.serena.dmnet;

/**
 * Settings of the client library's network layer.
 */
public class DmNetFacade {

  /**
   * Sets the log file of the network layer. The stand-in has no network layer
   * and writes no log of its own, so it keeps nothing.
   */
  public static void setDebugLogFile(String file, int logLevel) {
  }
}
