/*
 * Tests WithAttrs.Update on item relationship names, request relationship names, item relationship
 * types and valid request relationships, and WithAttrs.Query on relationship types. Each update is
 * checked by reading the stored columns back with rows, so the assertions pin down exactly which
 * tables and columns an update writes. open() seeds the product PAYROLL, a privilege for DMSYS on
 * PAYROLL only, three types and two names of each relationship class. Some tests insert further
 * rows or rename seeded ones; each test works on its own rows, so these changes do not collide.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseCmdException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ChangeDocument;
import solsario.adm.dimensions.objects.ChdocRelationshipName;
import solsario.adm.dimensions.objects.ItemRelationshipType;
import solsario.adm.dimensions.objects.LocalAttributeDefinition;
import solsario.adm.dimensions.objects.RelationshipName;
import solsario.adm.dimensions.objects.RelationshipType;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.ValidCMRelationship;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.Cmd;

/** Relationship names, item relationship types and valid request relationships updated by alias */
public class RelationshipAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("relationshipattrstest");
    sql("INSERT INTO product_catalogue (obj_uid, product_id) VALUES (40, 'PAYROLL')");
    // The privilege is granted on PAYROLL only, which is why the update of a name in product OTHER
    // fails with DimNoPrivilegeException.
    sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 305, 'PAYROLL')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (41, 'PAYROLL', 'SRC', 'I')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (42, 'PAYROLL', 'DOC', 'I')");
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (43, 'PAYROLL', 'CR', 'C')");
    // item relationship names (class 4) and request relationship names (class 3)
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id) VALUES (710, 4, 'DEPENDS')");
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id) VALUES (711, 4, 'OWNS')");
    // The stored inherit_flag starts at '1' (the parent flag). Setting rel_is_child_inherit on the
    // type 710:41:42 is expected to turn it into '3'.
    sql("INSERT INTO item_rel_types (relname_uid, relname, type_uid, sub_type_uid, inherit_flag) VALUES (710, 'DEPENDS', 41, 42, '1')");
    // A request relationship name is stored with the prefix REL_ in obj_id and the bare name in
    // attr_1, so row 720 is known by the spec PAYROLL:BLOCKS. REL_FIXES below is the rename that
    // clashes.
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id) VALUES (720, 3, 'REL_BLOCKS', 'PAYROLL')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1) VALUES (720, 1, 'BLOCKS')");
    sql("INSERT INTO cpl_catalogue (obj_uid, obj_class, obj_id, product_id) VALUES (721, 3, 'REL_FIXES', 'PAYROLL')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  @Test
  public void relationshipNameRenamed() throws Exception {
    AdmObject name = object(710, "DEPENDS", RelationshipName.class);
    // " uses " is trimmed and upper-cased to USES. The new name is written both to
    // cpl_catalogue.obj_id and to item_rel_types.relname, and DMSYS is recorded in user_name.
    name.setAttrValue("-AdmAttrNames.relname_name", " uses ");
    name.setAttrValue("-AdmAttrNames.description", "Uses");
    update(name, Arrays.asList(new String[] {"-AdmAttrNames.relname_name", "-AdmAttrNames.description"}));
    assertEquals("USES Uses DMSYS", rows("SELECT obj_id || ' ' || description || ' ' || user_name FROM cpl_catalogue WHERE obj_uid=710"));
    assertEquals("USES", rows("SELECT relname FROM item_rel_types WHERE relname_uid=710"));
    // The in-memory spec follows the rename, so later updates address the object by its new name.
    assertEquals("USES", name.getAdmSpec().getSpec());

    // "owns" upper-cases to OWNS, which is already taken by row 711, so the rename is refused.
    name.setAttrValue("-AdmAttrNames.relname_name", "owns");
    assertThrows(DimAlreadyExistsException.class, () -> update(name, "-AdmAttrNames.relname_name"));
  }

  @Test
  public void requestRelationshipNameRenamed() throws Exception {
    AdmObject name = object(720, "PAYROLL:BLOCKS", ChdocRelationshipName.class);
    name.setAttrValue("-AdmAttrNames.relname_name", "PREVENTS");
    // Renaming to PREVENTS writes REL_PREVENTS to obj_id and PREVENTS to attr_1, and the spec
    // keeps its product prefix.
    update(name, "-AdmAttrNames.relname_name");
    assertEquals("REL_PREVENTS DMSYS", rows("SELECT obj_id || ' ' || user_name FROM cpl_catalogue WHERE obj_uid=720"));
    assertEquals("PREVENTS", rows("SELECT attr_1 FROM cpl_attributes WHERE obj_uid=720"));
    assertEquals("PAYROLL:PREVENTS", name.getAdmSpec().getSpec());

    name.setAttrValue("-AdmAttrNames.relname_name", "FIXES");
    assertThrows(DimAlreadyExistsException.class, () -> update(name, "-AdmAttrNames.relname_name"));
    // Uid 722 is not seeded, and its product OTHER carries no privilege for DMSYS, so the
    // privilege check fails.
    AdmObject other = object(722, "OTHER:BLOCKS", ChdocRelationshipName.class);
    other.setAttrValue("-AdmAttrNames.description", "x");
    assertThrows(DimNoPrivilegeException.class, () -> update(other, "-AdmAttrNames.description"));
  }

  @Test
  public void itemRelationshipTypeInheritance() throws Exception {
    // the parent flag is stored (1), the child flag given
    AdmObject relType = object("710:41:42", ItemRelationshipType.class);
    relType.setAttrValue("-AdmAttrNames.rel_is_child_inherit", Boolean.TRUE);
    update(relType, "-AdmAttrNames.rel_is_child_inherit");
    assertEquals("3", rows("SELECT inherit_flag FROM item_rel_types WHERE relname_uid=710"));

    // The same name with the two types swapped (42 to 41) has no item_rel_types row, so the update
    // fails.
    AdmObject none = object("710:42:41", ItemRelationshipType.class);
    none.setAttrValue("-AdmAttrNames.rel_is_child_inherit", Boolean.TRUE);
    assertThrows(DimBaseCmdException.class, () -> update(none, "-AdmAttrNames.rel_is_child_inherit"), "no such relationship");
  }

  @Test
  public void requestRelationshipStatusAttributes() throws Exception {
    sql("INSERT INTO obj_types (type_uid, product_id, type_name, type_flag) VALUES (44, 'PAYROLL', 'TASK', 'C')");
    // Relationship 740 links the request type CR (43) to TASK (44). Attributes 7 and 8 are then
    // defined on type 43 so that they can serve as its status bounds.
    sql("INSERT INTO valid_cm_rels (rel_uid, type_uid, related_type_uid, type_flag) VALUES (740, 43, 44, 'C')");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag) VALUES (43, 7, 'C')");
    sql("INSERT INTO user_obj_attributes (type_uid, attr_no, type_flag) VALUES (43, 8, 'C')");
    // A valid request relationship's spec is product:type:product:type followed by the class name
    // of the requests.
    AdmObject rel = object("PAYROLL:CR:PAYROLL:TASK:solsario.adm.dimensions.objects.ChangeDocument", ValidCMRelationship.class);
    Type cr = (Type)object(43, "PAYROLL:CR-" + ChangeDocument.class.getName(), Type.class);
    rel.setAttrValue("-AdmAttrNames.cmrel_min_status_attrdef", attrDef(cr, "STARTED", 7));
    rel.setAttrValue("-AdmAttrNames.cmrel_max_status_attrdef", attrDef(cr, "DONE", 8));
    update(rel, Arrays.asList(new String[] {"-AdmAttrNames.cmrel_min_status_attrdef", "-AdmAttrNames.cmrel_max_status_attrdef"}));
    // The stored columns hold the attribute numbers (7 and 8), not the names given to attrDef.
    assertEquals("7 8", rows("SELECT min_status_attr || ' ' || max_status_attr FROM valid_cm_rel_attrs WHERE rel_uid=740"));

    // an object named only by spec, given one bound, keeps the other as stored
    AdmObject byName = object("PAYROLL:CR:PAYROLL:TASK:solsario.adm.dimensions.objects.ChangeDocument", ValidCMRelationship.class);
    // An attribute definition flagged with -CmdArguments.remove clears that bound. Only the max
    // bound was given, so min stays 7 and the concatenation yields "7 ".
    AdmObject removed = attrDef(cr, "DONE", 8);
    removed.setAttrValue("-CmdArguments.remove", Boolean.TRUE);
    byName.setAttrValue("-AdmAttrNames.cmrel_max_status_attrdef", removed);
    update(byName, "-AdmAttrNames.cmrel_max_status_attrdef");
    assertEquals("7 ", rows("SELECT min_status_attr || ' ' || max_status_attr FROM valid_cm_rel_attrs WHERE rel_uid=740"));
    // The cleared bound is also set to null on the object itself.
    assertNull(byName.getAttrValue("-AdmAttrNames.cmrel_max_status_attrdef"));

    rel.setAttrValue("-AdmAttrNames.cmrel_max_status_attrdef", attrDef(cr, "STARTED", 7));
    // Min is already 7, so 7 as max as well is refused.
    assertThrows(DimInvalidAttributeException.class, () -> update(rel, "-AdmAttrNames.cmrel_max_status_attrdef"), "the same attribute twice");
    rel.setAttrValue("-AdmAttrNames.cmrel_max_status_attrdef", attrDef(cr, "OTHER", 9));
    // Attribute 9 is not defined on type 43, and this is refused with DimAlreadyExistsException.
    assertThrows(DimAlreadyExistsException.class, () -> update(rel, "-AdmAttrNames.cmrel_max_status_attrdef"), "not an attribute of the type");
  }

  /** An attribute of the type, as a query of the type's attributes gives it */
  static AdmObject attrDef(Type type, String name, int attrNo) throws AdmException {
    // The spec is the type's uid and the attribute number joined by ':', for example "43:7"; only
    // the number is stored by an update.
    AdmObject ret = object(type.getUid() + ":" + attrNo, LocalAttributeDefinition.class);
    ret.setAttrValue("-AdmAttrNames.id", name);
    return ret;
  }

  @Test
  public void relationshipTypeRead() throws Exception {
    // Row 730 is inserted without obj_class, and its name "Blocks" is held in attr_1. The test
    // expects attr_2 '128' to read back as rel_is_dependent true.
    sql("INSERT INTO cpl_catalogue (obj_uid, product_id, originator) VALUES (730, 'PAYROLL', 'DMSYS')");
    sql("INSERT INTO cpl_attributes (obj_uid, seq, attr_1, attr_2) VALUES (730, 1, 'Blocks', '128')");
    // The relationship type is known by its name only; the query fills in uid 730 and the product.
    AdmObject relType = object("Blocks", RelationshipType.class);
    Cmd cmd = AdmCmd.getCmd("WithAttrs.Query", relType);
    cmd.setAttrValue("-CmdArguments.attributeNames", Arrays.asList(new String[] {"-AdmAttrNames.object_uid", "-AdmAttrNames.product_name", "-AdmAttrNames.rel_is_dependent"}));
    cmd.execute();
    assertEquals(730, ((RelationshipType)relType).getUid());
    assertEquals("PAYROLL", relType.getAttrValue("-AdmAttrNames.product_name"));
    assertEquals(Boolean.TRUE, relType.getAttrValue("-AdmAttrNames.rel_is_dependent"));

    // Uids 64 and 139 are not inserted here. Fetching either the spec or the id also sets the
    // object's spec, as the two pairs of assertions show.
    AdmObject info = object(64, RelationshipType.class);
    AdmHelperCmd.getAttributeValue(info, "-AdmAttrNames.object_spec");
    assertEquals("Information", info.getAdmSpec().getSpec());
    AdmObject basedOn = object(139, RelationshipType.class);
    assertEquals("Based On", AdmHelperCmd.getAttributeValue(basedOn, "-AdmAttrNames.id"));
    assertEquals("Based On", basedOn.getAdmSpec().getSpec());
  }
}
