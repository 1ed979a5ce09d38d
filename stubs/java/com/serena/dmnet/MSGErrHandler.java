/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (session/BaseSession), not from the maker's library.
 */
package com.serena.dmnet;

/**
 * The messages of the last call on a connection.
 */
public class MSGErrHandler {
  String message = "";

  public String get() {
    return message;
  }
}
