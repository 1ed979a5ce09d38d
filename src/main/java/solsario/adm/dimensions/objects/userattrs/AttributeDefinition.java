package solsario.adm.dimensions.objects.userattrs;

import java.util.List;

import solsario.adm.dimensions.objects.RoleDefinition;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.util.Encoding;
import solsario.adm.dimensions.util.Grid;
import solsario.adm.dimensions.util.LegacyCollections;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrContainer;
import solsario.adm.framework.AttrContainerImpl;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

/**

This class is used to represent a Dimensions attribute definition.
*/
public class AttributeDefinition
    extends CmdArgDef
    implements AttrContainer
{
    // The attribute container
    // This container stores the attribute names, values and attribute defs
    private AttrContainer _attrContainer = null;
    /**
     * Lazily filled by getClassType.
     */
    static Class attributeClass;



    /**

    * Get the attribute container.
    * @return The attribute container.
    * @see AttrContainer
    */
    protected AttrContainer getAttrContainer()
    {
        // Never null after construction unless a subclass overrides this method.
        return _attrContainer;
    }



    /**

    * Sets an attribute value.
    * @param name The name of the attribute to set.
    * @param value The value of the attribute to set.
    * @exception solsario.adm.framework.AttrException Attribute exception
    * @see solsario.adm.framework.AttrException
    */
    public void setAttrValue(String name, Object value)
        throws AttrException
    {
        getAttrContainer().setAttrValue(name, value);
    }



    /**

    * Gets an attribute value.
    * @param name The name of the attribute to get.
    * @return An attribute value.
    * @exception solsario.adm.framework.AttrException Attribute exception
    * @see solsario.adm.framework.AttrException
    */
    public Object getAttrValue(String name)
        throws AttrException
    {
        return getAttrContainer().getAttrValue(name);
    }



    /**

    * Add a new attribute into the attribute container.
    * @param def The attribute definition to add to the container.
    * @exception solsario.adm.framework.AttrException Attribute exception
    * @see solsario.adm.framework.AttrException
    */
    public void setAttrDef(AttrDef def)
        throws AttrException
    {
        getAttrContainer().setAttrDef(def);
    }



    /**

    * Add a new attribute into the attribute container.
    * @param name The name of the new attribute.
    * @param def The attribute definition of the new attribute.
    * @exception solsario.adm.framework.AttrException Attribute exception
    * @see solsario.adm.framework.AttrException
    */
    public void setAttrDef(String name, AttrDef def)
        throws AttrException
    {
        getAttrContainer().setAttrDef(name, def);
    }



    /**

    * Get an attribute from the attribute container.
    * @param name The name of the attribute to get.
    * @return The AttrDef object.
    * @exception solsario.adm.framework.AttrException Attribute exception
    * @see solsario.adm.framework.AttrException
    */
    public AttrDef getAttrDef(String name)
        throws AttrException
    {
        return getAttrContainer().getAttrDef(name);
    }



    /**

    * Retrieves a List object with all the AttrDef
    * @return A list of the AttrDef
    */
    public List getAllAttrDefs()
    {
        return getAttrContainer().getAllAttrDefs();
    }



    /**

    * Retrieves a List object with the name of all the AttrValue
    * @return A list of the AttrValues names.
    */
    public List getAllAttrValueNames()
    {
        return getAttrContainer().getAllAttrValueNames();
    }



    /**

    * Resets the attribute container.
    */
    public void resetAttrs()
    {
        // Clears every value set through the setters of this class that write to the container.
        // The name, default value and help message are not held there.
        getAttrContainer().resetAttrs();
    }



    /**

    * The constructor. Creates an AttributeDefinition object which
    * represents a Dimensions attribute definition.
    */
    public AttributeDefinition()
    {
        // The container is created here, and every AttrContainer method below delegates to it
        // without a null check.
        _attrContainer = new AttrContainerImpl();
    }


    // ---- setters ----



    /**

    * Sets the default value.
    * @param defaultVal The default value.
    */
    public void setDefaultValue( Object defaultVal )
    {
        // Stored through the superclass, not through the attribute container that the is/get
        // accessors read.
        super.setDefaultValue( defaultVal );
    }



    /**

    * Sets the -AdmAttrNames.attrdef_is_display attribute which
    * controls the visibility of the attribute to the end-user
    * through display in catalogs.
    * @param isDisplay true if this attribute is visible to the
    * end-user.
    */
    public void setisDisplayed( boolean isDisplay )
    {
        // All setters of this kind swallow any exception. A value that fails to store is therefore
        // not reported, and the previous value, if any, stays in place.
        try
        {
            // This key is lower case, unlike the other keys in this class. isDisplayed reads the
            // same spelling, so the two must change together.
            setAttrValue( "-AdmAttrNames.attrdef_is_display",
                          new Boolean(isDisplay));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_ALLREVS attribute of an attribute.
    * @param isAllRevs true if this attribute applies to
    * all revisions of an object.
    */
    public void setisAllRevisions( boolean isAllRevs )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_ALLREVS",
                          new Boolean(isAllRevs));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_PREVREV attribute of an attribute.
    * @param isPrevRev true if this attribute applies to
    * the previous revision of an object.
    */
    public void setisPrevRevision( boolean isPrevRev )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_PREVREV",
                          new Boolean(isPrevRev));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_UNIQUE attribute of an attribute.
    * @param isUnique true if the attribute must carry unique values.
    */
    public void setisUniqueValue( boolean isUnique )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_UNIQUE",
                          new Boolean(isUnique));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_VALIDATED attribute of an attribute.
    * @param isValidated true if this attribute values need to be
    * validated.
    */
    public void setisValidated( boolean isValidated )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_VALIDATED",
                          new Boolean(isValidated));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_PROGATTR which indicates if the
    * attribute is programmable.
    * @param isProgram true if this attribute can be used in a service program
    */
    public void setisProgramAttribute( boolean isProgram )
    {
        try
        {
            setAttrValue("-AdmAttrNames.ATTRDEF_IS_PROGATTR",
                         new Boolean(isProgram));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_LOVPRESENT attribute of an attribute.
    * @param isLov true if this attribute is associated with an
    * attribute LOV definition.
    */
    public void setisLovPresent( boolean isLov )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_LOVPRESENT",
                          new Boolean(isLov));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_MULTIVALUED attribute of an attribute.
    * @param isMulti true if this attribute can carry multiple values
    */
    public void setisMultiValued( boolean isMulti )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_MULTIVALUED",
                          new Boolean(isMulti));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_MULTILINED attribute of an attribute.
    * @param isLined true if the attribute values are multilined.
    */
    public void setisMultiLined( boolean isLined )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_MULTILINED",
                          new Boolean(isLined));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_IS_CATDISP attribute of an attribute.
    * @param isCatalog true if this attribute is to be used for display
    * in a catalog.
    */
    public void setisCatalogDisplay( boolean isCatalog )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_IS_CATDISP",
                         new Boolean(isCatalog));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_ATTRNO attribute of an attribute.
    * @param attrNo The identification number of the attribute.
    */
    public void setAttrNo( int attrNo )
    {
        try
        {
            // The value is stored as an Integer because getAttrNo casts to Integer. Any other type
            // would be read back as 0.
            setAttrValue( "-AdmAttrNames.ATTRDEF_ATTRNO",
                          new Integer(attrNo));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_CLASS attribute of an attribute.
    * @param objClass A class value of an object.
    */
    public void setDimensionsClass( int objClass )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_CLASS",
                          new Integer(objClass));
        }
        catch (Exception e) { ; }
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_DISPLAYWIDTH attribute of an attribute.
    * @param width The number of characters displayed for an attribute
    * in a catalog.
    */
    public void setDisplayWidth( int width )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_DISPLAYWIDTH",
                          new Integer(width));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_DISPLAYHEIGHT attribute of an attribute.
    * @param height Specify the height of the attribute (in lines) when
    * displayed in a catalog.
    */
    public void setDisplayHeight( int height )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_DISPLAYHEIGHT",
                          new Integer(height));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_DISPLAYORDER attribute of an attribute.
    * @param order Specify the order in which the attribute will appear
    * in the displayed catalog.
    */
    public void setDisplayOrder( int order )
    {
        try
        {
            setAttrValue("-AdmAttrNames.ATTRDEF_DISPLAYORDER",
                         new Integer(order));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_ACTUALWIDTH attribute of an attribute.
    * @param width The width (in characters) of the attribute values
    * stored in the database.
    */
    public void setActualWidth( int width )
    {
        try
        {
            setAttrValue("-AdmAttrNames.ATTRDEF_ACTUALWIDTH",
                         new Integer(width));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_LOVCOLUMN attribute of an attribute.
    * @param column The LOV column holding the valid attribute values.
    */
    public void setLovColumn( int column )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_LOVCOLUMN",
                          new Integer(column));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_MCBCOLUMN attribute of an attribute.
    * @param column The column number to display in the selection
    * dialog.
    */
    public void setMcbColumn( int column )
    {
        try
        {
            setAttrValue("-AdmAttrNames.ATTRDEF_MCBCOLUMN",
                         new Integer(column));
        }
        catch (Exception e) {}
    }



    /**

    * Sets the name of the attribute.
    * @param name The name of the attribute.
    */
    public void setName(String name)
    {
        // Stored through the superclass, not through the attribute container, so resetAttrs does
        // not clear it.
        super.setName(name);
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_ATTRTYPE attribute of an attribute.
    * @param attrType The type of attribute.
    */
    public void setTypeOfAttr( String attrType )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_ATTRTYPE",
                          attrType );
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_PROMPT attribute of an attribute.
    * @param prompt The description of the attribute.
    */
    public void setPrompt( String prompt )
    {
        try
        {
            setAttrValue("-AdmAttrNames.ATTRDEF_PROMPT",
                         prompt);
        }
        catch (Exception e) {}
    }



    /**

    * Sets the help message of the attribute.
    * @param helpMess The help message.
    */
    public void setHelpMsg( String helpMess )
    {
        // Stored through the superclass, not through the attribute container.
        super.setHelpMsg( helpMess );
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_BLOCK attribute of an attribute.
    * @param block The block to which the attribute is associated.
    */
    public void setBlock( AttributeBlock block )
    {
        try
        {
            setAttrValue("-AdmAttrNames.ATTRDEF_BLOCK",
                         block);
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_LOV attribute of an attribute.
    * @param lov The attribute LOV definition
    */
    public void setLov( AttributeLovDefinition lov )
    {
        try
        {
            setAttrValue("-AdmAttrNames.ATTRDEF_LOV",
                         lov);
        }
        catch (Exception e) {}
    }



    /**

    * Sets the -AdmAttrNames.ATTRDEF_ROLE attribute of an attribute.
    * @param role The attribute role definition
    */
    public void setRole( RoleDefinition role )
    {
        try
        {
            setAttrValue( "-AdmAttrNames.ATTRDEF_ROLE",
                          role );
        }
        catch (Exception e) {}
    }


    // ---- getters ----



    /**

    * @see #setisDisplayed(boolean)
    * @return false if unable to retrieve -AdmAttrNames.attrdef_is_display.
    */
    public boolean isDisplayed()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.attrdef_is_display" );
        }
        catch (Exception e) {}

        // A missing value reads as false. So does a value that is not a Boolean, because the
        // ClassCastException is caught above.
        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisAllRevisions(boolean)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_IS_ALLREVS,
    * return false.
    */
    public boolean isAllRevisions()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_ALLREVS" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisPrevRevision(boolean)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_IS_PREVREV,
    * return false.
    */
    public boolean isPrevRevision()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_PREVREV" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisUniqueValue(boolean)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_IS_UNIQUE,
    * return false.
    */
    public boolean isUniqueValue()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_UNIQUE" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisValidated(boolean)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_IS_VALIDATED,
    * return false.
    */
    public boolean isValidated()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_VALIDATED" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisProgramAttribute(boolean)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_IS_PROGATTR,
    * return false.
    */
    public boolean isProgramAttribute()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_PROGATTR" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisLovPresent(boolean)
    * @return true if this attribute is associated with an
    * attribute LOV definition.
    */
    public boolean isLovPresent()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_LOVPRESENT" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisMultiValued(boolean)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_IS_MULTIVALUED,
    * return false.
    */
    public boolean isMultiValued()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_MULTIVALUED" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisMultiLined(boolean)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_IS_MULTILINED
    * return false.
    */
    public boolean isMultiLined()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_MULTILINED" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setisCatalogDisplay(boolean)
    * @return false if unable to retrieve -AdmAttrNames.ATTRDEF_IS_CATDISP.
    */
    public boolean isCatalogDisplay()
    {
        Boolean ret = null;

        try
        {
            ret = (Boolean)getAttrValue( "-AdmAttrNames.ATTRDEF_IS_CATDISP" );
        }
        catch (Exception e) {}

        return ret != null ? ret.booleanValue() : false;
    }



    /**

    * @see #setAttrNo(int)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_ATTRNO, return 0.
    */
    public int getAttrNo()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue( "-AdmAttrNames.ATTRDEF_ATTRNO" );
        }
        catch (Exception e) { ; }

        // A missing or non-Integer value reads as 0, which cannot be told apart from a stored 0.
        return ret != null ? ret.intValue() : 0;
    }



    /**

    * @see #setDimensionsClass(int)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_CLASS, return 0.
    */
    public int getDimensionsClass()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue( "-AdmAttrNames.ATTRDEF_CLASS" );
        }
        catch (Exception e) { ; }

        return ret != null ? ret.intValue() : 0;
    }



    /**

    * @see #setDisplayWidth(int)
    * @return if unable to retrieve -AdmAttrNames.ATTRDEF_DISPLAYWIDTH,
    * return 0.
    */
    public int getDisplayWidth()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue( "-AdmAttrNames.ATTRDEF_DISPLAYWIDTH" );
        }
        catch (Exception e) { ; }

        return ret != null ? ret.intValue() : 0;
    }



    /**

    * @see #setDisplayHeight(int)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_DISPLAYHEIGHT,
    * return 0.
    */
    public int getDisplayHeight()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue( "-AdmAttrNames.ATTRDEF_DISPLAYHEIGHT" );
        }
        catch (Exception e) { ; }

        return ret != null ? ret.intValue() : 0;
    }



    /**

    * @see #setDisplayOrder(int)
    * @return If unable to retrieve -AdmAttrNames.ATTRDEF_DISPLAYORDER,
    * return 0.
    */
    public int getDisplayOrder()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue("-AdmAttrNames.ATTRDEF_DISPLAYORDER");
        }
        catch (Exception e) { ; }

        return ret != null ? ret.intValue() : 0;
    }



    /**

    * @see #setActualWidth(int)
    * @return 0 if unable to retrieve -AdmAttrNames.ATTRDEF_ACTUALWIDTH.
    */
    public int getActualWidth()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue( "-AdmAttrNames.ATTRDEF_ACTUALWIDTH" );
        }
        catch (Exception e) { ; }

        return ret != null ? ret.intValue() : 0;
    }



    /**

    * @see #setLovColumn(int)
    * @return The zero-based LOV column, or 0 if unable to retrieve
    * -AdmAttrNames.ATTRDEF_LOVCOLUMN.
    */
    public int getLovColumn()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue( "-AdmAttrNames.ATTRDEF_LOVCOLUMN" );
        }
        catch (Exception e) { ; }

        // The stored column number is treated as one-based and returned zero-based. A stored 3
        // returns 2, a stored 1 returns 0, and a stored 0 returns -1. A missing value also returns
        // 0, so it cannot be told apart from a stored 1. setLovColumn(n) stores n unchanged, so
        // reading it back gives n-1.
        return ret != null ? ret.intValue()-1 : 0;
    }



    /**

    * @see #setMcbColumn(int)
    * @return 0 if unable to retrieve -AdmAttrNames.ATTRDEF_MCBCOLUMN
    */
    public int getMcbColumn()
    {
        Integer ret = null;

        try
        {
            ret = (Integer)getAttrValue( "-AdmAttrNames.ATTRDEF_MCBCOLUMN" );
        }
        catch (Exception e) { ; }

        return ret != null ? ret.intValue() : 0;
    }



    /**

    * @see #setTypeOfAttr(String)
    * @return null if unable to retrieve -AdmAttrNames.ATTRDEF_ATTRTYPE
    */
    public String getTypeOfAttr()
    {
        try
        {
            // A stored value that is not a String also gives null, because the cast failure is
            // caught.
            return (String)getAttrValue( "-AdmAttrNames.ATTRDEF_ATTRTYPE" );
        }
        catch (Exception e) { ; }

        // Return null in any event of an exception
        return null;
    }



    /**

    * @see #setPrompt(String)
    * @return null if unable to retrieve -AdmAttrNames.ATTRDEF_PROMPT
    */
    public String getPrompt()
    {
        try
        {
            return (String)getAttrValue( "-AdmAttrNames.ATTRDEF_PROMPT" );
        }
        catch (Exception e) { ; }

        // Return null in any event of an exception
        return null;
    }



    /**

    * @see #setBlock(AttributeBlock)
    * @return null if unable to retrieve -AdmAttrNames.ATTRDEF_BLOCK
    */
    public AttributeBlock getBlock()
    {
        try
        {
            // Any failure, including a value of the wrong type, gives null rather than an
            // exception.
            return (AttributeBlock)getAttrValue("-AdmAttrNames.ATTRDEF_BLOCK");
        }
        catch (Exception e) { ; }

        // Return null in any event of an exception
        return null;
    }



    /**

    * @see #setLov(AttributeLovDefinition)
    * @return null if unable to retrieve -AdmAttrNames.ATTRDEF_LOV
    */
    public AttributeLovDefinition getLov()
    {
        try
        {
            return (AttributeLovDefinition)getAttrValue( "-AdmAttrNames.ATTRDEF_LOV" );
        }
        catch (Exception e) { ; }

        // Return null in any event of an exception
        return null;
    }



    /**

    * @see #setRole(RoleDefinition)
    * @return null if unable to retrieve -AdmAttrNames.ATTRDEF_ROLE
    */
    public RoleDefinition getRole()
    {
        try
        {
            return (RoleDefinition)getAttrValue( "-AdmAttrNames.ATTRDEF_ROLE" );
        }
        catch (Exception e) { ; }

        // Return null in any event of an exception
        return null;
    }



    /**

    * Returns the class type
    * @return The reference to the Class type.
    */
    public Class getClassType()
    {
        // The Attribute class is looked up once and cached. A race on first use only repeats the
        // lookup, which gives the same Class. A missing class surfaces as NoClassDefFoundError.
        return attributeClass == null
                   ? (attributeClass = classForName("solsario.adm.dimensions.objects.userattrs.Attribute"))
                   : attributeClass;
    }



    /**

    * Returns the description attribute
    * @return The description attribute of the instance
    * @see #setPrompt
    */
    public String getDesc()
    {
        // The description is the prompt, so it is null whenever no prompt is stored.
        return getPrompt();
    }



    /**

    * Return a list of valid values as specified by the LOV
    * @return The valid values as a list of Attribute elements
    * @see #setLov
    */
    public List getValidSet()
    {
        // getValidSet returns null in four cases: the LOV flag is off, no LOV is set, the LOV has
        // no valid-set grid, or the column cannot be read. Callers must check for null before
        // using the list.
        if( this.isLovPresent() && this.getLov() != null )
        {
            // First, we fetch the grid of values
            Grid attrValues = null;
            try {
                    // Any failure while reading the grid is swallowed and treated the same as a
                    // missing grid.
                    attrValues=(Grid)this.getLov().getAttrValue(
                                   "-AdmAttrNames.attrlovdef_valid_set_values"
                                   );
                }
            catch(Exception e){;}
            if( attrValues == null )
                return null;

            // Then we extract the appropriate column
            List colValues = LegacyCollections
                                   .asListSet(attrValues.getX(getLovColumn()));
            if( colValues == null )
                return null;

            // Create the appropriate return structures
            List ret = new AttrDefList();
            for( int i = 0; i < colValues.size(); i++ )
            {
                // Each grid value is wrapped through toString(), so a null cell would throw here.
                ret.add(new Attribute(colValues.get(i).toString()));
            }

            return ret;
        }

        return null;
    }


    // ------------------------------------------------------------
    // -------------- STATIC METHODS------------------------------
    // Utils
    // ------------------------------------------------------------


    /**

    * @param admObject The object to get the attributes from
    * @return A string representation of the attribute value pairs in
    * the format: /ATTRIBUTES=(<attr_name>=<attrs_value>[,<attr_name>=<attr_value>]).
    * @exception solsario.adm.exception.AdmObjectException AdmObject Exception
    */
    public static String getAttrsCmdStringFromObject(AdmObject admObject)
        throws AdmObjectException,
               AttrException
    {
        // A null object gives an empty string rather than an exception.
        if( admObject == null )
            return "";

        // A null name list writes every user attribute that has a value.
        return getAttrsCmdStringFromObject(admObject, null);
    }



    /**

    * @param admObject The object to get the attributes from
    * @param attrNames A list of strings that are the only attributes that will
    * be returned in the result
    * @return A string representation of the attribute value pairs in
    * the format: /ATTRIBUTES=(<attr_name>=<attrs_value>[,<attr_name>=<attr_value>]).
    * @exception solsario.adm.exception.AdmObjectException AdmObject Exception
    */
    public static String getAttrsCmdStringFromObject(
                      AdmObject admObject,
                      List attrNames
                         )
        throws AdmObjectException,
               AttrException
    {
        if( admObject == null )
            return "";

        // cmd is passed as null, so all values are read from admObject.
        return getAttrsCmdStringFromList(admObject.getAllAttrDefs(),
                                         admObject,
                                         null,
                                         attrNames );
    }



    /**

    * @param cmd The command to get the attributes from
    * @return A string representation of the attribute value pairs in
    * the format: /ATTRIBUTES=(<attr_name>=<attrs_value>[,<attr_name>=<attr_value>]).
    * @exception solsario.adm.exception.AdmObjectException AdmObject Exception
    */
    public static String getAttrsCmdStringFromCmd(Cmd cmd)
        throws AdmObjectException,
               AttrException
    {
        // A null command gives an empty string rather than an exception.
        if( cmd == null )
            return "";

        return getAttrsCmdStringFromCmd(cmd, null);
    }



    /**

    * @param cmd The command to get the attributes from
    * @param attrNames A list of strings that are the only attributes that will
    * be returned in the result
    * @return A string representation of the attribute value pairs in
    * the format: /ATTRIBUTES=(<attr_name>=<attrs_value>[,<attr_name>=<attr_value>]).
    * @exception solsario.adm.exception.AdmObjectException AdmObject Exception
    */
    public static String getAttrsCmdStringFromCmd(
                      Cmd cmd,
                      List attrNames
                         )
        throws AdmObjectException,
               AttrException
    {
        if( cmd == null )
            return "";

        // admObject is passed as null, so the values are read from cmd.
        return getAttrsCmdStringFromList(cmd.getAllAttrDefs(),
                                         null,
                                         cmd,
                                         attrNames );
    }



    /**

    * @param allAttrDefs A list of AttrDef objects. The list should only
    * contain objects that implement/extend the AttrDef interface/class.
    * @param admObject The AdmObject object to get the attribute values from.
    * Even if the value is not null, it will be used only if allAttrDefs is
    * also not null.
    * @param cmd The Cmd object to get the attribute values from.
    * Even if the value is not null, it will be used only if allAttrDefs is
    * also not null and admObject is null.
    * @return A string representation of the attribute value pairs in
    * the format: /ATTRIBUTES=(<attr_name>=<attrs_value>[,<attr_name>=<attr_value>]).
    * @exception solsario.adm.exception.AdmObjectException AdmObject Exception
    */
    public static String getAttrsCmdStringFromList(List allAttrDefs,
                                                   AdmObject admObject,
                                                   Cmd cmd)
        throws AdmObjectException,
               AttrException
    {
        // Passing no name list means no attribute is filtered out.
        return getAttrsCmdStringFromList(
                    allAttrDefs, admObject, cmd, null );
    }



    /**

    * @param allAttrDefs A list of AttrDef objects. The list should only
    * contain objects that implement/extend the AttrDef interface/class.
    * @param admObject The AdmObject object to get the attribute values from.
    * Even if the value is not null, it will be used only if allAttrDefs is
    * also not null.
    * @param cmd The Cmd object to get the attribute values from.
    * Even if the value is not null, it will be used only if allAttrDefs is
    * also not null and admObject is null.
    * @param attrNames A list of strings that are the only attributes
    * that will be returned in the result
    * @return A string representation of the attribute value pairs in
    * the format: /ATTRIBUTES=(<attr_name>=<attrs_value>[,<attr_name>=<attr_value>]).
    * @exception solsario.adm.exception.AdmObjectException AdmObject Exception
    */
    public static String getAttrsCmdStringFromList(
                      List allAttrDefs,
                      AdmObject admObject,
                      Cmd cmd,
                      List attrNames
                         )
        throws AdmObjectException, AttrException
    {
        // First check if there are any attributes to be set/updated
        if( allAttrDefs == null )
            return "";

        // ret stays null until the first pair is written. That is how an empty result is told
        // apart from one that needs the prefix and the closing parenthesis.
        String ret = null;
        String attrName = null;
        Attribute attrValue = null;
        AttributeDefinition attrDef = null;

        for( int i = 0; i < allAttrDefs.size(); i++ )
        {
            // Null entries in the definition list are skipped rather than failing.
            if( allAttrDefs.get(i) == null )
                continue;

            // Get the attribute name
            attrName = ( (AttrDef)allAttrDefs.get(i) ).getName();

            // Skip the special pseudo-attributes (name starts with '-')
            if( attrName == null || attrName.length() <= 0 ||
                attrName.charAt(0) == '-' )
                continue;

            // A null attrNames means no filtering. Otherwise only names that the list contains
            // exactly are written.
            if( attrNames != null )
            {
                if( !attrNames.contains(attrName) )
                    continue;
            }

            // If we get to this point, then this is a real, user attribute
            // whose value can be added to the attributes string
            if( admObject != null )
            {
                // When both admObject and cmd are given, admObject wins. The value must be an
                // Attribute and the definition an AttributeDefinition. Otherwise the
                // ClassCastException is not caught here and reaches the caller.
                attrValue = (Attribute)admObject.getAttrValue( attrName );
                attrDef = (AttributeDefinition)admObject.getAttrDef( attrName );
            }
            else
            if( cmd != null )
            {
                attrValue = (Attribute)cmd.getAttrValue( attrName );
                attrDef = (AttributeDefinition)cmd.getAttrDef( attrName );
            }
            else
            {
                // Both locals are reset on every pass because they are declared outside the loop.
                // Without the reset, a value from an earlier attribute could be written under this
                // name.
                attrValue = null;
                attrDef = null;
            }

            // Validate the attribute values - if null, skip
            if( attrValue == null || attrValue.getAttrValues() == null ||
                  attrDef == null )
                continue;

            // Format attributes into a Dimensions command style
            if( ret == null )
                ret = "/ATTRIBUTES=(";
            else
                ret += ",";

            // Only the values pass through Encoding.escapeSpec. The attribute name is appended as
            // it is.
            ret += attrName + "=";

            // Multi-valued attributes are written as a bracketed, comma-separated list. For
            // example, a single-valued A with value x and a multi-valued B with values y and z
            // give /ATTRIBUTES=(A=x,B=[y,z]), if escaping leaves those values as they are.
            if( attrDef.isMultiValued() )
            {
                ret += "[";

                // An empty value list for a multi-valued attribute still writes its name followed
                // by "[]".
                for( int t = 0; t < attrValue.getAttrValues().size(); t++ )
                {
                    if( t != 0 )
                        ret += ",";

                    ret += Encoding.escapeSpec(
                                    attrValue.getAttrValues()
                                         .elementAt(t).toString() );
                }

                ret += "]";
            }
            else
            {
                // A single-valued attribute writes only its first value, and any further values
                // are ignored. Its value list must hold at least one element, because elementAt(0)
                // throws on an empty list.
                ret += Encoding.escapeSpec(
                                attrValue.getAttrValues()
                                     .elementAt(0).toString() );
            }
        }

        // Nothing was added - return an empty string
        if( ret == null )
            return "";
        
        // The closing parenthesis is added only when at least one pair was written, so the prefix
        // and suffix always appear together.
        ret += ")";
        
        return ret;
    }

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
            // Turns the checked ClassNotFoundException into an Error so the call can sit inside
            // the lazy-cache expressions.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
