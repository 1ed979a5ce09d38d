/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (cmds/withbody/DownloadCmd and UploadCmd), not from the maker's library.
 */
package com.serena.dmfile;

import java.util.Date;

/**
 * The metadata of an item file: which item revision it is and the state of the file.
 */
public class ItemMetadata {
  private String version;
  private byte[] checksum;
  private int diffType = -1;
  private boolean extracted;
  private long fetchSize;
  private int fileVersion;
  private boolean headerSubst;
  private String itemSpec;
  private String itemStatus;
  private long itemUid;
  private Date modTime = new Date(0);
  private String movedFrom;

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public byte[] getChecksum() {
    return checksum;
  }

  public void setChecksum(byte[] checksum) {
    this.checksum = checksum;
  }

  public int getDiffType() {
    return diffType;
  }

  public void setDiffType(int diffType) {
    this.diffType = diffType;
  }

  public boolean isExtracted() {
    return extracted;
  }

  public void setExtracted(boolean extracted) {
    this.extracted = extracted;
  }

  public long getFetchSize() {
    return fetchSize;
  }

  public void setFetchSize(long fetchSize) {
    this.fetchSize = fetchSize;
  }

  public int getFileVersion() {
    return fileVersion;
  }

  public void setFileVersion(int fileVersion) {
    this.fileVersion = fileVersion;
  }

  public boolean isHeaderSubst() {
    return headerSubst;
  }

  public void setHeaderSubst(boolean headerSubst) {
    this.headerSubst = headerSubst;
  }

  public String getItemSpec() {
    return itemSpec;
  }

  public void setItemSpec(String itemSpec) {
    this.itemSpec = itemSpec;
  }

  public String getItemStatus() {
    return itemStatus;
  }

  public void setItemStatus(String itemStatus) {
    this.itemStatus = itemStatus;
  }

  public long getItemUid() {
    return itemUid;
  }

  public void setItemUid(long itemUid) {
    this.itemUid = itemUid;
  }

  public Date getModTime() {
    return modTime;
  }

  public void setModTime(Date modTime) {
    this.modTime = modTime;
  }

  public String getMovedFrom() {
    return movedFrom;
  }

  public void setMovedFrom(String movedFrom) {
    this.movedFrom = movedFrom;
  }
}
