/*
 * Updates an existing validset's header attributes and its rows of column values.
 * internalPreExecute checks the user's validset privilege for the object's product and gathers the
 * recognised validset attributes into a set. executeUpdate then reads their values, enforces the
 * pairing rules between display orders and column lists, and rejects a column-count reduction that
 * attributes still depend on, as well as a name that clashes with another validset. It then runs a
 * single DBIOTransactionManager transaction that updates the header, adds, updates or removes
 * rows, and renumbers them. The update, remove and replace arguments choose the row operation:
 * remove wins over replace, and replace wins over update.
 */
package solsario.adm.dimensions.cmds.withattrs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.CmdUtils;
import solsario.adm.dimensions.cmds.helper.DoesExistHelper;
import solsario.adm.dimensions.cmds.helper.ValidationHelper;
import solsario.adm.dimensions.dao.ValidsetDAO;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimAlreadyExistsException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.exception.DimInUseException;
import solsario.adm.dimensions.exception.DimInvalidAttributeException;
import solsario.adm.dimensions.exception.DimNoPrivilegeException;
import solsario.adm.dimensions.objects.Validset;
import solsario.adm.dimensions.objects.core.AdmObject;
import solsario.adm.dimensions.objects.core.AdmUidObject;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.server.dbio.DBIOTransactionManager;
import solsario.adm.exception.AdmException;
import solsario.adm.exception.AdmObjectException;
import solsario.adm.framework.AttrDef;
import solsario.adm.framework.AttrException;
import solsario.adm.framework.Cmd;
import solsario.adm.framework.CmdArgDef;

//**********************************************************************
//**********************************************************************
/**
 * AdmCmd class, UpdateAttrsValidsetCmd.
 */
//**********************************************************************
//**********************************************************************

public class UpdateAttrsValidsetCmd
  extends	UpdateAttrsCmd
{
	//==================================================================================================================
	// ctors/finalizer
	//==================================================================================================================

	//---------------------------------------------------------------------------
	/**
	 * Default ctor.
     */
	public UpdateAttrsValidsetCmd()
	    throws AttrException
	{
		// All three flags default to FALSE, so with none given doAddValues runs with updateValues
		// false and every row goes through insertValue.
		setAttrDef( new CmdArgDef( "-CmdArguments.update", false, Boolean.FALSE, Boolean.class ) );
		setAttrDef( new CmdArgDef( "-CmdArguments.remove", false, Boolean.FALSE, Boolean.class ) );
		setAttrDef( new CmdArgDef( "-CmdArguments.replace", false, Boolean.FALSE, Boolean.class ) );
	}

	//
	// Inherited methods
	//

    //---------------------------------------------------------------------------
    /**
     * @see UpdateAttrsCmd#validateAttr(String, AttrDef, Object)
     */
	public void validateAttr( String attrName, AttrDef attrDef, Object attrValue )
		throws AttrException
	{
		// The base validation runs first; the Validset check below only adds a restriction for the
		// target object argument.
		super.validateAttr( attrName, attrDef, attrValue );

		// make sure object type is ok
		if( attrName.equals( "-CmdArguments.AdmObject" )
			&& !(attrValue instanceof Validset) )
		{
			throw new AttrException( "Error: Object type is not supported!", attrDef, attrValue );
		}
	}

    //---------------------------------------------------------------------------
    /**
     * @see UpdateAttrsCmd#internalPreExecute(AdmObject, List)
     */
	protected List internalPreExecute( AdmObject admObj, List attrNamesOrig )
		throws DBIOException, DimBaseException, AdmException
	{
		// make sure current user has permissions
		String product = (String)admObj.getAttrValue( "-AdmAttrNames.product_name" );
		// The privilege is checked against the object's own product before any value is read or
		// any database work starts.
		if( !CmdUtils.hasCurrUserApplicationPrivilege( "PRODUCT_VALIDSETMAN", product ) )
		{
			throw new DimNoPrivilegeException( "PRODUCT_VALIDSETMAN", product );
		}

		// The method works on a copy, so whatever the inherited updateAttrSet does to attrNames
		// never reaches the caller's list.
		List attrNames = new ArrayList( attrNamesOrig );

		// The set starts as null and each updateAttrSet call returns the value to carry forward,
		// which is why the later test checks for null as well as for empty.
		Set updateAttrSet = null;

		// Read attributes from the execution info that were specified
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.description" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_name" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_num_cols" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_validation_err_msg" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column1_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column2_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column3_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column4_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column5_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column6_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column7_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_column8_values" );
		updateAttrSet = updateAttrSet( updateAttrSet, attrNames, "-AdmAttrNames.validset_display_order" );

		// execute the command
		if( (updateAttrSet != null) && !(updateAttrSet.isEmpty()) )
		{
			// This runs only when at least one of the thirteen listed attribute names was
			// gathered; otherwise nothing is validated or written here.
			executeUpdate( admObj, updateAttrSet );
		}
		
		// The returned list is this method's working copy, as left by the updateAttrSet calls.
		return attrNames;
	}

	//==================================================================================================================
	// Helpers
	//==================================================================================================================

	//---------------------------------------------------------------------------
	/**
	 * Executes the update.
     */
	private void executeUpdate( AdmObject admObj, Set updateAttrSet )
		throws DBIOException, DimBaseException, AdmException
	{
		// get the uid
        final long vsUid = ((AdmUidObject)admObj).getAdmUid().getUid();

		// get attribute values
		String product = (String)admObj.getAttrValue( "-AdmAttrNames.product_name" );
		// vsName is the validset's current id and is used only in the column-count error message.
		String vsName = (String)admObj.getAttrValue( "-AdmAttrNames.id" );

		// Each header value is fetched through the three-argument getAttrValue with updateAttrSet
		// and then passed through ValidationHelper; a null result is passed as null to
		// vsDao.update.
		final String newVsName = ValidationHelper.validateValidsetId(
				(String)getAttrValue( admObj, "-AdmAttrNames.validset_name", updateAttrSet ), true );

		final Integer numCols = ValidationHelper.validateValidsetNumCols(
				(Integer)getAttrValue( admObj, "-AdmAttrNames.validset_num_cols", updateAttrSet ), true );

		final String description = ValidationHelper.validateDescription(
				(String)getAttrValue( admObj, "-AdmAttrNames.description", updateAttrSet ), true );

		final String validationMsg = ValidationHelper.validateDescription(
				(String)getAttrValue( admObj, "-AdmAttrNames.validset_validation_err_msg", updateAttrSet ), true );

		final List displayOrders = (List)getAttrValue( admObj, "-AdmAttrNames.validset_display_order", updateAttrSet );
		// Slot i holds the values of column i+1, so slot 0 is column1 and slot 7 is column8.
		final List[] valueLists = new List[ 8 ];
		valueLists[ 0 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column1_values", updateAttrSet );
		valueLists[ 1 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column2_values", updateAttrSet );
		valueLists[ 2 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column3_values", updateAttrSet );
		valueLists[ 3 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column4_values", updateAttrSet );
		valueLists[ 4 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column5_values", updateAttrSet );
		valueLists[ 5 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column6_values", updateAttrSet );
		valueLists[ 6 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column7_values", updateAttrSet );
		valueLists[ 7 ] = (List)getAttrValue( admObj, "-AdmAttrNames.validset_column8_values", updateAttrSet );

		// get the cmd arguments
		final boolean bUpdate = ((Boolean)getAttrValue( "-CmdArguments.update" )).booleanValue();
		// These casts unbox directly, and they rely on the FALSE defaults declared in the
		// constructor.
		final boolean bRemove = ((Boolean)getAttrValue( "-CmdArguments.remove" )).booleanValue();
		final boolean bReplace = ((Boolean)getAttrValue( "-CmdArguments.replace" )).booleanValue();

		// The update is rejected when every value resolved to null although updateAttrSet is
		// non-empty. Because executeUpdate is only reached with a non-empty set, this fires
		// whenever none of the named attributes produced a value.
		if( (newVsName == null)
			&& (numCols == null)
			&& (description == null)
			&& (validationMsg == null)
			&& (displayOrders == null)
			&& (valueLists[ 0 ] == null)
			&& (valueLists[ 1 ] == null)
			&& (valueLists[ 2 ] == null)
			&& (valueLists[ 3 ] == null)
			&& (valueLists[ 4 ] == null)
			&& (valueLists[ 5 ] == null)
			&& (valueLists[ 6 ] == null)
			&& (valueLists[ 7 ] == null)
			&& (!updateAttrSet.isEmpty() ) )
		{
			throw new DimInvalidAttributeException( "Must specify validset attributes to be updated" );
		}

		// Column values are positional against the display orders, so column lists without display
		// orders cannot be placed and are rejected.
		if( (displayOrders == null)
			&& ((valueLists[ 0 ] != null)
				|| (valueLists[ 1 ] != null)
				|| (valueLists[ 2 ] != null)
				|| (valueLists[ 3 ] != null)
				|| (valueLists[ 4 ] != null)
				|| (valueLists[ 5 ] != null)
				|| (valueLists[ 6 ] != null)
				|| (valueLists[ 7 ] != null)) )
		{
			throw new DimInvalidAttributeException( "Must specify DISPLAY_ORDER of validset values if COLUMN<x>_VALUES are specified." );
		}

		// Display orders without any column list are accepted only for remove, which needs nothing
		// but the orders. For example, remove with display orders [3, 5] and no columns passes
		// this check.
		if( (displayOrders != null)
			&& ((valueLists[ 0 ] == null)
				&& (valueLists[ 1 ] == null)
				&& (valueLists[ 2 ] == null)
				&& (valueLists[ 3 ] == null)
				&& (valueLists[ 4 ] == null)
				&& (valueLists[ 5 ] == null)
				&& (valueLists[ 6 ] == null)
				&& (valueLists[ 7 ] == null)
				&& !bRemove) )
		{
			throw new DimInvalidAttributeException( "Must specify COLUMN<x>_VALUES if DISPLAY_ORDER is specified." );
		}

		// make sure that we cannot change number of columns to lower number if we have attributes with mapping to columns >numCols
		if( numCols != null )
		{
			// A fresh Validset with the same uid is queried so that the stored column count is
			// compared, not the requested value held on admObj.
			AdmObject vsObj = new Validset( ((AdmUidObject)admObj).getAdmUid() );
			Cmd query = AdmCmd.getCmd( "WithAttrs.Query", vsObj );
			query.setAttrValue( "-CmdArguments.attributeNames", "-AdmAttrNames.validset_num_cols" );
			query.execute();
			Integer currNumCols = (Integer)vsObj.getAttrValue( "-AdmAttrNames.validset_num_cols" );
			// Only a reduction is checked. For example, with 5 stored columns and 3 requested, any
			// attribute mapped to column 4 or 5 raises DimInUseException; a raise from 5 to 6
			// skips the count.
			if( numCols.intValue() < currNumCols.intValue() )
			{
				int count = countValidsetAttrsMapppedToHigherColumnNumber( vsUid, numCols.intValue() );
				if( count > 0 )
				{
					StringBuffer buf = new StringBuffer();
					buf.append( "Error: found " );
					buf.append( count );
					buf.append( " attribute(s) using validset " );
					buf.append( product );
					buf.append( ":" );
					buf.append( vsName );
					buf.append( " which are mapped to a column greater than " );
					buf.append( numCols.intValue() );
					buf.append( "." );
					throw new DimInUseException( buf.toString() );
				}
			}
		}

		// The clash check passes vsUid so that this validset itself is not counted; an empty new
		// name skips the check.
		if( (newVsName != null)
			&& (newVsName.length() > 0 )
			&& DoesExistHelper.otherValidsetExists( vsUid,
													product,
													newVsName ) )
		{
			throw new DimAlreadyExistsException( "Error: there is another validset with name "
												 + newVsName + " in product " + product );
		}

		// All checks above run before the transaction opens, so a rejected update starts no
		// database work.
		DBIOTransactionManager tm = new DBIOTransactionManager();

		// The header update, the row changes and the renumbering share one transaction body, so
		// they succeed or fail together.
		tm.execute(
			new DBIOTransactionManager.DBIOTransaction(){
				public void execute( DBIO dbio )
					throws Exception
				{
					ValidsetDAO vsDao = new ValidsetDAO( dbio );

					// Update the validset attributes.
					vsDao.update( vsUid, newVsName, numCols, description, validationMsg );

					// add the values
					if( (displayOrders != null) && !displayOrders.isEmpty() )
					{
						// With null or empty display orders only the header update and the
						// renumbering run.
						updateValidsetValues(	vsDao,
												vsUid,
												displayOrders,
												valueLists[ 0 ],
												valueLists[ 1 ],
												valueLists[ 2 ],
												valueLists[ 3 ],
												valueLists[ 4 ],
												valueLists[ 5 ],
												valueLists[ 6 ],
												valueLists[ 7 ],
												bUpdate,
												bRemove,
												bReplace );
					}

					// re-number the entries
					vsDao.renumberValues( vsUid );
				}
			} );

		// The follow-up is keyed on the attribute being named in updateAttrSet, not on newVsName
		// being non-null.
		if( updateAttrSet.contains( "-AdmAttrNames.validset_name" ) )
		{
			// Made a change to the name of the validset. 
			// Update the base object's id and perform a query so as to regenerate the spec
			admObj.setAttrValue( "-AdmAttrNames.id", newVsName );
			Cmd query = AdmCmd.getCmd( "WithAttrs.Query", admObj );
			query.setAttrValue( "-CmdArguments.attributeNames", "-AdmAttrNames.object_spec" );
			query.execute();
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * Updates the values for a validset.
	 */
	private void updateValidsetValues(	ValidsetDAO vsDao,
										long vsUid,
										List displayOrders,
										List column1Values,
										List column2Values,
										List column3Values,
										List column4Values,
										List column5Values,
										List column6Values,
										List column7Values,
										List column8Values,
										boolean bUpdate,
										boolean bRemove,
										boolean bReplace )
		throws DBIOException, DimBaseException, AdmObjectException
	{
		// Remove uses only the display orders and ignores any column lists that were passed.
		if( bRemove )
		{
			// Note: there may be passed column values. Must they equal to display order?
			vsDao.removeValues( vsUid, displayOrders );
		}
		else 
		{
			// Replace deletes the listed display orders first and then adds with updateValues
			// false, so each row is freshly inserted.
			if( bReplace )
			{
				// remove the given values and add new ones
				vsDao.removeValues( vsUid, displayOrders );
				doAddValues( vsDao, vsUid, displayOrders, column1Values, column2Values, column3Values, column4Values,
							 column5Values, column6Values, column7Values, column8Values, false );
			}
			else
			{
				// add/update values
				doAddValues( vsDao, vsUid, displayOrders, column1Values, column2Values, column3Values, column4Values,
							 column5Values, column6Values, column7Values, column8Values, bUpdate );
			}
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * Adds validset values.
	 */
	private void doAddValues(	ValidsetDAO vsDao,
								long vsUid,
								List displayOrders,
								List column1Values,
								List column2Values,
								List column3Values,
								List column4Values,
								List column5Values,
								List column6Values,
								List column7Values,
								List column8Values,
								boolean updateValues )
		throws DBIOException, DimBaseException, AdmObjectException
	{
		// A null column list gives a null iterator, which makes getColumnValue return null for
		// that column on every row.
		Iterator currCol1ValuesIter = (column1Values != null) ? column1Values.iterator() : null;
		Iterator currCol2ValuesIter = (column2Values != null) ? column2Values.iterator() : null;
		Iterator currCol3ValuesIter = (column3Values != null) ? column3Values.iterator() : null;
		Iterator currCol4ValuesIter = (column4Values != null) ? column4Values.iterator() : null;
		Iterator currCol5ValuesIter = (column5Values != null) ? column5Values.iterator() : null;
		Iterator currCol6ValuesIter = (column6Values != null) ? column6Values.iterator() : null;
		Iterator currCol7ValuesIter = (column7Values != null) ? column7Values.iterator() : null;
		Iterator currCol8ValuesIter = (column8Values != null) ? column8Values.iterator() : null;

		// The k-th display order is paired with the k-th element of each column list. For example,
		// display orders [10, 20] with column1 [a, b] and column2 null yield rows (10, a, null, …)
		// and (20, b, null, …).
		for( Iterator iter = displayOrders.iterator(); iter.hasNext(); )
		{
			// Display order elements must be Integer; any other type fails this cast.
			int currDisplayOrder = ((Integer)iter.next()).intValue();
			String currCol1Value = getColumnValue( currCol1ValuesIter );
			String currCol2Value = getColumnValue( currCol2ValuesIter );
			String currCol3Value = getColumnValue( currCol3ValuesIter );
			String currCol4Value = getColumnValue( currCol4ValuesIter );
			String currCol5Value = getColumnValue( currCol5ValuesIter );
			String currCol6Value = getColumnValue( currCol6ValuesIter );
			String currCol7Value = getColumnValue( currCol7ValuesIter );
			String currCol8Value = getColumnValue( currCol8ValuesIter );

			// Existence is checked per row, but it only matters when updateValues is true;
			// otherwise insertValue is called even for an existing display order.
			boolean bExists = (vsDao.hasValue( vsUid, currDisplayOrder ));
			if( updateValues
				&& bExists )
			{
				// validset value exist - do update
				vsDao.updateValue(	vsUid,
									currDisplayOrder,
									currCol1Value,
									currCol2Value,
									currCol3Value,
									currCol4Value,
									currCol5Value,
									currCol6Value,
									currCol7Value,
									currCol8Value );
			}
			else
			{
				vsDao.insertValue(	vsUid,
									currDisplayOrder,
									currCol1Value,
									currCol2Value,
									currCol3Value,
									currCol4Value,
									currCol5Value,
									currCol6Value,
									currCol7Value,
									currCol8Value );
			}

		}
	}

	//---------------------------------------------------------------------------
	/**
	 * Returns column value for given iterator
	 */
	private String getColumnValue( Iterator iter )
	{		
		String value = null;
		
		if( iter!= null )
		{
			// next() is called without hasNext(), so a non-null column list shorter than
			// displayOrders throws NoSuchElementException. Extra trailing entries in a longer list
			// are ignored.
			value = (String)iter.next();
		}

		return value;
	}

	//---------------------------------------------------------------------------
	/**
	 * Counts how many Attrs contain Validsets mapped to column greater than <code>columnNum</code>.
	 */
	private int countValidsetAttrsMapppedToHigherColumnNumber( long vsUid, long columnNum )
		throws AdmObjectException, DBIOException, DimBaseException
	{
	    // The statement chosen by the constructor argument gets vsUid and then columnNum as its
	    // two bound inputs, in that order.
	    final DBIO db = new DBIO( 1164 );

		db.bindInput( vsUid );
		db.bindInput( columnNum );

		// Only the first column of the first row is read as the count; with no row the method
		// returns 0.
		int result = 0;
		db.readStart();
		if( db.read() )
		{
		    result = db.getInt( 1 );
		}

		// The DBIO is closed after the single read; the method opens it and also closes it.
		db.close();

		return result;
	}
}
