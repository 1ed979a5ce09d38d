/*
 * Answers attribute queries for attribute update rules. The rule's uid, attribute number, role and
 * statuses are read from the object as keys and removed from the names passed on. When any of the
 * displayable, mandatory or updateable flags is asked for, a cpl_attributes query is built whose
 * WHERE clause grows with the statuses present, and its inputs are bound under the same conditions
 * in the same order. The attribute's name is resolved separately by getAssociatedAttrName, which
 * maps the rule's catalogue class to a one-letter flag before a second query.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.AttributeUpdateRule;
import solsario.adm.dimensions.objects.collections.Filter;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;

public class QueryAttrsAurCmd extends QueryAttrsCmd {
    /**
     * Creates new QueryAttrsAurCmd
     *
     */
    public QueryAttrsAurCmd() throws AttrException {
    }

    /**
     * @param name         Name of the attribute being validated
     * @param attrDef      <CODE>Attr</CODE> instance corresponding to this
     *                     attribute
     * @param attrValue    The candidate value for this attribute
     * @exception AttrException If the attribute is not valid
     */
    public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws
            AttrException {
        // A null object argument passes; any other value must be an AttributeUpdateRule.
        super.validateAttr(name, attrDef, attrValue);
        if (name.equals("-CmdArguments.AdmObject") && attrValue != null) {
            if (!(attrValue instanceof AttributeUpdateRule)) {
                throw new AttrException("Error: Object type is not supported!",
                                        attrDef, attrValue);
            }
        }
    }

    protected List internalPostExecute(AdmObject admObj, Filter filter,
                                       List origAttrNames) throws DBIOException,
            DimBaseException, AdmException {
        List attrNames = new ArrayList(origAttrNames);

        Set attrSet = new HashSet();

        // These five names serve only as query keys read from admObj below, so they are removed
        // from the copy handed to the superclass at the end.
        attrNames.remove("-AdmAttrNames.attrrule_object_uid");
        attrNames.remove("-AdmAttrNames.attrrule_role_name");
        attrNames.remove("-AdmAttrNames.attrrule_attrno");
        attrNames.remove("-AdmAttrNames.attrrule_current_status");
        attrNames.remove("-AdmAttrNames.attrrule_new_status");

        attrSet = updateAttrSet(attrSet, attrNames,
            "-AdmAttrNames.attrrule_is_displayable");

        attrSet = updateAttrSet(attrSet, attrNames,
            "-AdmAttrNames.attrrule_is_mandatory");

        attrSet = updateAttrSet(attrSet, attrNames,
            "-AdmAttrNames.attrrule_is_updateable");

        // Both keys are read whether or not any flag was requested, because the attribute-name
        // lookup further down needs them too.
        long ruleUid = ((Long) admObj.getAttrValue(
                "-AdmAttrNames.attrrule_object_uid")).longValue();
        int attrNo = ((Integer) admObj.getAttrValue(
                "-AdmAttrNames.attrrule_attrno")).intValue();

        if ((attrSet != null) && !attrSet.isEmpty()) {

            String roleName = (String) admObj.getAttrValue(
                    "-AdmAttrNames.attrrule_role_name");
            String curStatus = (String) admObj.getAttrValue(
                    "-AdmAttrNames.attrrule_current_status");
            String newStatus = (String) admObj.getAttrValue(
                    "-AdmAttrNames.attrrule_new_status");


            StringBuffer buf = new StringBuffer(512);
            // NVL turns a null column into 'N', so a missing value reads as false; columns 1, 2
            // and 3 map to mandatory, updateable and displayable in that order.
            buf.append(
                    "SELECT NVL(attr_4,'N'), NVL(attr_5,'N'), NVL(attr_6,'N') FROM cpl_attributes WHERE obj_uid=:I1 AND attr_1=to_char(:I2) AND attr_2=:I3");

            // The statuses narrow the match only when curStatus is non-empty, and newStatus is
            // considered only then; a newStatus without a curStatus is ignored.
            if (curStatus != null) {
                if (curStatus.length() > 0) {
                    buf.append(" AND attr_3=:I4");
                    if (newStatus != null && newStatus.length() > 0) {
                        buf.append(" AND attr_7=:I5");
                    }
                }
            }
            String sql = buf.toString();

            DBIO query = new DBIO(sql);
            // Binds must follow the placeholder order exactly: uid, attribute number, role, then
            // the optional statuses.
            query.bindInput(ruleUid);
            query.bindInput(attrNo);
            query.bindInput(roleName);

            // Mirrors the SQL-building conditions above; e.g. curStatus "OPEN" with an empty
            // newStatus adds :I4 and binds four inputs, while both non-empty add :I5 and bind
            // five.
            if (curStatus != null) {
                if (curStatus.length() > 0) {
                    query.bindInput(curStatus);
                    if (newStatus != null && newStatus.length() > 0) {
                        query.bindInput(newStatus);
                    }
                }
            }

            query.readStart();

            // Each row overwrites all three flags, so with several matching rows the last one read
            // decides; with none the flags stay unset.
            while (query.read()) {
                Boolean isMandatory = "Y".equalsIgnoreCase(query.getString(1))
                                      ? Boolean.TRUE
                                      : Boolean.FALSE;
                Boolean isUpdatable = "Y".equalsIgnoreCase(query.getString(2))
                                      ? Boolean.TRUE
                                      : Boolean.FALSE;
                Boolean isDisplayable = "Y".equalsIgnoreCase(query.getString(3))
                                        ? Boolean.TRUE
                                        : Boolean.FALSE;

                admObj.setAttrValue("-AdmAttrNames.attrrule_is_mandatory",
                                    isMandatory);
                admObj.setAttrValue("-AdmAttrNames.attrrule_is_updateable",
                                    isUpdatable);
                admObj.setAttrValue("-AdmAttrNames.attrrule_is_displayable",
                                    isDisplayable);
            }
        }
        // A fresh set keeps the flag names collected above out of the test for the attribute name.
        attrSet = new HashSet();
        attrSet = updateAttrSet(attrSet, attrNames,
            "-AdmAttrNames.attrrule_attrname");
        if ((attrSet != null) && !attrSet.isEmpty()) {
            admObj.setAttrValue("-AdmAttrNames.attrrule_attrname",
                                getAssociatedAttrName(ruleUid, attrNo));
        }

              return super.internalPostExecute(admObj, filter, attrNames);

    }

        /**
         * Returns null if any step throws, since the exception is printed and swallowed after the
         * open query is closed.
         */
        private String getAssociatedAttrName(long ruleUid, int attrNo) {
                String attrName = null;
                int scope = 1;
                String typeFlag = null;
                DBIO query = null;

                try {
                        String sql = "SELECT obj_class from cpl_catalogue where obj_uid=:I1";
                        query = new DBIO(sql);
                        query.bindInput(ruleUid);
                        query.readStart();
                        query.read();
                        // The rule's obj_class from cpl_catalogue picks the flag used by the
                        // second query.
                        scope = query.getInt(1);
                        query.close();
                        // Cleared so the catch block does not close this query a second time.
                        query = null;

                        // Classes 1, 50, 51, 53 and 54 map to C, I, P, B and U; any other class
                        // leaves typeFlag null, and null is what gets bound.
                        if (scope == 1) {
                                typeFlag = "C";
                        } else if (scope == 50) {
                                typeFlag = "I";
                        } else if (scope == 51) {
                                typeFlag = "P";
                        } else if (scope == 53) {
                                typeFlag = "B";
                        } else if (scope == 54) {
                                typeFlag = "U";
                        }

                        query = new DBIO(1387);
                        query.bindInput(attrNo);
                        query.bindInput(typeFlag);

                        query.readStart();
                        query.read();
                        attrName = query.getString(1);

                        query.close();

                } catch (Exception e) {
                        if (query != null) {
                                try {
                                        query.close();
                                } catch (Exception ignored) {
                                }
                        }
                        e.printStackTrace();
                }
                return attrName;
        }
}
