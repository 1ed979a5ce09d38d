package solsario.adm.dimensions.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Content and MIME types of change document types from AdmChangeDocType.properties */
public class ChangeDocMIMETest {
  @Test
  public void typesComeFromThePropertiesFile() {
    assertEquals(Boolean.TRUE, ChangeDocMIME.getContentType("PAYROLL", "CR"));
    assertEquals(Boolean.FALSE, ChangeDocMIME.getContentType("PAYROLL", "IMG"));
    assertEquals("text/plain", ChangeDocMIME.getMIMEType("PAYROLL", "CR"));
    assertEquals("image/png", ChangeDocMIME.getMIMEType("PAYROLL", "IMG"));
    // a value that is no content type or no MIME type, and a type not in the file
    assertNull(ChangeDocMIME.getContentType("PAYROLL", "ODD"));
    assertNull(ChangeDocMIME.getMIMEType("PAYROLL", "ODD"));
    assertNull(ChangeDocMIME.getContentType("PAYROLL", "NONE"));
    assertNull(ChangeDocMIME.getMIMEType("PAYROLL", "NONE"));
  }
}
