/*
 * Pins the values ValidationHelper returns. Ids are trimmed, and most are upper-cased, with length
 * bounds per kind of id. Descriptions longer than 240 characters are cut rather than rejected.
 * Null is accepted only where the boolean argument is true, and is otherwise refused with
 * DimInvalidAttributeException.
 */
package solsario.adm.dimensions.cmds.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.exception.DimInvalidAttributeException;

/** The create and rename commands store what ValidationHelper returns */
public class ValidationHelperTest {

  @Test
  public void idsAreTrimmedUpperCasedAndBounded() throws Exception {
    // Surrounding spaces are dropped before the id is upper-cased.
    assertEquals("LC_DEV", ValidationHelper.validateLifecycleId(" lc_dev "));
    assertNull(ValidationHelper.validateLifecycleId(null, true));
    assertThrows(DimInvalidAttributeException.class, () -> ValidationHelper.validateLifecycleId(null));
    assertThrows(DimInvalidAttributeException.class, () -> ValidationHelper.validateLifecycleStatus("  "));
    assertEquals("PROD", ValidationHelper.validateProductId("prod"));
    // "prod" passes while this 13-character id is rejected.
    assertThrows(DimInvalidAttributeException.class, () -> ValidationHelper.validateProductId("PRODUCT_ID_11"));
    assertEquals("SRC_FILE", ValidationHelper.validateItemTypeId("src_file"));
    // SOURCE_FILE fails as an item type id but passes as a plain type id on the next line, so item
    // type ids are bounded more tightly.
    assertThrows(DimInvalidAttributeException.class, () -> ValidationHelper.validateItemTypeId("SOURCE_FILE"));
    assertEquals("SOURCE_FILE", ValidationHelper.validateTypeId("source_file"));
    // Relationship names are trimmed but keep their case.
    assertEquals("Depends on", ValidationHelper.validateChdocRelName(" Depends on "));
  }

  @Test
  public void descriptionsAndValidsetsFitTheirColumns() throws Exception {
    assertEquals("", ValidationHelper.validateDescription(""));
    // With the flag false, 300 characters come back cut to 240.
    assertEquals(240, ValidationHelper.validateDescription("d".repeat(300), false).length());
    assertNull(ValidationHelper.validateDescription(null, true));
    assertThrows(DimInvalidAttributeException.class, () -> ValidationHelper.validateDescription(null));
    assertNull(ValidationHelper.validateValidsetId(null, true));
    // Validset ids are trimmed with their case kept.
    assertEquals("Colours", ValidationHelper.validateValidsetId("Colours ", false));
    assertEquals(Integer.valueOf(8), ValidationHelper.validateValidsetNumCols(Integer.valueOf(8), false));
    // A value of 9 is refused even with the flag true, while 8 passes.
    assertThrows(DimInvalidAttributeException.class, () -> ValidationHelper.validateValidsetNumCols(Integer.valueOf(9), true));
    assertThrows(DimInvalidAttributeException.class, () -> ValidationHelper.validateValidsetNumCols(null, false));
  }
}
