/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (cmds/withattrs/QueryAttrsWorkSetCmd, cmds/server/GetCwsCmd), not from the maker's library.
 */
package com.serena.dmnet;

/**
 * The context of a project (work set): the project asked for, and its default branch,
 * request and library cache area.
 */
public class ProjectContext {
  private String projectProduct;
  private String projectId;
  private int valueMask;
  private String branchName;
  private String requestId;
  private String libraryCacheArea;

  public void setProjectProduct(String projectProduct) {
    this.projectProduct = projectProduct;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getProjectProduct() {
    return projectProduct;
  }

  public String getProjectId() {
    return projectId;
  }

  public void setValueMask(int valueMask) {
    this.valueMask = valueMask;
  }

  public String getBranchName() {
    return branchName;
  }

  public String getRequestId() {
    return requestId;
  }

  public String getLibraryCacheArea() {
    return libraryCacheArea;
  }
}
