/*
 * Connects a caller to an OData service by running .rsd and .rsb scripts on a proxy session and
 * collecting the rows they produce. Properties are kept in one table under lowercase, space-free
 * keys. openConnection loads settings, the logger, the session and the cache database;
 * executeRequest also opens the connection itself on the first call when no session exists. Table,
 * view, procedure and column metadata come from script files, embedded scripts and sys_* scripts,
 * and are kept in static metadata caches keyed by the sorted connection string, optionally also in
 * a cache database. Query results can be kept in a query cache, mirrored into the cache database
 * with a replication change log, and read back while offline; close clears every property, so a
 * reopened instance needs its properties set again.
 */
package LorbeRo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * All instances share the static lock, the per-table key locks, the metadata caches and the id
 * counter. Everything else, including the property table, belongs to one connection.
 */
public class ODataConnection
	implements CacheLogger, CacheEventListener
{
	// CONSTANTS
	public static final String DERBY_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
	
	// FIELDS	
	
	/** The cache database connection. */
	TableCache cacheConnection = null;
	
	/** The schema database connection. */
	TableCache schemaConnection = null;
	
	/** The target for schema synchronization. */
	TableCache syncTarget = null;
	
	/** The temp database connection. */
	TableCache tempDatabase = null;	
	
	/** Used for change log. */
	BufferedWriter changeLogWriter = null;
	
	/** The current query processor plugin. */
	QueryProcessor queryProcessor = null;
	
	/** The query cache. */
	QueryCache queryCache = null;
	
	/** The lock object. */
	private static final Object lock = new Object();
	
	/** The key locks. */
	private static Hashtable<String, Object> keyLocks = new Hashtable<String, Object>();
	
	// PROPERTIES
	
	public static final String FEED = "feed";
	/**
	 * Property keys are kept in the lowercase, space-free form that storeProperty produces, so
	 * these constants can be passed straight to connectionProperties.get.
	 */
	public static final String RSB_FOLDER = "rsbfolder";
	public static final String RSB_SCRIPT = "rsbscript";
	public static final String CACHE_PARTIAL = "cachepartial";
	public static final String CACHE_METADATA = "cachemetadata";
	public static final String ALLOW_CUSTOM_FUNCTIONS = "allowcustomfunctions";
	public static final String STORES_UPPERCASE_IDENTIFIERS = "storesuppercaseidentifiers";
	public static final String STORES_LOWERCASE_IDENTIFIERS = "storeslowercaseidentifiers";
	public static final String ENFORCE_PRIMARY_KEYS = "enforceprimarykeys";
	public static final String CACHE_AUTOCOMMIT = "cacheautocommit";
	public static final String CACHE_TRANSACTION_SIZE = "cachetransactionsize";
	public static final String CACHE_COMMAND_TIMEOUT = "cachecommandtimeout";
	public static final String REPLACE_INVALID_DATES_WITH_NULL = "replaceinvaliddateswithnull";
	public static final String ENABLE_MULTIPLE_SYNCS = "enablemultiplesyncs";
	public static final String SUPPORT_ENHANCED_SQL = "supportenhancedsql";
	public static final String PRELOAD_DATA_LOCATION = "preloaddatalocation";
	/**
	 * A non-empty value turns on the change log: isReplicationEnabled only tests that it is set,
	 * and each change set is written as a file in this folder.
	 */
	public static final String REPLICATION_LOG_FOLDER = "replicationlogfolder";
	public static final String DEFAULT_COLUMN_SIZE = "defaultcolumnsize";
	public static final String REPORT_INVALID_TYPE_AS_NULL = "reportinvalidtypeasnull";
	public static final String SCHEMA = "schema";
	public static final String PROFILE = "profile";
	public static final String ALLOW_READONLY_COLUMNS_IN_UPDATE = "allowreadonlycolumnsinupdate";
	/**
	 * Each of these two properties holds a whole property string. loadSettingsProperties unpacks
	 * them after other, so their keys overwrite keys of the same name that came from other.
	 */
	public static final String APPLICATION_SETTINGS = "applicationsettings";
	public static final String PROFILE_SETTINGS = "profilesettings";
	public static final String MAX_LOG_FILE_SIZE = "maxlogfilesize";
	/**
	 * The leading underscore keeps this per-instance id out of the cache key, because
	 * getConnectionString(true) skips every key starting with _. Connections that differ only in
	 * this id therefore share metadata and query caches.
	 */
	public static final String USER_CONNECTION = "_userconnection";
	public static final String CDATA = "CData";
	public static final String CULTURE = "culture";	
	
	// OTHER CONSTANTS
	
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	public static final int HTTP_MERGE = 2;
	public static final int HTTP_DELETE = 3;
	public static final int HTTP_GET_DELETED = 4;
	public static final int ISOLATION_DEFAULT = -1;
	public static final int ISOLATION_CHAOS = 16;
	public static final int ISOLATION_READ_UNCOMMITTED = 0x100; // 256
	public static final int ISOLATION_READ_COMMITTED = 0x1000; // 4096
	public static final int ISOLATION_REPEATABLE_READ = 0x10000; // 65536
	public static final int ISOLATION_SERIALIZABLE = 0x100000; // 1048576
	public static final int ISOLATION_SNAPSHOT = 0x1000000; // 16777216
	/**
	 * Expiry value for the default metadata cache. getCachedColumns and getCachedTable use it
	 * whenever the schema cache duration is 0, and expireCaches always applies it to the default
	 * cache.
	 */
	public static final int DEFAULT_CACHE_TIMEOUT = 7200;
	public static final int CACHE_MODE_NONE = 0;
	public static final int CACHE_MODE_MEMORY = 1;
	public static final int CACHE_MODE_FILE = 2;
	public static final int CACHE_MODE_PERSISTENT = 2;
	
	/** The counter for connection ids. */
	private static long connectionCounter = 1;
	
	//** cache folder name
	private String cacheFolderName = "cache";
	
	//* nextpage state
	NextPageState nextPageState = null;
	
	/** The schema reader. */
	private SchemaReader schemaReader = null;
	
	/** The proxy session */
	SessionHandler session;
	
	/** The is open. */
	private boolean isOpen = false;
	
	/** The retry count. */
	private int retryCount = 0;
	
	/** The flatten results. */
	private boolean flatResults = false;
	
	/** The using default cache location. */
	private boolean usingDefaultCacheLocation = false;
	
	/** The last result. */
	private Item lastResult = null;
	
	/** The connection string. */
	private String connectionKey = "";	
	
	/** The activeScript. */
	private ActiveScript activeScript = null;
	
	/** The connection properties. */
	private Hashtable<String, String> connectionProperties = new Hashtable<String, String>();
	
	/** The last results list. */
	private List<Item> lastResults = null;
    
    /** The metadata cache. */
    static Hashtable<String, MetadataCache> metadataCaches = new Hashtable<String, MetadataCache>();
	
	/** The metadata cache. */
	MetadataCache defaultMetadataCache = new MetadataCache();
    
    /** The last result name. */
    public String lastResultName = null;
    
    /** The result set. */
    private ResultSet tableResultSet = null;
    
    /** The result set. */
    private ResultSet keyResultSet = null;
    
    /** The cursor type. */
    private int cursorType = -1;
    
    /** The script source. */
    public ScriptSource scriptSource;
    
    /** The session handler. */
    public PoolHandler sessionHandler;
    
    /** The oauth handler. */
    public OAuthHandler oauthHandler;
    
    /** The default connection object key. */
    public static String CONNECTION_OBJECT_KEY = "connectionobject";
    
    /** The default connection UID key. */
    public static String CONNECTION_UID_KEY = "connectionuid";
    
    /** The connection location. */
    public String connectionLocation;
    
    /** The Instance name. */
    String instanceName;
    
    /** The Source name. */
    String sourceName;
    
    /** The row limit. */
    public int rowLimit = -1;
    
    /** The has more pages. */
    public boolean hasMorePages = false;
    
    /**
     * startTime is the base for the total query time that onPageFetched logs. lastCallTime is
     * stamped by executeRequest before each script call and gives the time of each page.
     */
    public long startTime;
    public long lastCallTime;
    /**
     * onPageFetched adds each page's row count to this total. It also compares the page count with
     * the total to tell a later page from the first.
     */
    public long rowsReturned = 0;
    
    /** Schema change set properties. */
    private String changeSetId = "";
    
    /** Runtime schema */
    private String workingSchema = null;
    
    /** The ignored types. */
    private ArrayList<String> ignoredTypes = null;
    
    /** The max precision. */
    private int maxPrecision = -1;
    
    /** The cached schema name. */
    private String cachedSchemaName = null;
    
    /** The user connection property value. */
    private String userConnectionKey = null;
    
    /** The script tables. */
    private Hashtable<String, FormulaColumn> scriptTables = new Hashtable<String, FormulaColumn>();
    
    /** The script constants. */
    private Hashtable<String, ConstantColumn> scriptConstants = new Hashtable<String, ConstantColumn>();
    
    /** The schema provider. */
    private ScriptInfo schemaProvider;

    /**
     * Only initFunctions assigns it here, during openConnection and only when the query is not
     * passed through. compileScript hands it to formula columns, and executeRequest applies result
     * filters with it.
     */
    FunctionRegistry functionRegistry = null;
    /** The key of the row last inserted on the connection (SCOPE_IDENTITY). */
    String lastIdentity;

    /**
     * These are defaults. openConnection replaces them when emptyvaluemode or nullvaluemode is
     * set, through ValueMode.forEmptyValue and ValueMode.forNullValue.
     */
    ValueMode emptyValueMode = ValueMode.EMPTY_DEFAULT;
    ValueMode nullValueMode = ValueMode.NULL_DEFAULT;

    /**
     * A fresh id for each instance. openConnection registers the connection in ConnectionRegistry
     * under this id, and close removes it.
     */
    String poolKey = UuidGenerator.newId();

    /**
     * Created in openConnection; while it is null, refreshOAuthIfNeeded refreshes nothing.
     */
    OAuthManager oauthManager = null;  
    
    /**
     * Stays -1 until openConnection reads querycache or setQueryCacheSize is called. cachedRows
     * also passes it to QueryCache.get.
     */
    int queryCacheSize = -1;
	
	/** The schema cache duration. */
	int schemaCacheDuration = 3600;

	/**
	 * Set to true only by createConnection, which opens a connection to preload the metadata of a
	 * script.
	 */
	boolean preloadMode = false;
	
	/** A cache of prepared classes. */
	private static Hashtable<String, Class> classCache = null;

	/** The log listener. */
	private LogListener logListener = null;

	/** The loggerName */
	private String loggerName;

	/**
	 * Digit table for toHexLiteral, indexed by the high and the low four bits of a byte.
	 */
	private static final char[] HEX_DIGITS = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};
	
/************************************* 
function getTimeout()
**************************************/
public int getTimeout() {
	
	// 15 is kept when timeout is unset or is not a number, because the parse failure is swallowed.
	int timeout = 15;
	try {
		timeout = BoolParser.parseInt(getProperty("timeout"));
	}
	catch(Exception e) {
		// ignore
	}
	
	return timeout;
}

/*************************************
function getUserConnectionKey()
**************************************/
private String getUserConnectionKey() {
	
	// The id is read once and kept in the field, so a later change of _userconnection does not
	// reach log lines or temp database names.
	if(userConnectionKey == null) {
		 userConnectionKey = getProperty(USER_CONNECTION);
	 }
	
	 return userConnectionKey;
}

/*************************************
function isCacheKeyProperty()
**************************************/
private boolean isCacheKeyProperty(String key) {
	
	boolean result = false;
	// Both tests are substring searches, not list lookups. With CacheKeyProperties set to
	// location;user, the key user matches and so would use. Without the setting, any key found
	// inside schemacacheduration;other is left out, such as other, schemacacheduration or schema.
	String keyProperties = ConfigStore.settings.getSetting("CacheKeyProperties");	
	
	if(!StringUtils.isEmpty(keyProperties)) {
		// if the key is in the list, add the connection property
		if(keyProperties.indexOf(key.toLowerCase()) != -1) {
			result = true;
		}
	}
	else if("schemacacheduration;other".indexOf(key.toLowerCase()) == -1) {
		// if no key is specified, add all the connection properties except for other and SchemaCacheDuration
		result = true;
	}
	
	return result;
}

/******************************************* 
 function normalizeScale
 ********************************************/
private String normalizeScale(String columnSize, String columnScale,
		String dataType) throws RsbException {

	String result = null;

	// if the scale is not set, do nothing
	if (columnScale == null || columnScale.equals("")) {
		// A missing scale, or a missing size, means the column reports no scale at all.
		return null;
	}

	if (columnSize == null || columnSize.equals("")) {
		return null;
	}

	// dataType must not be null, since it is lowercased here. Both callers pass the type after
	// mapIgnoredType.
	String rsdDataType = dataType.toLowerCase();

	// we check only decimal, double and float
	if (rsdDataType.equals("decimal") || rsdDataType.equals("double")
			|| rsdDataType.equals("float")) {

		try {
			int scale = BoolParser.parseInt(columnScale);
			int size = BoolParser.parseInt(columnSize);

			// A scale larger than the precision is clamped to one below it. Size 10 with scale 12
			// gives 9, while size 10 with scale 4 keeps 4.
			if (scale > size) {
				result = "" + (size - 1);
			} else {
				result = "" + columnScale;
			}
		} catch (Exception e) {
			throw ErrorMessages
					.createException("InvalidConnectionProperty",
							"Invalid schema configuration: The scale and size (precision) must be numeric.",
							new Object[0]);
		}
	}

	// Types other than decimal, double and float get a null scale even when one was given.
	return result;
}

/************************************* 
function normalizeColumnSize()
**************************************/
private String normalizeColumnSize(String columnSize, String rsdDataType)
		throws RsbException {

	// There are three outcomes. An unparseable size is returned as given. A string column with a
	// missing, zero or negative size gets getDefaultColumnSize, which is 2000 unless
	// defaultcolumnsize is set. Other types keep their size.
	String result = columnSize;

	// string columns without a positive size get the default column size
	try {
		int size = 0;
		// set the default size to 0
		if (columnSize != null && columnSize.length() > 0) {
			size = Integer.parseInt(result);
		}

		if (size <= 0) {

			if (rsdDataType.equalsIgnoreCase("string")) {
				result = "" + getDefaultColumnSize();
			}
		}
	}
	catch(Exception e)
	{
		// ignore
	}
	
	// maxPrecision is read from the properties once per instance: -1 means not yet read, and 0
	// means no cap. A non-integer Max Precision is an error on every read, since the field then
	// stays 0.
	if(maxPrecision == -1)
	{
		String maxPrecisionValue = getProperty("maxprecision");
		
		maxPrecision = 0;
		
		if(maxPrecisionValue != null && !maxPrecisionValue.equals(""))
		{
			try
			{
				maxPrecision = BoolParser.parseInt(maxPrecisionValue);
			}
			catch(Exception e)
			{
				throw ErrorMessages.createException("InvalidConnectionProperty", "Incorrect value for the connection property Max Precision. It requires an integer. The following value was provided: {0}.",new Object[] { maxPrecisionValue });
			}
		}
	}
	
	// A positive Max Precision replaces the size of every decimal, double and float column,
	// whether that size is larger or smaller. With maxprecision 18, sizes 38 and 10 both become
	// 18, and the scale is then normalized against 18.
	if(maxPrecision > 0)
	{
		String lowerType = rsdDataType.toLowerCase();
		
		// we check only decimal, double and float
		if (lowerType.equals("decimal") || lowerType.equals("double") || lowerType.equals("float"))
		{
			result = "" + maxPrecision;
		}
	}
	
	return result;
}

/*************************************
function mapIgnoredType
**************************************/
private String mapIgnoredType(String columnType) throws RsbException
{
	
	String result = columnType;
	
	// The ignoretypes list is parsed once per instance on first use, and its entries are
	// lowercased. An empty or missing property leaves the list empty, and every type then passes
	// through.
	if(ignoredTypes == null)
	{
		ignoredTypes = new ArrayList<String>();
		String ignorePropertyValue = getProperty("ignoretypes");
		
		if(ignorePropertyValue != null && !ignorePropertyValue.equals(""))
		{
			ignorePropertyValue = ignorePropertyValue.toLowerCase();
			
			try
			{
				String[] ignoredTypesArray = StringUtils.split(ignorePropertyValue, ',');
				
				for(int i=0;i<ignoredTypesArray.length;i++)
				{
					ignoredTypes.add(ignoredTypesArray[i]);
				}
			}
			catch(Exception e)
			{
				throw ErrorMessages.createException("InvalidConnectionProperty", "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].",new Object[] { ignorePropertyValue });
			}
		}
	}
	
	// Matching is on the whole type name in any case. ignoretypes date,time turns a column typed
	// Date into string, but leaves datetime as it is.
	if(ignoredTypes.size() > 0 && ignoredTypes.contains(columnType.toLowerCase()))
	{
		result = "string";
	}
	
	return result;
	
}

/*************************************
function getMetadataCache()
**************************************/ 
private static MetadataCache getMetadataCache(String connection){
	
	// Caches are static and keyed by the lowercased connection key, so every connection with the
	// same key reads and fills the same MetadataCache. The lock makes get-or-create a single step,
	// so concurrent first callers end up with one cache.
	String key = connection.toLowerCase();
	MetadataCache result = null;
			
	synchronized(lock){
		result = metadataCaches.get(key);
		
		if(result == null){
			result = new MetadataCache();
			metadataCaches.put(key,result);
		}
	}
	
	return result;
}

/*************************************
function removeMetadataCache()
**************************************/ 
private void removeMetadataCache(String connection){
	
	// Uses the same lowercased key and lock as getMetadataCache, so the next lookup for that key
	// starts with an empty cache.
	String key = connection.toLowerCase();
	
	synchronized(lock){
		metadataCaches.remove(key);
	}
}

/*************************************
function expireCaches
**************************************/
private void expireCaches(int duration) {
	
	// The per-connection caches are expired with the given duration, and only when it is positive.
	// The default cache is expired with DEFAULT_CACHE_TIMEOUT every time. getColumns passes
	// DEFAULT_CACHE_TIMEOUT as the duration.
	synchronized(lock) {
		if(duration > 0) {
			for(String key : metadataCaches.keySet()) {
				metadataCaches.get(key).expire(duration);
			}
		}
		
		// default
		defaultMetadataCache.expire(DEFAULT_CACHE_TIMEOUT);
	}
}

/*************************************
function dumpMetadataCache
**************************************/
static String dumpMetadataCache() {
	
	// The report has a header with the number of connection keys, then each key followed by its
	// cache's own dump, then an end marker.
	StringBuffer buffer = new StringBuffer();
	buffer.append("[MetaData Cache Dump Begin], Total: " + metadataCaches.keySet().size()).append("\n");
	
	for(String key : metadataCaches.keySet()) {
		buffer.append("\n").append("CONN [" + key+ "]");
		buffer.append(metadataCaches.get(key).dump());
	}
	
	buffer.append("[MetaData Cache Dump End]");
	
	return buffer.toString();
}
		
/*************************************
function getCachedColumns
**************************************/
private List<Item> getCachedColumns(String connectionKey, String tableName, int duration){
	
	List<Item> result = null;
	
	// A schema cache duration of 0 selects the default cache, with DEFAULT_CACHE_TIMEOUT as its
	// age limit. Any other duration reads the cache of this connection key with that duration.
	// Table names are uppercased in both cases.
	if(duration != 0){
		result = getMetadataCache(connectionKey).getColumns(tableName.toUpperCase(), duration);
	}
	else {
		result = defaultMetadataCache.getColumns(tableName.toUpperCase(),DEFAULT_CACHE_TIMEOUT);
	}
	
	// Callers get copies, so they can change the rows without changing the cached ones. A null
	// result is a cache miss.
	if(result != null){
		
		// copy the cached rows
		result = ColumnInfo2.copyRows(result);
		
		logMessage("Retrieved " + result.size() + " cached columns of the table " + tableName + ".", 5);
	}
	
	return result;
}

/*************************************
function getCachedTable
**************************************/ 
private Item getCachedTable(String connectionKey, String tableName, TableType tableType, int duration){
	
	Item result = null;
	
	// No name, as when all tables are listed, means no lookup. Only tables and views are looked
	// up, so stored procedures always miss.
	if(tableName != null && tableName.length() > 0){
		
		if(tableType == TableType.ST_TABLE){
			if(duration != 0){
				result = getMetadataCache(connectionKey).getTableItem(tableName.toUpperCase(),duration);
			}
			else {
				result = defaultMetadataCache.getTableItem(tableName.toUpperCase(),DEFAULT_CACHE_TIMEOUT);
			}
		}
		else if(tableType == TableType.ST_VIEW){
			if(duration != 0){
				result = getMetadataCache(connectionKey).getView(tableName,duration);
			}
			else {
				result = defaultMetadataCache.getView(tableName.toUpperCase(),DEFAULT_CACHE_TIMEOUT);
			}
		}
		
		if(result != null){
			// create copies the data once the cache is retrieved to avoid concurrent access
			result = new RowWrapper(ItemData.copyItemData(((RowWrapper)result).getItemData(),false));
		}
	}
	
	return result;
}

/*************************************
function cacheColumns
**************************************/ 
private void cacheColumns(String connection, String tableName, List<Item> data, int duration){

	// Empty results are not cached, so a table that yields no columns is read again on every call.
	// Columns always go into this connection's cache; with a duration of 0 they also go into the
	// default cache, which is where getCachedColumns looks in that case.
	if(data == null || data.size() == 0 || tableName == null || tableName.length() == 0){
		return;
	}
	
	MetadataCache metadataCache = getMetadataCache(connection);
	
	metadataCache.putColumns(tableName.toUpperCase(),data);
	
	if(duration == 0)
	{
		defaultMetadataCache.putColumns(tableName.toUpperCase(),data);
	}
	
	logMessage("Caching " + data.size() + " columns of the table " + tableName + ".", 5);
}

/*************************************
function cacheTable
**************************************/ 
private void cacheTable(String connectionKey, String tableName, Item data, TableType tableType, int duration){

	// Entries are stored under the uppercased name. With a duration of 0 they are also put into
	// the default cache, which getCachedTable reads in that case. Item types other than table and
	// view are not stored.
	if(data == null || tableName.length() == 0){
		return;
	}
	
	MetadataCache metadataCache = getMetadataCache(connectionKey);
	
	if(tableType == TableType.ST_TABLE){
		metadataCache.putTable(tableName.toUpperCase(),data);
		
		if(duration == 0)
		{
			defaultMetadataCache.putTable(tableName.toUpperCase(),data);
		}
	}
	else if(tableType == TableType.ST_VIEW){
		metadataCache.putView(tableName.toUpperCase(),data);
		
		if(duration == 0)
		{
			defaultMetadataCache.putView(tableName.toUpperCase(),data);
		}
	}
}

/*************************************
function setTimeout
**************************************/
public void setTimeout(int timeout) {
    setProperty("timeout", "" + timeout);
}

/*************************************
function getLocation
**************************************/
public String getLocation() {

    // Never null: an unset location comes back as an empty string, which callers test with
    // isEmpty.
    String location = resolveLocationAlias(getProperty("location"));

    if (location == null) {
        location = "";
    }

    return location;
}

/*************************************
function getDataFolder
**************************************/
public String getDataFolder() {

    // The default OData schema keeps its scripts directly in the location. Any other schema or
    // profile name is a subfolder of the location named after it.
    String schemaType = getSchemaType();

    if (schemaType.equalsIgnoreCase("OData")) {
        return getLocation();
    } else {
        return StringUtils.combinePath(getLocation(), schemaType);
    }
}

/*************************************
function getLogFile
**************************************/
public String getLogFile() {

    // Same alias handling as getLocation. An unset log file gives an empty string, which
    // getLogPath and initLogger treat as no log.
    String logFile = resolveLocationAlias(getProperty("logfile"));

    if (logFile == null) {
        logFile = "";
    }

    return logFile;
}

/*************************************
function isNormalizeSchema
**************************************/
public boolean isNormalizeSchema() throws RsbException {
	
	// False unless normalizeschema is set and parses as true.
	boolean result = false;
	
		if(!StringUtils.isEmpty(getProperty("normalizeschema"))) {
			result = StringUtils.parseBoolean(getProperty("normalizeschema"), false);
		}

	return result;
}

/*************************************
function getPseudoColumns
**************************************/
public String getPseudoColumns() {

    // getProperty lowercases the name, so this mixed-case name finds the key that storeProperty
    // stored.
    return getProperty("PseudoColumns");
}

/*************************************
function setPseudoColumns
**************************************/
public void setPseudoColumns(String pseudoColumns) {

    setProperty("PseudoColumns", pseudoColumns);
}

/*************************************
function resolveLocationToken
**************************************/
private String resolveLocationToken(String token) {

    // Returns null for every token, so resolveLocationAlias and resolvePath fall through to their
    // other rules.
    return null;
}

/*************************************
function resolveLocationAlias
**************************************/
private String resolveLocationAlias(String location) {

    // Only a value starting with ~ is looked up as a token, and it stays as given when the lookup
    // returns null.
    if (location == null || location.length() <= 0) {
        return location;
    }

    if (location.charAt(0) == '~') {
        // check if the location is a designtime token
        String resolved = resolveLocationToken(location);

        if (resolved != null) {
            location = resolved;
        }
    }

    return location;
}

/*************************************
function getLocationOrCurrentDir
**************************************/
String getLocationOrCurrentDir() throws Exception {

    // getLogPath uses this as the base folder of a relative log file.
    String location = getLocation();

    if (location != null) {

        return location;
    } else {
        return new File(".").getCanonicalPath();
    }
}

/*************************************
function resolvePath
**************************************/
String resolvePath(String location, boolean adjustOnly) {

    // Tries, in order: an empty or absolute value as given; a token; the path under the current
    // directory (any existing file when adjustOnly, otherwise only a folder); and finally the path
    // under the folder holding the running code. Any failure returns null.
    try {
        if (StringUtils.isEmpty(location)) {
            return location;
        }

        // exit if this is an absolute path
        if (StringUtils.isAbsolute(location)) {
            return location;
        }

        // check to see if this is one of the designtime tokens
        String resolved = resolveLocationToken(location);

        if (resolved != null) {
            return resolved;
        }

        String resolvedLocation = StringUtils.combinePath(
                new File(".").getCanonicalPath(), location);

        if (adjustOnly && StringUtils.fileExists(resolvedLocation)) {
            return resolvedLocation;
        }

        if (StringUtils.dirExists(resolvedLocation)) {
            return resolvedLocation;
        }

        // try to resolve relative to the folder of the running code
        String path = "";

        try {
            // The leading slash of a Windows URL path ("/C:/...") is dropped before the last
            // segment is cut off; other paths keep it, so they stay absolute.
            path = URLDecoder.decode(getClass().getProtectionDomain()
                    .getCodeSource().getLocation().getPath(), "UTF-8")
                    .replaceFirst("^/([A-Za-z]:)", "$1");
            // For /C:/app/lib/driver.jar the regex gives C:/app/lib/driver.jar and the cut gives
            // C:/app/lib. For /opt/app/driver.jar the slash stays and the result is /opt/app.
            path = path.substring(0, path.lastIndexOf('/'));
        } catch (Exception e) {
            // ignore
        }

        return StringUtils.combinePath(path, location);
    } catch (Exception e) {

        return null;
    }
}

/*************************************
function buildCacheOptions
**************************************/
private CacheOptions buildCacheOptions() {

    // The single properties are applied first and the cacheoptions list last. That list can only
    // switch flags on, so a flag named there wins over the same property set to false.
    CacheOptions options = new CacheOptions();

    String uppercase = getStoresUppercase();

    if (uppercase != null && uppercase.length() > 0) {
        options.setStoresUppercase(parseBooleanProperty(uppercase));
    }

    String lowercase = getStoresLowercase();

    if (lowercase != null && lowercase.length() > 0) {
        options.setStoresLowercase(parseBooleanProperty(lowercase));
    }

    String transactionSize = this.getCacheTransactionSize();

    if (transactionSize != null && transactionSize.length() > 0) {
        options.setTransactionSize(parseIntProperty(transactionSize, 0));
    }

    String cmdTimeout = this.getCacheCommandTimeout();

    if (cmdTimeout != null && cmdTimeout.length() > 0) {
        options.setCommandTimeout(parseIntProperty(cmdTimeout, 0));
    }

    String enforcePrimaryKeys = getEnforcePrimaryKeys();

    if (enforcePrimaryKeys != null && enforcePrimaryKeys.length() > 0) {
        options.setEnforcePrimaryKeys(parseBooleanProperty(enforcePrimaryKeys));
    } else {
        // fall back to the setting when the property is not set
        String value = ConfigStore.settings.getSetting("EnforcePrimaryKeys");

        if (value != null && value.length() > 0) {
            options.setEnforcePrimaryKeys(parseBooleanProperty(value));
        }
    }

    // A value such as AutoCommit, DropExisting loses its spaces, is split at commas and sets both
    // flags. Names that are not in the list below are ignored.
    String cacheOptions = connectionProperties.get("cacheoptions");

    if (cacheOptions != null && cacheOptions.length() > 0) {
        cacheOptions = StringUtils.replaceAll(cacheOptions, "\\s+", "");

        String[] values = cacheOptions.split(",");

        for (String value : values) {
            if (value.equalsIgnoreCase("AutoCommit")) {
                options.setAutoCommit(true);
            } else if (value.equalsIgnoreCase("AutoTruncateStrings")) {
                options.setAutoTruncateStrings(true);
            } else if (value.equalsIgnoreCase("AlterSchema")) {
                options.setAlterSchema(true);
            } else if (value.equalsIgnoreCase("WithTruncate")) {
                options.setWithTruncate(true);
            } else if (value.equalsIgnoreCase("DropExisting")) {
                options.setDropExisting(true);
            } else if (value.equalsIgnoreCase("EnforcePrimaryKeys")) {
                options.setEnforcePrimaryKeys(true);
            } else if (value.equalsIgnoreCase("ReplaceInvalidDatesWithNull")) {
                options.setReplaceInvalidDates(true);
            } else if (value.equalsIgnoreCase("StoresUppercaseIdentifiers")) {
                options.setStoresUppercase(true);
            } else if (value.equalsIgnoreCase("StoresLowercaseIdentifiers")) {
                options.setStoresLowercase(true);
            } else if (value.equalsIgnoreCase("ContinueOnError")) {
                options.setContinueOnError(true);
            }
        }
    }

    return options;
}

/*************************************
function setLocation
**************************************/
public void setLocation(String location) {

	setProperty("Location", location);
}

/*************************************
function setProperty
**************************************/
public void setProperty(String name, String val)
{	
	// Every property write goes through storeProperty.
	storeProperty(name, val);
}

/*************************************
function storeProperty
**************************************/
public void storeProperty(String name, String val) {

    // Keys are lowercased and stripped of whitespace, so Cache Location and cachelocation name one
    // entry. getProperty only lowercases, so lookups must use the space-free form.
    String sName = StringUtils.replaceAll(name.toLowerCase(), "\\s+", "");

    if (connectionProperties == null) {
        connectionProperties = new Hashtable<String, String>();
    }

    // A null value leaves any stored value in place, so this method cannot remove a property.
    if (val != null) {
        connectionProperties.put(sName, val);

        // These tests use the name as given, so only exactly uid and pwd also fill user and
        // password.
        if (name.equals("uid")) {
            connectionProperties.put("user", val);
        }

        if (name.equals("pwd")) {
            connectionProperties.put("password", val);
        }
    }

    // Once openConnection has built the connection key, each change rebuilds it, so later cache
    // lookups by key reflect the new properties. Before that the key stays empty and is not built.
    if (!StringUtils.isEmpty(connectionKey)) {
        connectionKey = this.getConnectionString(true);
    }
}

/*******************************************
function getProperty
********************************************/
public String getProperty(String name) {

 // The lookup lowercases the name but, unlike storeProperty, does not strip spaces.
 return connectionProperties.get(name.toLowerCase());
}

/*******************************************
function loadSettingsProperties
*******************************************/
public void loadSettingsProperties() throws Exception
{	
	// The three property strings are unpacked in the order other, applicationsettings,
	// profilesettings. A key present in several of them ends with the value from the last.
	if (connectionProperties.containsKey("other")) {
		loadSettings(connectionProperties.get("other"));
	}

	if (connectionProperties.containsKey(APPLICATION_SETTINGS)) {
		loadSettings(connectionProperties.get(APPLICATION_SETTINGS));
	}

	if (connectionProperties.containsKey(PROFILE_SETTINGS)) {
		loadSettings(connectionProperties.get(PROFILE_SETTINGS));
	}
 }

/*******************************************
function loadSettings
********************************************/
public void loadSettings(String settings) throws Exception 
{	
	// Each key=value pair that BoolParser.parseProperties returns goes through storeProperty, so
	// these keys get the same normalization as properties set directly.
	Hashtable settingsList = BoolParser.parseProperties(settings);
	
	Enumeration enumerator = settingsList.keys();
	
	while (enumerator.hasMoreElements()) {
		String key = (String)enumerator.nextElement();
	 
		this.storeProperty(key, (String)settingsList.get(key));
	 }
}

/*******************************************
function loadRuntimeSettings
********************************************/
public void loadRuntimeSettings() throws Exception {

    // An unset runtimesettings property is skipped, but a path that does not exist is an error.
    String filePath = connectionProperties.get("runtimesettings");

    if (filePath != null && filePath.length() > 0) {
        // parse and load the file data

        File file = new File(filePath);

        if (!file.exists()) {
            throw ErrorMessages.createException("ConnectionException",
                    "Loading runtime settings failed. The file specified does not exist. File: {0}.",
                    new Object[] { filePath });
        }

        String fileData = StringUtils.readFile(filePath);

        // trim the whitespace from the start and the end
        int start = 0;
        // The two scans find the first and the last non-whitespace character. An empty or
        // all-blank file gives an empty string.
        int end = fileData.length() - 1;

        for (start = 0; start < fileData.length(); start++) {
            if (!Character.isWhitespace(fileData.charAt(start))) {
                break;
            }
        }

        for (end = fileData.length() - 1; end > start; end--) {
            if (!Character.isWhitespace(fileData.charAt(end))) {
                break;
            }
        }

        fileData = fileData.substring(start, end + 1);

        // Each line becomes one entry: a file with a=1 and b=2 on two lines is parsed as a=1;b=2.
        // The entries go through setProperty and overwrite earlier values.
        Hashtable configuration = BoolParser
                .parseProperties(fileData.replaceAll("\r\n", "\n")
                        .replaceAll("\n", ";"));

        Enumeration enumerator = configuration.keys();

        while (enumerator.hasMoreElements()) {
            String key = (String) enumerator.nextElement();

            setProperty(key, (String) configuration.get(key));
        }
    }
}

/*******************************************
function loadDynamicProperties
********************************************/
public void loadDynamicProperties() throws Exception
{

	// Runs only with the HasDynamicProperty setting. Each input declared by sys_connect that the
	// caller did not set gets its declared default, or an empty string when it has none. The
	// entries are put directly, so storeProperty's uid/pwd aliases and connection key rebuild are
	// skipped.
	if(!ConfigStore.settings.isSettingEnabled("HasDynamicProperty"))
	{
		return;
	}

	List<Item> properties = getInputProperties();
	
	for(Item item : properties)
	{
		String name = item.getValue("info:name");
		
		if(name != null)
		{
			String nameKey = name.toLowerCase();
			nameKey = StringUtils.replaceAll(nameKey, "\\s+", "");
			
			if(!connectionProperties.containsKey(nameKey))
			{
				String defaultValue = item.getValue("info:default");
				connectionProperties.put(nameKey, defaultValue == null ? "" : defaultValue);
			}
		}
	}
}

/*************************************
function getInputProperties
**************************************/
public List<Item> getInputProperties() throws Exception
{
	
	// The list is empty when there is neither a sys_connect.rsd file nor an embedded script of
	// that name. Otherwise the script's info rows are filtered to those whose info:type is input,
	// in any case.
	List<Item> result = new ArrayList<Item>();
	String schemaFile = "sys_connect.rsd";
	if(StringUtils.fileExists(StringUtils.combinePath(getDataFolder(), schemaFile)) || getSchemaProvider().hasScript(schemaFile))
	{
		List<Item> rows = getRsdRows("sys_connect", true);
				
		for(Item item : rows)
		{
			String type = null;
			if((type = item.getValue("info:type")) != null && type.equalsIgnoreCase("input"))
			{
				result.add(item);
			}
		}
	}
	
	return result;
}

/*************************************
function getCacheDriver
**************************************/ 
public String getCacheDriver(){
	
	// cachedriver is checked first and then cacheprovider; with neither set, the embedded Derby
	// driver is used.
	String driver = null;
		
	driver = getProperty("cachedriver");
	
	if(StringUtils.isEmpty(driver))
	{
		driver = getProperty("cacheprovider");
	}
	
	if(driver != null && driver.length() > 0){
		return driver;
	}
	
	return DERBY_DRIVER_CLASS;
}

/*************************************
function getCacheConnectionString
**************************************/ 
public String getCacheConnectionString() throws Exception {

    // An explicit cacheconnection always wins. A URL is built only for Derby when that property is
    // missing; other drivers get the raw value or null, which openConnection rejects when it is
    // empty.
    String connStr = getProperty("cacheconnection");

    if (StringUtils.isEmpty(connStr)
            && getCacheDriver().toLowerCase().equals(
                    DERBY_DRIVER_CLASS.toLowerCase())) {
        String location = getCacheLocation();

        // without a cache location, the default location is resolved and stored
        if (StringUtils.isEmpty(location)) {
            // The resolved folder is written back to cachelocation, so later calls build the same
            // URL without resolving it again. A folder /data/cache gives
            // jdbc:derby:/data/cache;create=true.
            usingDefaultCacheLocation = true;

            location = resolveCacheLocation();
            setProperty("cachelocation", location);
        }

        return "jdbc:derby:" + location + ";create=true";
    }

    return connStr;
}

/*************************************
function validateLocation
**************************************/
private void validateLocation() throws Exception
{	
	 // Only the parent folder is checked, so a location naming a file that does not exist yet is
	 // accepted as long as its folder exists.
	 String location = getLocation();
	 
	 // check that the folder of the location exists
	 if(!StringUtils.isEmpty(location) && !StringUtils.fileExists(StringUtils.getParentFolder(location)))
	 {
		 throw ErrorMessages.createException("ConnectionException", "The file or the folder provided in the connection string does not exist. Location: {0}", new Object[] {location});
	 }
}

/*************************************
function resolveCacheLocation
**************************************/
String resolveCacheLocation() throws Exception {
    validateLocation();

    // Falls back in order: a cache folder under the parent folder of the location, then a cache
    // folder under the resolved location, then a name taken from the running code file.
    String fileName = "";
    String parentLocation = StringUtils.getParentFolder(getLocation());
    String location = resolvePath(getLocation(), false);

    // With a location, the cache is a folder named cache in the folder of the location.
    if (!StringUtils.isEmpty(parentLocation)) {
        return StringUtils.combinePath(parentLocation, cacheFolderName);
    }

    if (!StringUtils.isEmpty(location)) {
        return StringUtils.combinePath(location, cacheFolderName);
    }

    try {
        String path = URLDecoder.decode(
                getClass().getProtectionDomain().getCodeSource()
                        .getLocation().getPath(), "UTF-8");

        // The code file's name without its extension becomes the cache name, so driver.jar gives
        // driver, which resolvePath then places under the current folder or the code folder.
        fileName = new File(path).getName();

        int index = fileName.lastIndexOf('.');

        if (index > -1) {
            fileName = fileName.substring(0, index);
        }
    } catch (Exception e) {
        // ignore
    }

    fileName = resolvePath(fileName, true);

    // test to see if we have access to this folder
    String originalName = fileName;
    File f = new File(fileName);
    boolean canAccess = true;

    // try to create the file if it does not exist
    if (!f.exists()) {
        // The probe creates an empty file at the path and deletes it again; errors in either step
        // are ignored.
        try {
            canAccess = f.createNewFile();
        } catch (Exception e) {
            // ignore
        } finally {
            // delete the test file

            if (f.exists()) {
                try {
                    f.delete();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    canAccess = canAccess || f.exists();
    canAccess = canAccess || f.canRead() || f.canWrite();

    if (!canAccess) {
        fileName = originalName;
    }

    return fileName;
}

/*************************************
function getCacheLocation
**************************************/ 
public String getCacheLocation(){
	return resolveLocationAlias(getProperty("cachelocation"));
}

/*************************************
function parseBooleanProperty
**************************************/ 
private boolean parseBooleanProperty(String value){
	
	// Any parse failure counts as false rather than an error.
	boolean result = false;
	
	try {
		result = BoolParser.parseBool(value);
	}
	catch(Exception e){
		// ignore
	}
	
	return result;
}

/*************************************
function parseIntProperty
**************************************/ 
private int parseIntProperty(String value, int defaultValue){
	
	// Integer.parseInt failures, including a null value, return the default.
	int result = defaultValue;
	
	try {
		result = Integer.parseInt(value);
	}
	catch(Exception e){
		// ignore
	}
	
	return result;
}

/*************************************
function isCacheMetadata
**************************************/ 
public boolean isCacheMetadata()
{
	return getBooleanProperty(CACHE_METADATA, false);
}

/*************************************
function isReplaceInvalidDatesWithNull
**************************************/ 
public boolean isReplaceInvalidDatesWithNull()
{
	try
	{
		return getBooleanProperty(REPLACE_INVALID_DATES_WITH_NULL, false);
	}
	catch(Exception e)
	{
		// ignore
	}
	
	return false;
}

/*************************************
function isEnableMultipleSyncs
**************************************/ 
public Boolean isEnableMultipleSyncs(){
	
	// Unlike most flags, this one defaults to true when unset or empty.
	boolean result = true;
	
	String value = getProperty(ENABLE_MULTIPLE_SYNCS);
	
	if(value != null && value.length() > 0){
		result = parseBooleanProperty(value);
	}
	
	return result;
}

/*************************************
function getStoresUppercase
**************************************/ 
public String getStoresUppercase(){
	return connectionProperties.get(STORES_UPPERCASE_IDENTIFIERS);
}

/*************************************
function getStoresLowercase
**************************************/ 
public String getStoresLowercase(){
	return connectionProperties.get(STORES_LOWERCASE_IDENTIFIERS);
}

/*************************************
function getEnforcePrimaryKeys
**************************************/ 
public String getEnforcePrimaryKeys(){
	return connectionProperties.get(ENFORCE_PRIMARY_KEYS);
}

/*************************************
function getCacheTransactionSize
**************************************/ 
public String getCacheTransactionSize(){
	return connectionProperties.get(CACHE_TRANSACTION_SIZE);
}

/*************************************
function getCacheCommandTimeout
**************************************/ 
public String getCacheCommandTimeout(){
	return connectionProperties.get(CACHE_COMMAND_TIMEOUT);
}

/*************************************
function getDefaultColumnSize
**************************************/
public int getDefaultColumnSize() throws RsbException {

    // A set but non-numeric value makes parseInteger throw; normalizeColumnSize swallows that, and
    // the column keeps its own size.
    String value = connectionProperties.get(DEFAULT_COLUMN_SIZE);

    if (value == null || value.length() <= 0) {
        value = "2000";// default value for the size
    }

    return BoolParser.parseInteger(value);
}

/*************************************
function setCacheLocation
**************************************/ 
public void setCacheLocation(String cacheLocation){
	
	// Stores the value directly rather than through storeProperty, so an empty value is ignored
	// and the connection key is not rebuilt.
	if(!StringUtils.isEmpty(cacheLocation)){
		if(connectionProperties == null){
			connectionProperties = new Hashtable<String, String>();
		}
	
		connectionProperties.put("cachelocation", cacheLocation);
	}
}

/*************************************
function isOffline
**************************************/ 
public boolean isOffline()
{
	// Offline makes getColumnsFromTable skip the service when the metadata cache holds no columns,
	// and makes cachedRows read rows from the cache database.
	return parseBooleanProperty(getProperty("offline"));
}

/*************************************
function setOffline
**************************************/ 
public void setOffline(boolean value)
{
	setProperty("offline",""+value);
}

/************************************* 
function getAdoNetSchema
**************************************/
List<Item> getAdoNetSchema(String tableName) throws Exception 
{
	return queryAdoNetSchema(tableName);
}

/*************************************
function getSchemaType
**************************************/
public String getSchemaType()
{
	// An empty schema name, which includes the case where AllowMultipleSchemas is off, means the
	// default OData schema, whose scripts sit directly in the location.
	String schema = getSchemaName();
	
	if(schema == null || schema.length() <= 0)
	{
		schema = "OData";
	}
	
	return schema;
}

/*************************************
function getSchemaName
**************************************/
private String getSchemaName() {

    if (!ConfigStore.settings.isSettingEnabled("AllowMultipleSchemas")) {
        // we return nothing so no lookup (especially for profile) happen
        return "";
    }

    // schema takes priority; profile is used only when schema is unset or empty.
    String schema = getProperty(SCHEMA);

    if (schema == null || schema.length() <= 0) {
        schema = getProperty(PROFILE);
    }

    return schema;
}

/************************************* 
function getSchemaProvider
**************************************/
public ScriptInfo getSchemaProvider() throws Exception {

    // Built once for the schema type and kept until close clears it, so a change of schema takes
    // effect only after close.
    if (schemaProvider == null) {
        schemaProvider = ScriptInfo.forSchemaType(getSchemaType());
    }

    return schemaProvider;
}

/*************************************
function getVerbosity
**************************************/
public int getVerbosity() {

    // 1 when verbosity is unset or is not a number.
    int verbosity = 1;

    try {
        String text = getProperty("verbosity");

        if (text != null && !text.equals("")) {
            verbosity = StringUtils.parseInt(getProperty("verbosity"),
                    verbosity);
        }
    } catch (Exception e) {
        verbosity = 1;
    }

    return verbosity;
}

/*************************************
function getMaxLogFileSize
**************************************/
public String getMaxLogFileSize() {
    return getProperty("maxlogfilesize");
}

/*************************************
function ODataConnection
**************************************/
public ODataConnection()
{
	// set the initial connection number
	this.setProperty(USER_CONNECTION, nextConnectionId());
}

/*************************************
function nextConnectionId
**************************************/
private String nextConnectionId() {
	
	// The static counter is shared by all instances and incremented under the lock, so ids are
	// unique within the process: the first connection gets 1, the next 2.
	String id = "";
	
synchronized(lock){
		id = ""+connectionCounter++;
	}
	
	return id;
}

/*************************************
function getSchemaLock
**************************************/
private Object getSchemaLock(String tableName) {

    // There is one lock object per uppercased table name, shared by all connections and kept for
    // the life of the process. getColumns calls for Orders and ORDERS therefore wait on the same
    // object, while other tables proceed in parallel.
    Object result = null;

    synchronized (lock) {
        String key = tableName.toUpperCase();

        if (keyLocks.containsKey(key)) {
            result = keyLocks.get(key);
        } else {
            result = new Object();
            keyLocks.put(key, result);
        }
    }

    return result;
}

/*************************************
function getColumnsWithPseudo
**************************************/
public List<Item> getColumnsWithPseudo(String tableName) throws Exception {
	// The filter comes from the PseudoColumns property of this connection.
	String pseudoColumns = getPseudoColumns();
	List<Item> columns = getColumnsSchema(tableName, pseudoColumns);
		return columns;
	}

/*************************************
function getColumnsSchema
**************************************/
public List<Item> getColumnsSchema(String tableName, String pseudoColumns) throws Exception
{
	// get the schema for the table
	List<Item> rows = getRsdRows(tableName, true);
	
	return buildColumnList(tableName, rows, pseudoColumns);
}

/*************************************
function buildColumnList
**************************************/
public List<Item> buildColumnList(String tableName, List<Item> columns, String pseudoColumns) throws RsbException {

    // Output and data columns are always kept; input columns only when the filters that
    // ColumnInfo2 builds from pseudoColumns match them. Hidden columns are dropped, and ordinals
    // count only the kept columns, so they stay contiguous.
    List filters = ColumnInfo2.getFiltersFor(pseudoColumns, tableName);

    List<Item> result = new ArrayList<Item>();

    List<Item> keyRows = new ArrayList<Item>();
    int ordinal = 0;
    boolean normalizeSchema = isNormalizeSchema();

    for (int i = 0; i < columns.size(); i++) {
        String isList = "false";

        Item item = columns.get(i);
        // info:type must be present on every row, since it is uppercased without a null check.
        String infoType = item.getValue("info:type").toUpperCase();

        // output and data columns are always used, input columns only when they match the filters
        if (!(infoType.equals("OUTPUT") || infoType.equals("DATA"))) {
            if (!(infoType.equals("INPUT") && ColumnInfo2
                    .matchesFilter(filters, item))) {
                continue;
            }
        }

        String name = item.getValue("info:name");

        // hide the columns with * unless all pseudo columns (*=*) are requested
            if (name.contains("*") && !"*=*".equals(pseudoColumns))
            {
                continue;
            }

        // strip the ending # used for arrays
        if (name.endsWith("#")) {
            // For example, Tags# becomes the column Tags with islist set to true.
            name = name.substring(0, name.length() - 1);

            isList = "true";
        }

        // get the data type
        String rsdDataType = item.getValue("info:datatype");

        // set the data type to string if not set
        if (rsdDataType == null || rsdDataType.equals("")) {
            rsdDataType = "string";
        }

        // Types listed in ignoretypes are reported as string before size and scale are worked out,
        // so those rules see the mapped type.
        rsdDataType = mapIgnoredType(rsdDataType);

        // get the is key property
        boolean isKey = StringUtils.parseBoolean(item.getValue("info:iskey"), false);

        // get read only property
        boolean isReadOnly = StringUtils.parseBoolean(item.getValue("info:isreadonly"), false);

        // get property is nullable
        String isNullable = item.getValue("info:isnullable");

        // get the description property
        String description = item.getValue("info:description");

        if (description == null || description.length() <= 0) {
            description = name;
        }

        String properties = item.getValue("info:properties");

        // get the column size/scale
        String columnSize = item.getValue("info:columnsize");
        // Size is normalized before scale because normalizeScale clamps against the final size,
        // for example a size capped by Max Precision.
        columnSize = normalizeColumnSize(columnSize, rsdDataType);

        String columnScale = item.getValue("info:scale");
        columnScale = normalizeScale(columnSize, columnScale, rsdDataType);

        String isOwnedByDb = item.getValue("IsOwnedByDB");

        boolean isHidden = StringUtils.parseBoolean(item.getValue("IsHidden"), false);

        if (!isHidden && normalizeSchema) {
            // if the column is not hidden, check the normalized property
            String normalized = item.getValue("info:normalized");

            if (!StringUtils.isEmpty(normalized)) {
                // this is only relevant if the value is set
                isHidden = !StringUtils.parseBoolean(normalized, true);
            }
        }

        if (isHidden) {
            continue;
        }

        // build a new row to add to the metadata
        Item row = ColumnInfo2.buildColumnRow(tableName, name, columnSize,
                ordinal++, rsdDataType, isKey, isReadOnly, isNullable,
                description, properties, columnScale, false, isOwnedByDb,
                isHidden);

        // islist and the uppercased info:type are stored on the built row so that later readers
        // can tell list and input columns apart.
        row.setValue("islist", isList);
        row.setValue("info:type", infoType);

        if (isKey) {
            keyRows.add(row);
        }

        String other = item.getValue("info:other");

        if (other != null) {
            row.setValue("other", other);
        }

        String alias = item.getValue("info:alias");

        if (alias != null) {
            row.setValue("alias", alias);
        }

        String required = item.getValue("info:required");

        if (required != null) {
            row.setValue("required", required);
        }

        String references = item.getValue("info:references");

        if (references != null) {
            row.setValue("references", references);
        }

        // Every attribute named with the other: prefix is copied across unchanged.
        String[] otherNames = item.getNamesByPrefix("other:*");

        for (int w = 0; w < otherNames.length; w++) {
            row.setValue(otherNames[w], item.getValue(otherNames[w]));
        }

        result.add(row);
    }

    return result;
}

/*************************************
function getStoredProcedures
**************************************/
public List<Item> getStoredProcedures() throws Exception {
	// Procedures are listed from scripts only, without the metadata caches that queryTables uses.
	return getTablesOfType(TableType.ST_STORED_PROCEDURE);
}

/*************************************
function getStoredProcedureNames
**************************************/
public List<String> getStoredProcedureNames() throws Exception {

	List<String> names = new ArrayList<String>();
	
	for(Item item : getStoredProcedures()){
		names.add(item.getValue("TableName"));
	}
	
	return names;
}

/*************************************
function getRsdRows
************************************** */
public List<Item> getRsdRows(String function, boolean checkInfo) throws Exception {
	
	// @info=1 makes executeRequest build the collector in info mode, so the script reports its
	// declared columns. checkInfo picks .rsd over .rsb when the name has no extension.
	Hashtable params = new Hashtable();
	params.put("@info","1");
		
	Vector data = executeCall(getSchemaPath(function, checkInfo), params, HTTP_POST, CallType.CALL_INFO);
	
	return RowFactory.createRows(data);
}

/*************************************
function getScriptInfoRows
**************************************/
public List<Item> getScriptInfoRows(String tableName) throws Exception {

    // Unlike getRsdRows, the name is passed as given, without the data folder or an extension.
    Hashtable params = new Hashtable();
    params.put("@info", "1");

    Vector data = executeCall(tableName, params, HTTP_POST, CallType.CALL_INFO);

    return RowFactory.createRows(data);
}

/*************************************
function getSchemaFile
**************************************/
public String getSchemaFile(String tableName, boolean rsdCheck, Boolean[] isSysData) throws Exception
{
	// first we check if we have a valid table name and only then we decide to run sys_data
	String tableFile =  tableName + "." + "rsd";
	// isSysData must have at least one element. Its first element reports whether the generic
	// sys_data.rsd was chosen because the table has no script of its own.
	String schemaFile = StringUtils.combinePath(getDataFolder(), tableFile);
	boolean scriptExists = new File(schemaFile).exists() || getSchemaProvider().hasScript(tableFile);

	// check if we have a generic data file
	if(!scriptExists && rsdCheck)
	{
		// with a data file, any table name is served by sys_data
		if(ColumnInfo2.hasDataFile(getDataFolder(), getSchemaProvider()))
		{
			isSysData[0] = true;
			return StringUtils.combinePath(getDataFolder(), "sys_data.rsd");
		}
	}
	
	isSysData[0] = false;
	
	return getSchemaPath(tableName, rsdCheck);
}

/*************************************
function compileScript
**************************************/
public void compileScript(IdentifierUtil script) throws Exception
{	
	// clear the script tables and constants
	scriptTables.clear();
	scriptConstants.clear();
	
	// we get the list of tables and constants
	ArrayList<ColumnRef> refs = null;
	// The formula and constant tables are rebuilt from scratch for every statement, so entries
	// from the previous statement do not carry over.
	String tableName = "";
	
	// A plain SELECT is used directly; for a compound statement only its inner SELECT is examined.
	if(script.getSelectStatement() != null) {
		refs = script.getSelectStatement().columnRefs;
		tableName = script.getSelectStatement().tableName;
	}
	else if(script.getCompoundStatement() != null && script.getCompoundStatement().innerSelect != null)
	{
		refs = script.getCompoundStatement().innerSelect.columnRefs;
		tableName = script.getCompoundStatement().innerSelect.tableName;
	}
	
	if(refs != null)
	{
		List<Item> columns = null;
		
		for(ColumnRef col : refs)
		{
			if(col instanceof EvalContext) {
				// The table's columns are fetched once, on the first formula, and only when a
				// table name is known.
				if(columns == null && !StringUtils.isEmpty(tableName)) {
					columns = getColumns(tableName,SchemaReader.SchemaType.SYS_SCRIPT_SCHEMA);
				}

				// we have a formula table column
				scriptTables.put(col.name.toUpperCase(),FormulaColumn.create((EvalContext)col, functionRegistry,tableName,columns));
				continue;
			}
			
			if(col.kind == ColumnKind.Constant)
			{
				// we have a constant
				scriptConstants.put(col.name.toUpperCase(),col.value);
			}
		}
	}
}

/*************************************
function getScriptTable
**************************************/
public FormulaColumn getScriptTable(String tableName)
{
	// compileScript stores the keys uppercased, so lookups ignore case; null when the name is not
	// a formula column.
	String tableKey = tableName.toUpperCase();
	
	if(scriptTables.containsKey(tableKey))
	{
		return scriptTables.get(tableKey);
	}
	
	return null;
}

/*************************************
function evaluateScriptTables
**************************************/
// Each formula column of the compiled statement is set on every row, computed from that row.
public List<Item> evaluateScriptTables(List<Item> rows) throws RsbException
{
	// scriptSource must be set and its script must have a select statement, since both are
	// dereferenced for each row. Formulas are applied before aliases, so an alias can copy a
	// computed value.
	for(Item row : rows)
	{
		for(FormulaColumn formula : scriptTables.values())
		{
			row.setValue(formula.formula.name, formula.evaluate(row));
		}
		
		// renamed columns and constants are copied to their aliases
		for(ColumnRef col : scriptSource.getScript().getSelectStatement().columns)
		{
			if(col.alias != null)
			{
				// An alias of a constant gets the constant's value; any other alias gets the value
				// of the named column in this row.
				row.setValue(col.alias, col.kind == ColumnKind.Constant ? col.value.value : row.getValue(col.name));
			}
		}
	}
	
	return rows;
}

/*************************************
function getScriptConstant
**************************************/
public ConstantColumn getScriptConstant(String constantName)
{
	// Same uppercased lookup as getScriptTable, over the constants that compileScript collected.
	String constantKey = constantName.toUpperCase();
	
	if(scriptConstants.containsKey(constantKey))
	{
		return scriptConstants.get(constantKey);
	}
	
	return null;
}

/*************************************
function getSchemaPath
**************************************/
public String getSchemaPath(String tableName, boolean rsdCheck) {

    // A name containing a dot is taken as a file name; otherwise .rsd or .rsb is added. Orders
    // with rsdCheck gives the data folder joined with Orders.rsd.
    String file = null;

    if (tableName.indexOf('.') >= 0) {
        // the name already has an extension
        file = joinPath(getDataFolder(), tableName);
    } else {
        file = joinPath(getDataFolder(), tableName)
                + (rsdCheck ? ".rsd" : ".rsb");
    }

    return file;
}

/*************************************
function getFileName
**************************************/
public String getFileName(String defaultFileName) {

    // The parent folder of the location when there is one, otherwise the given default.
    String fileName = StringUtils.getParentFolder(getLocation());

    if (!StringUtils.isEmpty(fileName)) {
        return fileName;
    }

    return defaultFileName;
}

/*************************************
function toQueryString
**************************************/
public static String toQueryString(Hashtable params) throws RsbException {
    // Keys and values are URL-encoded and joined with & in the Hashtable's enumeration order,
    // which is not sorted; every value must be a String.
    String queryString = "";

    Enumeration enumeration = params.keys();

    while (enumeration.hasMoreElements()) {
        String key = (String) enumeration.nextElement();

        if (queryString != "") {
            queryString += "&";
        }

        queryString += StringUtils.urlEncode(key) + "=";
        queryString += StringUtils.urlEncode((String) params.get(key));
    }

    return queryString;
}

/*************************************
function joinPath
**************************************/
public static String joinPath(String left, String right)
{
	// if the ending is "/" we get rid of it
	if(left.endsWith("/"))
	{
		// A trailing slash and then a trailing db.rsc are removed, so dir/ and dir/db.rsc both
		// join with x.rsd as dir/x.rsd.
		left = left.substring(0, left.length() - 1);
	}
	
	if(left.endsWith("db.rsc"))
	{
		left = left.substring(0, left.length() - "db.rsc".length());
	}
	
	if(right.startsWith("/"))
	{
		// A right part starting with / is appended as it is, and an empty left part returns the
		// right part alone.
		return left + right;
	}
	else if(!StringUtils.isEmpty(left))
	{
		return left + "/" + right;
	}
	else
	{
		return right;
	}
}

/*************************************
function initSession
**************************************/
void initSession() throws RsbException
{
	
	// The DLL search path is the settings folder when it holds any .dll, otherwise its bin
	// subfolder when that holds any, otherwise none. Failures leave it null, and the session is
	// created either way.
	String searchPath = null;
	
	// add the binary search path
	try
	{
		String settingsFolder = StringUtils.getParentFolder(getLocation());

		String binFolder = null;

		if (!StringUtils.isEmpty(settingsFolder))
		{
			binFolder = StringUtils.combinePath(settingsFolder, "bin");

			String[] binaries = StringUtils.listFiles(settingsFolder, "*.dll");

			if (binaries.length == 0)
			{
				if (StringUtils.dirExists(binFolder))
				{
					binaries = StringUtils.listFiles(binFolder, "*.dll");

					if (binaries.length != 0)
					{
						searchPath = binFolder;
					}
				}
			} else
			{
				searchPath = settingsFolder;
			}
		}
	} catch (Exception error)
	{
		// we don't want to stop the execution because of this
	}

	session = new SessionHandler(null,searchPath,getDefaultService());
}

/*************************************
function getLastResultRow()
**************************************/
public Item getLastResultRow() {
    return lastResult;
}

/*************************************
function getSpecialProperty
**************************************/
String getSpecialProperty(PropertyRequest req) {
	
	// Reads return the value as text. Writes apply the value and, like unknown names, return an
	// empty string.
	if(req.matches("Timeout")) {
		if(req.isRead()) {
			return StringUtils.toStr(getTimeout());
		}
		else {
			setTimeout(req.getIntValue());
		}
	}
	else if(req.matches("FlatProcedureResults")) {
		if(req.isRead()) {
			return isFlatResults() ? "True" : "False";
		}
		else {
			setFlatResults(req.getBooleanValue());
		}
	}

	return "";
}

/*************************************
function beginChangeSet
**************************************/
public void beginChangeSet(String name, KeyInfo keyInfo, boolean isPublic) throws RsbException {

    // Nothing is logged unless a replication log folder is set. The change-set id is a timestamp,
    // so the files sort by start time, and the log is written to id.log.tmp until endChangeSet
    // renames or deletes it.
    if (!isReplicationEnabled()) {
        return;
    }

    TimestampFormatter formatter = new TimestampFormatter();
    changeSetId = formatter.format("yyyy_MM_dd_HH_mm_ss_SSS");

    // create the required folders
    String folder = getStringProperty(ODataConnection.REPLICATION_LOG_FOLDER, "");
    new File(folder).mkdirs();

    // convert the id to file path
    String filePath = StringUtils.combinePath(folder, changeSetId + ".log.tmp");

    try {
        // The file is opened for append, so a second change set with the same timestamp adds to
        // the same file.
        changeLogWriter = new BufferedWriter(new FileWriter(filePath, true));
    } catch (Exception e) {
        throw new RsbException("fireBeginChangeSet", StringUtils.stackTraceOf(e));
    }
}

/*************************************
function endChangeSet
**************************************/
public void endChangeSet(String name, boolean isSuccess) {

    // Only a successful change set becomes a .log file; a failed one is deleted. The writer field
    // is cleared even when closing fails, so the next change set opens a new writer.
    if (!isReplicationEnabled()) {
        return;
    }

    if (changeLogWriter != null) {
        try {
            changeLogWriter.close();

            // save the file
            String folder = getStringProperty(REPLICATION_LOG_FOLDER, "");
            String oldPath = StringUtils.combinePath(folder, changeSetId + ".log.tmp");
            String newPath = StringUtils.combinePath(folder, changeSetId + ".log");

            if (isSuccess) {
                new File(oldPath).renameTo(new File(newPath));
            } else {
                StringUtils.deleteFile(oldPath);
            }
        } catch (Exception e)
        {
            logMessage("FireEndChangeSet: " + StringUtils.stackTraceOf(e), 1);
        } finally {
            changeLogWriter = null;
        }
    }
}

/*************************************
function logUpdate
**************************************/
public void logUpdate(String tableName, ResultSet row) throws Exception {
    // Updates are logged as INSERT OR REPLACE statements, exactly like inserts.
    writeInsertOrUpdate(tableName, row);
}

/*************************************
function logInsertOrUpdate
**************************************/
public void logInsertOrUpdate(String tableName, ResultSet row) throws Exception {

    writeInsertOrUpdate(tableName, row);
}

/*************************************
function writeInsertOrUpdate
**************************************/
private void writeInsertOrUpdate(String tableName, ResultSet row) throws Exception {

    if (!isReplicationEnabled()) {
        return;
    }

    if (changeLogWriter != null) {
        // One statement is written per row, with columns numbered from 1 as in JDBC. A row with Id
        // 5 and a string Name O'Neil gives INSERT OR REPLACE INTO [Orders] (Id,Name) VALUES (5,'O'
        // || x'27' || 'Neil');
        String colNames = "";
        String colValues = "";
        for (int i = 1; i <= row.getMetaData().getColumnCount(); i++) {
            if (i > 1) {
                colValues += ",";
                colNames += ",";
            }

            colNames += row.getMetaData().getColumnName(i);

            colValues += normalizeValue(row.getObject(i),
                    row.getMetaData().getColumnTypeName(i));
        }

        try {
            changeLogWriter.write("INSERT OR REPLACE INTO [" + tableName
                    + "] (" + colNames + ") VALUES (" + colValues + ")" + ";"
                    + StringUtils.LINE_SEPARATOR);
        } catch (Exception e) {
            throw new RsbException("fireInsertOrUpdate",
                    StringUtils.stackTraceOf(e));
        }
    }
}

/*************************************
function logDelete
**************************************/
public void logDelete(String tableName, ResultSet row) throws Exception {

    // The row is identified by its first column alone: a row whose first column is Id 5 gives
    // DELETE FROM [Orders] WHERE Id=5;
    if (!isReplicationEnabled()) {
        return;
    }

    if (changeLogWriter != null) {
        String colValue = "";
        String colName = null;
        colName = row.getMetaData().getColumnName(1);
        colValue = normalizeValue(row.getObject(1), row.getMetaData().getColumnTypeName(1));

        try {
            changeLogWriter.write("DELETE FROM [" + tableName + "] WHERE "
                    + colName + "=" + colValue + ";"
                    + StringUtils.LINE_SEPARATOR);
        } catch (Exception e) {
            throw new RsbException("fireDelete", StringUtils.stackTraceOf(e));
        }
    }
}

/*************************************
function logInfo
**************************************/
public void logInfo(int verbosity, String message) throws RsbException {
// Only messages at verbosity 3 go into an open change log; other levels are ignored here.
if((verbosity == 3) && (changeLogWriter != null) && isReplicationEnabled())
	{
		try
		{
			changeLogWriter.write(message + ";" + StringUtils.LINE_SEPARATOR);
		}
		catch(Exception e)
		{
			throw new RsbException("fireInfo", StringUtils.stackTraceOf(e));
		}
	}
}
 

/*************************************
function normalizeValue
**************************************/
private String normalizeValue(Object value, String dataType) throws RsbException {

    // Null becomes the unquoted literal NULL, and so does any text that reads NULL in any case.
    String originalValue = value == null ? "NULL" : value.toString();

    String sqlValue = originalValue;

    // Values for boolean columns become 1 or 0 when they read true or false. Datetimes are parsed,
    // with a trailing Z marking UTC, and written quoted as yyyy-MM-dd HH:mm:ss. Values whose type
    // is exactly string are quoted. Every other type, numbers included, is written as its plain
    // text.
    if (!StringUtils.isEmpty(originalValue)
            && !originalValue.equalsIgnoreCase("NULL")) {
        // for null values, we don't use quotes

        String type = StringUtils.isEmpty(dataType) ? "string" : dataType
                .toLowerCase();

        if (type.equals("boolean")) {
            if (originalValue.toLowerCase().equals("true")) {
                sqlValue = "1";
            } else if (originalValue.toLowerCase().equals("false")) {
                sqlValue = "0";
            }
        } else if (type.equals("datetime")) {
            try {
                boolean isUtc = false;
                if (originalValue.endsWith("Z")) {
                    isUtc = true;
                }

                DateFormatter date = DateFormatter.parseDate(originalValue,
                        isUtc, true);

                sqlValue = quoteString(date
                        .format("yyyy-MM-dd HH:mm:ss"));
            } catch (Exception e) {
                throw new RsbException("normalizeValue",
                        StringUtils.stackTraceOf(e));
            }

        } else if (type.equals("string")) {
            // we quote the string
            sqlValue = quoteString(sqlValue);
        }

    }

    return sqlValue;
}

/*************************************
function quoteString
**************************************/
private String quoteString(String text) {

    String result = "";
    String concatoperator = "||";

    // plain text is wrapped in quotes; tabs, line breaks, quotes and semicolons
    // become hex literals that are concatenated with the quoted parts
    boolean isOpen = false;

    // For it's the result is 'it' || x'27' || 's': the quote closes the open literal, is written
    // as a hex literal, and a new literal starts after it.
    for (int i = 0; i < text.length(); i++) {
        char currentChar = text.charAt(i);

        final char TAB_CHAR = 0x09;// horizontal tab
        final char CR_CHAR = 0x0d;// carriage return
        final char NEWLINE_CHAR = 0x0a;// newline
        final char QUOTE_CHAR = 0x27;
        final char SEMI_COLON = 0x3b;

        if (currentChar == QUOTE_CHAR || currentChar == TAB_CHAR
                || currentChar == CR_CHAR || currentChar == NEWLINE_CHAR
                || currentChar == SEMI_COLON) {
            // we must close the current string first
            if (isOpen) {
                result += "' "; // close the string
                isOpen = false;
            }

            if (result.length() > 0) {
                result += concatoperator + " ";
            }

            // make sure we make these into hex literals
            result += toHexLiteral(currentChar) + " ";
        } else {

            if (!isOpen) {
                if (result.length() > 0) {
                    result += concatoperator + " ";
                }
                result += "'";// beginning of string
                isOpen = true;
            }

            result += currentChar;
        }
    }

    if (isOpen) {
        // we must close the current string
        result += "'";
    }

    return result;
}

/*************************************
function toHexLiteral
**************************************/
private String toHexLiteral(char value) {

    // Only the low byte of the char is used. Tab 0x09 gives x'09' and the semicolon 0x3b gives
    // x'3B'.
    byte[] chars = new byte[1];
    chars[0] = (byte) value;

    String prefix = "x'";
    String postfix = "'";

    return prefix + HEX_DIGITS[chars[0] >> 4 & 0x0f]
            + HEX_DIGITS[chars[0] & 0x0f] + postfix;
}

/*************************************
function isRsdFile
**************************************/ 
protected Boolean isRsdFile(String fileName){
	
	// The test ignores case, since getFileExtension lowercases; a name without a dot is not .rsd.
	return getFileExtension(fileName).equals(".rsd");
}

/*************************************
function getViewSchema
**************************************/
public List<Item> getViewSchema(String viewName) throws Exception
{
	return getTables(TableType.ST_VIEW,viewName,false, false);
}

/*************************************
function getTableSchema
**************************************/
public List<Item> getTableSchema(String pattern) throws Exception
{
	return getTables(TableType.ST_TABLE,pattern,false, false);
}

/*************************************
function testConnection
**************************************/
public void testConnection() throws Exception
{
	// With a query processor plugin the test succeeds without any call. Otherwise sys_connect is
	// run, from its parsed form when ConfigStore.scriptCache holds it. A provider without
	// sys_connect cannot be tested.
	if(queryProcessor != null)
	{
		return;
	}
	
	String schemaFile = "sys_connect.rsd";
	if(StringUtils.fileExists(StringUtils.combinePath(getDataFolder(), schemaFile)) || getSchemaProvider().hasScript(schemaFile))
	{
		// if we have a sys_connect to run, just run it, since we have nothing more to return
		String file = StringUtils.combinePath(getDataFolder(), schemaFile);
		
		ItemReference scriptReference = null;
		
		if(ConfigStore.scriptCache != null) {
			if(ConfigStore.scriptCache.containsKey(file)) {
				scriptReference = (ItemReference)ObjectUnwrapper.unwrap(ConfigStore.scriptCache.get(file));
			}
		}
		
		if(scriptReference == null) {
			executeCall(file,null,HTTP_GET,CallType.CALL_CONNECT);
		}
		else {
			executeCallWithScript(scriptReference,null,HTTP_GET,CallType.CALL_CONNECT);
		}
	}
	else
	{
		// this connection is not supported -- we must throw an error
		throw ErrorMessages.createException("ConnectionException", "This provider does not support testing connections.", new Object[0]);
	}
}

/*************************************
function getFileExtension
**************************************/ 
private String getFileExtension(String file){
	
	String extension = null;
	
	extension = getExtension(file);
	
	return extension != null ? extension.toLowerCase() : extension;
}

/*************************************
function getExtension
**************************************/ 
private String getExtension(String file) {
	
	// Returns the last dot and what follows it, so Orders.rsd gives .rsd. A name without a dot
	// gives an empty string, and null gives null.
	if (file == null) {
		return null;
	}
	
	int pointIndex = file.lastIndexOf('.');
	
	if (pointIndex == -1) {
		return "";
	}

	return file.substring(pointIndex, file.length());
}

/*************************************
function isReplicationEnabled
**************************************/
private boolean isReplicationEnabled() {

    // Every change-log method checks this first, so clearing replicationlogfolder turns logging
    // off for the next call.
    boolean result = false;

    try {
        result = !StringUtils.isEmpty(getStringProperty(ODataConnection.REPLICATION_LOG_FOLDER, ""));
    } catch (Exception e) {
        // ignore
    }

    return result;
}

/*************************************
function getBooleanProperty
**************************************/ 
public boolean getBooleanProperty(String key, boolean defaultValue)
{
	// The default holds when the key is unset, empty or unparseable.
	boolean result = defaultValue;
	
	try
	{
		String value = connectionProperties.get(key.toLowerCase());
		
		if(value != null && value.length() > 0)
		{
			result = BoolParser.parseBool(value);
		}
	}
	catch(Exception e)
	{
		// ignore
	}
	
	return result;
}

/*************************************
function getStringProperty
**************************************/ 
public String getStringProperty(String key, String defaultValue)
{
	// Only an unset key gives the default; an empty stored value is returned as it is.
	String result = defaultValue;
	
	String value = connectionProperties.get(key.toLowerCase());
	  
	if(value != null)
	{
		result = value;
	}
	
	return result;
}

/*************************************
function setAutoCache
**************************************/ 
public void setAutoCache(boolean val)
{
	setProperty("autoCache", ""+val);
}

/*************************************
function getPropertyNames
**************************************/
public List<String> getPropertyNames()
{
	
	// Names come back in their stored, lowercased and space-free form.
	List<String> names = new ArrayList<String>();
	
	Enumeration keys = connectionProperties.keys();
	
	while(keys.hasMoreElements())
	{
		names.add((String)keys.nextElement());
	}
	
	return names;
}

/*************************************
function executeCall
**************************************/
public Vector executeCall(String sourceFile, Hashtable params, int method, CallType callType) throws Exception
{
	// check the OAuth settings and make sure that we have a fresh token
	refreshOAuthIfNeeded(callType);
	
	// The OAuth check runs before every script call. The script source receives the caller's
	// table, which executeRequest then adds to when it is not null.
	if(scriptSource != null)
	{
		// pass the parameters to the script source
		scriptSource.setParams(params);
	}
	
	return executeRequest(sourceFile, params, method, callType);
}

/*************************************
function executeCallWithScript
**************************************/
public Vector executeCallWithScript(ItemReference scriptReference, Hashtable params, int method, CallType callType) throws Exception
{
	// check the OAuth settings and make sure that we have a fresh token
	refreshOAuthIfNeeded(callType);
	
	// Same steps as executeCall, but the script is a parsed reference from the script cache rather
	// than a path.
	if(scriptSource != null)
	{
		// pass the parameters to the script source
		scriptSource.setParams(params);
	}
	
	return executeRequest(scriptReference, params, method, callType);
}

/*************************************
function refreshOAuthIfNeeded
**************************************/
private void refreshOAuthIfNeeded(CallType callType) throws Exception
{
	boolean useOAuthForSchema = ConfigStore.settings.isSettingEnabled("UseOAuthForSchemaQuery");
	boolean infoCall = callType == CallType.CALL_INFO;
	boolean schemaCall = callType == CallType.CALL_TABLE_META;
	boolean disconnectCall = callType == CallType.CALL_DISCONNECT;
			
	// info and disconnect calls, and schema calls without UseOAuthForSchemaQuery, do not refresh the token
	if(!(infoCall || (schemaCall && !useOAuthForSchema) || disconnectCall))
	{
		// Without an OAuth manager, as before openConnection creates one, no token is refreshed.
		if(oauthManager != null)
		{
			if(oauthManager.needsRefresh())
			{
				oauthManager.refreshToken();
			}
		}
	}
}

/*************************************
function executeRequest
**************************************/
Vector executeRequest(Object source, Hashtable params, int method, CallType callType) throws Exception
{
	if (params == null)
	{
		params = new Hashtable();
	}

	// The first call on a new instance opens the connection, so a caller does not need to call
	// open first.
	if (session == null)
	{
		openConnection();
	}

	// The session is reset here and again once the rows have been taken, at the end of each call.
	session.reset();
	
	// enable the cache and the trace
	((CallHandlerImpl)session.getCallHandler()).getSession().settings.enableCache = true;
	((CallHandlerImpl)session.getCallHandler()).getSession().settings.enableTrace = true;
	
	boolean usingInfo = false;

	lastCallTime = System.currentTimeMillis();
	
	// A request carrying @info builds the collector in info mode; getRsdRows, getScriptInfoRows
	// and readScriptInfo set it.
	if (params.containsKey("@info"))
	{
		usingInfo = true;
	}

	// the data collector on the proxy session
    ResultCollector collector = new ResultCollector(session.getCallHandler(),usingInfo);
	
	session.setCollector(collector);
	
	CallListener[] listeners = null;

	if (connectionProperties != null)
	{
		// Only connect calls copy every connection property into the parameters, so sys_connect
		// sees the whole configuration.
		if(callType == CallType.CALL_CONNECT)
		{
			session.getRequestBuilder().setItem(session.getItem());
			
        	Enumeration enumeration = connectionProperties.keys();
			
			while (enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();
							
				// the requests log into the connection's own log file, resolved against Location
				params.put(key, key.equals("logfile") && loggerName != null ? loggerName : connectionProperties.get(key));
			}
		}

		// The array is sized first and then filled. The connection callback is always first,
		// followed by whichever of the script source, session handler and OAuth handler are set;
		// with all three there are four listeners.
		int listenerLength = 1;
		
		if(scriptSource != null)
		{
			scriptSource.getScript();
			
			listenerLength++;
		}
		
		if(sessionHandler != null)
		{
			listenerLength++;
		}
		
		if(oauthHandler != null)
		{
			listenerLength++;
		}
		
		listeners = new CallListener[listenerLength];

		int index = 0;
		listeners[index++] = new ConnectionCallback(this);

		if(scriptSource != null)
		{
			listeners[index++] = scriptSource;
		}

		if(sessionHandler != null)
		{
			listeners[index++] = sessionHandler;
		}
		
		if(oauthHandler != null)
		{
			listeners[index++] = oauthHandler;
		}
		
		session.setListeners(listeners);
	}
	
	// Each method code becomes @x-http-method; an unknown code leaves it unset.
	switch (method) {
			case HTTP_GET: {
				params.put("@x-http-method", "GET");
			};
			break;

			case HTTP_DELETE: {
				params.put("@x-http-method", "DELETE");
			};
			break;

			case HTTP_POST: {
				params.put("@x-http-method", "POST");
			};
			break;

			case HTTP_MERGE: {
				params.put("@x-http-method", "MERGE");
			};
			break;

			case HTTP_GET_DELETED: {
				params.put("@x-http-method", "GETDELETED");
			};
			break;
	}

	session.setParams(params);		
	
	Enumeration enumeration = connectionProperties.keys();
	
	((RowWrapper)session.getItem()).setRawMode(true);
	
	// A property named pseudo:X is passed to the script as the item value X, so pseudo:Region=EU
	// sets Region to EU.
	while(enumeration.hasMoreElements()) 
	{
		String key = (String)enumeration.nextElement();
		String normalizedKey = key.toLowerCase();
		
		if(normalizedKey.startsWith("pseudo:"))
		{
			String newKey = key.substring("pseudo:".length());
			session.getItem().setValue(newKey,connectionProperties.get(key));
		}
	}
	
    if (callType == CallType.CALL_TABLE_DATA && scriptSource != null) 
    {
		IdentifierUtil script = scriptSource.getScript();
		
		// A result filter that evaluates to false ends the call at once with no rows and no script
		// run. true drops the filter, and any other result replaces it with the returned handler.
		if(script.getSelectStatement() != null && script.getSelectStatement().resultFilter != null)
		{
			Object result = script.getSelectStatement().resultFilter.apply(functionRegistry);
			
			if(result.equals(false)) {
				return new Vector();
			}
			else if(result.equals(true)) {
				script.getSelectStatement().resultFilter = null;
			}
			else {
				script.getSelectStatement().resultFilter = (ResultHandler)result;
			}
		}
		
		// The columns of a table definition are written under the #-suffixed names columnname#,
		// datatype#, iskey# and the rest.
		if(script.getTableDefinition() != null) 
		{
        	Item row = session.getItem();
        	((RowWrapper)row).setRawMode(true);
        	
            for (ColumnSpec col : script.getTableDefinition().columns) {
				row.setValue("columnname#",col.name);
				row.setValue("datatype#",col.dataType);
				row.setValue("rsbdatatype#",col.getRsbDataType());
				row.setValue("iskey#", ""+col.isKey);
				row.setValue("columnsize#", ""+col.size);
				row.setValue("isnullable#", ""+col.nullable);
				row.setValue("columndefault#", ""+col.defaultValue);
				row.setValue("autoincrement#", ""+col.autoIncrement);
			}	
		}
    }

	// A parsed reference is handed to the session as it is; a path is resolved in the branch
	// below.
	if(source instanceof ItemReference)
	{
		session.setScript((ItemReference)source);
	}
	else
	{
		String function = (String)source;
		
		// Operation calls and paths that exist are run directly. Otherwise the script is looked
		// for under the data folder and then in the schema provider. A name found in neither fails
		// as an invalid object name, prefixed with the schema name when one is set, e.g.
		// Sales.Orders.
		if (callType != CallType.CALL_OPERATION && !new File(function).exists()) {
			String path = resolvePath(getDataFolder(), false);
			String scriptName = StringUtils.extractFileName(
					session.getCallHandler(), function);
			String prettyName = StringUtils.extractObjectName(
					session.getCallHandler(), function);
			String fullPath = StringUtils.combinePath(path, scriptName);
			
            // if we have a file, then just execute
			if (StringUtils.fileExists(fullPath)) {
                executeFile(fullPath);
			} else {
				String schemaName = getSchemaProvider().findScriptName(
						scriptName);

				if (StringUtils.isEmpty(schemaName)) {
					String fullName = prettyName;
					String schema = getSchemaName();

					if (schema != null && schema.length() > 0) {
						fullName = schema + "." + fullName;
					}

					throw ErrorMessages.createException(
							"ConnectionException",
							"Invalid object name '{0}'.", new String[] {fullName});
				}

				// run the script from the schema provider
                executeSchemaScript(schemaName, scriptName, path);
			}
		} else {
			executeFile(function);
		}
	}

	// The rows are taken from the collector before it is cleared and the session reset.
	lastResult = collector.getLastRow();
	Vector result = collector.getRows();
	
	collector.clear();
	
	session.reset();
	
	hasMorePages = false;
	
	// With rowLimit 100, a data call returning 101 rows sets hasMorePages. -1 means no limit, and
	// the flag then stays false.
	if(rowLimit != -1 && result.size() > rowLimit && callType == CallType.CALL_TABLE_DATA)
	{		
		hasMorePages = true;
	}
	
	return result;
}

/*************************************
function executeSchemaScript
**************************************/
private void executeSchemaScript(String schemaName, String schemaFile, String path) throws RsbException {
	
	// keepAlive and locationPath are set on the session settings before the script is loaded and
	// run, so the embedded script resolves its other files against the location.
	ExecutionContext ctx = ((CallHandlerImpl)session.getCallHandler()).getSession();
	ScriptLoader loader = new ScriptLoader(null);
	
	ctx.getSettings().keepAlive = true;
	// save the settings path to be used for other file locations
	ctx.getSettings().locationPath = getLocation();

	loader.load(path,schemaFile,schemaName,null,null);

	loader.run(ctx);
}

/*************************************
function executeFile
**************************************/
private void executeFile(String fullPath) throws RsbException {
	((CallHandlerImpl)session.getCallHandler()).call(fullPath);
}

/*************************************
function clearNextPage
**************************************/
public void clearNextPage()
{
	 this.nextPageState = null;
}

/*************************************
function getDefaultService
**************************************/
private static ServiceRegistry getDefaultService()
{
	return ServiceFactory.getDefault();
}

/*************************************
function getConnectionString
**************************************/
String getConnectionString(boolean hideUserSettings) {
    // Keys are sorted, so the same properties give the same string whatever order they were set
    // in; this string keys the metadata and query caches. Empty values and the connection object
    // are skipped. With hideUserSettings, keys starting with _ and keys that isCacheKeyProperty
    // rejects are skipped too.
    StringBuilder result = new StringBuilder();

    Vector keys = new Vector();

    Enumeration enumerator = connectionProperties.keys();

    while (enumerator.hasMoreElements()) {
        keys.add((String) enumerator.nextElement());
    }

    Collections.sort(keys);

    for (int i = 0; i < keys.size(); i++) {
        String key = (String) keys.elementAt(i);
        String value = connectionProperties.get(key);

        if (value.equals("")
                || key.equals(ODataConnection.CONNECTION_OBJECT_KEY)) {
            continue;
        }

        if (hideUserSettings && key.startsWith("_")) {
            continue;
        }

        // only add the properties that are part of the key
        if (hideUserSettings && !isCacheKeyProperty(key)) {
            continue;
        }

        // Values are quoted and inner quotes doubled, so location /a and user a"b give
        // location="/a";user="a""b".
        value = "\"" + value.replaceAll("\"", "\"\"") + "\"";

        if (result.length() > 0) {
            result.append(";");
        }

        result.append(StringUtils.format("{0}={1}", new String[] { key, value }));
    }

    return result.toString();
}

/*************************************
function setNextPage
**************************************/
public void setNextPage(Item row, Hashtable params, String tableName, ScriptSource source) throws RsbException
{
	// Paging stops when the last row has no rows@next token, or when it repeats the token just
	// used, so the same page is not requested again and again. Otherwise the token is added to the
	// call's parameters and kept with the source and table, so fetchNextPage can repeat the call.
	String nextPage = row.getValue("rows@next");
	
	if(nextPage == null || nextPage.equals("") || (nextPageState != null && nextPage.equals(nextPageState.token)))
	{
		nextPageState = null;
		return;
	}
	
	params.put("rows@next", nextPage);
	
	nextPageState = new NextPageState();
	
	nextPageState.token = nextPage;
	nextPageState.params = params;
	nextPageState.source = source;
	nextPageState.name = tableName;
}

/*************************************
function getTablesOfType
**************************************/
public List<Item> getTablesOfType(TableType tableType) throws Exception
{
	return listTables(tableType, null);
}

/*************************************
function getTables
**************************************/
public List<Item> getTables(TableType tableType, String pattern) throws Exception
{
	return getTables(tableType,pattern, false, false);
}

/*************************************
function getTables
**************************************/
public List<Item> getTables(TableType tableType, String pattern, boolean targetedSearch, boolean includeHidden) throws Exception
{	
	return queryTables(tableType,pattern, targetedSearch, true, includeHidden);
}

/*************************************
function queryTables
**************************************/
public List<Item> queryTables(TableType tableType, String pattern, boolean targetedSearch, boolean logResult, boolean includeHidden) throws Exception
{
	
	// Runs under the global lock, so table listing is serialized across all connections. A cached
	// entry for the pattern is used first. Otherwise the scripts from listTables are taken and
	// each is cached. Then sys_tables or sys_views runs when no pattern was given or the pattern
	// was not found.
	synchronized(lock) {
	
		StringBuffer builder = new StringBuffer();

		builder.append("Executed table schema query: Table Pattern: [" + pattern + "], ");
		long start = System.currentTimeMillis();

		boolean usingPattern = !StringUtils.isEmpty(pattern);
		List<Item> reply = new ArrayList<Item>();
		        
		try
		{
			Hashtable params = new Hashtable();
			List<String> availableTables = new ArrayList<String>(); // names of the tables found
			List<Item> allTables = new ArrayList<Item>();
					
			// With no pattern getCachedTable returns null, so a full listing always reads the
			// scripts.
			Item cachedTable = getCachedTable(connectionKey, pattern, tableType, schemaCacheDuration);
			
			if(cachedTable != null){
				if(!BoolParser.parseBool(cachedTable.getValue("IsHidden")) || includeHidden){
					allTables.add(cachedTable);
					availableTables.add(pattern.toUpperCase());
				}
			}
			
			// without a cached table, read the tables
			if(allTables.size() <= 0) 
			{
				String schemaFile = null;
				String cacheTableName = null;

				switch(tableType) {

					case ST_VIEW: {
						schemaFile = "sys_views.rsd";
						cacheTableName = "sys_views";

						break;
					}
					default: {
						schemaFile = "sys_tables.rsd";
						cacheTableName = "sys_tables";

						break;
					}
				}
		
				boolean processSysTable = false;
								
				List<Item> internalTables = listTables(tableType,pattern);
				
				for(Item internalTable : internalTables){
					String internalTableName = internalTable.getValue("TableName");
					boolean isHidden = BoolParser.parseBool(internalTable.getValue("IsHidden"));
					
					cacheTable(connectionKey,internalTableName,internalTable,tableType,schemaCacheDuration); 
					
					if(!isHidden || includeHidden){
						if(internalTableName != null && internalTableName.length() > 0){
							allTables.add(internalTable); 
							availableTables.add(internalTableName.toUpperCase());
						}
					}
				}
				
				// the sys tables script runs unless the pattern was already found
				if(!usingPattern)
				{
					processSysTable = true;
				}
				else
				{
					processSysTable = availableTables.size() <= 0;
				}
												
				// The sys script's rows are read from the metadata cache database when
				// CacheMetadata is on. Otherwise the script is run, from its parsed form when the
				// script cache holds one.
				if(processSysTable && (StringUtils.fileExists(StringUtils.combinePath(getDataFolder(), schemaFile)) || getSchemaProvider().hasScript(schemaFile)))
				{
					String file = StringUtils.combinePath(getDataFolder(), schemaFile);
					
					if(usingPattern) 
					{
						params.put("TableName",pattern);
					}
					
					List<Item> cloudTables = null;
					CacheConnection cacheDb = null;
					
					try 
					{
						// read the tables from the metadata cache when enabled
						if(isCacheMetadata()) {
							cacheDb = openCacheDb(getCacheDriver(), getCacheConnectionString());
							
							try 
							{
								cloudTables = readCachedMetadata(cacheDb,cacheTableName,pattern);
							}
							catch(Exception e) 
							{
								cloudTables = null;
							}
						}
						
						// An empty or unreadable cached table counts as a miss. The rows read from
						// the script are then stored in the cache database, and failures there are
						// ignored.
						if(cloudTables == null || cloudTables.size() < 1) 
						{
							ItemReference scriptReference = null;
							
							if(ConfigStore.scriptCache != null)
							{
								if(ConfigStore.scriptCache.containsKey(file)){
									scriptReference = (ItemReference)ObjectUnwrapper.unwrap(ConfigStore.scriptCache.get(file));
								}
							}
							
							Vector data = null;
							
							if(scriptReference == null)
							{
								data =  executeCall(file,params, HTTP_GET, CallType.CALL_TABLE_META);
							}
							else
							{
								data = executeCallWithScript(scriptReference,params, HTTP_GET, CallType.CALL_TABLE_META);
							}
											
							cloudTables = RowFactory.createRows(data);
						
							if(isCacheMetadata()) {
								try {
									createTableFromRows(cacheDb, cacheTableName, cloudTables);
								}
								catch(Exception e) 
								{
									// ignore
								}
							}
						}
					}
					finally {
						closeCacheDb(cacheDb);
					}
									
					// Tables already found among the scripts keep their script version. Every new
					// one is cached, hidden ones included, but listed only when includeHidden is
					// set.
					for (Item cloudTable : cloudTables) 
					{
						String cloudTableName = cloudTable.getValue("TableName");
											
						if(cloudTableName != null && cloudTableName.length() > 0)
						{
							// check to see if this table does not already exist
							if(availableTables.contains(cloudTableName.toUpperCase())) {
								continue;
							}
                            
                            boolean isHidden = BoolParser.parseBool(cloudTable.getValue("IsHidden"));

							cacheTable(connectionKey,cloudTableName,cloudTable,tableType,schemaCacheDuration);
											
							if(isHidden && !includeHidden)
							{
								continue;
							}		
                            
							availableTables.add(cloudTableName);
							allTables.add(cloudTable);
						}
					}
				}
            }

			// ensure the list is sorted
			if(ConfigStore.settings.getBooleanSetting("SortTables", true) && availableTables.size() > 1)
			{
				// SortTables, on by default, sorts the names. The reply follows this order, taking
				// for each name the first item whose TableName matches it.
				Collections.sort(availableTables);
			}
			
			String TABLE_NAME = "TableName";
            
            // add all the available tables to the reply
			for (String availableTable : availableTables) 
			{
                // find item with this name
                for (Item item : allTables) 
				{
                    String itemTable = item.getValue(TABLE_NAME);

					if (!NameUtil.matches(itemTable,availableTable))
					{
                        continue;
                    }
					
					if (usingPattern)
					{
                        if (!NameUtil.matches(itemTable, pattern))
						{
                            continue;
                        }
                    }
					
					// A targeted search returns the raw items. Otherwise standard table rows are
					// built, carrying the schema name only under SupportSchemaName.
					if (targetedSearch)
					{
                        reply.add(item);
					}
					else
					{
						String schemaName = null;
						
						if(ConfigStore.settings.getBooleanSetting("SupportSchemaName", false)){
							schemaName = item.getValue("SchemaName");
						}
						
						reply.add(ColumnInfo2.buildTableRow(schemaName, itemTable, tableType, item.getValue("Properties")));
					}
				
					break;
				}

				// With a pattern, the first match ends the listing.
				if (usingPattern && reply.size() > 0) {
					break;
				}
			}
			
		}
		catch(Exception e) 
		{
			// Failures are logged together with the pattern when logResult is set, and then
			// rethrown.
			builder.append("Error: " + StringUtils.stackTraceOf(e));
			
			if(logResult) {
				logMessage(builder.toString(), 1);
			}
			
			throw e;
		}
		
		long end = System.currentTimeMillis();
		builder.append("Success: " + reply.size() + " results (" + (end-start) + " ms)");
			
		if(logResult) {
			logMessage(builder.toString(), 1);
		}	
		
		return reply;
	}
}

/*************************************
function listTables
**************************************/
public List<Item> listTables(TableType type, String pattern) throws Exception
{
	Item row = null;
	boolean isTable = true;
	
	// Stored procedures are the non-.rsd scripts and the service's function imports. Tables and
	// views are .rsd scripts told apart by their methods.
	if(type == TableType.ST_STORED_PROCEDURE)
	{
		isTable = false;
	}
	
	List<String> availableTables= new ArrayList<String>();
	List<Item> fullList = new ArrayList<Item>();
	
	List<Item> scriptsList = new ArrayList<Item>();
	
	// Script files in the folder are scanned only when a location is set.
	if (getLocation()!=null && getLocation()!="") {
		scriptsList = listScriptFiles();
	}
	
	Item data=null;
	boolean isRsd=true;
	String tableName=null; 
	
	boolean found = false;
	boolean isPatternProvided = !StringUtils.isEmpty(pattern); 
	
	for(int i=0; i< scriptsList.size(); i++)
	{
		data=scriptsList.get(i);
		tableName=stripExtension(data.getValue("rsb:filename"));
		
		// Names are compared ignoring case. With a pattern, the first file of that name ends the
		// scan whether or not it fits this type, and the embedded scripts are then skipped.
		if(!isPatternProvided || tableName.toLowerCase().equals(pattern.toLowerCase()))
		{
			isRsd=isRsdFile(data.getValue("rsb:filename"));
			
			// Tables and views come only from .rsd files and are told apart by parseMethods;
			// procedures are the other script files.
			if (isTable && isRsd)
			{
				TableType methodType=parseMethods(data.getValue("rsb:methods"));
				row = RowFactory.newRow();
				
				if (type==methodType)
				{
					availableTables.add(tableName.toUpperCase());
					row.setValue("TableName", tableName);
                    row.setValue("Properties", data.getValue("rsb:properties"));
					fullList.add(row);
				}
			}
			else if(!isTable && !isRsd)
			{
				row = RowFactory.newRow();
				availableTables.add(tableName.toUpperCase());
				row.setValue("TableName", tableName);
                row.setValue("Properties",data.getValue("rsb:properties"));
				fullList.add(row);
			}
			
			if(isPatternProvided)
			{
				found = true;
				break;
			}
		}
	}
	
	// only try this if we haven't found the pattern in this location
	if(!found)
	{
		// Embedded scripts add names that were not found as files. SYS_ scripts and names already
		// listed are skipped.
		List<Item> scriptInfoList= readScriptInfo(pattern);
		
		for(int i=0; i<scriptInfoList.size(); i++)
		{
			
			tableName = scriptInfoList.get(i).getValue("embeddedname");
			
			if(availableTables.contains(stripExtension(tableName.toUpperCase())) || tableName.toUpperCase().startsWith("SYS_"))
			{
				continue;
			}
			else if (isTable && tableName.endsWith(".RSD"))
			{
				row = RowFactory.newRow();
				
				TableType methodType=parseMethods(scriptInfoList.get(i).getValue("info:methods"));
				if (type==methodType)
				{
					availableTables.add(stripExtension(tableName).toUpperCase());
					row.setValue("TableName", stripExtension(tableName));
                    row.setValue("Properties", scriptInfoList.get(i).getValue("info:properties"));
					fullList.add(row);
				}
				
			}else if(!isTable && !tableName.endsWith(".RSD"))
			{
				row = RowFactory.newRow();
				availableTables.add(stripExtension(tableName).toUpperCase());
				row.setValue("TableName", stripExtension(tableName));
                row.setValue("Properties", scriptInfoList.get(i).getValue("info:properties"));
				fullList.add(row);
			}
		}	
	}
	
	// the function imports, which sys_sps lists without an sp
	if(!isTable && getSchemaProvider().hasScript("sys_sps.rsd"))
	{
		// The imports are added as procedures unless a script of the same name was already listed;
		// with a pattern, only the exact name, in any case, is added.
		Vector imports = executeCall(StringUtils.combinePath(getDataFolder(), "sys_sps.rsd"), new Hashtable(), HTTP_GET, CallType.CALL_TABLE_META);
		
		for(Item sp : RowFactory.createRows(imports))
		{
			tableName = sp.getValue("TableName");
			
			if(!availableTables.contains(tableName.toUpperCase()) && (!isPatternProvided || tableName.equalsIgnoreCase(pattern)))
			{
				row = RowFactory.newRow();
				availableTables.add(tableName.toUpperCase());
				row.setValue("TableName", tableName);
				fullList.add(row);
			}
		}
	}
	
	return fullList;
}

/*************************************
function listAllScriptInfo
**************************************/
private List<Item> listAllScriptInfo() throws Exception
{
	return readScriptInfo(null);
}

/*************************************
function readScriptInfo
**************************************/
private List<Item> readScriptInfo(String pattern) throws Exception {

    // Runs an info call for each embedded script of the schema provider, or only for the one the
    // pattern names, and tags each result with an embedded name. A script that reports no info row
    // is an error.
    Hashtable params = new Hashtable();
    ScriptInfo provider = getSchemaProvider();
    List<Item> result = new ArrayList<Item>();
    String[] embeddedNames = provider.getScriptNames();
    params.put("@info", "1");
    boolean usingPattern = !StringUtils.isEmpty(pattern);
    String file = null;

    for (String embeddedName : embeddedNames) {
        String tableName = stripExtension(embeddedName);

        if (usingPattern && !tableName.toLowerCase().equals(pattern.toLowerCase())) {
            continue;
        }

        file = embeddedName;

        Vector data = executeCall(file, params, HTTP_POST, CallType.CALL_INFO);
        Item infoItem = null;

        if (data.size() > 0) {
            infoItem = ((Item) data.get(0));
        } else {
            throw ErrorMessages.createException("ConnectionException",
                    "Unable to get the info item.", new Object[] {});
        }

        String name = infoItem.getValue("info:name");

        name = name.replace(" ", "");

        // The tag is info:name without spaces plus .RSD or .RSB, so info:name Sales Orders from
        // ORDERS.RSD gives SalesOrders.RSD.
        if (embeddedName.endsWith(".RSD")) {
            infoItem.setValue("embeddedname", name + ".RSD");
        } else {
            infoItem.setValue("embeddedname", name + ".RSB");
        }

        result.add(infoItem);

        if (usingPattern) {
            break;
        }
    }

    return result;
}

/*************************************
function stripExtension
**************************************/
private String stripExtension(String table){
	
	// Only a dot after the first character counts, so .hidden stays whole and Orders.rsd gives
	// Orders.
	int index = table.lastIndexOf('.');
	
	if(index > 0){
		return table.substring(0, index);
	}
	
	return table;
}

/*************************************
function parseMethods
**************************************/
private TableType parseMethods(String methods) throws RsbException {
	
	// GET alone, or no methods at all, makes a view. GET together with any other method, as in
	// GET,POST, makes a table. Methods without GET, such as POST, are an error.
	TableType tableType = TableType.ST_VIEW;
	
	Vector methodList = new Vector();
	if (methods!=null && !methods.equals("")) {
		
		if (!methods.contains(",")){
			if (methods.equalsIgnoreCase("GET"))
				tableType=TableType.ST_VIEW;
			else throw ErrorMessages.createException("ConnectionException", "Invalid method {0} found in the script.",new Object[] {methods});
		} else {
			String []methodNames=StringUtils.splitTokens(methods, true, ", ");
			for(String methodName:methodNames){
				methodList.add(methodName.toUpperCase());
			}
			if(methodList.contains("GET")){
				if (methodList.size()>1)
					tableType=TableType.ST_TABLE;
				else tableType= TableType.ST_VIEW;
			}else throw ErrorMessages.createException("ConnectionException", "Invalid method {0} found in the script.",new Object[] {methods});
		}
	} else tableType= TableType.ST_VIEW;
	
	return tableType;
}



/*************************************
function listScriptFiles
**************************************/
private List<Item> listScriptFiles() throws Exception 
{
	
	String schemaName = getSchemaName();
	String path = null;
	
	// With a schema, the files come from the folder of the schema data folder. Without one, they
	// come from the folder of the location (the location itself when it is a folder).
	if(!StringUtils.isEmpty(schemaName)) {
		// use the folder of the schema
		path = StringUtils.getParentFolder(getDataFolder());
	}
	else
	{
		// use the default location to get the tables
		path = StringUtils.getParentFolder(getLocation());
	}
	
	File []folderFiles = null;
		
	List<Item> files = new ArrayList<Item>();
	
	if(!(path==null || path.equals("")))
		{
			folderFiles= new File(path).listFiles();
			String filename=null;
			
			
			for (int i=0; i< folderFiles.length;i++)
			{
				filename=folderFiles[i].getName().toLowerCase();
				// Only .rsb and .rsd files count, and names starting with sys_ are left out.
				if ( (filename.endsWith(".rsb") || filename.endsWith(".rsd")) &&  !filename.startsWith("sys_"))
				{
					Item file =  RowFactory.newRow();
					file.setValue("rsb:fullpath", folderFiles[i].getAbsolutePath());
					file.setValue("rsb:filename", folderFiles[i].getName());
					files.add(file);
				}
			}
			
			// Each file is parsed to read its info block. Its methods and properties are kept for
			// listTables, and a file without an info block gets neither.
			for(Item scriptFile : files){
				// now parse the file
				String rsbPath = scriptFile.getValue("rsb:fullpath"); 
				ScriptLoader loader = new ScriptLoader(rsbPath);
							
				loader.parse();
	
				// store the methods and properties of the info row
				OperationInfo info = loader.reader.readInfo();
				
				if(info != null) 
				{
					scriptFile.setValue("rsb:methods", info.methods);
					scriptFile.setValue("rsb:properties", info.properties);
				}
			}
		}
		
	return files;
}

/*************************************
function queryAdoNetSchema
**************************************/
public List<Item> queryAdoNetSchema(String tableName) throws Exception
{
	return getColumns(tableName, SchemaReader.SchemaType.ADO_NET_SCHEMA);
}

/*************************************
function getProcedures
**************************************/
public List<Item> getProcedures(String function) throws Exception
{

    // Procedures described by script info return their input columns, all pseudo columns included.
    // Table-backed ones get one string column for each name in the PseudoColumns setting. Any
    // other source gives an empty list.
    SchemaSource source = ColumnInfo2.determineSchemaSource(getDataFolder(),
            getSchemaProvider(), function);

    List<Item> result = new ArrayList<Item>();

    if (source == SchemaSource.FROM_SCRIPTINFO) {
        // we return only input columns with info
        List<Item> columns = getColumnsSchema(function, "*=*");

        for (Item row : columns) {
            // we get only the input rows
            if ("INPUT".equals(row.getValue("info:type").toUpperCase())) {
                result.add(row);
            }
        }
    } else if (source == SchemaSource.FROM_COLUMNS) {
        // we must determine the columns by looking at the pseudocolumns
        String pseudoColumnList = ConfigStore.settings.getSetting("PseudoColumns");
        String[] pseudoColumns = StringUtils.splitTokens(pseudoColumnList,
                true, ',');

        for (String pseudoColumn : pseudoColumns) {
            result.add(ColumnInfo2.buildColumnRow(function, pseudoColumn, 0,
                    "string", false, false));
        }
    }
    
	return result;
}

/*************************************
function getKeyReferences
**************************************/
public List<Item> getKeyReferences(String tableName, int direction) throws Exception
{
	// Direction 1 asks for the raw script schema; 0 and any other value give the ADO_NET_SCHEMA
	// columns.
	SchemaReader.SchemaType type = SchemaReader.SchemaType.ADO_NET_SCHEMA;
	
	if(direction == 0)
	{
		type = SchemaReader.SchemaType.ADO_NET_SCHEMA;
	}
	else if(direction == 1)
	{
		type = SchemaReader.SchemaType.SYS_SCRIPT_SCHEMA;
	}
	
	return getColumns(tableName,type);
}

/*************************************
function getColumns
**************************************/
public List<Item> getColumns(String tableName, SchemaReader.SchemaType type) throws Exception
{
	return getColumns(tableName,type,false, true);
}

/*************************************
 * 
function getColumns
**************************************/
public List<Item> getColumns(String tableName, SchemaReader.SchemaType type, boolean showAllColumns, boolean logResult) throws Exception {

// Calls for the same table wait on one lock from getSchemaLock, across all connections. Cached
// columns are used when present. Otherwise they are read according to the source, from
// sys_tablecolumns or from the table's script with its pseudo columns, and then cached.
synchronized(getSchemaLock(tableName)){
	StringBuffer builder = new StringBuffer();

    builder.append("Executed column schema query: [" + tableName + "]. ");
	long start = System.currentTimeMillis();
	
		List<Item> result = new ArrayList<Item>();
		List<Item> finalResult = new ArrayList<Item>();
		
		try
		{
			SchemaSource source = ColumnInfo2.determineSchemaSource(getDataFolder(), getSchemaProvider(), tableName);
			
			// Cache expiry runs before every lookup.
			expireCaches(DEFAULT_CACHE_TIMEOUT);
			
			List<Item> cachedColumns = getCachedColumns(connectionKey, tableName, schemaCacheDuration);
		
			if(cachedColumns != null)
			{
				result = cachedColumns;
			}
			else
			{
				if(source == SchemaSource.FROM_COLUMNS)
				{
					// get the column metadata to cache the results
					cachedColumns = getColumnsFromTable(tableName);
				}
				else if(source == SchemaSource.FROM_SCRIPTINFO)
				{
					// the schema is cached before filtering, including the pseudo columns
					cachedColumns = getColumnsWithPseudo(tableName);
				}
				else if(source == SchemaSource.FROM_DATA)
				{
					// no columns are read for data files
				}
                
                // store the columns in the schema cache
				cacheColumns(connectionKey, tableName, cachedColumns, schemaCacheDuration);
			}
			
			// the script parser uses all the columns, either as inputs or outputs
			if(type == SchemaReader.SchemaType.SYS_SCRIPT_SCHEMA)
			{
				finalResult = cachedColumns;
			}
			else 
			{
				if(source == SchemaSource.FROM_COLUMNS)
				{
					// we first build the result to have a standardized schema
					result = buildResultColumnList(tableName, cachedColumns, showAllColumns);
				}
				else if(source == SchemaSource.FROM_SCRIPTINFO)
				{
	                result = cachedColumns;
				}
				
                finalResult = result;
			}
			
			// The raw columns are also handed to the script source, keyed by the lowercased table
			// name.
			if(scriptSource != null)
			{
				scriptSource.columnCache.put(tableName.toLowerCase(), cachedColumns);
			}
			
			if(finalResult.size() <= 0){
				// The script parser asks for SYS_SCRIPT_SCHEMA and gets the raw columns; other
				// callers get standard result columns for table-backed sources. No columns at all
				// is an error.
				throw ErrorMessages.createException("ConnectionException","Unable to retrieve columns for table [{0}].",new Object[] {tableName});
			}
			
		}
		catch(Exception e){
			builder.append("Error: " + StringUtils.stackTraceOf(e));
			
			if(logResult) {
				logMessage(builder.toString(),1);
			}
			
			throw e;
		}
		
		long end = System.currentTimeMillis();
		builder.append("Success: " + finalResult.size() + " results (" + (end-start) + " ms)");
			
		if(logResult) {
			logMessage(builder.toString(),1);
		}
			
		return finalResult; 
	}
}

/*************************************
function getKeyReferences
**************************************/ 
public List<Item> getKeyReferences(String tableName, SchemaReader.SchemaType type) throws Exception
{
    // Keeps key columns and columns with a reference. A reference must name Table.Column:
    // Orders.Id gives ReferencedTableName Orders and ReferencedColumnName Id, and a reference
    // without a dot is an error.
    List<Item> columns = getColumns(tableName, type);

    List<Item> keys = new ArrayList<Item>();

    for (int i = 0; i < columns.size(); i++) {
        Item column = columns.get(i);
        boolean isKey = StringUtils.parseBoolean(column.getValue("IsKey"), false);
        String references = column.getValue("References");
        boolean hasReferences = !StringUtils.isEmpty(references);

        if (hasReferences && references.indexOf('.') == -1) {
            throw ErrorMessages.createException("ConnectionException", "Reference [{0}] does not contain table name and column name.",
                    new Object[] {references});
        }

        if (!(isKey || hasReferences)) {
            continue;
        }

        Item row = RowFactory.newRow();

        row.setValue("TABLE_CAT", column.getValue("TABLE_CAT"));
        row.setValue("TABLE_SCHEM", column.getValue("TABLE_SCHEM"));
        row.setValue("TableName", column.getValue("TableName"));
        row.setValue("ColumnName", column.getValue("ColumnName"));
        row.setValue("IsKey", column.getValue("IsKey"));

        if (hasReferences) {
            row.setValue("IsForeignKey", "True");
            row.setValue("References", references);
            row.setValue("ReferencedTableName", StringUtils.split(references, '.')[0]);
            row.setValue("ReferencedColumnName", StringUtils.split(references, '.')[1]);
        }

        keys.add(row);
    }

    return keys;
}

/*************************************
function buildResultColumns
**************************************/
public List<Item> buildResultColumns(String tableName, List<Item> metadata) throws RsbException
{
	return buildResultColumnList(tableName, metadata, false);
}

/*************************************
function buildResultColumnList
**************************************/
public List<Item> buildResultColumnList(String tableName, List<Item> metadata, boolean showAllColumns) throws RsbException
{
	// Maps each metadata row onto a standard column row. With ResultsIncludeSchema, each row keeps
	// its own table, catalog and schema names instead of the requested table name.
	List<Item> result = new ArrayList<Item>();
	int ordinal = 0;
	boolean usesSchema = ConfigStore.settings.isSettingEnabled("ResultsIncludeSchema");
	boolean normalizeSchema = isNormalizeSchema();
	
	for(int i =0; i< metadata.size(); i++)
	{
		Item column = metadata.get(i);
		
		// here we simply map the schema table to the result columns
		String rsdDataType = mapIgnoredType(column.getValue("SystemDataType"));
		
		// Scale comes from the first of DECIMAL_DIGITS, NumericScale and scale that is present.
		String scale = column.getValue("DECIMAL_DIGITS");
		
		if(scale == null) {
			scale = column.getValue("NumericScale");
		}
		
		if(scale == null) {
			scale = column.getValue("scale");
		}
		
		String columnSize = normalizeColumnSize(column.getValue("ColumnSize"), rsdDataType);
		scale = normalizeScale(columnSize, scale, rsdDataType);
		
		String isNullable = column.getValue("IsNullable");
		
		if(isNullable == null)
		{
			isNullable = column.getValue("IS_NULLABLE");
		}
		
		String returnTableName = tableName;
		String references = column.getValue("References");
		if(usesSchema)
		{
			returnTableName = column.getValue("TableName");
		}
				
		String isOwnedByDb = column.getValue("IsOwnedByDB");

        boolean isHidden = StringUtils.parseBoolean(column.getValue("IsHidden"), false);

        if (!isHidden && normalizeSchema) {
            // if the column is not hidden, check the normalized property
            String normalized = column.getValue("Normalized");

            if (!StringUtils.isEmpty(normalized)) {
                // this is only relevant if the value is set
                isHidden = !StringUtils.parseBoolean(normalized, true);
            }
        }

        // showAllColumns keeps hidden columns, still flagged as hidden. Ordinals count only the
        // kept columns.
        if (showAllColumns || !isHidden) {

            // build a new row to add to the schema columns
            Item row = ColumnInfo2.buildColumnRow(returnTableName, column
                    .getValue("ColumnName"), columnSize, ordinal++,
                    rsdDataType, StringUtils.parseBoolean(column
                            .getValue("IsKey"), false), StringUtils
                            .parseBoolean(column.getValue("IsReadOnly"),
                                    false), isNullable, column
                            .getValue("Description"), column
                            .getValue("Properties"), scale, StringUtils
                            .parseBoolean(column.getValue("IsDBGenerated"),
                                    false), isOwnedByDb, isHidden);

            if (usesSchema) {
                row.setValue("TableName", column.getValue("TableName"));
                row.setValue("TABLE_CAT", column.getValue("TABLE_CAT"));
                row.setValue("TABLE_SCHEM", column.getValue("TABLE_SCHEM"));
            }

            row.setValue("References", references);

            result.add(row);
        }
	}
	
	return result;
}

/*************************************
function getColumnsFromTable
**************************************/
public List<Item> getColumnsFromTable(String tableName) throws Exception {
    // sys_tablecolumns is asked with TableName as its parameter. With CacheMetadata the cache
    // database is read first; when offline, an empty result is returned instead of calling the
    // service.
    List<Item> columns = new ArrayList<Item>();

    String schemaFile = "sys_tablecolumns.rsd";
    String file = StringUtils.combinePath(getDataFolder(), schemaFile);

    Hashtable params = new Hashtable();
    params.put("TableName", tableName);
    CacheConnection cacheDb = null;

    try {
        // read the columns from the metadata cache when enabled
        if (isCacheMetadata()) {
            cacheDb = openCacheDb(getCacheDriver(), getCacheConnectionString());

            try {
                columns = readCachedMetadata(cacheDb, "sys_tablecolumns", tableName);
            } catch (Exception e) {
                // ignore
            }

        }

        if ((columns == null || columns.size() == 0) && !isOffline()) {
            ItemReference scriptReference = null;

            if (ConfigStore.scriptCache != null) {
                if (ConfigStore.scriptCache.containsKey(file)) {
                    scriptReference = (ItemReference) ObjectUnwrapper.unwrap(ConfigStore.scriptCache.get(file));
                }
            }

            Vector data = null;

            if (scriptReference == null) {
                data = executeCall(file, params, HTTP_GET, CallType.CALL_TABLE_META);
            } else {
                data = executeCallWithScript(scriptReference, params, HTTP_GET, CallType.CALL_TABLE_META);
            }

            columns = RowFactory.createRows(data);

            // replace the cached columns of the table
            if (isCacheMetadata()) {

                // Each row is stamped with tablename so that replaceTableData can delete exactly
                // this table's rows before writing them again.
                for (Item column : columns) {
                    column.setValue("tablename", tableName);
                }

                try {
                    replaceTableData(cacheDb, "sys_tablecolumns", columns, tableName);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    } finally {
        // The cache database is closed on every path, including failures.
        closeCacheDb(cacheDb);
    }

    return columns;
}

/*************************************
function disconnectSys
**************************************/
private void disconnectSys() throws Exception {
	
	// A failing sys_disconnect is logged and ignored, so disconnect still goes on to close. The
	// success line is logged at verbosity 4.
	StringBuffer builder = new StringBuffer();

    builder.append("Executed sys_disconnect: ");
	long start = System.currentTimeMillis();
	
	String schemaFile = "sys_disconnect.rsd";
	
	ScriptInfo provider = getSchemaProvider();
		
	if(StringUtils.fileExists(StringUtils.combinePath(getDataFolder(), schemaFile)) || provider.hasScript(schemaFile))
	{
		String scriptFile = StringUtils.combinePath(getDataFolder(), schemaFile);
		
		Hashtable params = new Hashtable();
			
		ItemReference scriptReference = null;
		
		if(ConfigStore.scriptCache != null)
		{
			if(ConfigStore.scriptCache.containsKey(scriptFile))
			{
				scriptReference = (ItemReference)ObjectUnwrapper.unwrap(ConfigStore.scriptCache.get(scriptFile));
			}
		}

		try
		{
			if(scriptReference == null)
			{
				executeCall(scriptFile,params,HTTP_GET,CallType.CALL_DISCONNECT);
			}
			else
			{
				executeCallWithScript(scriptReference,params,HTTP_GET, CallType.CALL_DISCONNECT);
			}
		}
		catch(Exception e)
		{
			builder.append(" Error: " + StringUtils.stackTraceOf(e));
			logMessage(builder.toString(), 1);
			
			return;
		}
	}

	long end = System.currentTimeMillis();
	builder.append("Success: (" + (end-start) + " ms)");
	
	logMessage(builder.toString(), 4);

}

/*************************************
function closeCacheDb
**************************************/
private void closeCacheDb(CacheConnection db) throws SQLException {
	
	if(db != null) {
		db.close();
	}
}

/*************************************
function replaceTableData
**************************************/
protected boolean replaceTableData(CacheConnection db, String tableName, List<Item> data, String key){
	
	// Rows whose tablename equals the key are deleted, and the data is then written again through
	// createTableFromRows. Any failure returns false.
	boolean isProcessed = false;
	
	if(db == null || data == null || data.size() == 0 || tableName == null || tableName.equals("")) {
		return isProcessed;
	}
	
	// The key takes the case that StoresUppercaseIdentifiers or StoresLowercaseIdentifiers sets,
	// matching the names createTableFromRows and readCachedMetadata use.
	if(getBooleanProperty(STORES_UPPERCASE_IDENTIFIERS, false))
	{
		key = key.toUpperCase();
	}
	
	if(getBooleanProperty(STORES_LOWERCASE_IDENTIFIERS, false))
	{
		key = key.toLowerCase();
	}
	
	// supports writing multiple times to the table
	try
	{
		if(DbUtil.tableExists(db, tableName))
		{
			String condition = key;
			
			if((key != null) && (key.length() > 0))
			{
				// quotes in the key are doubled for the SQL literal
				condition = "tablename = '" + key.replace("'", "''") + "'";
			}
			
			DbUtil.executeStatement(db,StringUtils.format("DELETE FROM {0} WHERE ({1})", new String[] {db.quoteName(tableName), condition}));
		}
	
		isProcessed = createTableFromRows(db, tableName, data);
	}
	catch(Exception ex)
	{
		isProcessed = false;
	}
	
	return isProcessed;
}

/*************************************
function createTableFromRows
**************************************/
private boolean createTableFromRows(CacheConnection db, String tableName, List<Item> data) throws SQLException
{
	// The table layout comes from the first row: each of its attributes becomes a string column of
	// size 2000. Later rows are inserted by those names, so attributes missing from the first row
	// are not stored. Any failure drops the table, so the next write creates it again.
	if(getBooleanProperty(STORES_UPPERCASE_IDENTIFIERS, false))
	{
		tableName = tableName.toUpperCase();
	}
	else if(getBooleanProperty(STORES_LOWERCASE_IDENTIFIERS, false))
	{
		tableName = tableName.toLowerCase();
	}
	
	boolean isProcessed = false;
	
	db.beginBatch();
	
	if(db == null || data == null || data.size() == 0 || tableName == null || tableName.equals("")) {
		return isProcessed;
	}
	
	// supports writing multiple times to the table
	try
	{
		String columnDefinitions = "";
		String columnNames = "";
		String values = "";
		
        List<String> columns = new Vector<String>();

        for (String columnName : data.get(0).getNames()) {
			if(!columnNames.equals(""))
			{
				columnDefinitions += ",";
				columnNames += ",";
				values += ",";
			}
			
			columns.add(columnName);
			columnDefinitions += db.quoteName(columnName) + " " + db.sqlType("string", 2000);
			columnNames += db.quoteName(columnName);
			values += "?";
		}
		
		String insertCommand = "INSERT INTO " + db.quoteName(tableName)+ " (" + columnNames + ") VALUES (" + values + ")";
        String createCommand = "CREATE TABLE " + db.quoteName(tableName)+ " (" + columnDefinitions + ")";

		// only create the table if it does not exist
		if(!DbUtil.tableExists(db, tableName))
		{
			// An existing table is reused, so repeated writes add rows to it.
			DbUtil.executeStatement(db, createCommand);
		}
		
		for(Item rowData : data)
		{
			Vector rowValues = new Vector();
			
			for(int i=0; i<columns.size(); i++)
			{
				rowValues.add(rowData.getValue(columns.get(i)));
			}
			
			DbUtil.executeInsert(db, insertCommand, rowValues);
		}
		
		isProcessed = true;
	}
	catch(Exception ex)
	{
		
		if(db != null)
		{
			DbUtil.dropTable(db, tableName);
		}
		
		isProcessed = false;
	}
	
	return isProcessed;
}

/*************************************
function readCachedMetadata
**************************************/
private List<Item> readCachedMetadata(CacheConnection db, String tableName, String key)
{
	// returns null when there is no table name or no database
	
	List<Item> data = new ArrayList<Item>();
	
	if(tableName == null || (tableName.length() == 0) || db == null)
	{	
		return null;
	}
	
	if(key == null)
	{
		key = "";
	}
	
	if(getBooleanProperty(STORES_UPPERCASE_IDENTIFIERS, false))
	{
		tableName = tableName.toUpperCase();
		key = key.toUpperCase();
	}
	else if(getBooleanProperty(STORES_LOWERCASE_IDENTIFIERS, false))
	{
		tableName = tableName.toLowerCase();
		key = key.toLowerCase();
	}
	
	try
	{

        // A missing table gives an empty list, which callers treat as a miss. Null values are read
        // as empty strings.
        if (DbUtil.tableExists(db, tableName)) {
			String keyCondition = key;
				
			// With a key, only rows whose tablename column matches are read, for example the
			// sys_tablecolumns rows of one table.
			if((key != null) && (key.length() > 0))
			{
				// quotes in the key are doubled for the SQL literal
				keyCondition = db.quoteName("tablename") + "= '" + key.replace("'", "''") + "'";
			}
			
			RowWrapper rowData = null;
			
			String query = DbUtil.buildSelectQuery(db, tableName, keyCondition);
			db.runQuery(query, false);
			
			db.executeQuery();
			
			while(db.next())
			{
				rowData = new RowWrapper(new ItemData());
				rowData.setRawMode(true);
				
				for(int i=0; i<db.getColumnCount(); i++)
				{
					Object value = db.getValue(i);
					
					if(value == null)
					{
						value = "";
					}
                    
                    rowData.setValue(db.getColumnName(i),value.toString());	
				}
				
                data.add(rowData);
			}
		}
	}
	catch(Exception e)
	{
			// drop the table so that it is created again
            data.clear();
			
            try {
                DbUtil.dropTable(db, tableName);
            } catch (Exception e2) {
                // ignore
            }
	}
	
	return data;
}

/*************************************
function openCacheDb
**************************************/
private CacheConnection openCacheDb(String driver, String connectionString){
	
	CacheConnection cacheDb = null;
		
	try {
		cacheDb = DbUtil.openCacheConnection(driver, connectionString, buildCacheOptions());
	}
	catch(Exception e){
		// A failure yields null, which readCachedMetadata treats as no cache, so the script is used
		// instead.
		cacheDb = null;
	}
	
	return cacheDb;
}

/*************************************
function open
**************************************/
public void open() throws Exception {

    // The log lines bracket openConnection; a failure is logged and rethrown.
    try {
        openConnection();
    } catch (Exception e) {
        logMessage("Failed to open OData connection. Version: [5652].", 1);
        throw e;
    }

    logMessage("Opened OData connection. Version: [5652].", 1);
}

/*************************************
function openConnection
**************************************/
public void openConnection() throws Exception
{
	// Order matters here. Settings from other and the settings properties are loaded before the
	// logger, so a log file set there is used. The session exists before dynamic properties are
	// read, because reading them runs sys_connect through executeRequest, which opens the
	// connection when no session exists.
	validateLocation();
	schemaReader = new SchemaReader(this);
	oauthManager = new OAuthManager(this);
	
	loadSettingsProperties();
	
	initLogger();
	
	loadRuntimeSettings();
		
	initSession();
	
	loadDynamicProperties();
	
	getVerbosity();
	
	String driver = getCacheDriver();
	String connectionString = getCacheConnectionString();
	
	// Drivers other than Derby need an explicit cacheconnection; for Derby the URL is built.
	if(!driver.equalsIgnoreCase(DERBY_DRIVER_CLASS) && StringUtils.isEmpty(connectionString))
	{
		throw ErrorMessages.createException("ConnectionException", "The Cache Connection property was not set.", new Object[0]);
	}
	
	// A cache database is created whenever there is a connection string, which with Derby is
	// always.
	if(!StringUtils.isEmpty(connectionString))
	{
		this.cacheConnection = createCacheDatabase();
	}
	
	// From here on, storeProperty keeps connectionKey current.
	connectionKey = getConnectionString(true);
	
	// if we have a query provider, initialize
	if(!ConfigStore.settings.getSetting("QueryProcessor").equals("")) {
		// A non-empty QueryProcessor setting enables the plugin, and testConnection then succeeds
		// without a call.
		this.queryProcessor = QueryProcessorFactory.getInstance().create(connectionProperties);
		this.queryProcessor.setConnection(this);
		this.queryProcessor.connection = this;
		queryProcessor.initialize();
	}

	// get the initial connection from the pool
	if(ConfigStore.settings.isSettingEnabled("UseConnectionPooling")) {
		connectPool();
	}
	
	// set the query cache
	String queryCacheSetting = getProperty("querycache");
	
	// querycache must be numeric. A positive size attaches the cache shared under this connection
	// key, and creates it when none exists.
	if(queryCacheSetting != null && queryCacheSetting.length() > 0)
	{
		queryCacheSize = 0;
		
		try
		{
			queryCacheSize = Integer.parseInt(queryCacheSetting);
		}
		catch(Exception e)
		{
			throw ErrorMessages.createException("ConnectionException", "The QueryCache property requires a numeric value.", new Object[0]);
		}
		
		if(queryCacheSize > 0)
		{
			queryCache = QueryCache.getCache(connectionKey);
			
			if(queryCache == null)
			{
				queryCache = QueryCache.createCache(connectionKey);
			}
		}
	}
	
	String schemaCacheSetting = getProperty("schemacacheduration");
	
	// schemacacheduration must be an integer. 0 sends metadata through the default cache, and an
	// unset value keeps 3600.
	if(schemaCacheSetting != null && schemaCacheSetting.length() > 0)
	{
		schemaCacheDuration = 0;
		
		try
		{
			schemaCacheDuration = Integer.parseInt(schemaCacheSetting);
		}
		catch(Exception e)
		{
			throw ErrorMessages.createException("ConnectionException", "The SchemaCacheDuration property requires an integer value.", new Object[0]);
		}
	}
	
	// get the empty values mode
	if(connectionProperties.containsKey("emptyvaluemode")) {
		emptyValueMode = ValueMode.forEmptyValue(connectionProperties.get("emptyvaluemode"));
	}
	
	// get the null values mode
	if(connectionProperties.containsKey("nullvaluemode")) {
		nullValueMode = ValueMode.forNullValue(connectionProperties.get("nullvaluemode"));
	}
	
	// set the max connections
	String maxconnectionsPropertyValue = connectionProperties.get("maxconnections");
	
	if(maxconnectionsPropertyValue != null && maxconnectionsPropertyValue.length() > 0)
	{
		
		try
		{
			ConnectionRegistry.setMaxConnections(Integer.parseInt(maxconnectionsPropertyValue));
		}
		catch(Exception e)
		{
			throw ErrorMessages.createException("ConnectionException", "The MaxConnections property requires an integer value.", new Object[0]);
		}
	}
	
	// the functions are registered unless the query is passed through
	if(!isQueryPassthrough()) {
		initFunctions();
	}
	
	boolean useOAuthForSchema = ConfigStore.settings.isSettingEnabled("UseOAuthForSchemaQuery");
	
	// With UseOAuthForSchemaQuery, a token that needs a refresh is refreshed while opening, before
	// any schema query runs.
	if(oauthManager.needsRefresh() && useOAuthForSchema)
	{
		oauthManager.refreshToken();
	}
	
	// register this connection under its pool key
	ConnectionRegistry.getInstance().register(poolKey, this);
	
	isOpen = true;
	
	// After close has cleared the properties, a reopened connection gets a new id here.
	if(this.getProperty(USER_CONNECTION) == null)
	{
		this.setProperty(USER_CONNECTION, nextConnectionId());
	}
	
}

/*************************************
function getCacheDbType()
**************************************/
private DriverType getCacheDbType() throws Exception
{
	// The name is matched ignoring case. An unset value means Generic, and an unknown name is an
	// error.
	DriverType type = DriverType.Generic;
	
	String propertyValue = connectionProperties.get("cachedbtype");
	
	if(propertyValue != null && propertyValue.length() > 0)
	{
		// we may have an explicit cache type that this provider uses
		if(propertyValue.equalsIgnoreCase("MySQL"))
		{
			type = DriverType.MySQL;
		}
		else if(propertyValue.equalsIgnoreCase("SQLServer"))
		{
			type = DriverType.SQLServer;
		}
		else if(propertyValue.equalsIgnoreCase("Derby"))
		{
			type = DriverType.Derby;
		}
		else if(propertyValue.equalsIgnoreCase("Oracle"))
		{
			type = DriverType.Oracle;
		}
		else if(propertyValue.equalsIgnoreCase("PostgreSQL"))
		{
			type = DriverType.PostgreSQL;
		}
		else if(propertyValue.equalsIgnoreCase("Generic"))
		{
			type = DriverType.Generic;
		}
		else
		{
			throw ErrorMessages.createException("ConnectionException",
			"The value for Cache DB Type was not recognized: [{0}]. Possible values are 'MySQL', 'SQLServer', 'Oracle' and 'Generic'.",
			new Object[] { propertyValue });
		}
	}
	
	return type;
}

/*************************************
function createTempDatabase
**************************************/
TableCache createTempDatabase() throws Exception
{
	// The URL is built from the location (memory: by default) plus C and the user connection id,
	// so connection 3 gets jdbc:derby:memory:C3;create=true. Primary keys are not enforced in this
	// database.
	String tempDbLocation = this.getProperty("tempdblocation");
	
	try
	{
        if (tempDbLocation == null || tempDbLocation.length() <= 0) {
            // by default, we create the temp database in memory
            tempDbLocation = "memory:";
        }
		
		String suffix = 'C' + getUserConnectionKey();
		
		this.tempDatabase = new TableCache(ODataConnection.DERBY_DRIVER_CLASS, "jdbc:derby:" + tempDbLocation + suffix + ";create=true");
			
		CacheOptions options = new CacheOptions();
		options.setEnforcePrimaryKeys(false);
		tempDatabase.applyOptions(options);
		
		// open the temporary database
		tempDatabase.openConnection();
	}
	catch(Exception e)
	{
		logMessage("Temp database creation failed. Error: " + StringUtils.stackTraceOf(e), 3);
		throw ErrorMessages.createException("ConnectionException", "Temp database creation failed. Error: {0}", new Object[] {StringUtils.stackTraceOf(e)});
	}
	
	logMessage("Temp database created successfully.", 3);
	
	return this.tempDatabase;
}

/*************************************
function initFunctions
**************************************/
private void initFunctions() throws RsbException
{
	// SCOPE_IDENTITY is always registered; the registry is enabled only with SupportEnhancedSql.
	this.functionRegistry = new FunctionRegistry(this);
	functionRegistry.register("SCOPE_IDENTITY", new IdentityFunction(this));
	
	if(isSupportEnhancedSql())
	{
		this.functionRegistry.enable();
	}
}

/*************************************
function close
**************************************/
public void close() throws Exception
{
	// The registry entry is removed even when releasing resources fails. All properties are
	// cleared, so reopening needs them set again.
	try
	{
		// reset the schema 
		schemaProvider = null;
	
		resetState();
	
		isOpen = false;
	}
	finally
	{
		ConnectionRegistry.getInstance().unregister(poolKey);
	}
}

/*************************************
function disconnect
**************************************/
public void disconnect() throws Exception
{
	try
	{
		// sys_disconnect runs only on an open connection. The logger is released afterwards,
		// unless an error was thrown.
		if(isOpen)
		{
			// call the sys_disconnect file
			disconnectSys();
			close();
		}
	}
	catch(SQLException e)
	{
		logMessage("Failed to close OData connection. " + StringUtils.stackTraceOf(e), 1);
		throw e;
	}

	logMessage("Closed OData connection.", 1);
	
	Logger2.releaseLogger(loggerName);
	loggerName = null;
}

/*************************************
function resetState
**************************************/
protected void resetState() throws Exception {

    // Resources are released first, then the query processor is closed, and finally the property
    // table is replaced.
    releaseResources();

    if (queryProcessor != null) {
        queryProcessor.close();
    }

    // clear all the prior settings
    this.connectionProperties = new Hashtable<String, String>();
}

/*************************************
function releaseResources
**************************************/
protected void releaseResources() throws SQLException {

    // close the active prepared script if any
    if (activeScript != null) {
        // The active script is closed first.
        activeScript.close();
        activeScript = null;
    }

    if (schemaConnection != null) {
        schemaConnection.closeConnection();
    }

    // release the cache connection
    if (cacheConnection != null) {
        // The cache connection is released rather than closed, while the schema and temp databases
        // are closed. A temp database that fails to close is logged and raised as a
        // ConnectionWrapperException.
        cacheConnection.releaseConnection();
    }

    if (this.tempDatabase != null) {
        try {
            this.tempDatabase.closeConnection();
        } catch (Exception e) {
            logMessage("Temp database failed to close. Error: " + StringUtils.stackTraceOf(e), 3);
            throw new ConnectionWrapperException(ErrorMessages.createException("ConnectionException", "Temp database creation failed. Error: {0}",
                    new Object[] { StringUtils.stackTraceOf(e)}));
        }

        logMessage("Temp database closed successfully.", 3);
    }
}

/*************************************
function setActiveScript
**************************************/
public void setActiveScript(ActiveScript preparedScript) {
    this.activeScript = preparedScript;
}

/*************************************
function getLastResults
**************************************/
public List<Item> getLastResults(String tableName) {

    // An empty list is returned until setLastResults names a table. At verbosity 5 or more with a
    // log file, asking for that table, or for none, logs the last row as name : value pairs joined
    // by ;.
    if (StringUtils.isEmpty(lastResultName)) {
        return new ArrayList<Item>();
    }

    // log the last row, if any, when verbose logging to a file is enabled
    if ((tableName == null || tableName.equals("") || tableName.equalsIgnoreCase(lastResultName))
            && getVerbosity() >= 5 && !StringUtils.isEmpty(getLogFile()) && !lastResults.isEmpty()) {
        try {
            String values = "";
            Item lastRow = lastResults.get(lastResults.size() - 1);
            String[] names = lastRow.getNames();

            for (int i = 0; i < names.length; i++) {
                if (values.length() > 0) {
                    values += " ; ";
                }

                values += names[i] + " : " + lastRow.getValueAt(names[i], 0);
            }

            logMessage("[LastResults] " + values + "\r\n", 5);
        } catch (RsbException e) {
            // ignore
        }
    }

    return lastResults;
}

/*************************************
function getLastResultList
**************************************/
public List<Item> getLastResultList() {
    return lastResults;
}

/*************************************
function setLastResults
**************************************/
public void setLastResults(String tableName, List<Item> result) {

    this.lastResultName = tableName;
    this.lastResults = result;
}

/*************************************
function clearLastResults
**************************************/
public void clearLastResults() {

    lastResultName = null;
    lastResults = null;
    tableResultSet = null;
}

/*************************************
function getTableResultSet
**************************************/
public ResultSet getTableResultSet() {

    return tableResultSet;
}

/*************************************
function createTableResultSet
**************************************/
public void createTableResultSet(List<Item> result, List<Item> columns) throws RsbException {

    // A failed build is logged at level 1 and leaves the previous result set in place.
    try {
        tableResultSet = StatementFactory.createResultSet(result, columns, this);
    } catch (SQLException error) {
        logMessage(error.getMessage(), 1);
    }
}

/*************************************
function createKeyResultSet
**************************************/
public void createKeyResultSet(List<Item> rows, List<Item> columns) throws RsbException {
    // The result set lists the IsKey columns, with each data row cut down to them.
    List<Item> adoRows = new ArrayList<Item>();
    List<Item> keyColumns = new ArrayList<Item>();

    // Each data row is cut down to the key columns, and with no key columns the set is empty.
    for (Item column : columns) {
        if (BoolParser.parseBool(column.getValue("IsKey"))) {
            keyColumns.add(column);
        }
    }

    for (Item dataRow : rows) {
        RowWrapper row = new RowWrapper(new ItemData());
        row.setRawMode(true);

        for (Item keyColumn : keyColumns) {
            // Key values are looked up in each data row by the key column's COLUMN_NAME.
            String keyName = keyColumn.getValue("COLUMN_NAME");

            row.setValue(keyName, dataRow.getValue(keyName));
        }

        if (!keyColumns.isEmpty()) {
            adoRows.add(row);
        }
    }

    try {
        keyResultSet = StatementFactory.createResultSet(adoRows, keyColumns, this);
    } catch (SQLException error) {
        logMessage(error.getMessage(), 1);
    }
}

/*************************************
function getKeyResultSet
**************************************/
public ResultSet getKeyResultSet() {

    return keyResultSet;
}

/*************************************
function setCursorType
**************************************/
public void setCursorType(int type) {

    this.cursorType = type;
}

/*************************************
function getCursorType
**************************************/
public int getCursorType() {

    return cursorType;
}

/*************************************
function fetchNextPage
**************************************/
public List<Item> fetchNextPage(ActiveScript preparedScript)
        throws Exception {
    // The paging state kept on the prepared script lets paging go on across calls. The saved
    // source is restored, the saved parameters with their rows@next token are sent again, and the
    // next token is taken from the last row. The updated state, or null at the end, is stored back
    // on the script.
    ArrayList<Item> data = new ArrayList<Item>();

	// we get the nextpagestate from the cached prepared script
    if (preparedScript.nextPage == null) {
        return data;
    }

    nextPageState = preparedScript.nextPage;
    scriptSource = nextPageState.source;
    
    StringBuilder builder = new StringBuilder();
	
	Vector result = null;
	
	try
	{
        result = executeCall(nextPageState.name, nextPageState.params, HTTP_GET, CallType.CALL_TABLE_DATA);
		
        if (result.size() > 0) {
			Item lastRow = (Item)result.get(result.size() - 1);
			setNextPage(lastRow, nextPageState.params, nextPageState.name, nextPageState.source);
		} else 
		{
            clearNextPage();
        }

		preparedScript.nextPage = nextPageState;
    } catch (Exception ex) {
        builder.append("Error: " + StringUtils.stackTraceOf(ex));
        
        logMessage(builder.toString(),1);
        
        throw ex;
    }
    
    // Logging and formula evaluation happen only after a successful fetch.
    onPageFetched(0,result.size());
    
	return evaluateScriptTables(RowFactory.createRows(result));
}

/*************************************
function prepareScript
**************************************/
ActiveScript prepareScript(IdentifierUtil script, List<ColumnFill> fills) throws Exception {

    return schemaReader.buildScript(script, fills);
}

/*************************************
function syncSchemas
**************************************/
void syncSchemas() throws Exception
{	
	// Runs only when a sync target is set and has no system tables yet, so a target is filled
	// once: tables first, then views, then procedures with their parameters.
	if(syncTarget != null)
	{
		if(!syncTarget.hasSystemTables())
		{
			// sync the schemas
			syncTarget.createSystemTables();
			
			// sync all the tables
			List<String> tables = new ArrayList<String>();
			
			for(Item item : getTableSchema(null))
			{
				tables.add(ColumnInfo2.getTableName(item));
			}
			
			for(String table : tables)
			{
				List<Item> schema = getAdoNetSchema(table);
				syncTarget.registerTable(table, false, schema);
			}

			List<String> views = new ArrayList<String>();

			for(Item item : getViewSchema(null))
			{
				views.add(ColumnInfo2.getTableName(item));
			}
			
			for(String view : views)
			{
				List<Item> schema = getAdoNetSchema(view);
				syncTarget.registerTable(view, true, schema);
			}
			
			// sync all the procedures
			List<Item> storedprocedures = getStoredProcedures();
			
			for(Item sp : storedprocedures)
			{
				String procedureName = sp.getValue("TableName");
				List<Item> parameters = getProcedureParameters(procedureName);
				
				syncTarget.registerProcedure(procedureName, parameters);
			}
		}
	}
}

/*************************************
function setFlatResults
**************************************/
public void setFlatResults(boolean value)
{
	flatResults = value;
}

/*************************************
function isFlatResults
**************************************/
public boolean isFlatResults()
{
	return flatResults;
}

/*************************************
function listProcedures
**************************************/
public List<Item> listProcedures(String tableName) throws Exception
{
	// An empty name lists every procedure; otherwise only the one whose name matches, in any case.
	List<Item> fullList =  new ArrayList<Item>();	
	List<Item> procedures = getTablesOfType(TableType.ST_STORED_PROCEDURE);
	
	for(int i=0; i< procedures.size(); i++)
	{
		String procedureName = procedures.get(i).getValue("TableName");
		
		if(StringUtils.isEmpty(tableName) || tableName.equalsIgnoreCase(procedureName))
		{
			fullList.add(ColumnInfo2.buildProcedureRow(procedureName));
		}
	}
	
	return fullList;
}

/*************************************
function getProcedureParameters
**************************************/
public List<Item> getProcedureParameters(String tableName) throws Exception {

    // Input rows become parameter rows. Names containing * are skipped, and ParameterName is used
    // when info:name is missing. For procedure GetOrders and input Top the row gets Id
    // [GetOrders][@Top] and ParameterName @Top, with type string when xs:type is missing; ordinals
    // run 0, 1, 2 across the kept inputs.
    List<Item> result = new ArrayList<Item>();
    Item row = null;
    List<Item> parameters = getProcedureSchema(tableName);
    int ordinal = 0;

    for (int i = 0; i < parameters.size(); i++) {
        Item parameter = parameters.get(i);

        // simply convert the entries and return them
        if (parameter.getValue("info:type").toUpperCase().equals("INPUT")) {
            String param = parameter.getValue("info:name");

            if (param != null && param.contains("*")) {
                continue;
            } else if (param == null) {
                param = parameter.getValue("ParameterName");
            }

            String xsType = parameter.getValue("xs:type");

            if (param != null) {
                row = RowFactory.newRow();
                row.setValue("Id", "[" + tableName + "][@" + param + "]");
                row.setValue("ProcedureName", tableName);
                row.setValue("ParameterName", "@" + param);
                row.setValue("DataType", xsType == null || xsType.equals("") ? "string" : xsType);
                row.setValue("SystemDataType", xsType == null || xsType.equals("") ? "string" : xsType);
                row.setValue("Description", parameter.getValue("info:description"));
                row.setValue("Direction", "IN");
                row.setValue("Ordinal", "" + (ordinal++));
                row.setValue("Scale", "" + ColumnInfo2.getDefaultScale(row));
                result.add(row);
            }
        }
    }

    return result;
}

/*************************************
function getProcedureSchema
**************************************/
public List<Item> getProcedureSchema(String tableName) throws Exception {

    // When sys_sps exists it is asked with sp set to the procedure name. Otherwise a procedure
    // listed among the scripts has its .rsb info read, and any other name is asked directly for
    // its info.
    List<Item> result = new ArrayList<Item>();
    String schemaFile = "sys_sps.rsd";
    if (StringUtils.fileExists(StringUtils.combinePath(getDataFolder(), schemaFile)) || getSchemaProvider().hasScript(schemaFile)) {
        Hashtable params = new Hashtable();
        String file = StringUtils.combinePath(getDataFolder(), schemaFile);
        params.put("sp", tableName);

        ItemReference scriptReference = null;

        if (ConfigStore.scriptCache != null) {
            if (ConfigStore.scriptCache.containsKey(file)) {
                scriptReference = (ItemReference) ObjectUnwrapper.unwrap(ConfigStore.scriptCache.get(file));
            }
        }

        if (scriptReference == null) {
            Vector data = executeCall(file, params, HTTP_GET, CallType.CALL_TABLE_DATA);
            result = RowFactory.createRows(data);
        } else {
            Vector data = executeCallWithScript(scriptReference, params, HTTP_GET, CallType.CALL_TABLE_DATA);
            result = RowFactory.createRows(data);
        }
    } else {
        // if the file is not there, we read the metadata from the procedure itself
        List<Item> procedures = getTablesOfType(TableType.ST_STORED_PROCEDURE);
        List<String> procedureNames = new ArrayList<String>();

        for (int i = 0; i < procedures.size(); i++) {
            procedureNames.add(procedures.get(i).getValue("TableName").toUpperCase());
        }

        if (procedureNames.contains(tableName.toUpperCase())) {
            result = getRsdRows(tableName, false);
        } else {
            result = getScriptInfoRows(tableName);
        }
    }

    return result;
}

/*************************************
function getPersistedProperties
**************************************/
public Hashtable getPersistedProperties()
{
	// Keys starting with _persist_ are returned without the prefix, so _persist_token becomes
	// token.
	Enumeration enumerator = connectionProperties.keys();
	Hashtable properties = new Hashtable();
	
	while(enumerator.hasMoreElements())
	{
		String currentKey = (String)enumerator.nextElement();
		
		if(currentKey.startsWith("_persist_"))
		{
			properties.put(currentKey.substring("_persist_".length()), connectionProperties.get(currentKey));
		}
	}
	
	return properties;
}

/*************************************
function isQueryPassthrough
**************************************/
public boolean isQueryPassthrough()
{
	boolean result = parseBooleanProperty(getProperty("QueryPassthrough"));
	
	if(!result)
	{
		// without the property, the query is passed through when SQL parsing is disabled
		result = !ConfigStore.settings.getBooleanSetting("ParseSql", true);
	}
	
	return result;
}

/*************************************
function isNormalizeQuery
**************************************/
public boolean isNormalizeQuery() {
	
	// False unless NormalizeQuery is set and parses as true.
	boolean result = false;
	
	String value = getProperty("NormalizeQuery");
	
	if(value != null && value.length() > 0)
	{
		result = parseBooleanProperty(value);
	}
	
	return result;
}

/*************************************
function setQueryPassthrough
**************************************/
public void setQueryPassthrough(boolean value)
{
	setProperty("QueryPassthrough", ""+value);
}

/*************************************
function isAutoCache
**************************************/ 
public boolean isAutoCache()
{
	return parseBooleanProperty(this.getProperty("AutoCache"));
}

/*************************************
function isSupportEnhancedSql
**************************************/
public boolean isSupportEnhancedSql() {

    try {
        return getBooleanProperty(SUPPORT_ENHANCED_SQL, false);
    } catch (Exception e) {
        return false;
    }
}

/*************************************
function getPreloadDataLocation
**************************************/
public String getPreloadDataLocation() {

    return getProperty(ODataConnection.PRELOAD_DATA_LOCATION);
}

/*************************************
function isOpen
**************************************/
public boolean isOpen() {
    return isOpen;
}

/*************************************
function logMessage
**************************************/
public void logMessage(String message, int verbosity) {
	
	// The file logger receives every message together with the connection id. The listener only
	// gets messages at -1 or at most the configured verbosity, so level 3 is dropped at the
	// default verbosity 1. Logging errors are swallowed, so logging does not break a call.
	try {
		
		if(loggerName != null) {
			Logger2.getLogger(loggerName).log(verbosity, "[Connection: {0}]\t{1}", new String[] { getUserConnectionKey(), message } );
		}
		
		if (logListener == null) {
			return;
		}
	
		if (verbosity == -1 || verbosity <= getVerbosity()) {
			logListener.onLog(message);
		}
	}
	catch(Exception e) {
		// ignore
	}
}

/*************************************
function initLogger
**************************************/
private void initLogger() {

    // Without a log file no logger is made and loggerName stays null, which logMessage and
    // executeRequest check.
    try {
        String logFilePath = getLogPath();

        if (logFilePath != null && logFilePath.length() > 0) {
            this.loggerName = Logger2.createLogger(logFilePath, getVerbosity(), getMaxLogFileSize())
                    .build();
        }
    } catch (Exception e) {
        // ignore any errors
    }
}

/*************************************
function getLogPath
**************************************/
private String getLogPath() throws Exception {

    // A set log file is joined onto the location, or onto the current folder when there is no
    // location.
    String filePath = getLogFile();

    if (filePath != null && filePath.length() > 0) {
        filePath = StringUtils.combinePath(getLocationOrCurrentDir(), filePath);
    }

    return filePath;
}

/*************************************
function setQueryCacheSize
**************************************/
public void setQueryCacheSize(int queryCacheSize) throws Exception
{   
    // A changed size is stored as the QueryCache property. A positive size attaches the cache
    // shared under the connection key, and zero or less detaches it.
    if(this.queryCacheSize != queryCacheSize)
    {
    	this.queryCacheSize = queryCacheSize;

		// store the new size as a property
        setProperty("QueryCache", this.queryCacheSize > 0 ? queryCacheSize + "" : null);
    }
	
	if(this.queryCacheSize > 0)
	{
		if(queryCache == null)
		{
			queryCache = QueryCache.getCache(this.connectionKey);
		
			if(queryCache == null)
			{
				queryCache = QueryCache.createCache(this.connectionKey);
			}
		}
	}
	else
	{
		this.queryCache = null;
	}
}

/*************************************
function createCacheDatabase
**************************************/
TableCache createCacheDatabase() throws Exception
{
	// The cache database logs through this connection, which implements CacheLogger.
	TableCache db = new TableCache(this.getCacheDriver(), this.getCacheConnectionString(), this.getCacheDbType(), this.buildCacheOptions());
	
	db.logger = this;
	
	return db;
}

/*************************************
function cachedRows
**************************************/
// The rows a SELECT gets without the service: its result kept in the query cache (QueryCache
// seconds), else, Offline, the rows of its table in the cache database; null otherwise.
List<Item> cachedRows(IdentifierUtil script) throws Exception
{
	List<Item> rows = queryCache == null ? null : queryCache.get(queryKey(script), queryCacheSize);
	
	// The query cache is checked first; the cache database is read only when offline.
	if(rows == null && isOffline())
	{
		rows = evaluateScriptTables(readCachedRows(script));
	}
	
	return rows;
}

/*************************************
function keepRows
**************************************/
// With the query cache, AutoCache or a CACHE statement, every page of the result is read, kept in
// the query cache and mirrored into the cache database; the rows are returned.
List<Item> keepRows(IdentifierUtil script, ActiveScript active, List<Item> rows) throws Exception
{
	boolean mirror = isAutoCache() || "CACHE".equals(script.kind);
	
	if(queryCache == null && !mirror)
	{
		return rows;
	}
	
	// A copy is filled so the caller's list stays unchanged. Every remaining page is fetched
	// first, so pages of 100, 100 and 20 give 220 rows to keep.
	rows = new ArrayList<Item>(rows);
	
	while(active.nextPage != null)
	{
		rows.addAll(fetchNextPage(active));
	}
	
	if(queryCache != null)
	{
		queryCache.put(queryKey(script), rows);
	}
	
	if(mirror)
	{
		cacheRows(active.tableName, active.columns, rows, false);
	}
	
	return rows;
}

/*************************************
function queryKey
**************************************/
private static String queryKey(IdentifierUtil script)
{
	// The key joins the query text, the limit and each WHERE value with |, so text Q with limit 10
	// and one value 5 gives Q|10|5. Queries that differ only in their values get different keys.
	StringBuilder key = new StringBuilder(script.getQueryText()).append('|').append(script.limit);
	
	for(IdentifierUtil.Condition c : script.where)
	{
		key.append('|').append(c.value);
	}
	
	return key.toString();
}

/*************************************
function cacheRows
**************************************/
// Saves the rows by their key columns into the table of the cache database, made from the
// columns, or with delete set removes them; the change log (ReplicationLogFolder) gets one change
// set for them.
void cacheRows(String tableName, List<Item> columns, List<Item> rows, boolean delete) throws Exception
{
	// Without a cache database nothing is written, and a delete on a table that is not cached is
	// skipped.
	if(cacheConnection == null || (delete && !cacheConnection.tableExists(tableName)))
	{
		return;
	}
	
	KeyInfo schema = new KeyInfo();
	schema.tableInfo.keyColumns = new ArrayList<KeyColumn>();
	
	for(Item column : columns)
	{
		// Each column becomes a KeyColumn built from COLUMN_NAME, TYPE_NAME and COLUMN_SIZE, the
		// size being 0 when missing or not a number. Key columns are also listed in keyColumns.
		KeyColumn c = new KeyColumn();
		c.name = c.sourceName = column.getValue("COLUMN_NAME");
		c.dataType = column.getValue("TYPE_NAME");
		c.size = parseIntProperty(column.getValue("COLUMN_SIZE"), 0);
		c.key = ColumnInfo2.isKey(column);
		schema.columns.add(c);
		
		if(c.key)
		{
			schema.tableInfo.keyColumns.add(c);
		}
	}
	
	ResultSet rs = StatementFactory.createResultSet(rows, columns, this);
	boolean success = false;
	
	// The change set opens before caching starts and closes after caching ends. Both ends run even
	// when saving fails, so the log file is kept only when every row was handled.
	beginChangeSet(tableName, schema, false);
	
	try
	{
		cacheConnection.beginCaching(tableName, schema, true, false, this);
		
		while(rs.next())
		{
			if(delete)
			{
				cacheConnection.delete(rs);
			}
			else
			{
				cacheConnection.save(rs);
			}
		}
		
		success = true;
	}
	finally
	{
		cacheConnection.endCaching(!success);
		endChangeSet(tableName, success);
	}
}

/*************************************
function readCachedRows
**************************************/
// The rows of the statement's table in the cache database that its WHERE selects, in its ORDER BY,
// from its OFFSET up to its LIMIT; the values go as parameters.
private List<Item> readCachedRows(IdentifierUtil script) throws Exception
{
	CacheConnection db = cacheConnection.getConnection();
	
	// opened first: the names are quoted as the database stores them
	cacheConnection.openConnection();
	
	StringBuilder sql = new StringBuilder("SELECT * FROM " + db.quote(script.getSelectStatement().tableName));
	
	for(int i = 0; i < script.where.size(); i++)
	{
		IdentifierUtil.Condition c = script.where.get(i);
		// Each condition adds its join, its parentheses, the quoted column and a ? placeholder,
		// with != written as <>. Id > 5 AND Name != x gives WHERE Id > ? AND Name <> ?, with the
		// column names quoted.
		sql.append(i == 0 ? " WHERE " : " " + c.join + " ").append(c.open).append(db.quote(c.column)).append(c.op.equals("!=") ? " <> ?" : " " + c.op + " ?").append(c.close);
	}
	
	for(int i = 0; i < script.orderBy.size(); i++)
	{
		String[] order = script.orderBy.get(i).split(" ");
		// Any second word in an ORDER BY item, as in Date DESC, makes it descending.
		sql.append(i == 0 ? " ORDER BY " : ", ").append(db.quote(order[0])).append(order.length > 1 ? " DESC" : "");
	}
	
	List<Item> rows = new ArrayList<Item>();
	
	try(java.sql.PreparedStatement ps = db.prepareStatement(sql.toString(), false))
	{
		for(int i = 0; i < script.where.size(); i++)
		{
			ps.setObject(i + 1, script.where.get(i).value);
		}
		
		ResultSet rs = ps.executeQuery();
		
		// OFFSET and LIMIT are applied while reading. With offset 2 and limit 1 the first two rows
		// are skipped and the third is returned; a negative limit reads to the end.
		for(int skip = script.offset; rs.next() && (script.limit < 0 || rows.size() < script.limit); skip--)
		{
			if(skip > 0)
			{
				continue;
			}
			
			Item row = new Item();
			
			for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			{
				// NULL columns are left out of the row.
				if(rs.getObject(i) != null)
				{
					row.setValue(rs.getMetaData().getColumnName(i), rs.getString(i));
				}
			}
			
			rows.add(row);
		}
	}
	finally
	{
		// The cache connection is released even when the query fails.
		cacheConnection.releaseConnection();
	}
	
	return rows;
}

/*************************************
function connectPool
**************************************/
void connectPool() throws Exception {

    // Runs sys_connect once at open when connection pooling is enabled, preferring the cached
    // parsed script. Without sys_connect it does nothing.
    String schemaFile = "sys_connect.rsd";
    if (StringUtils.fileExists(StringUtils.combinePath(getDataFolder(), schemaFile)) || getSchemaProvider().hasScript(schemaFile)) {
        String file = StringUtils.combinePath(getDataFolder(), schemaFile);
        ItemReference scriptReference = null;

        if (ConfigStore.scriptCache != null) {
            if (ConfigStore.scriptCache.containsKey(file)) {
                scriptReference = (ItemReference) ObjectUnwrapper.unwrap(ConfigStore.scriptCache.get(file));
            }
        }

        if (scriptReference == null) {
            executeCall(file, null, HTTP_GET, CallType.CALL_CONNECT);
        } else {
            executeCallWithScript(scriptReference, null, HTTP_GET, CallType.CALL_CONNECT);
        }
    }
}

/***************************************
function create
****************************************/
public static CallListener create(String cacheLocation, String script) throws Exception
{
	return createConnection(cacheLocation, script, null);
}

/***************************************
function createConnection
****************************************/
public static CallListener createConnection(String cacheLocation, String script, String settings) throws Exception {

    // Builds a preload connection: the settings are parsed, a cache location forces metadata
    // caching into the cache database, the connection is opened and the script executed. Each
    // table of the statement then has its raw script columns put into the script source's column
    // cache, and a table that fails is reported as not found.
    ODataConnection connection = new ODataConnection();

    if (settings != null) {
        Hashtable values = BoolParser.parseProperties(settings);
        Enumeration enumerator = values.keys();

        while (enumerator.hasMoreElements()) {
            String key = (String) enumerator.nextElement();

            connection.setProperty(key, (String) values.get(key));
        }
    }

    if (!StringUtils.isEmpty(cacheLocation)) {
        // force the cache to be used
        connection.setProperty(ODataConnection.CACHE_METADATA, "true");
        connection.setProperty("cachelocation", cacheLocation);
    }

    connection.preloadMode = true;

    CommandBuilder builder = new CommandBuilder();

    builder.setConnection(connection);

    QueryExecutor executor = new QueryExecutor(connection);
    executor.builder = builder;
    connection.open();

    // parse the script
    IdentifierUtil parsedScript = IdentifierUtil.parse(script);

    executor.execute(parsedScript);

    Enumeration enumerator = parsedScript.query.statement.keys();

    while (enumerator.hasMoreElements()) {
        String key = (String) enumerator.nextElement();

        // get the columns with metadata
        try {
            // Direction 1 gives the raw script schema.
            List<Item> columns = connection.getKeyReferences(key, 1);
            connection.scriptSource.columnCache
                    .put(key.toLowerCase(), columns);
        } catch (Exception e) {
            throw ErrorMessages.createException("GetTableColumns",
                    "The table '{0}' was not found in the metadata database.",
                    new Object[] { key });
        }
    }

    return connection.scriptSource;
}

/***************************************
function setAutoCommit
****************************************/
public void setAutoCommit(boolean autoCommit) throws Exception {

    // Like the other transaction calls, this runs sys_transaction with a Verb parameter and does
    // nothing when the provider has no such script.
    String sysTable = "sys_transaction";
    Hashtable params = new Hashtable();
    params.put("Verb", "SETAUTOCOMMIT");
    params.put("AutoCommit", autoCommit ? "true" : "false");
    this.executeSysTransaction(sysTable, params, HTTP_GET, CallType.CALL_OPERATION);
}

/***************************************
function getAutoCommit
****************************************/
public boolean getAutoCommit() throws Exception {

    // Defaults to true when there is no script, no row, or no parseable autocommit value.
    String sysTable = "sys_transaction";
    Hashtable params = new Hashtable();
    params.put("Verb", "GETAUTOCOMMIT");
    Vector result = this.executeSysTransaction(sysTable, params, HTTP_GET, CallType.CALL_OPERATION);
    if (result != null && result.size() > 0) {
        return StringUtils.parseBoolean(((Item) result.get(0)).getValue("autocommit"), true);
    } else {
        return true;
    }
}

/***************************************
function setIsolationLevel
****************************************/
public void setIsolationLevel(int level) throws Exception {

    String sysTable = "sys_transaction";
    Hashtable params = new Hashtable();
    params.put("Verb", "SETISOLATIONLEVEL");

    // ISOLATION_DEFAULT is sent as REPEATABLE READ. The chaos and snapshot levels, and any other
    // value, raise Feature is not supported.
    switch (level) {
    case ISOLATION_DEFAULT:
    case ISOLATION_REPEATABLE_READ:
        params.put("IsolationLevel", "REPEATABLE READ");
        break;

    case ISOLATION_READ_COMMITTED:
        params.put("IsolationLevel", "READ COMMITTED");
        break;

    case ISOLATION_READ_UNCOMMITTED:
        params.put("IsolationLevel", "READ UNCOMMITTED");
        break;

    case ISOLATION_SERIALIZABLE:
        params.put("IsolationLevel", "SERIALIZABLE");
        break;

    default:
        throw new ConnectionWrapperException(ErrorMessages.createException("ConnectionException", "Feature is not supported.", new Object[] { "" }));
    }

    this.executeSysTransaction(sysTable, params, HTTP_GET, CallType.CALL_OPERATION);
}

/***************************************
function beginTransaction
****************************************/
public void beginTransaction() throws Exception {

    String sysTable = "sys_transaction";
    Hashtable params = new Hashtable();
    params.put("Verb", "BEGIN");
    this.executeSysTransaction(sysTable, params, HTTP_GET, CallType.CALL_OPERATION);
}

/***************************************
function commitTransaction
****************************************/
public void commitTransaction() throws Exception {

    String sysTable = "sys_transaction";
    Hashtable params = new Hashtable();
    params.put("Verb", "COMMIT");
    this.executeSysTransaction(sysTable, params, HTTP_GET, CallType.CALL_OPERATION);
}

/***************************************
function rollbackTransaction
****************************************/
public void rollbackTransaction() throws Exception {

    String sysTable = "sys_transaction";
    Hashtable params = new Hashtable();
    params.put("Verb", "ROLLBACK");
    this.executeSysTransaction(sysTable, params, HTTP_GET, CallType.CALL_OPERATION);
}

/***************************************
function executeSysTransaction
****************************************/
private Vector executeSysTransaction(String tableName, Hashtable params, int method, CallType callType) throws Exception {

    // Returns null when neither the data folder nor the schema provider has the script;
    // getAutoCommit then reports true.
    String schemaFile = tableName + "." + "rsd";
    if (!(StringUtils.fileExists(StringUtils.combinePath(getDataFolder(), schemaFile)) || getSchemaProvider().hasScript(schemaFile))) {
        // if the file is not there, we don't do anything
        return null;
    }

    String file = StringUtils.combinePath(getDataFolder(), schemaFile);
    ItemReference scriptReference = null;

    if (ConfigStore.scriptCache != null) {
        if (ConfigStore.scriptCache.containsKey(file)) {
            scriptReference = (ItemReference) ObjectUnwrapper.unwrap(ConfigStore.scriptCache.get(file));
        }
    }

    if (scriptReference == null) {
        return executeCall(file, params, method, callType);
    } else {
        return executeCallWithScript(scriptReference, params, method, callType);
    }
}

/*******************************************
function setLogListener
********************************************/
public void setLogListener(LogListener listener) 
{
	this.logListener = listener;
}

/*************************************
function onPageFetched
**************************************/
public void onPageFetched(int firstResult, int currentCount) {
	
	// rowsReturned adds up over pages. A page line is logged while more pages follow, or once the
	// total exceeds this page's count, which happens on later pages. The summary line is logged
	// when no next page remains, so pages of 100, 100 and 50 log three page lines and then 250
	// results.
	StringBuilder builder = new StringBuilder();

	IdentifierUtil script = scriptSource.getScript();
	
	rowsReturned += currentCount;
	
	if(nextPageState != null || currentCount < rowsReturned)
	{
		builder.append("Page successful: " + currentCount + " results (" + (System.currentTimeMillis() - lastCallTime) + " ms) ");
		
		if(nextPageState != null)
		{
			builder.append("NextPage: [" + nextPageState.token + "]. ");
		}
		
		logMessage(builder.toString(), 2);	
		builder.setLength(0);
	}
	
	if(nextPageState == null)
	{
		builder.append("Executed query: [" + script.getQueryText() + "].");
		
		// firstResult 2 marks a schema-only run.
		if(firstResult == 2)
		{
			builder.append(" Mode: [Schema Only].");
		}
		
		builder.append(" Success: ");
		
		if(script.getSelectStatement() != null)
		{
			builder.append(rowsReturned + " results ");
		}
		
		builder.append("(").append(System.currentTimeMillis() - startTime).append(" ms)");
		
		logMessage(builder.toString(), 1);
	}
}
}
