/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (cmds/withbody/DownloadCmd and UploadCmd), not from the maker's library.
 */
package com.serena.dmfile;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Item metadata as XML: one child element per field, e.g. &lt;itemUid&gt;42&lt;/itemUid&gt;;
 * the checksum in hex, the modification time in milliseconds; null fields are left out.
 */
public class MetadataXml {

  public static void write(ItemMetadata md, Document doc, Element parent) {
    add(doc, parent, "version", md.getVersion());
    if (md.getChecksum() != null) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < md.getChecksum().length; i++)
        sb.append(Integer.toHexString((md.getChecksum()[i] & 0xff) | 0x100).substring(1));
      add(doc, parent, "checksum", sb.toString());
    }
    add(doc, parent, "diffType", String.valueOf(md.getDiffType()));
    add(doc, parent, "extracted", String.valueOf(md.isExtracted()));
    add(doc, parent, "fetchSize", String.valueOf(md.getFetchSize()));
    add(doc, parent, "fileVersion", String.valueOf(md.getFileVersion()));
    add(doc, parent, "headerSubst", String.valueOf(md.isHeaderSubst()));
    add(doc, parent, "itemSpec", md.getItemSpec());
    add(doc, parent, "itemStatus", md.getItemStatus());
    add(doc, parent, "itemUid", String.valueOf(md.getItemUid()));
    add(doc, parent, "modTime", String.valueOf(md.getModTime().getTime()));
    add(doc, parent, "movedFrom", md.getMovedFrom());
  }

  private static void add(Document doc, Element parent, String name, String value) {
    if (value == null) return;
    Element e = doc.createElement(name);
    e.appendChild(doc.createTextNode(value));
    parent.appendChild(e);
  }

  public static ItemMetadata read(Node parent) {
    ItemMetadata md = new ItemMetadata();
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      String name = n.getNodeName();
      String v = n.getTextContent();
      if (name.equals("version")) md.setVersion(v);
      else if (name.equals("checksum")) {
        byte[] b = new byte[v.length() / 2];
        for (int j = 0; j < b.length; j++)
          b[j] = (byte)Integer.parseInt(v.substring(2 * j, 2 * j + 2), 16);
        md.setChecksum(b);
      }
      else if (name.equals("diffType")) md.setDiffType(Integer.parseInt(v));
      else if (name.equals("extracted")) md.setExtracted(Boolean.valueOf(v).booleanValue());
      else if (name.equals("fetchSize")) md.setFetchSize(Long.parseLong(v));
      else if (name.equals("fileVersion")) md.setFileVersion(Integer.parseInt(v));
      else if (name.equals("headerSubst")) md.setHeaderSubst(Boolean.valueOf(v).booleanValue());
      else if (name.equals("itemSpec")) md.setItemSpec(v);
      else if (name.equals("itemStatus")) md.setItemStatus(v);
      else if (name.equals("itemUid")) md.setItemUid(Long.parseLong(v));
      else if (name.equals("modTime")) md.setModTime(new Date(Long.parseLong(v)));
      else if (name.equals("movedFrom")) md.setMovedFrom(v);
    }
    return md;
  }
}
