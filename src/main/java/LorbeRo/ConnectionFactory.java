/*
 * Static helpers that connect a CallHandler request to an ODataConnection. getDataConnection finds
 * a connection already registered for the session, and createConnection builds one from a
 * connection string. getQueryParameters and getStoredProcedureParameters turn "param:" inputs into
 * QueryParam lists. executeQuery and executeQueryWithKeys run a query through a QueryExecutor, and
 * readResultSetColumns and readResultRows copy the returned rows into the handler's output,
 * calling pushRow once per row. Exceptions raised along these paths are rethrown as RsbException,
 * carrying only the message text.
 */
package LorbeRo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ConnectionFactory 
{
    public static final String EMPTY = "";
    
    public static final String CONNECTION_DESC = "<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>";
    public static final String PARAM_DESC = "<input name='param:*' desc='The parameters for the Query.'/>";
    
    /**
     * Copies every attribute of src onto dst. The value is always read under the full source name,
     * while the target name may be shortened as described below.
     */
    static void copyProperties(Item src, Item dst)
        throws RsbException
    {
        String[] names = src.getAttrNames();
        for ( int i = 0; i < names.length; i++)
        {            
            String name = names[i];
            int ix = name.indexOf(':');
            // the ':' separator stays part of the copied name
            if (ix <= 0)
                ix = 0;
            // For example, "param:id" gives ix 5 and is copied as ":id". A name with no colon, or
            // one that starts with a colon, gives ix 0 and is copied whole.
            name = name.substring(ix);
            dst.setAttribute(name, src.getAttribute(names[i]));
        }
    }
    
    
    /**
     * Returns the connection registered under the "_hashcode" attribute of the session's
     * "_connection" item. Throws when there is no LanguageService, no such item, or nothing
     * registered; the error then shows the hash, or an empty string.
     */
    static ODataConnection getDataConnection(CallHandler callhandler)
        throws RsbException
    {
        Object obj = callhandler.getService("language.service");        
        ODataConnection oc = null;
        String connection = EMPTY;
        if ((obj != null) && (obj instanceof LanguageService))
        {
            Item cp = ((LanguageService)obj).getItem("_connection");
            if (cp != null)
            {
                connection = cp.getAttribute("_hashcode");
                ConnectionRegistry registry = ConnectionRegistry.getInstance();
                oc = registry.get(connection);                
            }
        }
               
        if (oc == null)
            throw ErrorFactory.create("providercore", "Unable to open the connection [{0}].", new Object[] {connection});        
                    
        return oc;
    }    
    
    static ODataConnection createConnection(String sConnString)
        throws RsbException
    {
        ODataConnection conn = new ODataConnection();
        try {
            // The connection string is split into a key/value table. Because it comes from a
            // Hashtable, the order in which keys are applied is unspecified.
            Hashtable connhash = BoolParser.parseProperties(sConnString);
            Enumeration keys = connhash.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                String value = (String)connhash.get(key);
                // Spaces are removed from keys, so a key written as "Normalize Query" is stored as
                // "NormalizeQuery".
                key = key.replace(" ", "");
                conn.setProperty(key, value);
            }
            conn.loadSettingsProperties();

            // The normalization defaults are set after loadSettingsProperties(), so it sees only the
            // values taken from the string.
            if (StringUtils.isNullOrEmpty(conn.getProperty("Normalizeschema")))
            {
                conn.setProperty("NormalizeSchema", "true");
            }
            if (StringUtils.isNullOrEmpty(conn.getProperty("NormalizeQuery")))
            {
                conn.setProperty("NormalizeQuery", "true");
            }
        } catch(Exception ex) {
            // Every failure is reported under "getconnection" with only the message text; the
            // cause's type and stack trace are not kept.
            throw new RsbException("getconnection", ex.getMessage());
        }
        return conn;
    }

    /**
     * Builds one QueryParam for each input whose name matches "param:*". The returned list is
     * empty when nothing matches or when select returns null.
     */
    public static List<QueryParam> getQueryParameters(CallHandler callhandler)
        throws RsbException
    {
        List<QueryParam> queryparams = new ArrayList<QueryParam>();
        String[] paramnames = callhandler.getInputItem().select("param:*");        
        if ((paramnames != null) && (paramnames.length > 0))
        {
            for (int i = 0; i < paramnames.length; i++)
            {
                String paramname = paramnames[i];
                // Strips the 6-character prefix, so "param:id" becomes parameter "id" with the
                // value of input "param:id".
                String name = paramname.substring("param:".length());                
                String paramvalue = callhandler.getInput(paramname);
                    
                QueryParam qp = new QueryParam(name, paramvalue);
                // Every ad-hoc parameter is typed "string", whatever its value looks like.
                qp.dataType = "string";
                queryparams.add(qp);
            }
        }
        return queryparams;      
        
    }

    public static List<QueryParam> getStoredProcedureParameters(CallHandler callhandler) 
        throws RsbException
    {
        List<QueryParam> queryparams = new ArrayList<QueryParam>();
               
        // Without a table path, no procedure parameters are described and an empty list is
        // returned.
        String proctablepath = callhandler.getInfo().getAttribute("odata:tablepath");
        if (!StringUtils.isNullOrEmpty(proctablepath))
        {                   
            Item filter = callhandler.newItem();
            filter.setAttribute("@info", EMPTY);
            final List<Item> params = new ArrayList<Item>();
            // Fetches the parameter description rows by calling the table path with an "@info"
            // filter. The loop below reads params after call returns, so it relies on all rows
            // having been added by then.
            callhandler.call(proctablepath, filter, new Callback() {
                public void addRow(Item row) { params.add(row); }
            });
            for(Item p: params)
            {
                String paramtype = p.getAttribute("info:type");            
                if (paramtype != null)
                {
                    // Input parameters must have a non-empty "param:<name>" input, otherwise the
                    // whole call throws. Output parameters carry a null value. Rows of any other
                    // type, or with no "info:type", are skipped. The list keeps the order in which
                    // the rows arrived.
                    if (paramtype.equals("input"))
                    {
                        String name = p.getAttribute("info:name");
                        String paramvalue =  callhandler.getInput("param:" + name);
                        if (StringUtils.isNullOrEmpty(paramvalue))
                        {
                            throw new RsbException("GetStoredProcedureParameters", "The Parameter '" + name + "' is required");
                        }
                                               
                        QueryParam qp = new QueryParam(name, paramvalue);
                        qp.dataType = p.getAttribute("info:datatype");
                        qp.direction = 0; // input
                        queryparams.add(qp);
                    } else if (paramtype.equals("output"))
                    {
                        String name = p.getAttribute("info:name");
                        QueryParam qp = new QueryParam(name, null);
                        qp.dataType = p.getAttribute("info:datatype");
                        qp.direction = 1; // output
                        queryparams.add(qp);
                    }                
                }
            }    
        }    
        return queryparams;      
        
    }
    
    static void readResultSet(ActiveScript result, CallHandler output)
        throws RsbException
    {  
        ConnectionFactory.readResultSetColumns(result, output, null);
    }

    /**
     * Writes per-column metadata to the info item as "prov:<column>@..." attributes, then one
     * output row per result row. Returns without writing anything, "prov:count" included, when result
     * is not a CursorResultSet.
     */
    static void readResultSetColumns(ActiveScript result, CallHandler output, Vector vCols)
        throws RsbException
    {  
        int count = 0;
        Item colitem = output.getInfo();
        String colnames = EMPTY;
                
        if (!(result instanceof CursorResultSet))
            return;
        
        try             
        {            
            CursorResultSet set = (CursorResultSet)result;        
            ResultSetMetadataWrapper wrapper = (ResultSetMetadataWrapper)set.getMetaData();
            List<String> lcols = new ArrayList<String>();
                        
            // Metadata columns are 1-based; lcols keeps the same columns in the same order, but
            // 0-based.
            for(int i = 1; i <= wrapper.getColumnCount(); i++)
            {
                String columnname;
                Object coltype, sBaseTable;
                int columnordinal;
                boolean iskey, hiddencol;
            
                Hashtable cminfo = wrapper.getColumnInfo(i);
                // The normalized name is used both in the "prov:" attribute keys and as the output
                // field name. A missing COLUMN_NAME throws here and is rewrapped below.
                columnname = StringUtils.normalizeName(cminfo.get("COLUMN_NAME").toString());
                coltype = cminfo.get("TYPE_NAME");
                sBaseTable = cminfo.get("TABLE_NAME");
                columnordinal = Integer.valueOf(cminfo.get("ORDINAL_POSITION").toString());
                Object oKey = cminfo.get("ISKEY");
                // Falls back to the "IsKey" spelling when "ISKEY" is absent. If both are missing
                // the column is not a key, and only a value whose text is "true", in any case,
                // counts as a key.
                if (cminfo.get("ISKEY") == null)
                    oKey = cminfo.get("IsKey");
                iskey = oKey == null? false: Boolean.valueOf(oKey.toString()).booleanValue();
                // A column is hidden only if vCols holds exactly its normalized name.
                hiddencol = (vCols != null)?  vCols.contains(columnname) : false;
                                
                lcols.add(columnname);                
                // Builds a comma list without a leading comma; for example, columns id then name
                // give "id,name".
                if (colnames.length() > 0)
                    colnames += ",";
                colnames += columnname;
                // String concatenation turns a missing TYPE_NAME or TABLE_NAME into the text
                // "null".
                colitem.setAttribute("prov:" + columnname + "@type", coltype + "");
                colitem.setAttribute("prov:" + columnname + "@iskey", iskey + "");
                colitem.setAttribute("prov:" + columnname + "@hidden", hiddencol + "");
                colitem.setAttribute("prov:" + columnname + "@ordinal", columnordinal + "");
                colitem.setAttribute("prov:" + columnname + "@basetable", sBaseTable + "");
            }
            
            colitem.setAttribute("prov:columnnames", colnames);
            
            while(set.next())
            {
                for(int i = 0; i < lcols.size(); i++)
                {                    
                    // Column i+1 of the result set matches lcols entry i.
                    Object val = set.getObject(i+1);
                    output.setOutput(lcols.get(i), val == null? null: StringUtils.toText(val));
                }
                // The counter advances before pushRow, once per result row, so the final count
                // equals the number of rows pushed.
                count++;
                output.pushRow();
            }
        }
        catch(Exception ex)
        {
            // Throwing here skips the "prov:count" write below, so a failed read leaves no count.
            throw new RsbException("provider", ex.getMessage());
        }
        colitem.setAttribute("prov:count", count + "");
    }
    
    static void readResultRows(ActiveScript result, CallHandler output)
        throws RsbException
    {  
        // Handles only java.sql.ResultSet values; for anything else nothing is written. Unlike
        // readResultSetColumns, it writes no column metadata and no count.
        if (!(result instanceof ResultSet))
            return;
        
        try  
        {            
            List<String> lcols = new ArrayList<String>();
            ResultSet set = (ResultSet)result;
            ResultSetMetaData meta = set.getMetaData();
            for(int i = 1; i <= meta.getColumnCount(); i++)
            {
                String columnname;                                        
                columnname = meta.getColumnName(i);
                lcols.add(columnname);                
            }
            while(set.next())
            {
                for(int i = 0; i < lcols.size(); i++)
                {                    
                    // Values are read by column name. With duplicate names, each read returns the
                    // first matching column. Non-null values are converted with toString rather
                    // than StringUtils.toText.
                    Object oval = set.getObject(lcols.get(i));
                    String val = oval == null? null: oval.toString();
                    output.setOutput(lcols.get(i), val);
                }
                output.pushRow();
            }
        }
        catch(Exception ex)
        {
            throw new RsbException("provider", ex.getMessage());
        }
    }

    static ActiveScript executeQuery(ODataConnection conn, String sQuery, List<QueryParam> queryparams, int qmode)
        throws RsbException
    {
        // No extra key columns are requested.
        return ConnectionFactory.executeQueryWithKeys(conn, sQuery, queryparams, qmode, null);
    }

    /**
     * Runs sQuery in the given command mode. When vCols is given, any key columns missing from the
     * select list are added to it so rows can be identified.
     */
    static ActiveScript executeQueryWithKeys(ODataConnection conn, String sQuery, List<QueryParam> queryparams, int qmode, Vector vCols)
        throws RsbException
    {
        try 
        {
            QueryExecutor queryexecutor = new QueryExecutor(conn);
            queryexecutor.builder = new CommandBuilder();
            queryexecutor.builder.setConnection(conn);
            queryexecutor.setParameters(queryparams);
            queryexecutor.builder.setCommandType(qmode);

            IdentifierUtil identutil = null;
            // Mode 1 parses the query text locally when the connection is offline, and otherwise
            // builds the identifier through forQuery. Mode 4 always parses locally. Any other mode
            // leaves identutil null before it is passed to execute.
            if (qmode == 1)
            {
                if (queryexecutor.connection.isOffline())
                {
                    identutil = IdentifierUtil.parse(sQuery);                
                } else {
                    identutil = IdentifierUtil.forQuery(sQuery);
                }
            }
            else if (qmode == 4)
            {
                queryexecutor.builder.setCommandType(4);
                identutil = IdentifierUtil.parse(sQuery);
            }

            // The vCols branch reads identutil, so passing vCols requires mode 1 or 4; otherwise
            // the null dereference is rewrapped as an "executequery" error.
            if ((vCols != null) && (!TextUtil.isEmpty(identutil.getTableName())))
            {
                // Each schema key column not already selected, compared without case, is added to
                // vCols. For example, for "select name" on a table keyed by id, vCols gains "id".
                List<Item> schemaitems = conn.queryAdoNetSchema(identutil.select.tableName);
                for(Item it: schemaitems)
                {
                    boolean iskey = BoolParser.parse(it.getAttribute("IsKey"));
                    String columnname = it.getAttribute("ColumnName");
                    if (iskey)   
                    { 
                        boolean exists = false;
                        for(ColumnRef colref: identutil.select.columns)
                        {
                            if (colref.name.equalsIgnoreCase(columnname))
                            {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists)
                            vCols.add(columnname);
                    }                                        
                }
                // Every vCols entry, including any the caller passed in, is appended to the select
                // list under its own name as alias. The same vCols can then be given to
                // readResultSetColumns to flag those columns hidden.
                for(int i = 0; i < vCols.size(); i++)
                {
                    String emumeratedcolname = (String)vCols.get(i);
                    identutil.select.columns.add(new ColumnRef(emumeratedcolname, emumeratedcolname));
                }
            }
        
            return queryexecutor.execute(identutil);        
        }
        catch(Exception ex)
        {
            throw new RsbException("executequery", ex.getMessage());
        }
    }
    
}
