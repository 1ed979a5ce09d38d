/*
 * Checks that AttributeDefinition.getAttrsCmdStringFromList builds a /ATTRIBUTES=(...) qualifier
 * from an Item's user-attribute values. The item must first be given its definitions and its
 * values. The string is then built from the definition list, which can be narrowed further to a
 * list of attribute names.
 */
package solsario.adm.dimensions.objects.userattrs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.objects.Item;

/** User-defined attribute values written as the /ATTRIBUTES qualifier of a command */
public class AttributeDefinitionTest {

  /**
   * Builds a definition that has only a name and the multi-valued flag set.
   */
  private static AttributeDefinition def(String name, boolean multi) {
    AttributeDefinition d = new AttributeDefinition();
    d.setName(name);
    d.setisMultiValued(multi);
    return d;
  }

  @Test
  public void valuesOfTheObjectBecomeTheAttributesQualifier() throws Exception {
    Item item = new Item("P", "X", "A", "SRC", "1");
    List defs = Arrays.asList(def("COLOR", false), def("TAGS", true), def("-AdmAttrNames.id", false), def("SIZE", false));
    for (int i = 0; i < defs.size(); i++)
      item.setAttrDef(((AttributeDefinition)defs.get(i)).getName(), (AttributeDefinition)defs.get(i));
    Attribute color = new Attribute("RED");
    // COLOR is single-valued, so only its first value is written and the result reads COLOR=RED.
    color.getAttrValues().add("ignored: single-valued");
    item.setAttrValue("COLOR", color);
    Attribute tags = new Attribute();
    // A multi-valued attribute is written in brackets, and a value that holds a space is quoted,
    // giving TAGS=["a b",c].
    tags.getAttrValues().addAll(Arrays.asList("a b", "c"));
    item.setAttrValue("TAGS", tags);
    // SIZE has no value and the pseudo-attribute is never written

    assertEquals("/ATTRIBUTES=(COLOR=RED,TAGS=[\"a b\",c])", AttributeDefinition.getAttrsCmdStringFromList(defs, item, null));
    assertEquals("/ATTRIBUTES=(TAGS=[\"a b\",c])", AttributeDefinition.getAttrsCmdStringFromList(defs, item, null, Arrays.asList("TAGS")));
    // When the narrowing names only an attribute with no value, nothing is left to write, and the
    // whole result is the empty string rather than an empty qualifier.
    assertEquals("", AttributeDefinition.getAttrsCmdStringFromList(defs, item, null, Arrays.asList("SIZE")));
    // A null definition list also gives the empty string.
    assertEquals("", AttributeDefinition.getAttrsCmdStringFromList(null, item, null));
  }
}
