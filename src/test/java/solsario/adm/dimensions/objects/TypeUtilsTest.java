/*
 * Checks that TypeUtils maps each object class to its type flag, display name and integer class
 * code and back. It also checks which classes and codes have no mapping, and that MultiView gives
 * a view count for layouts 0 to 10 and rejects any other.
 */
package solsario.adm.dimensions.objects;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import solsario.adm.exception.AdmObjectException;

/** The class codes of TypeUtils and the view counts of MultiView layouts */
public class TypeUtilsTest {

  @Test
  public void eachObjectClassHasItsFlagNameAndCode() {
    // The four arrays run in parallel: index i holds a class with its flag, name and code.
    Class[] classes = {Item.class, ChangeDocument.class, SecChangeDocument.class, Part.class, Baseline.class, WorkSet.class, User.class};
    String[] flags = {"I", "C", "C", "P", "B", "W", "U"};
    String[] names = {"item", "request", "request", "design part", "baseline", "project", "user"};
    int[] codes = {2, 8, 8, 1, 4, 64, 256};
    for (int i = 0; i < classes.length; i++) {
      assertEquals(flags[i], TypeUtils.getTypeFlag(classes[i]));
      assertEquals(names[i], TypeUtils.getClassName(classes[i]));
      assertEquals(codes[i], TypeUtils.getClassInt(classes[i]).intValue());
      // SecChangeDocument shares code 8 with ChangeDocument, so the reverse lookup of 8 gives
      // ChangeDocument.
      if (classes[i] != SecChangeDocument.class)
        assertEquals(classes[i], TypeUtils.getClassFromInt(codes[i]));
    }
    assertEquals(ChangeDocument.class, TypeUtils.getClassFromInt(8));
    // ItemFile shares the name "item", and Product has a name even though it has no flag.
    assertEquals("item", TypeUtils.getClassName(ItemFile.class));
    assertEquals("product", TypeUtils.getClassName(Product.class));
    assertThrows(IllegalArgumentException.class, () -> TypeUtils.getTypeFlag(Product.class));
    assertThrows(IllegalArgumentException.class, () -> TypeUtils.getClassInt(Type.class));
    // Code 3 belongs to no class, so the reverse lookup throws.
    assertThrows(IllegalArgumentException.class, () -> TypeUtils.getClassFromInt(3));
  }

  @Test
  public void layoutsHaveTwoToFourViews() throws Exception {
    // Indexed by layout number: layouts 6 to 9 have four views, layouts 1 and 2 have two, and the
    // rest have three.
    int[] counts = {3, 2, 2, 3, 3, 3, 4, 4, 4, 4, 3};
    for (int layout = 0; layout <= 10; layout++)
      assertEquals(counts[layout], MultiView.getLayoutViewCount(layout), "layout " + layout);
    assertThrows(AdmObjectException.class, () -> MultiView.getLayoutViewCount(11));
  }
}
