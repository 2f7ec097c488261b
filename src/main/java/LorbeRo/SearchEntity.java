/*
 * Runs an OData search for one table and pushes the results as output rows. executeQuery fills the
 * inherited settings item from connection attributes, query attributes and handler inputs, then
 * runs GetTableColumns, TableQuery and GetEntities in turn. Each run calls back into collectRow,
 * which appends to the inherited rows vector, so rows is cleared before every run. emitRows then
 * flattens each returned entity, refetching its inline expansions with further GetEntities runs,
 * and emitEntity copies prefixed values into the row being built before pushRow. connection and
 * the navigation maps are set by executeQuery and read by the emit methods.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SearchEntity extends ODataEntityBuilder implements ItemReference, Callback {
	
    /**
     * Set by executeQuery and read by emitEntity for the useidurl attribute, so the emit methods
     * only work after executeQuery has run.
     */
    private Item connection;
    private Hashtable pendingParams = new Hashtable();

    private String entitySet = "";
    /**
     * Navigation names joined into the result. It is filled from ODataJoinedTables only when
     * ODataExpand is non-empty; otherwise emitRows takes the plain-row branch.
     */
    private Vector joinedTables = new Vector();
    /**
     * Maps each navigation property name to its target name. loadNavigation fills it and nothing
     * clears it, so repeated queries on one instance add to it.
     */
    private Hashtable<String, String> navTargets = new Hashtable<String, String>();
    /**
     * Maps each navigation property name to a "true"/"false" string telling whether it is a
     * collection; names without a flag get "true".
     */
    private Hashtable<String, String> navIsCollection = new Hashtable<String, String>();

    public void search(CallHandler handler) throws RsbException {

        init(handler);
        executeQuery(handler);

    }

    public void executeQuery(CallHandler handler) throws RsbException {
        LanguageService languageService = (LanguageService) handler
                .getService("language.service");
        connection = languageService.getItem("_connection");
        Item query = languageService.getItem("_query");
        entitySet = query.getAttribute("table");
        settings.setAttribute("entityset", entitySet);
        // Defaults to true. When true, an "id" input becomes the request URL and entry:id is
        // emitted; when false, the key columns are looked up and passed as keynames/keytypes
        // instead.
        boolean useidurl = StringUtil.toBoolean(connection.getAttribute("useidurl"),true);

        // lastRow is the number of rows already emitted before this page. rowLimit 0 means no
        // limit, since emitRows treats any value of 0 or less as unlimited.
        int lastRow = 0;
        int rowLimit = 0;

        // The URL is chosen in order: search by default, then an id input, then directurl, then
        // rows@next, so each later one overrides an earlier one.
        settings.setAttribute("urltype", "search");
        if (!StringUtil.isNullOrEmpty(handler.getInput("id")) && useidurl) {
            settings.setAttribute("url", handler.getInput("id"));
            settings.setAttribute("urltype", "id");
        }

        if (!StringUtil.isNullOrEmpty(handler.getInput("inlinedata"))) {
            settings.setAttribute("data", handler.getInput("inlinedata"));
        }
        if (!StringUtil.isNullOrEmpty(handler.getInput("directurl"))) {
            settings.setAttribute("directurl", handler.getInput("directurl"));
            settings.setAttribute("url", handler.getInput("directurl"));
            settings.setAttribute("urltype", "direct");
            if (!StringUtil.isNullOrEmpty(handler.getInput("urltype"))) {
                settings.setAttribute("urltype", handler.getInput("urltype"));
            }
        }

        // A next link is either a plain URL or "N|URL", as written by emitEntity when indexing is
        // on. For "25|<link>", lastRow becomes 25 and <link> is requested directly, so row
        // numbering and the limit continue from the previous page.
        if (!StringUtil.isNullOrEmpty(handler.getInput("rows@next"))) {
            String nextlink = handler.getInput("rows@next");
            lastRow = 0;
            if (!StringUtil.isNullOrEmpty(query.getAttribute("limit"))) {
                rowLimit = StringUtil.toInt(query.getAttribute("limit"));
                // Turns on the "N|URL" form, so the links emitted for this page carry the row
                // count.
                useIndexedNextLink = true;
            }

            if (nextlink.indexOf("|") > -1) {
                lastRow = StringUtil.toInt(nextlink.substring(0, nextlink.indexOf("|")));
                nextlink = nextlink.substring(nextlink.indexOf("|") + 1);
            }
            settings.setAttribute("url", nextlink);
            settings.setAttribute("directurl", nextlink);
            settings.setAttribute("urltype", "direct");

        }

        settings.setAttribute("query:table", query.getAttribute("table"));
        settings.setAttribute("connectionobject", connection.getAttribute("connectionobject"));
        rows.clear();
        handler.execute(new GetTableColumns(), settings, this);


        // The navigation lists come from the first column row of the query table; elementAt throws
        // if GetTableColumns returned no rows.
        loadNavigation(rows.elementAt(0));
        String datanav = "";
        String newEntitySet = "";
        // Applies only in search mode. The entity set is the text between the last "/" and the
        // last "(", so for "svc/Customers(1)/" the trailing slash is dropped and "Customers" is
        // taken.
        if (settings.getAttribute("urltype").equals("search") && !StringUtil.isNullOrEmpty(connection.getAttribute("navigatefromurl"))) {
            datanav = connection.getAttribute("navigatefromurl");
            if ((datanav.lastIndexOf("/") + 1) == datanav.length()) {
                datanav = datanav.substring(0, datanav.length() - 1);
            }
            int idxstart = datanav.lastIndexOf("/") + 1;
            int idxend = datanav.lastIndexOf("(");
            // Fails when there is no "(" or when it comes before the last "/".
            if (idxstart == -1 || idxend == -1 || idxstart > idxend) {
                throw ErrorMessages.createException("Search", "The Id specified in the NavigateFromUrl was invalid. This value must match the Id of an entity in the OData source.", new Object[0]);
            }
            newEntitySet = datanav.substring(idxstart, idxend);
            settings.setAttribute("query:table", newEntitySet);
            settings.setAttribute("connectionobject", connection.getAttribute("connectionobject"));
            rows.clear();
            // Loads the columns of that entity set and looks for an "Inline" column whose internal
            // name matches the query table, ignoring case. Its name minus "Inline" is appended, so
            // "InlineOrders" turns the path into "svc/Customers(1)/Orders".
            handler.execute(new GetTableColumns(), settings, this);
            boolean found = false;
            for (int i = 0; i < rows.size(); i++) {
                ItemData current = rows.elementAt(i);
                String internalName = current.getValue("other:int_columnname");
                if (StringUtil.isNullOrEmpty(internalName)) {
                    internalName = current.getValue("columnname");
                }
                String columnName = current.getValue("columnname");

                if (internalName.toLowerCase().equals(query.getAttribute("table").toLowerCase())
                        && columnName.startsWith("Inline")) {
                    datanav = datanav + "/" + columnName.substring(6);
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw ErrorMessages.createException("Search", "Unable to find a relationship between the {0} table and the supplied data URL. Select data from a related table or remove the data URL from the connection.", new Object[]{query.getAttribute("table")});
            }
        }

        // Collects the key columns of the query table other than "RSSBus.Id", in column order.
        // keynames and keytypes are comma lists aligned by position, and each type falls back to
        // toEdmType of systemdatatype.
        Vector uniquekeys = new Vector();
        if (!useidurl) {
            settings.setAttribute("query:table", query.getAttribute("table"));
            settings.setAttribute("connectionobject", connection.getAttribute("connectionobject"));
            rows.clear();
            handler.execute(new GetTableColumns(), settings, this);
            String uniquekeystring = "";
            String uniquetypestring = "";
            for (int i = 0; i < rows.size(); i++) {
                ItemData current = rows.elementAt(i);
                boolean iskey = StringUtil.toBoolean(current.getValue("iskey"), false);
                String internalName = current.getValue("other:int_columnname");
                if (StringUtil.isNullOrEmpty(internalName)) {
                    internalName = current.getValue("columnname");
                }
                String typeName = current.getValue("other:DataSourceDataType");
                if (StringUtil.isNullOrEmpty(typeName)) {
                    typeName = toEdmType(current.getValue("systemdatatype"));
                }
                if (iskey) {
                    if (!internalName.equals("RSSBus.Id")) {
                        if (uniquekeystring.length() == 0) {
                            uniquekeystring = uniquekeystring + internalName;
                            uniquetypestring = uniquetypestring + typeName;
                        } else {
                            uniquekeystring = uniquekeystring + "," + internalName;
                            uniquetypestring = uniquetypestring + "," + typeName;
                        }
                        uniquekeys.add(internalName);
                    }
                }
            }
            settings.setAttribute("keynames", uniquekeystring);
            settings.setAttribute("keytypes", uniquetypestring);
        }


        String select = query.getAttribute("ODataSelect");
        String expand = query.getAttribute("ODataExpand");
        if (expand.length() > 0) {
            joinedTables = splitList(query.getAttribute("ODataJoinedTables"));
        }
        // A direct or next-page URL is requested as it is, so limit, offset, select, expand, order
        // and count are only added when no directurl is set; the filter is set either way.
        if (StringUtil.isNullOrEmpty(settings.getAttribute("directurl"))) {
            if (!StringUtil.isNullOrEmpty(query.getAttribute("limit"))) {
                settings.setAttribute("top", query.getAttribute("limit"));
                rowLimit = StringUtil.toInt(query.getAttribute("limit"));
                useIndexedNextLink= true;
            }
            settings.setAttribute("skip", query.getAttribute("offset"));
            if (!StringUtil.isNullOrEmpty(select)) {
                // Appends any key column missing from the select list, so select "Name" with key
                // "Id" becomes "Name,Id". The check is a substring match, so "Id" counts as
                // present in "CustomerId".
                for (int i = 0; i < uniquekeys.size(); i++) {
                    String key = (String) uniquekeys.elementAt(i);
                    if (select.indexOf(key) == -1) {
                        select += "," + key;
                    }
                }
            }
            settings.setAttribute("select", select);
            if (expand.length() > 0) {
                settings.setAttribute("expand", expand);
            }
            settings.setAttribute("orderby", query.getAttribute("ODataOrderBy"));
            settings.setAttribute("count", query.getAttribute("ODataCount"));
        }

        settings.setAttribute("filter", query.getAttribute("ODataFilter"));

        // When pseudocolumns is exactly "*=*", a "Filter" input replaces the query's ODataFilter.
        if (!StringUtil.isNullOrEmpty(connection.getAttribute("pseudocolumns")) && connection.getAttribute("pseudocolumns").equals("*=*") &&
                !StringUtil.isNullOrEmpty(handler.getInput("Filter"))) {
            settings.setAttribute("filter", handler.getInput("Filter"));
        }

        if (!StringUtil.isNullOrEmpty(handler.getInput("QueryOptions"))) {
            settings.setAttribute("customqueryoptions", settings.getAttribute("QueryOptions"));

        }

        // With NavigateFromUrl, the table name sent to TableQuery is the entity set parsed from
        // it, not the query table.
        if (StringUtil.isNullOrEmpty(newEntitySet)) {
            String tablename = query.getAttribute("table");
            if (tablename == null) {
                tablename = query.getAttribute("table");
            }
            settings.setAttribute("tablename", tablename);
        } else {
            settings.setAttribute("tablename", newEntitySet);
        }

        settings.setAttribute("connectionobject", connection.getAttribute("connectionobject"));
        rows.clear();
        handler.execute(new TableQuery(), settings, this);
        if (rows.size() > 0) {
            ItemData current = rows.get(0);
            String tablehref = current.getValue("tablehref");
            settings.setAttribute("kind", current.getValue("tablekind"));
            // When TableQuery gives no tablehref, the href is built from baseUrl and the returned
            // TableName.
            if (StringUtil.isNullOrEmpty(tablehref)) {
                tablehref = baseUrl + current.getValue("TableName");
            }

            // Only in search mode does the table href become the request URL; id, direct and
            // next-page URLs are kept.
            if (settings.getAttribute("urltype").equals("search")) {
                settings.setAttribute("url", tablehref);
                settings.setAttribute("urltype", "entityhref");
                settings.setAttribute("tablename", current.getValue("TableName"));

                // If a Navigate from URL is set go here
                if (!StringUtil.isNullOrEmpty(datanav)) {
                    // A relative path replaces the last segment of the table href. For tablehref
                    // "root/svc/Orders/" and datanav "Customers(1)/Orders", the URL becomes
                    // "root/svc/Customers(1)/Orders".
                    if (!(datanav.toLowerCase().startsWith("http://") ||
                            datanav.toLowerCase().startsWith("https://"))) {
                        int idx = tablehref.lastIndexOf("/");
                        if (idx == (tablehref.length() - 1)) {
                            tablehref = tablehref.substring(0, tablehref.length() - 1);
                            idx = tablehref.lastIndexOf("/");
                        }
                        datanav = tablehref.substring(0, idx) + "/" + datanav;

                    }
                    settings.setAttribute("url", datanav);
                }
            }
            settings.setAttribute("tablehref", tablehref);
        }


        prepareSettings(settings);
        rows.clear();
        handler.execute(new GetEntities(), settings, this);
        // emitRows gets a copy because it clears and refills rows for every inline fetch while
        // still iterating the parent rows.
        emitRows(copyVector(rows), lastRow, rowLimit);
    }

    /**
     * Returns the operation's info block, with one desc attribute per input and output.
     */
    public String describe() {
        StringBuffer info = new StringBuffer();
        info.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
        info.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        info.append("<output name='id'             desc='Id of the returned entity.' />");
        info.append("<output name='*'              desc='Entities may be returned with many values.' />");
        info.append("</rsb:info>");
        return info.toString();
    }

    /**
     * Processes parent rows in order and numbers them from lastRow + 1. A row is pushed only while
     * its number is at most rowLimit, or when rowLimit is 0 or less. With rowLimit 10 and a
     * resumed lastRow of 8, parents 9 and 10 are pushed and the rest are dropped.
     */
    private void emitRows(Vector rows, int lastRow, int rowLimit) throws RsbException {
        String childEntity = "";
        // Only the first matching collection navigation becomes childEntity. Hashtable key order
        // is unspecified, so with several candidates which one wins is not fixed.
        for (Enumeration<String> e = navIsCollection.keys(); e.hasMoreElements(); ) {
            String currentKey = e.nextElement();

            if (StringUtil.toBoolean(navIsCollection.get(currentKey), true) && joinedTables.contains(currentKey)) {
                childEntity = currentKey;
                break;
            }

        }

        ((LanguageService) context.getService("language.service")).getItem("_connection");
        String nextPage = "";
        for (int i = 0; i < rows.size() && StringUtil.isNullOrEmpty(nextPage); i++) {
            // The next-page link is taken from the row that carries it (the parser puts it on the
            // entry read with it) and set on every pushed row.
            nextPage = ((ItemData) rows.get(i)).getValue("meta:nextpage");
        }

        for (int i = 0; i < rows.size(); i++) {
            ItemData current = (ItemData) rows.get(i);
            Hashtable inlines = new Hashtable();
            Vector inlineNames = current.findNames("odata:inline*");
            if (inlineNames.size() > 0) {
                for (int j = 0; j < inlineNames.size(); j++) {
                    String columnName = (String) inlineNames.elementAt(j);
                    // 12 is the length of "odata:inline". The lowercased remainder, the property
                    // name, is compared with each lowercased navigation target. On a match, the
                    // lowercased property name is used as the key instead.
                    String currentEntity = columnName.substring(12).toLowerCase();
                    String expandName = currentEntity;
                    for (Enumeration<String> e = navTargets.keys(); e.hasMoreElements(); ) {
                        String currentKey = e.nextElement();
                        if (navTargets.get(currentKey).toLowerCase().equals(currentEntity)) {
                            expandName = currentKey.toLowerCase();
                            break;
                        }
                    }

                    // The child collection's inline data is fetched with urltype entityhref and
                    // every other inline with urltype id; settings keep the last value set here
                    // afterwards.
                    if (!StringUtil.isNullOrEmpty(childEntity) && childEntity.toLowerCase().equals(expandName) ) {
                        settings.setAttribute("urltype", "entityhref");
                    } else {
                        settings.setAttribute("urltype", "id");
                    }

                    settings.setAttribute("data", current.getValue(columnName));
                    this.rows.clear();
                    context.execute(new GetEntities(), settings, this);
                    // Each fetch clears this.rows, so the result is copied before the next inline
                    // overwrites it.
                    inlines.put(expandName, copyVector(this.rows));

                }
            }
            // With a child collection, one row is pushed per child. Each row repeats the parent
            // and the first entry of every other inline that has one, and all rows of one parent
            // share one row number. Inlines are keyed by lowercased property name.
            if (joinedTables.size() > 0 && inlines.size() > 0) {

                if (!StringUtil.isNullOrEmpty(childEntity) && inlines.containsKey(childEntity.toLowerCase())) {
                    Vector childRows = (Vector) inlines.get(childEntity.toLowerCase());
                    lastRow++;
                    for (int j = 0; j < childRows.size(); j++) {
                        // Every child row repeats the parent's values; a parent with an empty
                        // child collection pushes nothing.
                        emitEntity(this.entitySet, current, lastRow);
                        emitEntity(childEntity, (ItemData) childRows.elementAt(j), lastRow);
                        for (Enumeration<String> e = inlines.keys(); e.hasMoreElements(); ) {
                            String key = e.nextElement();
                            if (key.equalsIgnoreCase(childEntity) || ((Vector) inlines.get(key)).size() == 0) {
                                continue;
                            }
                            emitEntity(key, (ItemData) ((Vector) inlines.get(key)).elementAt(0), lastRow);
                        }

                        // All children of one parent share the same lastRow, so they are pushed or
                        // dropped together.
                        if (lastRow <= rowLimit || rowLimit <= 0) {
                            context.setOutput("rows@next", nextPage);
                            context.pushRow();
                            // Cleared after each push, so the next row starts with no names.
                            usedNames.clear();
                        }
                    }

                } else {
                    // Without a child collection, a parent is pushed once with the first entry of
                    // each inline, and only if at least one inline returned rows.
                    lastRow++;
                    emitEntity(this.entitySet, current, lastRow);
                    boolean hasInlineRows = false;
                    for (Enumeration<String> e = inlines.keys(); e.hasMoreElements(); ) {
                        String key = e.nextElement();
                        Vector childRows = (Vector) inlines.get(key);
                        if (childRows.size() > 0) {
                            hasInlineRows = true;
                            emitEntity(key, (ItemData) childRows.elementAt(0), lastRow);
                        }
                    }

                    if ((lastRow <= rowLimit || rowLimit <= 0) && hasInlineRows) {
                        context.setOutput("rows@next", nextPage);
                        context.pushRow();
                        usedNames.clear();
                    }
                }
            } else {
                // Without joins or inline data, each entity becomes one row and its values are
                // emitted without a prefix.
                lastRow++;
                if (lastRow <= rowLimit || rowLimit <= 0) {
                    emitEntity("", current, lastRow);
                    context.setOutput("rows@next", nextPage);
                    context.pushRow();
                    usedNames.clear();
                }
            }

        }

    }


    /**
     * Copies a row's values into the output under entityType's prefix. It takes entry:id (only
     * when useidurl is on), entry:inline* names, and entry:entry_etag as etag, then every
     * properties:, odata:, x: and oauth: name with its prefix removed, each read with
     * getValueAt(name, 1).
     */
    private void emitEntity(String entityType, ItemData current, int lastRow) throws RsbException {
        Vector entryKeys = current.findNames("entry:*");
        for (int k = 0; k < entryKeys.size(); k++) {
            String columnName = (String) entryKeys.elementAt(k);
            if (columnName.startsWith("entry:")) {
                if ((StringUtil.toBoolean(connection.getAttribute("useidurl"),true) && columnName.equals("entry:id")) || columnName.startsWith("entry:inline")) {
                    addPrefixedValue(entityType, StringUtil.replace(columnName, "entry:", ""), current.getValueAt(columnName, 1));
                } else if (columnName.equals("entry:entry_etag")) {
                    addPrefixedValue(entityType, StringUtil.replace(columnName, "entry:entry_", ""), current.getValueAt(columnName, 1));
                }
            }
        }
        Vector propertyKeys = current.findNames("properties:*");
        for (int k = 0; k < propertyKeys.size(); k++) {
            String columnName = (String) propertyKeys.elementAt(k);
            if (columnName.startsWith("properties:")) {
                addPrefixedValue(entityType, StringUtil.replace(columnName, "properties:", ""), current.getValueAt(columnName, 1));
            }
        }
        Vector dataKeys = current.findNames("odata:*");
        for (int k = 0; k < dataKeys.size(); k++) {
            String columnName = (String) dataKeys.elementAt(k);
            addPrefixedValue(entityType, StringUtil.replace(columnName, "odata:", ""), current.getValueAt(columnName, 1));
        }

        Vector xKeys = current.findNames("x:*");
        for (int k = 0; k < xKeys.size(); k++) {
            String columnName = (String) xKeys.elementAt(k);
            addPrefixedValue(entityType, StringUtil.replace(columnName, "x:", ""), current.getValueAt(columnName, 1));
        }
        Vector oauthKeys = current.findNames("oauth:*");
        for (int k = 0; k < oauthKeys.size(); k++) {
            String columnName = (String) oauthKeys.elementAt(k);
            addPrefixedValue(entityType, StringUtil.replace(columnName, "oauth:", ""), current.getValueAt(columnName, 1));
        }

        String count = current.getValue("odata:count");
        if (!StringUtil.isNullOrEmpty(count)) {
            addPrefixedValue(entityType, "count", count);
        }
        if (!StringUtil.isNullOrEmpty(current.getValueAt("meta:nextpage", 1))) {
            // With indexing on, the link is stored as "row|link". At row 20 it becomes
            // "20|<link>", which executeQuery splits back into lastRow and URL on the next
            // request.
            addValue("rows@next", useIndexedNextLink ? lastRow + "|" + current.getValueAt("meta:nextpage", 1) : current.getValueAt("meta:nextpage", 1));
        }

    }

    /**
     * Splits a comma list into a Vector in the same order; used for ODataJoinedTables.
     */
    private Vector splitList(String list) {
        String[] parts = StringUtil.split(list, ",");

        Vector retval = new Vector();
        for (int i = 0; i < parts.length; i++) {
            retval.add(parts[i]);

        }
        return retval;
    }

    /**
     * navtables, navtargets and naviscollection are comma lists aligned by position, applied only
     * when navtables and navtargets have the same count. For "Orders,Contact", "Order,Person" and
     * "false", Orders maps to Order with "false", and Contact maps to Person with the default
     * "true".
     */
    private void loadNavigation(ItemData table) throws RsbException {
        String[] tables = new String[0];
        String[] targets = new String[0];
        String[] collection = new String[0];
        if (!StringUtil.isNullOrEmpty(table.getValue("navtables"))) {
            tables =  StringUtil.split(table.getValue("navtables"), ",");

        }
        if (!StringUtil.isNullOrEmpty(table.getValue("navtargets"))) {
            targets = StringUtil.split(table.getValue("navtargets"), ",");

        }
        if (!StringUtil.isNullOrEmpty(table.getValue("naviscollection"))) {
            collection = StringUtil.split(table.getValue("naviscollection"), ",");

        }
        if (tables.length == targets.length) {
            for (int i = 0; i < tables.length; i++) {
                navTargets.put(tables[i], targets[i]);
                if (collection.length > i) {
                    navIsCollection.put(tables[i], collection[i]);
                } else {
                    navIsCollection.put(tables[i], "true");
                }
            }
        }
    }

    /**
     * Callback for every handler.execute run. The row must be a RowWrapper, and it is appended to
     * the shared rows vector in arrival order.
     */
    public void collectRow(Item row) throws RsbException {
        ItemData rowIt = ((RowWrapper) row).toItemData();
        rows.add(rowIt);
    }

}
