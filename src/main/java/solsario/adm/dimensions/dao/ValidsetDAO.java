package solsario.adm.dimensions.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import solsario.adm.dimensions.cmds.AdmCmd;
import solsario.adm.dimensions.cmds.helper.DBLimits;
import solsario.adm.dimensions.exception.DBIOException;
import solsario.adm.dimensions.exception.DimBaseException;
import solsario.adm.dimensions.objects.BaseDatabase;
import solsario.adm.dimensions.server.dbio.DBIO;
import solsario.adm.dimensions.util.StringUtils;
import solsario.adm.exception.AdmObjectException;

/**
 * Data access for validation sets and their values. Each method picks a statement by message
 * number on the shared dbCtx, binds inputs in statement order, executes it and closes it before
 * returning, so calls must not overlap on one context.
 */
public class ValidsetDAO extends AdmDAO {

	public ValidsetDAO(DBIO dbCtx) {
		super(dbCtx);
	}

	/**
	 * copies the values from fromValidSetUid to toValidSetUid. Values without
	 * a display order get a temporary one, and the copied values are
	 * renumbered afterwards
	 * @param toValidSetUid
	 * @param fromValidSetUid
	 */
	public void copyValues(long toValidSetUid, long fromValidSetUid)
			throws Exception {
		// Type 4 uses its own copy statement, which also takes the value length limit as a bound
		// string.
		boolean isUDB = 4 == dbCtx.getDBType();

		if (isUDB) {
			dbCtx.resetMessage(1628);
		} else {
			dbCtx.resetMessage(1627);
		}
		dbCtx.bindInput(fromValidSetUid);
		if (isUDB) {
			DBLimits limits = DBLimits.getLimits(dbCtx);
			int maxColumnSize = limits.getMaxValidsetValueLength();
			dbCtx.bindInput(Integer.toString(maxColumnSize), 5);
		}

		dbCtx.readStart();
		long displayOrder;
		long tempDispOrder = 0;
		// The insert runs on its own DBIO because dbCtx still holds the open read cursor, and
		// resetting dbCtx inside the loop would end the read.
		DBIO insertVSDBIO = new DBIO(1028);
		while (dbCtx.read()) {
			displayOrder = dbCtx.getLong(1);
			// Values stored with display order 0 get 1, 2, 3 and so on in read order. These may
			// equal orders already present until renumberValues reassigns them all.
			if (displayOrder == 0)
				// assign a temp display order
				displayOrder = ++tempDispOrder;

			insertVSDBIO.bindInput(toValidSetUid);
			insertVSDBIO.bindInput(displayOrder);
			insertVSDBIO.bindInput(dbCtx.getString(2));
			insertVSDBIO.bindInput(dbCtx.getString(3));
			insertVSDBIO.bindInput(dbCtx.getString(4));
			insertVSDBIO.bindInput(dbCtx.getString(5));
			insertVSDBIO.bindInput(dbCtx.getString(6));
			insertVSDBIO.bindInput(dbCtx.getString(7));
			insertVSDBIO.bindInput(dbCtx.getString(8));
			insertVSDBIO.bindInput(dbCtx.getString(9));
			insertVSDBIO.write(65536);
		}
		// The read cursor must be closed before renumberValues, which reuses dbCtx for its own
		// statements.
		dbCtx.close();

		insertVSDBIO.close(131072);

		// renumber the db values for the toValidSetUid
		renumberValues(toValidSetUid);
	}


	private int countValues(long vsUid) throws DBIOException, DimBaseException,
			AdmObjectException {
		dbCtx.resetMessage(1166);
		dbCtx.bindInput(vsUid);
		dbCtx.readStart();
		int count = 0;
		// With no result row the count stays 0.
		if (dbCtx.read(512)) {
			count = dbCtx.getInt(1);
		}

		dbCtx.close(131072);
		return count;
	}

	/**
	 * creates a validation set record with the supplied vs_uid and
	 * product name
	 */
	public void create(long vsUid, String validsetName, String productName,
			int numColumns, String description, String validationErrorMessage)
			throws Exception {
		dbCtx.resetMessage(1027);
		dbCtx.bindInput(vsUid);
		dbCtx.bindInput(productName);
		dbCtx.bindInput(validsetName);
		dbCtx.bindInput(numColumns);
		dbCtx.bindInput(validationErrorMessage != null ? validationErrorMessage
				: "");
		// A null description or message is stored as an empty string.
		dbCtx.bindInput(description != null ? description : "");
		dbCtx.write(65536);
		dbCtx.close(131072);

	}

	/**
	 * deletes the validation set and its values. This function does not
	 * commit;
	 * 
	 * @param vsUid
	 * @throws DBIOException
	 * @throws DimBaseException
	 * @throws AdmObjectException
	 */
	public void delete(long vsUid) throws DBIOException, DimBaseException,
			AdmObjectException {

		// Values are removed before the definition row. Neither statement commits, so the caller
		// owns the transaction.
		deleteValues(vsUid);

		dbCtx.resetMessage(1162);
		dbCtx.bindInput(vsUid);
		dbCtx.write(65536);
		dbCtx.close(131072);

	}

	/**
	 * deletes all values of the validation set. This function does not
	 * commit;
	 * 
	 * @param vsUid
	 * @throws DBIOException
	 * @throws DimBaseException
	 * @throws AdmObjectException
	 */
	public void deleteValues(long vsUid) throws DBIOException,
			DimBaseException, AdmObjectException {
		dbCtx.resetMessage(1161);
		dbCtx.bindInput(vsUid);
		dbCtx.write(65536);
		dbCtx.close(131072);

	}

	/**
	 * returns the lowest display order found for the supplied vs_uid
	 * 
	 * @param vsUid
	 * @return int the lowest display order
	 * @throws DBIOException
	 * @throws DimBaseException
	 * @throws AdmObjectException
	 */
	private int getLowestDisplayOrder(long vsUid) throws DBIOException,
			DimBaseException, AdmObjectException {
		dbCtx.resetMessage(1169);
		dbCtx.bindInput(vsUid);

		dbCtx.readStart();
		int value = 0;
		// Returns 0 when no row comes back.
		if (dbCtx.read(512)) {
			value = dbCtx.getInt(1);
		}

		dbCtx.close(131072);
		return value;
	}

	public boolean hasValue(long vsUid, int displayOrder) throws DBIOException,
			AdmObjectException, DimBaseException {
		dbCtx.resetMessage(1171);
		dbCtx.bindInput(vsUid);
		dbCtx.bindInput(displayOrder);

		dbCtx.readStart();
		// True when at least one row matches both vsUid and displayOrder.
		boolean hasValue = dbCtx.read(512);

		dbCtx.close(131072);

		return hasValue;
	}

	public void insertValue(long vsUid, int displayOrder, String column1Value,
			String column2Value, String column3Value, String column4Value,
			String column5Value, String column6Value, String column7Value,
			String column8Value) throws DBIOException, DimBaseException,
			AdmObjectException {
		String value = null;
		DBLimits limits = DBLimits.getLimits(dbCtx);
		int maxColumnSize = limits.getMaxValidsetValueLength();
		dbCtx.resetMessage(1028);
		dbCtx.bindInput(vsUid);
		dbCtx.bindInput(displayOrder);
		// Each column goes through adjustValue with the set's value length limit before binding.
		// The explicit String type lets a null value be bound, since a null has no runtime class.
		value = StringUtils.adjustValue(column1Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column2Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column3Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column4Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column5Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column6Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column7Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column8Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		dbCtx.write(65536);

		dbCtx.close(131072);
	}

	public void removeValues(long vsUid, List displayOrders)
			throws DBIOException, DimBaseException, AdmObjectException {
		// A null or empty list deletes nothing and issues no statement.
		if (displayOrders == null)
			return;

		// break the array up

		if (displayOrders.isEmpty())
			return;

		boolean runQuery = true;
		int orderSize = displayOrders.size();
		while (runQuery) {
			List dispOrderList = new ArrayList();
			// Splits the list into chunks of at most 256, taken from the tail, so each delete
			// binds a bounded list. For 600 orders the chunks are [344,600), then [88,344), then
			// [0,88).
			if (orderSize > 256) {
				dispOrderList = Collections.unmodifiableList(displayOrders
						.subList(orderSize - 256, orderSize));
				orderSize -= 256;
			} else {
				runQuery = false;
				if (displayOrders.size() <= 256)
					orderSize = displayOrders.size();
				dispOrderList = Collections.unmodifiableList(displayOrders
						.subList(0, orderSize));
			}
			dbCtx.resetMessage(1170);
			dbCtx.bindInput(vsUid);
			dbCtx.bindInput(dispOrderList);
			dbCtx.write(65536);
			dbCtx.close(131072);
		}
	}

	/**
	 * renumbers the display orders of the values of the given vs_uid. The
	 * values are copied to a temporary UID and then copied back with new
	 * display orders
	 * 
	 * @param vsUid
	 * @throws DBIOException
	 * @throws DimBaseException
	 * @throws AdmObjectException
	 * @throws Exception
	 */
	public void renumberValues(long vsUid) throws DBIOException,
			DimBaseException, AdmObjectException, Exception {

		dbCtx.resetMessage(1576);
		dbCtx.bindInput(vsUid);
		dbCtx.write(65536);
		dbCtx.close(131072);
		// An empty set has nothing to renumber, so no temp uid is allocated and nothing is copied.
		int totalCount = countValues(vsUid);
		if (totalCount == 0)
			return;
		long tempUid = getNewUid(); // A Temp UID for renumbering
		if (4 == dbCtx.getDBType()) {
			dbCtx.resetMessage(1167);
			dbCtx.bindInput(tempUid);
			dbCtx.bindInput(vsUid);
			DBLimits limits = DBLimits.getLimits(dbCtx);
			int maxColumnSize = limits.getMaxValidsetValueLength();
			dbCtx.bindInput(Integer.toString(maxColumnSize), 5);
			String currentSchema = AdmCmd.getCurRootObj(BaseDatabase.class)
					.getId();
			dbCtx.bindInput(currentSchema, 5);
		} else if (2 == dbCtx.getDBType()) {
			dbCtx.resetMessage(1577);
			dbCtx.bindInput(tempUid);
			dbCtx.bindInput(vsUid);
			dbCtx.bindInput(totalCount);
			String currentSchema = AdmCmd.getCurRootObj(BaseDatabase.class)
					.getId();
			dbCtx.bindInput(currentSchema, 5);
			dbCtx.bindInput("'" + currentSchema + "'", 5);
		} else if (5 == dbCtx.getDBType()) {
			dbCtx.resetMessage(1416);
			dbCtx.bindInput(tempUid);
			dbCtx.bindInput(vsUid);
		} else {
			// Any type other than 4, 2 or 5 is rejected before the copy is written.
			throw new IllegalArgumentException(
					"Error: unsupported database type " + dbCtx.getDBType());
		}

		dbCtx.write(65536);
		dbCtx.close(131072);
		// delete the original values
		dbCtx.resetMessage(1161);
		dbCtx.bindInput(vsUid);
		dbCtx.write(65536);
		dbCtx.close(131072);
		int displayOrder = getLowestDisplayOrder(tempUid);

		// move the values back from the temp UID, offset by the lowest display order
		dbCtx.resetMessage(1168);
		dbCtx.bindInput(tempUid);
		dbCtx.bindInput(vsUid);
		// The offset is one less than the lowest order under the temp uid, e.g. a lowest order of
		// 5 binds 4.
		dbCtx.bindInput(displayOrder - 1);
		dbCtx.write(65536);
		dbCtx.close(131072);
	}

	public void update(long vsUid, String validsetName, Integer numColumns,
			String description, String validationMessage) throws DBIOException,
			DimBaseException, AdmObjectException {

		// An empty name counts as no change, and a call with nothing to change returns without
		// issuing a statement.
		if (validsetName != null && validsetName.length() == 0)
			validsetName = null;
		if (validsetName == null && numColumns == null && description == null
				&& validationMessage == null)
			return;

		String queryStr = null;
		StringBuffer buf = new StringBuffer();
		buf.append("UPDATE valid_set_defs SET ");

		boolean bAddComma = false;

		// STRUCTURED_QUERY:
		// UPDATE valid_set_defs SET vs_name=:I2
		bAddComma = updateSQL(validsetName, buf, bAddComma, "vs_name", ":I2");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_defs SET no_cols=:I3
		bAddComma = updateSQL(numColumns, buf, bAddComma, "no_cols", ":I3");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_defs SET description=:I4
		bAddComma = updateSQL(description, buf, bAddComma, "description", ":I4");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_defs SET validation_error_msg=:I5
		bAddComma = updateSQL(validationMessage, buf, bAddComma,
				"validation_error_msg", ":I5");
		buf.append(" WHERE vs_uid=:I1");

		// STRUCTURED_QUERY:
		// UPDATE valid_set_defs SET vs_name=:I2, no_cols=:I3, description=:I4, validation_error_msg=:I5 WHERE vs_uid=:I1
		queryStr = buf.toString();
		dbCtx.resetSQL(queryStr);
		// Bind values
		dbCtx.bindInput(vsUid);
		dbCtx.bindInput(validsetName, String.class);
		dbCtx.bindInput(numColumns == null ? 1L : numColumns
				.intValue());
		dbCtx.bindInput(description, String.class);
		dbCtx.bindInput(validationMessage, String.class);

		dbCtx.write(65536);
		dbCtx.close(131072);
	}

	public void updateValue(long vsUid, int displayOrder, String column1Value,
			String column2Value, String column3Value, String column4Value,
			String column5Value, String column6Value, String column7Value,
			String column8Value) throws DBIOException, DimBaseException,
			AdmObjectException {
		DBLimits limits = DBLimits.getLimits(dbCtx);
		int maxColumnSize = limits.getMaxValidsetValueLength();
		StringBuffer buf = new StringBuffer(512);

		buf.append("UPDATE valid_set_values SET ");
		boolean bAddComma = false;
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col1=:I3
		bAddComma = updateSQL(column1Value, buf, bAddComma, "col1", ":I3");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col2=:I4
		bAddComma = updateSQL(column2Value, buf, bAddComma, "col2", ":I4");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col3=:I5
		bAddComma = updateSQL(column3Value, buf, bAddComma, "col3", ":I5");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col4=:I6
		bAddComma = updateSQL(column4Value, buf, bAddComma, "col4", ":I6");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col5=:I7
		bAddComma = updateSQL(column5Value, buf, bAddComma, "col5", ":I7");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col6=:I8
		bAddComma = updateSQL(column6Value, buf, bAddComma, "col6", ":I8");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col7=:I9
		bAddComma = updateSQL(column7Value, buf, bAddComma, "col7", ":I9");
		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col8=:I10
		bAddComma = updateSQL(column8Value, buf, bAddComma, "col8", ":I10");
		buf.append(" WHERE vs_uid = :I1 AND display_order=:I2");

		// STRUCTURED_QUERY:
		// UPDATE valid_set_values SET col1=:I3, col2=:I4, col3=:I5, col4=:I6, col5=:I7, col6=:I8, col7=:I9, col8=:I10 WHERE vs_uid = :I1 AND display_order=:I2
		String queryStr = buf.toString();
		dbCtx.resetSQL(queryStr);
		// As in update, all ten inputs are bound in :I1 to :I10 order whatever columns SET
		// contains.
		dbCtx.bindInput(vsUid);
		dbCtx.bindInput(displayOrder);
		String value = StringUtils.adjustValue(column1Value, maxColumnSize,
				false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column2Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column3Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column4Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column5Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column6Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column7Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);
		value = StringUtils.adjustValue(column8Value, maxColumnSize, false);
		dbCtx.bindInput(value, String.class);

		dbCtx.write(65536);
		dbCtx.close(131072);
	}

}
