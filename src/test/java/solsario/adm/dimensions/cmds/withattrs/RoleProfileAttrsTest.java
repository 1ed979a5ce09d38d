/*
 * Checks WithAttrs updates of role and profile definitions, and a WithAttrs query of a profile
 * assignment's type, against rows seeded in the setup and read back with SQL through column.
 * Refused updates are also checked to leave the tables unchanged. The privilege row removed for
 * one case is restored in a finally block so the later tests keep it.
 */
package solsario.adm.dimensions.cmds.withattrs;

import static org.junit.jupiter.api.Assertions.*;
import static solsario.adm.dimensions.session.TestSession.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.ProfileAssignment;
import solsario.adm.dimensions.objects.ProfileDefinition;
import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.session.TestSession;
import solsario.adm.dimensions.system.DimSystem;

/** Role and profile definitions updated */
public class RoleProfileAttrsTest {
  @BeforeAll
  static void open() throws Exception {
    TestSession.open("roleprofileattrstest");
    sql("INSERT INTO rm_roles (role, role_desc) VALUES ('DEVELOPER', 'Dev')");
    sql("INSERT INTO profile_catalogue (obj_uid, obj_id, description) VALUES (60, 'BASIC', 'Basic')");
    sql("INSERT INTO profile_views (profile_uid, view_name) VALUES (60, 'OLDVIEW')");
  }

  @AfterAll
  static void close() { DimSystem.getSystem().unregisterSession(); }

  /**
   * Collects column 1 of every row the query returns, in the order the database gives them; the
   * list is empty when no row matches.
   */
  static List column(String sql) throws Exception {
    DBIO q = new DBIO(sql);
    q.readStart();
    List ret = new Vector();
    while (q.read()) {
      ret.add(q.getString(1));
    }
    return ret;
  }

  @Test
  public void roleDescription() throws Exception {
    AdmObject role = object("DEVELOPER", RoleDefinition.class);
    role.setAttrValue("-AdmAttrNames.roledef_desc", "Developer");
    // Only roledef_desc is written, into rm_roles.role_desc for the role DEVELOPER.
    update(role, "-AdmAttrNames.roledef_desc");
    assertEquals(Arrays.asList(new Object[] {"Developer"}), column("SELECT role_desc FROM rm_roles WHERE role = 'DEVELOPER'"));

    AdmObject unknown = object("NOBODY", RoleDefinition.class);
    unknown.setAttrValue("-AdmAttrNames.roledef_desc", "x");
    // Both an unknown role here and a null description just below are refused with
    // DimInvalidAttributeException.
    assertThrows(DimInvalidAttributeException.class, () -> update(unknown, "-AdmAttrNames.roledef_desc"), "no such role");
    role.setAttrValue("-AdmAttrNames.roledef_desc", null);
    assertThrows(DimInvalidAttributeException.class, () -> update(role, "-AdmAttrNames.roledef_desc"), "no description");
  }

  @Test
  public void profileDescriptionViewsAndOperations() throws Exception {
    AdmObject profile = object("BASIC", ProfileDefinition.class);
    profile.setAttrValue("-AdmAttrNames.profiledef_desc", "Basic profile");
    // The blank entry between ITEMS and REQUESTS is dropped, and the seeded OLDVIEW is replaced;
    // the sorted query below shows only the two real names.
    profile.setAttrValue("-AdmAttrNames.profile_views", Arrays.asList(new Object[] {"ITEMS", "", "REQUESTS"}));
    profile.setAttrValue("-AdmAttrNames.profile_operations", Arrays.asList(new Object[] {"EDIT"}));
    update(profile, Arrays.asList(new Object[] {"-AdmAttrNames.profiledef_desc", "-AdmAttrNames.profile_views",
      "-AdmAttrNames.profile_operations"}));
    // The value written as profiledef_desc is read back under the plain description attribute of
    // the same uid.
    assertEquals("Basic profile", AdmHelperCmd.getAttributeValue(object(60, ProfileDefinition.class), "-AdmAttrNames.description"));
    assertEquals(Arrays.asList(new Object[] {"ITEMS", "REQUESTS"}), column("SELECT view_name FROM profile_views WHERE profile_uid = 60 ORDER BY 1"));
    assertEquals(Arrays.asList(new Object[] {"EDIT"}), column("SELECT op_name FROM profile_operations WHERE profile_uid = 60"));

    // the description is required; without the privilege nothing is written
    AdmObject noDesc = object(60, ProfileDefinition.class);
    noDesc.setAttrValue("-AdmAttrNames.profile_views", Arrays.asList(new Object[] {"OTHER"}));
    assertThrows(DimInvalidAttributeException.class, () -> update(noDesc, "-AdmAttrNames.profile_views"));
    sql("DELETE FROM user_privileges WHERE privilege_code = 213");
    try {
      // profile still holds its description, so only the missing privilege row can refuse this
      // update.
      assertThrows(DimNoPrivilegeException.class, () -> update(profile, "-AdmAttrNames.profile_views"));
    } finally {
      sql("INSERT INTO user_privileges (user_name, privilege_code, product_id) VALUES ('DMSYS', 213, '$GENERIC')");
    }
    // The count is still 2, ITEMS and REQUESTS, so neither refused update touched the views.
    assertEquals(2, column("SELECT view_name FROM profile_views WHERE profile_uid = 60").size());
  }

  @Test
  public void assignmentTypeOfAUserWithNoGroups() throws Exception {
    // User uid 2 is assigned straight to profile uid 60 with type 1, and no group rows are
    // inserted.
    sql("INSERT INTO profile_assignments (profile_uid, assign_uid, assign_type) VALUES (60, 2, 1)");
    // The assignment is named by the profile id and the user name.
    AdmObject assignment = new ProfileAssignment(Arrays.asList(new Object[] {"BASIC", "DMSYS"}));
    query(assignment, "-AdmAttrNames.profile_assign_type");
    // The type comes back as a Long, so comparing it with an Integer 1 would fail.
    assertEquals(Long.valueOf(1), assignment.getAttrValue("-AdmAttrNames.profile_assign_type"));
  }
}
