/*
 * Holds the settings for writing rows to the cache: plain fields written through the setters and
 * read through the getters, plus a bit mask of numbered options read through isSet. Two getters
 * read fields under other names: isCreatePrimaryKey reflects setEnforcePrimaryKeys, and
 * isTruncateEnabled reflects setAutoTruncateStrings.
 */
package LorbeRo;

import java.util.Hashtable;

/** How rows are written to the cache database. */
public class CacheOptions {
	static final int AUTONOMOUS_TRANSACTIONS = 1;
	static final int BINARY_JSON = 2;
	/**
	 * Bit mask of given options, tested by isSet. None of the setters shown change it, and it is
	 * kept apart from the two booleans on the next line.
	 */
	int setFlags;
	boolean autonomousTransactions, binaryJson;
	boolean storesUppercase, storesLowercase, enforcePrimaryKeys, autoCommit, autoTruncateStrings,
		alterSchema, withTruncate, dropExisting, replaceInvalidDates, continueOnError;
	int transactionSize, commandTimeout;
	/**
	 * Provider-specific name and value settings. The getter hands out this same table, so changes
	 * a caller makes to it show here.
	 */
	Hashtable<String, String> providerSettings = new Hashtable<String, String>();

	/** Whether the option with this number (1 autonomous transactions, 2 binary JSON) was set. */
	public boolean isSet(int option) {
		// Any shared bit counts: with setFlags 3, isSet(1) and isSet(2) are both true; with
		// setFlags 2, isSet(1) is false.
		return (setFlags & option) != 0;
	}

	public boolean isAutonomousTransactions() { return autonomousTransactions; }
	public boolean isBinaryJson() { return binaryJson; }
	public boolean isCreatePrimaryKey() { return enforcePrimaryKeys; }
	public boolean isTruncateEnabled() { return autoTruncateStrings; }
	public int getTransactionSize() { return transactionSize; }
	public Hashtable<String, String> getProviderSettings() { return providerSettings; }

	public void setStoresUppercase(boolean v) { storesUppercase = v; }
	public void setStoresLowercase(boolean v) { storesLowercase = v; }
	public void setEnforcePrimaryKeys(boolean v) { enforcePrimaryKeys = v; }
	public void setAutoCommit(boolean v) { autoCommit = v; }
	public void setAutoTruncateStrings(boolean v) { autoTruncateStrings = v; }
	public void setAlterSchema(boolean v) { alterSchema = v; }
	public void setWithTruncate(boolean v) { withTruncate = v; }
	public void setDropExisting(boolean v) { dropExisting = v; }
	public void setReplaceInvalidDates(boolean v) { replaceInvalidDates = v; }
	public void setContinueOnError(boolean v) { continueOnError = v; }
	public void setTransactionSize(int v) { transactionSize = v; }
	public void setCommandTimeout(int v) { commandTimeout = v; }
}
