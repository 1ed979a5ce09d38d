/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (session/BaseSession, server/query/ClientSuperQuery and RetrievedSQ), not from the maker's library.
 */
package com.serena.dmnet;

/**
 * What a connection is opened with. The stand-in uses only the database name: one
 * database per name.
 */
public class DmClntConnectionSpec {
  String localNode = "localhost";
  String remoteNode;
  String remoteHost;
  int remotePort;
  String remoteAuthUser;
  String remoteAuthPassword;
  String remoteAuthDBName;
  String remoteAuthDBPassword;
  String remoteDBConnAlias;
  boolean forceSSL;
  String charEncoding;
  int clientCompatFlags;
  String localAppName;
  String localAppVer;
  int[] licenseTypes = {1, 2};

  public void setLocalNode(String localNode) {
    this.localNode = localNode;
  }

  public String getLocalNode() {
    return localNode;
  }

  public void setRemoteNode(String remoteNode) {
    this.remoteNode = remoteNode;
  }

  public void setRemoteHost(String remoteHost) {
    this.remoteHost = remoteHost;
  }

  public void setRemotePort(int remotePort) {
    this.remotePort = remotePort;
  }

  public void setRemoteAuthUser(String remoteAuthUser) {
    this.remoteAuthUser = remoteAuthUser;
  }

  public void setRemoteAuthPassword(String remoteAuthPassword) {
    this.remoteAuthPassword = remoteAuthPassword;
  }

  public void setRemoteAuthDBName(String remoteAuthDBName) {
    this.remoteAuthDBName = remoteAuthDBName;
  }

  public void setRemoteAuthDBPassword(String remoteAuthDBPassword) {
    this.remoteAuthDBPassword = remoteAuthDBPassword;
  }

  public void setRemoteDBConnAlias(String remoteDBConnAlias) {
    this.remoteDBConnAlias = remoteDBConnAlias;
  }

  public void setForceSSL(boolean forceSSL) {
    this.forceSSL = forceSSL;
  }

  public void setCharEncoding(String charEncoding) {
    this.charEncoding = charEncoding;
  }

  public void setClientCompatFlags(int clientCompatFlags) {
    this.clientCompatFlags = clientCompatFlags;
  }

  public void setLocalAppName(String localAppName) {
    this.localAppName = localAppName;
  }

  public void setLocalAppVer(String localAppVer) {
    this.localAppVer = localAppVer;
  }

  /**
   * The licence types asked for, {1, 2} unless set.
   */
  public int[] getLicenseTypes() {
    return licenseTypes;
  }

  public void setLicenseTypes(int[] licenseTypes) {
    this.licenseTypes = licenseTypes;
  }
}
