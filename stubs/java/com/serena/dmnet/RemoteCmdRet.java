/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (session/BaseSession), not from the maker's library.
 */
package com.serena.dmnet;

/**
 * The answer to a command line: its success text, or null when it failed.
 */
public class RemoteCmdRet {
  private String success;
  private int signatureCode;

  RemoteCmdRet(String success, int signatureCode) {
    this.success = success;
    this.signatureCode = signatureCode;
  }

  public String getSuccess() {
    return success;
  }

  /**
   * 1 when the command needs authentication, -1 when the authentication failed.
   */
  public int getSignatureCode() {
    return signatureCode;
  }
}
