/*
 * Links or unlinks a browse template revision and a type, after checking that the caller may do so
 * and that the two objects match. The constructor declares the template, the type and an optional
 * remove flag. execute validates them, reads attributes from both objects, checks the product
 * privilege and that both objects exist, and requires the same product and parent class. It then
 * runs one of two write queries on the template and type uids. Class objects used for argument
 * types and scope checks are loaded on first use and cached in static fields.
 */
package solsario.adm.dimensions.cmds.relatable;

import java.util.Arrays;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmHelperCmd;
import solsario.adm.dimensions.cmds.AdmResult;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.DBIOCmd;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.BrowseTemplate;
import solsario.adm.dimensions.objects.Type;
import solsario.adm.dimensions.objects.TypeUtils;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.exception.AdmException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.CmdArgDef;

public class RelateBrowseTemplateToTypeCmd extends DBIOCmd {
	
	/**
	 * Declares the template and type arguments as required and remove as optional with a FALSE
	 * default; each class argument reuses its static cache, so only the first construction calls
	 * loadClass.
	 */
	public RelateBrowseTemplateToTypeCmd() throws AttrException {
	
		setAlias("RelateBrowseTemplateToTypeCmd");
		setAttrDef(new CmdArgDef("-CmdArguments.AdmObject", true, browseTemplateClass == null ? (browseTemplateClass = loadClass("solsario.adm.dimensions.objects.BrowseTemplate")) : browseTemplateClass));
		setAttrDef(new CmdArgDef("-CmdArguments.AdmParentObject", true, typeClass == null ? (typeClass = loadClass("solsario.adm.dimensions.objects.Type")) : typeClass));
		setAttrDef(new CmdArgDef("-CmdArguments.remove", false, Boolean.FALSE, booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass));
	}
	
	/**
	 * Runs the base check first, then narrows the two object arguments to BrowseTemplate and Type;
	 * any other argument name passes after the base check alone.
	 */
	public void validateAttr(String name, AttrDef attrDef, Object attrValue) throws AttrException {
	
		super.validateAttr(name, attrDef, attrValue);
		if(name.equals("-CmdArguments.AdmObject") && !(attrValue instanceof BrowseTemplate))
			throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
		if(name.equals("-CmdArguments.AdmParentObject") && !(attrValue instanceof Type))
			throw new AttrException("Error: Object type is not supported!", attrDef, attrValue);
		else
			return;
	}
	
	public Object execute() throws DBIOException, DimBaseException, AdmException {
	
		// Must run before the values are read, since it applies the required-argument rules and
		// the type checks in validateAttr that the casts below rely on.
		validateAllAttrs();
		AdmObject templateObj = (AdmObject)getAttrValue("-CmdArguments.AdmObject");
		AdmObject typeObj = (AdmObject)getAttrValue("-CmdArguments.AdmParentObject");
		// True selects removing the link instead of creating it.
		boolean bDeassign = ((Boolean)getAttrValue("-CmdArguments.remove")).booleanValue();
		long templateUid = ((AdmUidObject)templateObj).getAdmUid().getUid();
		long typeUid = ((AdmUidObject)typeObj).getAdmUid().getUid();
		// The values are read back by position, so index 0 is the product, 1 the id, 2 the
		// revision and 3 the parent class, in the order requested.
		List attrs = AdmHelperCmd.getAttributeValues(templateObj, Arrays.asList(new Object[] {
			"-AdmAttrNames.product_name", "-AdmAttrNames.id", "-AdmAttrNames.revision", "-AdmAttrNames.parent_class"
		}));
		String templProductName = (String)attrs.get(0);
		String templName = (String)attrs.get(1);
		String revision = (String)attrs.get(2);
		Class templScope = (Class)attrs.get(3);
		// The privilege is checked only against the template's product, which the later check
		// forces to equal the type's product.
		if(!CmdUtils.hasCurrUserApplicationPrivilege("PRODUCT_OBJTYPEMAN", templProductName))
			throw new DimNoPrivilegeException("PRODUCT_OBJTYPEMAN", templProductName);
		// Item-scoped templates are stored under a different object class
		int objClass = 41;
		int attrNo = 10004;
		// The lookup code stays 41 unless the template's parent class is Item, in which case 43 is
		// used.
		if((itemClass == null ? (itemClass = loadClass("solsario.adm.dimensions.objects.Item")) : itemClass).equals(templScope))
		{
			objClass = 43;
			attrNo = 10006;
		}
		// The revision counts as missing when the lookup below returns a uid of zero.
		if(!browseTemplateExists(templProductName, templName, objClass, revision))
			throw new DimAlreadyExistsException((new StringBuffer()).append("Error: Template Revision ").append(templName).append(";").append(revision).append(" does not exist in product ").append(templProductName).toString());
		attrs = AdmHelperCmd.getAttributeValues(typeObj, Arrays.asList(new Object[] {
			"-AdmAttrNames.product_name", "-AdmAttrNames.id", "-AdmAttrNames.parent_class"
		}));
		String typeProductName = (String)attrs.get(0);
		String typeName = (String)attrs.get(1);
		Class typeScope = (Class)attrs.get(2);
		// The flag passed is derived from the type's own parent class, not the template's.
		if(!DoesExistHelper.typeExists(typeProductName, typeName, TypeUtils.getTypeFlag(typeScope)))
			throw new DimAlreadyExistsException((new StringBuffer()).append("Error: ").append(TypeUtils.getClassName(typeScope)).append(" type ").append(typeProductName).append(":").append(typeName).append(" does not exist.").toString());
		if(!templProductName.equals(typeProductName))
			throw new DimInvalidAttributeException((new StringBuffer()).append("Error: Template Revision ").append(templProductName).append(":").append(templName).append(";").append(revision).append(" and ").append(TypeUtils.getClassName(typeScope)).append(" type ").append(typeProductName).append(":").append(typeName).append(" must be defined in the same product.").toString());
		// For example, an Item-scoped template cannot be linked to a type whose parent class is
		// anything other than Item.
		if(!templScope.equals(typeScope))
			throw new DimInvalidAttributeException((new StringBuffer()).append("Error: Template Revision ").append(templProductName).append(":").append(templName).append(";").append(revision).append(" and ").append(TypeUtils.getClassName(typeScope)).append(" type ").append(typeProductName).append(":").append(typeName).append(" must have the same object class").toString());
		DBIO query = null;
		// Both queries take the same inputs in the same order, template uid first and type uid
		// second, so only the query number changes.
		if(!bDeassign)
			query = new DBIO(1249);
		else
			query = new DBIO(1250);
		query.bindInput(templateUid);
		query.bindInput(typeUid);
		query.write();
		query.close();
		// No rows are read back, so success is reported with a fixed message.
		return new AdmResult("Operation completed");
	}
	
	private boolean browseTemplateExists(String productName, String templateName, int objClass, String revision) throws AdmException {
	
		long uid = getBrowseTemplateUid(productName, templateName, objClass, revision);
		return uid != 0L;
	}
	
	/**
	 * Binds product, name, object class and revision in that order and reads only the first column
	 * of the first row; with no row the result stays zero.
	 */
	private long getBrowseTemplateUid(String productName, String templateName, int objClass, String revision) throws AdmException {
	
		DBIO query = new DBIO(1243);
		query.bindInput(productName);
		query.bindInput(templateName);
		query.bindInput(objClass);
		query.bindInput(revision);
		query.readStart();
		long uid = 0L;
		if(query.read())
			uid = query.getLong(1);
		query.close();
		return uid;
	}
	
	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers
	 * such as the constructor need not declare it.
	 */
	static Class loadClass(String className) {

		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Each cache is null until the constructor or execute first stores the loaded class.
	 */
	static Class browseTemplateClass;
    static Class typeClass;
    static Class booleanClass;
    static Class itemClass;
}
