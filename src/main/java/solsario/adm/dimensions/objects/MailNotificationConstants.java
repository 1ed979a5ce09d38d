/*
 * Holds integer event codes, single-character notification type codes and string flags for mail
 * notification settings; it has no state or behaviour.
 */
package solsario.adm.dimensions.objects;

/**
 * MailNotificationConstants contains the constants for object types and events.
 */
public class MailNotificationConstants {

  /**
   * These are the event constants.
   */
  public static final int PCMS_EVENT_CREATE   =  1;
  /**
   * Event codes run consecutively from 1 to 17 with no gaps, so each value maps to exactly one
   * constant.
   */
  public static final int PCMS_EVENT_EXTRACT  =  2;
  public static final int PCMS_EVENT_RETURN   =  3;
  public static final int PCMS_EVENT_UPDATE   =  4;
  public static final int PCMS_EVENT_DELETE   =  5;
  public static final int PCMS_EVENT_ACTION   =  6;
  public static final int PCMS_EVENT_FETCH    =  7;
  public static final int PCMS_EVENT_RELATE   =  8;
  public static final int PCMS_EVENT_UNRELATE =  9;
  public static final int PCMS_EVENT_MAIL     = 10;
  public static final int PCMS_EVENT_DLGC     = 11;
  public static final int PCMS_EVENT_DLGI     = 12;
  public static final int PCMS_EVENT_CANCEL   = 13;
  public static final int PCMS_EVENT_ADD      = 14;
  public static final int PCMS_EVENT_REMOVE   = 15;
  public static final int PCMS_EVENT_RENAME   = 16;
  public static final int PCMS_EVENT_DEPLOY   = 17;

  /**
   * These are the notification type constants.
   */
  public static final char ITEM          = 'I';
  public static final char CHANGEDOC     = 'C';
  public static final char SECCHANGEDOC  = 'S';
  public static final char DESIGNPART    = 'P';
  public static final char BASELINE      = 'B';
  public static final char WORKSET       = 'W';
  public static final char USER          = 'U';
  /**
   * These int type values share numbers with the event codes (1 and 2), so the context decides
   * which set a number belongs to.
   */
  public static final int  SYSTEM_DEFINED_NOTIF_TYPE = 1;
  public static final int  USER_DEFINED_NOTIF_TYPE   = 2;


  /**
   * These are the private and public notification flags.
   */
  public static final String PRIVATE_NOTIF = "Y";
  /**
   * The flags are one-letter Strings, not chars like the type codes, so compare them with equals
   * rather than ==.
   */
  public static final String PUBLIC_NOTIF = "N";
}
