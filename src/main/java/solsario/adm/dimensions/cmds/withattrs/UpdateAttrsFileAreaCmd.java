/*
 * Builds and runs one command-line string that updates an existing file area. execute turns the
 * optional attribute-name argument into a list and passes fourteen attribute names through
 * updateAttrSet to build attrSet. executeUpdateFileArea then reads each value against that set,
 * checks required values and existence, picks ULCA or UA, and appends one qualifier for each value
 * that was given. It hands the finished _cmdStr to the superclass execute and wraps the returned
 * text in an AdmResult. Because _cmdStr is an instance field that each run rebuilds from its verb
 * onward, the command must be fully built before super.execute is called.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.RPCExecCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimMandatoryAttributeException;
import solsario.adm.dimensions.exception.DimNotExistsException;
import solsario.adm.dimensions.objects.FileArea;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.server.core.AdmDmLengths;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

/**
 * <code>UpdateAttrsFileAreaCmd</code> is a wrapper class for the commands UA and ULCA
 * that update a file area.
 */
public class UpdateAttrsFileAreaCmd extends RPCExecCmd {

  /**
   * Registers three arguments: the required object to update, an optional selection of attribute
   * names, and an optional new id used for renaming.
   */
  public UpdateAttrsFileAreaCmd() throws AttrException {
    super();
    setAlias("WithBody.Update");
    setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, AdmObject.class));
    setAttrDef(new CmdArgDef("-CmdArguments.attributeNames", false));
    setAttrDef(new CmdArgDef("-AdmAttrNames.id", false, String.class));
  }

  /**
   * The parent's checks run first. After that, an object argument that is not a FileArea is
   * rejected with AttrException. All other arguments get only the parent's validation.
   */
  public void validateAttr(String attrName, AttrDef attrDef, Object attrVal)
                            throws AttrException {
    super.validateAttr(attrName, attrDef, attrVal);
    if (attrName.equals("-CmdArguments.AdmObject") == true) {
      if ((attrVal instanceof FileArea) != true) {
        String message = "Error: Object type is not supported!";
        throw new AttrException(message, attrDef, attrVal);
      }
    }
  }

  public Object execute() throws DBIOException, DimBaseException, AdmException {
    validateAllAttrs();
    AdmObject remObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
    String newId = (String)getAttrValue("-AdmAttrNames.id");
    List attrNames = null;
    // The attribute names may come as a single String or as a List. A String is wrapped in a
    // one-element list, a null value becomes an empty list, and a List is copied.
    if (getAttrValue("-CmdArguments.attributeNames") instanceof String) {
      attrNames = new ArrayList(1);
      attrNames.add(getAttrValue("-CmdArguments.attributeNames"));
    } else {
      attrNames = (getAttrValue("-CmdArguments.attributeNames") == null) ? new ArrayList() : new ArrayList(((List)getAttrValue("-CmdArguments.attributeNames")));
    }
    // attrSet starts as null. Each updateAttrSet call receives the set returned by the previous
    // call, and its result replaces the old one, so every call must assign back to attrSet.
    Set attrSet = null;
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_netnode_name");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_directory");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_username");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_password");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.description");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.template_id");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.type_name");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.stage_id");
    attrSet = updateAttrSet(attrSet, attrNames, "-CmdArguments.user_list");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.status");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_owner");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_transfer_pre_script");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_transfer_post_script");
    attrSet = updateAttrSet(attrSet, attrNames, "-AdmAttrNames.area_transfer_fail_script");
    return executeUpdateFileArea(remObj, attrSet, newId);
  }

  private Object executeUpdateFileArea(AdmObject baseObj, Set attrSet, String newId)
                                       throws AdmException {
    // Each string value goes through StringUtils.adjustValue with a length limit. Most limits come
    // from AdmDmLengths, and the directory, stage and script fields use fixed limits. Only the
    // network node call leaves out the trailing false argument.
    String networkNodeName = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_netnode_name", attrSet),AdmDmLengths.DM_L_NODE_NAME);
    String directory = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_directory", attrSet), 1024, false);
    String userName = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_username", attrSet), AdmDmLengths.DM_L_USER, false);
    String password = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_password", attrSet), AdmDmLengths.DM_L_PASSWORD, false);
    String templateId = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.template_id", attrSet), AdmDmLengths.DM_L_TEMPLATE_NAME, false);
    String areaType = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.type_name", attrSet), AdmDmLengths.DM_L_TYPE_NAME, false);
    String stageId = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.stage_id", attrSet), 128, false);
    String description = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.description", attrSet), AdmDmLengths.DM_L_DESCRIPTION, false);
    String areaOwner = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_owner", attrSet), 25, false);
    String areaTransferPreScript = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_transfer_pre_script", attrSet), 512, false);
    String areaTransferPostScript = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_transfer_post_script", attrSet), 512, false);
    String areaTransferFailScript = StringUtils.adjustValue((String)getAttrValue(baseObj, "-AdmAttrNames.area_transfer_fail_script", attrSet), 512, false);
    // status and userList are not strings, so they are cast directly and not length-adjusted.
    Boolean status = (Boolean)getAttrValue(baseObj, "-AdmAttrNames.status", attrSet);
    List userList = (List)getAttrValue(baseObj, "-CmdArguments.user_list", attrSet);
    // A null value leaves the field unchanged and skips this check. An empty string is rejected:
    // for example, a network node name of "" throws DimMandatoryAttributeException before any
    // existence lookup runs.
    if (networkNodeName != null) {
      if (networkNodeName.length() == 0) {
        String message = "Error: network node name must be specified.";
        throw new DimMandatoryAttributeException(message);
      }
    }
    if (directory != null) {
      if (directory.length() == 0) {
        String message = "Error: directory must be specified.";
        throw new DimMandatoryAttributeException(message);
      }
    }
    String areaName = baseObj.getId();
    // The area itself must exist before a new network node is looked up. A missing area therefore
    // reports its own error first.
    if (DoesExistHelper.fileAreaExists(areaName) == false) {
      String message = "Error: file area " + areaName + " does not exist.";
      throw new DimNotExistsException(message);
    } else {
      if (networkNodeName != null) {
        // A network node is only checked when a new one is supplied. Keeping the current node
        // needs no lookup.
        if (DoesExistHelper.netNodeExists(networkNodeName) == false) {
          String message = "Error: network node " + networkNodeName + " does not exist.";
          throw new DimNotExistsException(message);
        }
      }
      String netNode = (networkNodeName == null) ? 
                        (String)AdmHelperCmd.getAttributeValue(baseObj, "-AdmAttrNames.area_netnode_name") :
                        networkNodeName;
      String dirPath = (directory == null) ? 
                        (String)AdmHelperCmd.getAttributeValue(baseObj, "-AdmAttrNames.area_directory") :
                        directory;
    }
    areaName = baseObj.getId();                    
    // When the type was not read, the object's current type is used. This lets the verb and the
    // later type branches still be chosen.
    if (areaType == null) {
      areaType = (String)AdmHelperCmd.getAttributeValue(baseObj, "-AdmAttrNames.type_name");
    }
    // areaType selects ULCA for library cache areas and UA for every other type.
    if (areaType.equals("LIBRARY CACHE")) {
      _cmdStr = "ULCA ";
    } else {
      _cmdStr = "UA ";
    }                    
    // The escaped area name always comes right after the verb. Every qualifier is appended after
    // it.
    _cmdStr += Encoding.escapeDMCLI(areaName);
    // /NEW_NAME is added only when the new id differs from the current id. Passing the same id
    // produces no rename qualifier.
    if ((newId != null) && (newId.equals(baseObj.getId()) != true)) {
      _cmdStr += " /NEW_NAME=" + Encoding.escapeDMCLI(newId);
    }
    if (networkNodeName != null) {
      _cmdStr += " /NETWORK_NODE=" + Encoding.escapeDMCLI(networkNodeName);
    }
    if (directory != null) {
      _cmdStr += " /DIRECTORY=" + Encoding.escapeDMCLI(directory);
    }
    if (userName != null) {
      _cmdStr += " /USER=" + Encoding.escapeDMCLI(userName);
    }
    if (password != null) {
      _cmdStr += " /PASSWORD=" + Encoding.escapeDMCLI(password);
    }
    if (description != null) {
      _cmdStr += " /DESCRIPTION=" + Encoding.escapeDMCLI(description);
    }
    if (areaOwner != null) {
      _cmdStr += " /OWNER=" + Encoding.escapeDMCLI(areaOwner);
    }
    // WORK areas get only /USER_LIST, and only when the list is non-empty. For example, two users
    // give " /USER_LIST=(u1, u2)", with each name escaped. Status, filter, scripts and stage are
    // never sent for WORK areas.
    if (areaType.equals("WORK")) {
      if ((userList != null ) && (userList.size() != 0)) {
        _cmdStr += " /USER_LIST=(";
        for (int i = 0; i < userList.size(); i++) {
          if (i > 0) {
            _cmdStr += ", ";
          }
          String user = (String)userList.get(i);
          _cmdStr += Encoding.escapeDMCLI(user);
        }
        _cmdStr += ")";
      }
    } else {
      // For non-work areas a status true maps to ONLINE and false to OFFLINE.
      if (status != null) {
        _cmdStr += " /STATUS=";
        if (status.booleanValue() == true) {
          _cmdStr += "ONLINE";
        } else {
          _cmdStr += "OFFLINE";
        }
      }
      if (areaType.equals("DEPLOYMENT")) {
        if ((templateId != null) && (templateId.equals("<none>") != true)) {
          _cmdStr += " /FILTER=" + Encoding.escapeDMCLI(templateId);
        } else {
          _cmdStr += " /FILTER= \".\" ";
        }
        // /TRANSFER_SCRIPTS always lists three slots, in the order pre, post, fail. Null or empty
        // scripts become $NONE, so setting only a post script x gives "($NONE,x,$NONE)".
        _cmdStr += " /TRANSFER_SCRIPTS=(";
        if ((areaTransferPreScript != null) && (areaTransferPreScript.length() > 0)) {
          _cmdStr += Encoding.escapeDMCLI(areaTransferPreScript);
        } else {
          _cmdStr += "$NONE";
        }
        _cmdStr += ",";
        if ((areaTransferPostScript != null) && (areaTransferPostScript.length() > 0)) {
          _cmdStr += Encoding.escapeDMCLI(areaTransferPostScript);
        } else {
          _cmdStr += "$NONE";
        } 
        _cmdStr += ",";
        if ((areaTransferFailScript != null) && (areaTransferFailScript.length() > 0)) {
          _cmdStr += Encoding.escapeDMCLI(areaTransferFailScript);
        } else {
          _cmdStr += "$NONE";
        }                         
        _cmdStr += ")";
        // /STAGE is only ever sent for DEPLOYMENT areas, and only when a stage id was read.
        if (stageId != null) {
          _cmdStr += " /STAGE=" + Encoding.escapeDMCLI(stageId);
        }
      }
    }
    // The superclass runs the completed _cmdStr and returns its output as a String. That output
    // becomes the AdmResult, and populateBaseIdFromAdmResult is given this command and
    // FileArea.class.
    String output = (String)super.execute();
    AdmResult result = new AdmResult(output);
    AdmCmd.populateBaseIdFromAdmResult(this, result, FileArea.class);
    return (Object)result;
  }
  
  
}
