package solsario.adm.dimensions.objects;

/**
 * A file held in the repository (an item file or an attachment): its name, length and checksum.
 */
public interface DimFile {
  public String getFileName();
  public long getFileLength();
  public long getFileCheckSum();
}
