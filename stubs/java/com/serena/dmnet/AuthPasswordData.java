/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (session/BaseSession), not from the maker's library.
 */
package com.serena.dmnet;

/**
 * A password given for an authentication point.
 */
public class AuthPasswordData extends AuthData {
  private String password;

  public void setPassword(String password) {
    this.password = password;
  }
}
