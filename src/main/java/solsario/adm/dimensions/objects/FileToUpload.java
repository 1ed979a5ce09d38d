/*
 * Holds everything known about one file in an upload, filled in through setters and read back
 * through getters. Metadata can be set in one call with setMetaData or field by field. Commands
 * and leaf revisions build up in two lists. Until they are set, numeric fields stay -1, strings
 * stay empty and the checksum stays null. The list getters return the lists this object itself
 * uses, so callers that change them change this object's state.
 */
package solsario.adm.dimensions.objects;

import java.util.ArrayList;
import java.util.List;

/**
* Data class to encapsulate all information about an upload file.
*/
public class FileToUpload {
   // The following constants identify the different possible
   // "diff" types.

   public static final int UNCHANGED    =  1;
   /**
    * The flags are separate bits, so they can be combined with OR and tested with AND; for
    * example, MODIFICATION | ADDITION gives 10, and 10 & DELETION is 0.
    */
   public static final int MODIFICATION =  2;
   public static final int DELETION     =  4;
   public static final int ADDITION     =  8;



   private String  fileName        = "";
   private String  worksetPath     = "";
   private String  version         = "";
   private String  mdItemSpec      = "";
   private String  itemSpec        = "";
   private String  itemStatus      = "";
   private String  message         = "";
   private String  status          = "";
   private String  movedFrom       = "";
   private String  tipRevision     = "";
   private String  cause           = "";

   /**
    * -1 means the diff type has not been set. Check for it before testing bits, because -1 has
    * every bit on and -1 & DELETION is not zero.
    */
   private int     diffType        = -1;
   private int     fileVersion     = -1;

   /**
    * Stays null until setMetaData or setChecksum stores an array.
    */
   private byte[]  checksum        ;

   private long    itemUid         = -1;
   private long    fetchSize       = -1;
   private long    modifiedTime    = -1;

   private boolean isExtracted;
   private boolean isHeaderSubst;

   /**
    * Raw lists: addLeafRevision and addCommand add Strings, but setLeafRevisions copies whatever
    * element types its argument holds.
    */
   private List leafRevisions = new ArrayList();
   private List commands      = new ArrayList();

// Public methods
// ----------------------------------------------------------------
   /** Sets the file name. */
   public void setFileName (String s) {
      fileName = s;
   }
    
   /** Registers the workset path. */
   public void setWorksetPath (String s) {
      worksetPath = s;
   }

   /** Sets the diff type, built from MODIFICATION, DELETION, ADDITION
       and UNCHANGED. */
   public void setDiffType (int t) {
      diffType = t;
   }

   /** The complete set of meta-data data which is stored by this object
       for each file */
   public void setMetaData (
      String version, long itemUid, String itemSpec, int fileVersion, 
      byte[] checkSum, long fetchSize, long modifiedTime, 
      boolean isExtracted, boolean isHeaderSubst, String itemStatus, String movedFrom)
   {
      this.version       = version;
      this.itemUid       = itemUid;
      // The itemSpec argument goes into mdItemSpec, not itemSpec, so an item spec set earlier
      // through setItemSpec is kept.
      this.mdItemSpec    = itemSpec;
      this.fileVersion   = fileVersion;
      // Stores the caller's array reference, so later changes to that array show through
      // getCheckSum.
      this.checksum      = checkSum;
      this.fetchSize     = fetchSize;
      this.modifiedTime  = modifiedTime;
      this.isExtracted   = isExtracted; 
      this.isHeaderSubst = isHeaderSubst;
      this.itemStatus    = itemStatus;
      this.movedFrom     = movedFrom;
   }   

   public void addCommand (String command) {
      commands.add(command);
   }
   
   public void setMessage (String msg) {
      this.message = msg;
   }

   public void setItemUid (long val) {
      itemUid = val;
   }

   public void setItemSpec (String spec) {
      itemSpec = spec;
   }

   public void setMetadataItemSpec (String spec) {
      mdItemSpec = spec;
   }

   public void setItemStatus (String s) {
      itemStatus = s;
   }

   public void setModifiedTime (long val) {
      modifiedTime = val;
   }
   
   public void setIsHeaderSubst (boolean val) {
      isHeaderSubst = val;
   }
   
   public void setIsExtracted (boolean val) {
      isExtracted = val;
   }

   public void setMovedFrom (String val) {
      movedFrom = val;
   }

   public void setFileVersion (int val) {
      fileVersion = val;
   }

   public void setFetchSize (long val) {
      fetchSize = val;
   }

   public void setChecksum (byte[] val) {
      checksum = val;
   }

   public void setVersion (String s) {
      version = s;
   }

   public void setStatus (String s) {
      status = s;
   }

   public void setTipRevision (String s) {
      tipRevision = s;
   }

   public void addLeafRevision (String s) {
      leafRevisions.add(s);
   }

   public void setLeafRevisions (List s) {
      // Appends to the existing leaf revisions rather than replacing them, so calling it twice
      // with [a] gives [a, a]. A null argument throws NullPointerException at s.size().
      for (int i = 0; i < s.size(); i++) {
         leafRevisions.add(s.get(i));
      }
   }

   public void setCause (String s) {
      cause = s;
   }

   public String getFileName () {
      return fileName;
   }

   public int getDiffType () {
      return diffType;
   }

   public String getVersion () {
      return version;
   }

   public long getItemUid () {
      return itemUid;
   }

   public String getItemSpec () {
      return itemSpec;
   }

   public String getMetdataItemSpec () {
      return mdItemSpec;
   }

   public int getFileVersion () {
      return fileVersion;
   }

   public byte[] getCheckSum () {
      return checksum;
   }

   public long getFetchSize () {
      return fetchSize;
   }

   public long getModifiedTime () {
      return modifiedTime;
   }

   public boolean getIsExtracted () {
      return isExtracted;
   }

   public boolean getIsHeaderSubst () {
      return isHeaderSubst;
   }

   public String getItemStatus () {
      return itemStatus;
   }

   public String getWorksetPath () {
      return worksetPath;
   }

   public List getCommands () {
      // Returns the list this object uses, so adding to it is the same as calling addCommand.
      return commands;
   }

   public String getMessage () {
      return message;
   }

   public String getStatus () {
      return status;
   }

   public String getMovedFrom () {
      return movedFrom;
   }

   public String getTipRevision () {
      return tipRevision;
   }

   public List getLeafRevisions () {
      // Returns the list this object uses, so its contents change with later calls to
      // addLeafRevision or setLeafRevisions.
      return leafRevisions;
   }

   public String getCause () {
      return cause;
   }

}
