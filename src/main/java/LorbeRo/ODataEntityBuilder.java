/*
 * Turns OData metadata rows into column descriptions, emits fetched entity rows as flat name/value
 * output rows, and builds key URLs and JSON or Atom bodies for writing entities. init must run
 * first: it stores the call handler, merges the call input into the handler's settings and fixes
 * baseUrl. buildColumns and applyFunctionImport read only the first element of rows, the metadata
 * row, while emitRows walks every element. The usedNames list is shared by the column and value
 * writers so that names within one output row stay unique. On the write side, buildEntityPayload
 * loads column metadata, builds each row's key URL, sorts its values into plain and complex
 * properties, and serializes them, with serializeEntities feeding navigation columns back into
 * buildEntityPayload for their target entity sets.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds per-call state (context, settings, rows, usedNames), so init has to run before any method
 * that uses context or settings.
 */
public class ODataEntityBuilder {

    /**
     * Pattern passed to DateFormatter.format for date-time key literals and for date-time property
     * values written into JSON and Atom payloads.
     */
    private static final String DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:sszzz";
    /**
     * Used only for Edm.Date key literals when the OData version is 4 or higher.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Used for Edm.TimeOfDay keys from version 4 and for Edm.Time keys below it.
     */
    private static final String TIME_PATTERN = "HH:mm:ss";

    /**
     * Entity or metadata rows; buildColumns and applyFunctionImport look only at element 0, while
     * emitRows emits each element in order.
     */
    protected Vector<ItemData> rows = new Vector<ItemData>();
    /** The rows under the name the entity operations use (RestEntityExecutor); emitAll emits them. */
    protected Vector entities = rows;
    /**
     * Lower-cased names already written to the current output row; makeUniqueName and addValue
     * append 2, 3 and so on to a repeated name, and emitRows clears the list after each pushed
     * row.
     */
    protected Vector usedNames = new Vector();
    /**
     * When true, the rows@next value carries the running row count and a "|" before the next-page
     * link, so the third row with link P gives "3|P".
     */
    protected boolean useIndexedNextLink = false;

    /**
     * Set by init; null until then.
     */
    protected CallHandler context = null;
    /**
     * The handler's settings item with the call input copied in; fetchColumns writes odataversion
     * into it, and queryTableList, queryColumns and loadColumnMetadata overwrite its table and
     * connection attributes.
     */
    protected Item settings = null;

    /**
     * Connection URL with a guaranteed trailing slash, used by buildKeyUrl when a table row has no
     * tablehref of its own.
     */
    protected String baseUrl = "";

    /**
     * One formatter serves every date, time and date-time conversion in this instance.
     */
    private DateFormatter dateFormatter = new DateFormatter();


    /**
     * Stores the handler, prepares settings and reads the base URL from the language service's
     * _connection item.
     */
    protected void init(CallHandler context) throws DataException {
        this.context = context;

        settings = context.getSettings();
        // Input attributes are copied into settings before ConnectionConfigurator.configure is
        // given settings, so values passed on the call reach the connection setup.
        StringUtils.copyAttributes(context.getInput(), settings, false);
        ConnectionConfigurator.configure(context, settings);

        // The base URL comes from the url attribute of the _connection item, not from settings.
        baseUrl = ((LanguageService) this.context.getService("language.service"))
                .getItem("_connection")
                .getAttr("url");

        //Set the BaseURL
        if (baseUrl.lastIndexOf("/") != baseUrl.length() - 1) {
            // Adding the slash lets buildKeyUrl join baseUrl and a table name directly, so "svc"
            // plus "Orders" gives "svc/Orders"; an empty url stays empty because lastIndexOf
            // returns -1, which equals length - 1.
            baseUrl += "/";
        }
    }

    /**
     * Runs the column query for the _query item's table only to read the detected OData version
     * from the first result; the query item's table and connection attributes are swapped in for
     * the call and put back afterwards.
     */
    protected void fetchColumns(Item query) throws DataException {
        // This local shadows the settings field: it is the _query item, and the field is reached
        // below through this.settings.
        Item settings = ((LanguageService) context.getService("language.service")).getItem("_query");

        // Temporarily point query:table at the table of the current query
        String oldTable = query.getAttr("query:table");
        String oldConnection = query.getAttr("connectionobject");

        query.setAttr("query:table", settings.getAttr("table"));
        query.setAttr("connectionobject", ConnectionConfigurator.getConnectionObject(context));

        // rows is emptied before the nested column query, and nothing in this method refills it.
        rows.clear();
        Item[] items = context.execute(new GetTableColumns(), query);

        // An empty result leaves odataversion untouched; a non-empty first result overwrites it
        // only when it reports a version.
        if (items.length > 0) {
            if (!StringUtils.isNullOrEmpty(items[0].getAttr("detected_odata_version")))
                this.settings.setAttr("odataversion", items[0].getAttr("detected_odata_version"));
        }

        // Restoring the saved values leaves the caller's query item as it was before the call.
        query.setAttr("query:table", oldTable);
        query.setAttr("connectionobject", oldConnection);
    }

    /**
     * Pushes one output row per column, in order: the optional Id and Etag columns, each property
     * whose type resolves to an Edm type, each navigation property, then pseudo-columns. The order
     * matters because every added name goes into usedNames, so a later column with a clashing name
     * gets a numeric suffix.
     */
    public void buildColumns()
            throws DataException {

        // This local is the _connection item, so columnsize, defaultcolumnsize, useidurl,
        // useetags, odataversion and pseudocolumns are read from the connection, not from the
        // handler settings.
        Item settings = ((LanguageService) context.getService("language.service")).getItem("_connection");
        String columnSize = settings.getAttr("columnsize");
        String defaultColumnSize = settings.getAttr("defaultcolumnsize");
        // Here useidurl defaults to false when unset, while formatKeyPredicate, buildEntityUrl,
        // buildKeyUrl and emitRows default it to true.
        boolean useidurl = StringUtils.toBoolean(settings.getAttr("useidurl"), false);
        boolean etags = StringUtils.toBoolean(settings.getAttr("useetags"), false);

        // Without a metadata row nothing is output.
        if (rows.size() > 0) {
            ItemData row = rows.get(0);

            // Values are indexed from 1 and joined with commas, so entity sets Orders and Lines
            // give "Orders,Lines"; names and collection flags are joined the same way below,
            // position by position.
            String navSets = "";
            for(int i = 0; i < row.getCount("navigationproperty_entityset") ; i++) {
                if(navSets.length() > 0) {
                    navSets += ",";
                }
                navSets += row.getValueAt("navigationproperty_entityset", i+1);
            }

            String navNames = "";
            for(int i = 0; i < row.getCount("navigationproperty_name") ; i++) {
                if(navNames.length() > 0) {
                    navNames += ",";
                }
                navNames += row.getValueAt("navigationproperty_name", i+1);
            }

            String navCols = "";
            for(int i = 0; i < row.getCount("navigationproperty_iscollection") ; i++) {
                if(navCols.length() > 0) {
                    navCols += ",";
                }
                navCols += row.getValueAt("navigationproperty_iscollection", i+1);
            }

            // Constraint attribute names from the navigation properties are the default; the
            // association attribute names replace them whenever the row has any association
            // referenced properties.
            String constraintproperties = "navigationproperty_constraintproperties";
            String constraintreferencedproperties = "navigationproperty_constraintreferencedproperties";

            if(row.getCount("association_constraintreferencedproperties") > 0) {
                constraintproperties = "association_constraintproperties";
                constraintreferencedproperties = "association_constraintreferencedproperties";
            }


            // Maps each dependent property to the property it references, pairing the comma lists
            // by position: "A,B" with "X,Y" gives A to X and B to Y. Entries with either side
            // empty are skipped, unequal list lengths throw, and a repeated dependent name keeps
            // the last pairing.
            Hashtable constraints = new Hashtable();
            for(int i = 0; i < row.getCount(constraintproperties) ; i++) {
                if(!StringUtils.isNullOrEmpty(row.getValueAt(constraintproperties, i+1)) && !StringUtils.isNullOrEmpty(row.getValueAt(constraintreferencedproperties, i+1))) {
                    String[] navProperties = StringUtils.split(row.getValueAt(constraintproperties, i+1), ",");
                    String[] navReferenceProperties = StringUtils.split(row.getValueAt(constraintreferencedproperties, i+1), ",");
                    if(navProperties.length != navReferenceProperties.length) {
                        throw ErrorMessages.createException("ADO Core",
                                "An error occurred while reading the metadata. There is a mismatch in the number of ReferentialConstraint properties for the table.",
                                new Object[0]);
                    }
                    for(int j = 0; j < navReferenceProperties.length; j++) {
                        constraints.put(navProperties[j], navReferenceProperties[j]);
                    }

                }
            }

            // The row's own version is used unless the connection sets odataversion to something
            // other than AUTO, compared case-insensitively.
            String odataversion = row.getValue("odataversion");
            if(!StringUtils.isNullOrEmpty(settings.getAttr("odataversion")) && !settings.getAttr("odataversion").toUpperCase().equals("AUTO")) {
                odataversion =  settings.getAttr("odataversion");
            }

            String entityName = row.getValue("entityname");
            String schemaNamespace = row.getValue("schemanamespace");

            // With useidurl the synthetic Id column becomes the only key, and the property loop
            // below clears isKey on every real property.
            if(useidurl) {
                ColumnDef cd = new ColumnDef();
                cd.internalName = "RSSBus.Id";
                cd.name = "Id";
                cd.isKey = true;
                cd.systemDataType = "string";
                cd.dataType = "Edm.String";
                cd.readOnly = true;
                cd.description = "The Id of the Entity.";
                cd.entityName = entityName;
                cd.schemaNamespace = schemaNamespace;
                cd.setNavigationInfo(navNames, navSets, navCols);
                cd.odataVersion = odataversion;

                addColumn(cd);
            }

            // The Etag column is read-only and never a key.
            if(etags) {
                ColumnDef cd = new ColumnDef();
                cd.internalName = "RSSBus.Etag";
                cd.name = "Etag";
                cd.systemDataType = "string";
                cd.dataType = "Edm.String";
                cd.readOnly = true;
                cd.description = "The Etag of the Entity.";
                cd.entityName = entityName;
                cd.schemaNamespace = schemaNamespace;
                cd.setNavigationInfo(navNames, navSets, navCols);
                cd.odataVersion = odataversion;

                addColumn(cd);
            }

            // Properties are indexed from 1 through getCount inclusive.
            for (int i = 1; i < row.getCount("property_name") + 1; i++) {

                ColumnDef cd = new ColumnDef();
                cd.internalName = row.getValueAt("property_name", i);
                cd.name = cd.internalName;

                // Dots become underscores before the uniqueness check, so "Address.City" is named
                // "Address_City"; with the Id column present, a property named "Id" becomes "Id2".
                cd.name = StringUtils.replace(cd.name, ".", "_");
                cd.name = makeUniqueName(cd.name);

                cd.dataType = row.getValueAt("property_type", i);

                // A type such as "NS.Edm.String" is cut back to "Edm.String"; a type with no Edm
                // part, such as a complex type name, skips the property entirely, and it gets no
                // column.
                if(!cd.dataType.startsWith("Edm.")) {
                    if(cd.dataType.contains(".Edm.")) {
                        cd.dataType = cd.dataType.substring(cd.dataType.indexOf(".Edm.") + 1, cd.dataType.length());
                    } else {
                        continue;
                    }
                }

                // Edm types not listed here, such as Edm.Guid, Edm.Binary or Edm.Date, fall
                // through to string.
                if (cd.dataType.equals("Edm.Boolean")) {
                    cd.systemDataType = "boolean";
                } else if (cd.dataType.equals("Edm.DateTime") ||
                        cd.dataType.equals("Edm.DateTimeOffset")) {
                    cd.systemDataType = "datetime";
                } else if (cd.dataType.equals("Edm.Time") ||
                        cd.dataType.equals("Edm.TimeOfDay")) {
                    cd.systemDataType = "time";
                } else if (cd.dataType.equals("Edm.Double") ||
                        cd.dataType.equals("Edm.Single")) {
                    cd.systemDataType = "double";
                } else if (cd.dataType.equals("Edm.Decimal")) {
                    cd.systemDataType = "decimal";
                } else if (cd.dataType.equals("Edm.Byte") || cd.dataType.equals("Edm.SByte")
                        || cd.dataType.equals("Edm.Int16") || cd.dataType.equals("Edm.Int32")) {
                    cd.systemDataType = "int";
                } else if (cd.dataType.equals("Edm.Int64")) {
                    cd.systemDataType = "long";
                } else {
                    cd.systemDataType = "string";
                }

                // internalKey keeps the metadata key flag even when useidurl moves the key role to
                // Id; buildKeyUrl reads it back as other:internalkey to build real key predicates.
                cd.internalKey = StringUtils.toBoolean(row.getValueAt("property_iskey", i), false);
                if(useidurl) {
                    cd.isKey = false;
                } else {
                    cd.isKey = cd.internalKey;
                }

                cd.description = "This field is dynamic and maps to the OData column with the same name.";
                cd.required = StringUtils.toBoolean(row.getValueAt("property_required", i), false);
                cd.entityName = row.getValue("entityname");
                cd.schemaNamespace = row.getValue("schemanamespace");
                cd.isCollection = StringUtils.toBoolean(row.getValueAt("property_iscollection", i), false);
                cd.members = row.getValueAt("property_members", i);
                cd.setNavigationInfo(navNames, navSets, navCols);
                cd.odataVersion = odataversion;
                cd.otherAttrNames = row.getValueAt("property_otherattrnames", i);
                cd.otherAttrValues = row.getValueAt("property_otherattrvalues", i);

                // Only dependent properties of a referential constraint get a References value.
                if(constraints.containsKey(row.getValueAt("property_name", i))) {
                    cd.references = (String) constraints.get(row.getValueAt("property_name", i));
                }

                // The size comes from the first source that applies: the connection's columnsize,
                // a numeric property_maxlength, the connection's defaultcolumnsize, then 60 for
                // time types. For example, with no columnsize, a maxlength of "255" gives "255",
                // while a non-numeric "max" falls through to defaultcolumnsize.
                if(columnSize != null && !columnSize.equals("")) {
                    cd.columnSize = columnSize;
                } else if (!StringUtils.isNullOrEmpty(row.getValueAt("property_maxlength", i)) &&
                        StringUtils.isNumeric(row.getValueAt("property_maxlength", i))) {
                    cd.columnSize = row.getValueAt("property_maxlength", i);
                } else if (defaultColumnSize != null && !defaultColumnSize.equals("")) {
                    cd.columnSize = "" + defaultColumnSize;
                } else if (cd.dataType.equals("Edm.Time") ||
                        cd.dataType.equals("Edm.TimeOfDay")) {
                    // Time values default to a column size of 60.
                    cd.columnSize = "60";
                }
                addColumn(cd);
            }

            // The count comes from the entity-set list while name, type and collection flag are
            // read at the same index, so the navigation lists are expected to run parallel. A
            // property named Customer becomes "LinkedCustomer".
            for (int i = 1; i < row.getCount("navigationproperty_entityset") + 1; i++) {
                ColumnDef cd = new ColumnDef();
                cd.internalName = row.getValueAt("navigationproperty_name", i);
                cd.name = cd.internalName;
                cd.name = "Linked" + StringUtils.replace(cd.name, ".", "_");
                cd.name = makeUniqueName(cd.name);
                cd.dataType = row.getValueAt("navigationproperty_type", i);
                cd.systemDataType = "string";
                cd.description = "This field is dynamic and maps to the OData column with the same name.";
                cd.entityName = row.getValue("entityname");
                cd.schemaNamespace = row.getValue("schemanamespace");
                cd.isNavigation = true;
                cd.odataVersion = odataversion;
                cd.columnSize = "10000";
                cd.navEntitySet = row.getValueAt("navigationproperty_entityset", i);
                cd.navIsCollection = row.getValueAt("navigationproperty_iscollection", i);

                addColumn(cd);
            }

            // The value "*=*" adds the four fixed pseudo-columns; any other value is read as a
            // comma list of pseudo-column names.
            if (!StringUtils.isNullOrEmpty(settings.getAttr("pseudocolumns"))) {
                if(settings.getAttr("pseudocolumns").equals("*=*")) {
                    if(!usedNames.contains("filter")) {
                        ColumnDef cd = createPseudoColumn("RSSBus.Filter",
                                row.getValue("entityname"),
                                row.getValue("schemanamespace"),
                                odataversion,
                                navNames,
                                navSets,
                                navCols);
                        cd.description = "An optional custom filter that can be used instead of the one generated from the Query. Only used when selecting data.";
                        addColumn(cd);
                    }

                    if(!usedNames.contains("directurl")) {
                        ColumnDef cd = createPseudoColumn("RSSBus.DirectURL",
                                row.getValue("entityname"),
                                row.getValue("schemanamespace"),
                                odataversion,
                                navNames,
                                navSets,
                                navCols);
                        cd.description = "A direct URL to get data from. Overrides all other inputs other than InlineData and gets data from this URL during a SELECT.";
                        addColumn(cd);
                    }

                    if(!usedNames.contains("httpmethod")) {
                        ColumnDef cd = createPseudoColumn("HTTPMethod",
                                row.getValue("entityname"),
                                row.getValue("schemanamespace"),
                                odataversion,
                                navNames,
                                navSets,
                                navCols);
                        cd.description = "The http method to use when executing this request. It is an override for unique circumstances and should not normally need to be set.";
                        addColumn(cd);
                    }

                    if(!usedNames.contains("urltype")) {
                        ColumnDef cd = createPseudoColumn("URLType",
                                row.getValue("entityname"),
                                row.getValue("schemanamespace"),
                                odataversion,
                                navNames,
                                navSets,
                                navCols);
                        cd.description = "The type of url being submitted when specifying the directurl. In general this should never be specified.";
                        addColumn(cd);
                    }
                } else {
                    // Each listed name, such as "Foo" in "Foo,Bar", becomes a read-only string
                    // column unless a column with the same lower-cased name was already added.
                    String[] pc = StringUtils.split(settings.getAttr("pseudocolumns"), ",");
                    for (int i = 0; i < pc.length; i++) {
                        if(!usedNames.contains(pc[i].toLowerCase())) {
                            ColumnDef cd = createPseudoColumn(pc[i],
                                    row.getValue("entityname"),
                                    row.getValue("schemanamespace"),
                                    odataversion,
                                    navNames,
                                    navSets,
                                    navCols);
                            cd.description = "The pseudo-column " + pc[i] + " available for inputs only.";

                            addColumn(cd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a read-only string column whose internal name carries the same prefix as the Id and
     * Etag columns, which formatKeyPredicate and loadColumnMetadata use to skip it; its data type
     * is the plain "String", not an Edm name.
     */
    private ColumnDef createPseudoColumn(String name, String entityName, String schemaNamespace, String oDataVersion, String navigationPropertyNames, String navigationEntitySets, String navigationPropertyIsCollection) {
        ColumnDef cd = new ColumnDef();
        cd.internalName = "RSSBus." + name;
        cd.name = name;
        cd.dataType = "String";
        cd.systemDataType = "string";
        cd.readOnly = true;
        cd.entityName = entityName;
        cd.schemaNamespace = schemaNamespace;
        cd.odataVersion = oDataVersion;
        cd.columnSize = "";

        cd.setNavigationInfo(navigationPropertyNames, navigationEntitySets, navigationPropertyIsCollection);

        return cd;
    }

    /**
     * Writes the column's attributes as one output row and pushes it. buildKeyUrl and
     * loadColumnMetadata read back attributes such as other:internalkey, other:int_ColumnName,
     * other:DataSourceDataType and detected_odata_version.
     */
    private void addColumn(ColumnDef cd) throws DataException {
        context.addOutput("ColumnName", cd.name);
        context.addOutput("other:int_ColumnName", cd.internalName);
        context.addOutput("other:DataSourceDataType", cd.dataType);
        context.addOutput("SystemDataType", cd.systemDataType);
        context.addOutput("IsKey", "" + cd.isKey);
        context.addOutput("other:internalkey", "" + cd.internalKey);
        context.addOutput("other:iscollection", "" + cd.isCollection);
        context.addOutput("other:isnavigation", "" + cd.isNavigation);
        context.addOutput("other:navigationentityset", "" + cd.navEntitySet);
        context.addOutput("IsReadOnly", "" + cd.readOnly);
        context.addOutput("Description", cd.description);
        context.addOutput("References", "" + cd.references);
        context.addOutput("Required", "" + cd.required);
        context.addOutput("EntityName", cd.entityName);
        context.addOutput("SchemaNamespace", cd.schemaNamespace);
        context.addOutput("navtables", cd.navTables);
        context.addOutput("navtargets", cd.navTargets);
        context.addOutput("naviscollection", cd.navIsCollection);
        context.addOutput("detected_odata_version", cd.odataVersion);
        context.addOutput("values", cd.members);
        context.addOutput("ColumnSize", "" + cd.columnSize);

        // Extra attributes are paired with values by position, so otherAttrValues needs at least
        // as many comma-separated entries as otherAttrNames, or indexing the values array throws.
        if(!StringUtils.isNullOrEmpty(cd.otherAttrNames)) {
            String[] names = StringUtils.split(cd.otherAttrNames, ",");
            String[] values = StringUtils.split(cd.otherAttrValues, ",");
            for(int i = 0; i < names.length; i++) {
                context.addOutput("x:" + names[i], values[i]);
            }
        }

        // The name is recorded only after the push, and recording it is what makes makeUniqueName
        // number later clashes.
        context.pushOutput();
        usedNames.add(cd.name.toLowerCase());
    }

    /**
     * Pushes one output row naming the first row's function import: always when no procedure is
     * set, otherwise only when the procedure name matches it case-insensitively.
     */
    public void applyFunctionImport() throws DataException {

        ((LanguageService) context.getService("language.service")).getItem("_connection");
        // procedure is read from the handler settings, not from the _connection item.
        String procedure = this.settings.getAttr("procedure");

        if(rows.size() > 0) {
            ItemData row = rows.get(0);

            if(!StringUtils.isNullOrEmpty(row.getValue("functionimport_name"))) {
                if(StringUtils.isNullOrEmpty(procedure)) {
                    context.addOutput("table", row.getValue("functionimport_name"));
                    context.pushOutput();
                } else {
                    if(procedure.toLowerCase().equals(row.getValue("functionimport_name").toLowerCase())) {
                        context.addOutput("table", row.getValue("functionimport_name"));
                        context.pushOutput();
                    }
                }
            }
        }
    }

    /**
     * Returns the name unchanged if its lower-cased form is unused, otherwise appends the first
     * free number from 2 up; with "name" and "name2" taken, "Name" becomes "Name3". It does not
     * record the result, which addColumn does.
     */
    private String makeUniqueName(String itemName) {
        if (this.usedNames.contains(itemName.toLowerCase())) {
            for (int i = 2; ; i++) {
                if (!this.usedNames.contains(itemName.toLowerCase() + i)) {
                    itemName += i;
                    break;
                }
            }
        }
        return itemName;
    }


    //
    //Buildout Methods
    //
    protected String formatKeyPredicate(Hashtable columnInfo, Object row, String tableHRef, double odataVersion)
            throws DataException {
        // Builds the key part of an entity URL from metadata column definitions and a row. With
        // useidurl it is the row's id value as given; otherwise it is tableHRef followed by the
        // key pairs in parentheses.
        String keyPredicate = "";

        ItemData iData;
        // The row must be either ItemData or a RowWrapper; anything else fails the cast.
        if(row instanceof ItemData) {
            iData = (ItemData)row;
        } else {
            iData = ((RowWrapper)row).getData();
        }

        LanguageService service = (LanguageService) context.getService("language.service");
        Item connectionSettings =  service.getItem("_connection");
        service.getItem("_query");

        // useidurl defaults to true here when unset.
        boolean useIdUrl = StringUtils.toBoolean(connectionSettings.getAttr("useidurl"), true);

        if(useIdUrl) {
            keyPredicate = iData.getValue("id");
        } else {
            // Hashtable enumeration order decides the order of compound key pairs, not the column
            // order in the metadata.
            for (Enumeration e = columnInfo.elements() ; e.hasMoreElements() ;) {
                ColumnDef colDef = (ColumnDef) e.nextElement();

                //If column is part of the PK
                if(colDef.isKey) {
                    // The OData property name is preferred for the key name, with the display name
                    // as the fallback.
                    String keyName = colDef.propertyName;
                    if(StringUtils.isNullOrEmpty(keyName)) {
                        keyName = colDef.name;
                    }

                    String columnDataType = colDef.dataType;
                    if(StringUtils.isNullOrEmpty(columnDataType)) {
                        columnDataType = toEdmType(colDef.systemDataType);
                    }

                    String value = iData.getValue(keyName);

                    // Synthetic columns and key columns with no value are skipped; if every key is
                    // skipped, the predicate stays empty and no closing parenthesis is added.
                    if(!keyName.startsWith("RSSBus.") && !StringUtils.isNullOrEmpty(value)) {
                        value = formatLiteral(columnDataType, value, odataVersion);
                        if (keyPredicate.equals("")) {
                            // A single Int32 key OrderID with value 5 under table Orders gives
                            // "Orders(OrderID=5)", since Int32 literals pass through formatLiteral
                            // unchanged in every version.
                            keyPredicate = tableHRef + "(" + StringUtils.escapeUrlValue(keyName) + "=" + value;
                        } else {
                            keyPredicate = keyPredicate + "," + StringUtils.escapeUrlValue(keyName) + "=" + value;
                        }
                    }
                }
            }
            if (!StringUtils.isNullOrEmpty(keyPredicate)) {
                keyPredicate += ")";
            }
        }

        return keyPredicate;
    }

    protected String buildEntityUrl(boolean useQuery, Item inputValues)
            throws DataException {
        // Returns an empty URL when there is no _query item or its table starts with "sys_". With
        // useidurl (default true) and no query it returns the handler's id value; otherwise it
        // builds a key URL from the input values.
        String url = "";

        LanguageService service = (LanguageService) context.getService("language.service");
        Item connectionSettings =  service.getItem("_connection");
        Item settings = service.getItem("_query");
        if (settings != null && !settings.getAttr("table").startsWith("sys_")) {

            String tableHRef = settings.getAttr("table");

            boolean useIdUrl = StringUtils.toBoolean(connectionSettings.getAttr("useidurl"), true);
            if(useIdUrl && !useQuery) {
                url = context.getValue("id");
            } else if (!StringUtils.isNullOrEmpty(tableHRef)) {
                url = buildKeyUrl(useQuery, inputValues, tableHRef);
            }
        }

        return url;
    }

    protected String buildKeyUrl(boolean useQuery, Item inputValues, String tableHRef)
            throws DataException {
        // Builds "table(key=literal,...)" by looking up the table's href and its column rows, then
        // formatting each key column's input value. The version used for literals comes from the
        // first column row.
        String url = "";

        // Literals use version 3 rules unless the first column row reports another version.
        double odataVersion = 3.0;

        LanguageService service = (LanguageService) context.getService("language.service");
        Item connectionSettings =  service.getItem("_connection");

        boolean useIdUrl = StringUtils.toBoolean(connectionSettings.getAttr("useidurl"), true);
        if(useIdUrl && !useQuery) {
            url = inputValues.getAttr("id");
        } else {
            String table = "";

            // The table row's tablehref wins; otherwise baseUrl plus TableName is used, so "svc/"
            // and "Orders" give "svc/Orders". With no table row the key pairs follow an empty
            // table part.
            Item[] tableList = queryTableList(connectionSettings, tableHRef, this.settings);

            if(tableList.length > 0) {
                Item row = tableList[0];
                String rowHRef = row.getAttr("tablehref");
                table = StringUtils.isNullOrEmpty(rowHRef) ? baseUrl + row.getAttr("TableName") : rowHRef;
            }

            // The column rows are read through the same attribute names addColumn writes.
            Item[] columns = queryColumns(connectionSettings, tableHRef, this.settings);

            for(int i = 0; i < columns.length; i++) {
                Item column = columns[i];

                if(i == 0) {
                    odataVersion = StringUtils.toDouble(column.getAttr("detected_odata_version"), 3.0);
                }

                // The stored internal key flag is used, so real OData keys form the URL even when
                // useidurl made Id the output key.
                boolean isKey = StringUtils.toBoolean(column.getAttr("other:internalkey"), false);

                // The internal OData name is preferred, with the column name as the fallback.
                String columnName = column.getAttr("other:int_ColumnName");
                if(StringUtils.isNullOrEmpty(columnName)) {
                    columnName = column.getAttr("columnname");
                }
                String columnDataType = column.getAttr("other:DataSourceDataType");

                if(StringUtils.isNullOrEmpty(columnDataType)) {
                    columnDataType = toEdmType(column.getAttr("systemdatatype"));
                }

                String value = inputValues.getAttr(columnName);

                // In query mode the value comes from the "properties:"-prefixed attribute instead
                // of the plain column name.
                if (useQuery) {
                    value = inputValues.getAttr("properties:" + columnName);
                }

                // Keys without a value are left out. A single Int64 key with value 42 under
                // version 3 yields the table, "(", the escaped key name, "=42l" and ")".
                if (isKey && !StringUtils.isNullOrEmpty(value)) {
                    value = formatLiteral(columnDataType, value, odataVersion);
                    if (url.equals("")) {
                        url = table + "(" + StringUtils.escapeUrlValue(columnName) + "=" + value;
                    } else {
                        url = url + "," + StringUtils.escapeUrlValue(columnName) + "=" + value;
                    }
                }
            }
            if (!StringUtils.isNullOrEmpty(url)) {
                url += ")";
            }
        }

        return url;
    }

    /**
     * Converts a key value to URL literal syntax. From version 4, dates and times are reformatted
     * without a type wrapper, binary and duration get a type prefix, strings are quoted as before 4,
     * and every other type is returned unchanged. Below 4, "42" as Int64 gives "42l", "1.5" as
     * Decimal gives "1.5m". Empty date and time values are left as they are.
     */
    private String formatLiteral(String type, String value, double version)
            throws DataException {
        // Type names such as "Edm.String" are compared in lower case
        type = type.toLowerCase();

        //V4 of OData has newformat
        if(version >= 4) {
            // Dates are parsed and rewritten with DATE_PATTERN; an empty value skips parsing,
            // which would otherwise fail on it.
            if(type.equals("edm.date")) {
                if(!StringUtils.isNullOrEmpty(value)) {
                    value = dateFormatter.parse(value).format(DATE_PATTERN);
                }
            } else if(type.equals("edm.datetimeoffset")) {
                if(!StringUtils.isNullOrEmpty(value)) {
                    value = dateFormatter.parse(value).format(DATETIME_PATTERN);
                }
            } else if(type.equals("edm.timeofday")) {
                if(!StringUtils.isNullOrEmpty(value)) {
                    value = dateFormatter.parse(value).format(TIME_PATTERN);
                }
            } else if(type.equals("edm.binary")) {
                // From version 4, binary and duration values are only wrapped, without escaping
                // the value.
                value = "binary'" + value + "'";
            } else if(type.equals("edm.duration")) {
                value = "duration'" + value + "'";
            } else if(type.equals("edm.string")) {
                // Strings are URL-escaped and then quoted, so abc becomes 'abc'; types without a
                // branch here, such as Edm.Int64 or Edm.Guid, pass through, so 42 stays 42.
                value = "'" + StringUtils.escapeUrlValue(value) + "'";
            }
        } else {
            //Old Format
            if(type.equals("edm.datetime")) {
                if(!StringUtils.isNullOrEmpty(value)) {
                    value = "datetime'" + dateFormatter.parse(value).format(DATETIME_PATTERN) + "'";
                }
            } else if(type.equals("edm.datetimeoffset")) {
                if(!StringUtils.isNullOrEmpty(value)) {
                    value = "datetimeoffset'" + dateFormatter.parse(value).format(DATETIME_PATTERN) + "'";
                }
            } else if(type.equals("edm.time")) {
                if(!StringUtils.isNullOrEmpty(value)) {
                    value = "time'" + dateFormatter.parse(value).format(TIME_PATTERN) + "'";
                }
            } else if(type.equals("edm.guid")) {
                // Below version 4, a guid is wrapped as guid'...' without escaping.
                value = "guid'" + value + "'";
            } else if(type.equals("edm.int64")) {
                value = value + "l";
            } else if(type.equals("edm.decimal")) {
                value = value + "m";
            } else if(type.equals("edm.double")) {
                // Below version 4, numeric types take a one-letter suffix: "1.5" as Double gives
                // "1.5d", and as Single or Float gives "1.5f".
                value = value + "d";
            } else if(type.equals("edm.single") || type.equals("edm.float")) {
                value = value + "f";
            } else if(type.equals("edm.binary")) {
                // Binary values are escaped and wrapped in X'...'.
                value = "X'" + StringUtils.escapeUrlValue(value) + "'";
            } else if(type.startsWith("edm.geography")) {
                // Any type beginning with edm.geography, such as a geography point type, gets the
                // geography'...' wrapper.
                value = "geography'" + StringUtils.escapeUrlValue(value) + "'";
            } else if(type.equals("edm.string")) {
                value = "'" + StringUtils.escapeUrlValue(value) + "'";
            }
        }

        return value;
    }



    //
    // Emit Result Methods
    //
    public void emitAll() throws DataException {
        // A maxRows of 0 means no limit, so every row is pushed.
        emitRows(0, 0);
    }

    /**
     * For each row, writes selected entry fields, then the properties:, odata:, x: and oauth:
     * values with their prefixes removed, then count and next-page values, and pushes one output
     * row. usedNames is cleared after each push, so names are numbered only within a row.
     */
    public void emitRows(int linesEmitted, int maxRows) throws DataException {
        LanguageService service =  (LanguageService) context.getService("language.service");
        Item connection = service.getItem("_connection");

        for (int j = 0; j < rows.size(); j++) {

            ItemData row = rows.get(j);
            // getNames is given a pattern, and the prefix check below keeps only names that
            // actually start with "entry:".
            Vector names = row.getNames("entry:*");

            for (int i = 0; i < names.size(); i++) {
                String columnName = (String) names.elementAt(i);

                //Dont get internal stuff
                if(!columnName.startsWith("entry:")) {
                    continue;
                }

                // Because && binds before ||, inline entries are always written, while entry:id is
                // written only when useidurl is on (default true); "entry:inlineX" is written as
                // "inlineX".
                if(StringUtils.toBoolean(connection.getAttr("useidurl"), true) && columnName.equals("entry:id") ||
                        columnName.startsWith("entry:inline")) {
                    addValue(StringUtils.replace(columnName, "entry:", ""), row.getValueAt(columnName, 1));
                } else if(columnName.equals("entry:entry_etag")) {
                    // The entity tag is written under the name "etag".
                    addValue(StringUtils.replace(columnName, "entry:entry_", ""), row.getValueAt(columnName, 1));
                }
            }

            names = row.getNames("properties:*");

            for (int i = 0; i < names.size(); i++) {
                String columnName = (String) names.elementAt(i);

                //Dont get internal stuff
                if(!columnName.startsWith("properties:")) {
                    continue;
                }

                // Each property keeps its name without the prefix; clashes with earlier names in
                // the row get numeric suffixes from addValue.
                addValue(StringUtils.replace(columnName, "properties:", ""), row.getValueAt(columnName, 1));
            }

            names = row.getNames("odata:*");

            for (int i = 0; i < names.size(); i++) {
                String columnName = (String) names.elementAt(i);

                addValue(StringUtils.replace(columnName, "odata:", ""), row.getValueAt(columnName, 1));
            }

            names = row.getNames("x:*");

            for (int i = 0; i < names.size(); i++) {
                String columnName = (String) names.elementAt(i);

                addValue(StringUtils.replace(columnName, "x:", ""), row.getValueAt(columnName, 1));
            }

            names = row.getNames("oauth:*");

            for (int i = 0; i < names.size(); i++) {
                String columnName = (String) names.elementAt(i);

                addValue(StringUtils.replace(columnName, "oauth:", ""), row.getValueAt(columnName, 1));
            }

            // A non-empty odata:count is written again as count; if the odata:* loop already used
            // that name, addValue writes this one as count2.
            String count = row.getValue("odata:count");
            if(!StringUtils.isNullOrEmpty(count)) {
                addValue("count", count);
            }

            // The count includes the current row. With maxRows 2, row 1 gets a next link and is
            // pushed, row 2 is pushed without a next link, and later rows are not pushed.
            linesEmitted++;
            if (!StringUtils.isNullOrEmpty(row.getValueAt("meta:nextpage", 1))) {
                if (linesEmitted < maxRows || maxRows <= 0) {
                    // The next-page value is written under rows@next, with the count and "|" in
                    // front when useIndexedNextLink is set.
                    addValue("rows@next", useIndexedNextLink ? linesEmitted + "|" + row.getValueAt("meta:nextpage", 1) : row.getValueAt("meta:nextpage", 1));
                }
            }

            if (linesEmitted <= maxRows || maxRows <= 0) {
                context.pushOutput();
                usedNames.clear();
            }

        }
    }

    /**
     * Joins prefix and name with an underscore, so "addr" and "City" give "addr_City"; an empty
     * prefix leaves the name alone.
     */
    protected void addPrefixedValue(String prefix, String itemName, String itemValue) throws DataException {
        if (!StringUtils.isNullOrEmpty(prefix)) {
            addValue(prefix + "_" + itemName, itemValue);
        } else {
            addValue(itemName, itemValue);
        }
    }

    /**
     * Uses the same numbering as makeUniqueName but also records the chosen name, so writing
     * "Name" twice in one row gives "Name" and then "Name2".
     */
    protected void addValue(String itemName, String itemValue) throws DataException {
        if (this.usedNames.contains(itemName.toLowerCase())) {
            for (int i = 2; ; i++) {
                if (!this.usedNames.contains(itemName.toLowerCase() + i)) {
                    itemName += i;
                    break;
                }
            }
        }
        this.usedNames.add(itemName.toLowerCase());
        context.addOutput(itemName, itemValue);
    }

    /**
     * Makes a new Vector holding the same element references in the same order, so changes to the
     * elements themselves show through both.
     */
    public Vector copyVector(Vector source) {

        Vector copy = new Vector();
        for (int i = 0; i < source.size(); i++) {
            copy.add(source.elementAt(i));
        }
        return copy;
    }



    //
    //STATIC UTILITY METHODS
    //
    public static String toEdmType(String systemDataType) {
        // Maps a system type name to an Edm type, ignoring case: "Integer" and "int" give
        // Edm.Int32, and both "date" and "datetime" give Edm.DateTime. Unlisted names give
        // Edm.String, while null or empty input is returned as it is.
        String newVal = systemDataType;

        if(!StringUtils.isNullOrEmpty(systemDataType)) {
            systemDataType = systemDataType.toLowerCase();

            if(systemDataType.equals("double")) {
                newVal = "Edm.Double";
            } else if (systemDataType.equals("decimal")) {
                newVal = "Edm.Decimal";
            } else if (systemDataType.equals("boolean")) {
                newVal = "Edm.Boolean";
            } else if (systemDataType.equals("time")) {
                newVal = "Edm.Time";
            } else if (systemDataType.equals("datetime") || systemDataType.equals("date")) {
                newVal = "Edm.DateTime";
            } else if (systemDataType.equals("integer") || systemDataType.equals("int")) {
                newVal = "Edm.Int32";
            } else if (systemDataType.equals("long")) {
                newVal = "Edm.Int64";
            } else {
                newVal = "Edm.String";
            }
        }

        return newVal;
    }


    //
    // Payload Builder Methods
    //
    protected String buildJsonEntity(Vector rootElements, Hashtable childObjects, double version,
                                            String schemaNamespace, String entityName)
            throws DataException {
        // Same as the full overload with no @odata.id and no indent.
        return buildJsonEntity(rootElements, childObjects, version, schemaNamespace, entityName, "", "");
    }

    protected String buildJsonEntity(Vector rootElements, Hashtable childObjects, double version,
                                            String schemaNamespace, String entityName, String id)
            throws DataException {
        // Same as the full overload with no indent.
        return buildJsonEntity(rootElements, childObjects, version, schemaNamespace, entityName, id, "");
    }

    protected String buildJsonEntity(Vector rootElements, Hashtable childObjects, double version,
                                            String schemaNamespace, String entityName, String id, String prefix)
            throws DataException {
        StringBuilder entityJson = new StringBuilder();

        entityJson.append(prefix + "  \"@odata.type\": " + StringUtils.toJsonString("#" + schemaNamespace + "." + entityName));
        if(!StringUtils.isNullOrEmpty(id)) {
            entityJson.append(",\r\n" + prefix + "  \"@odata.id\": " + StringUtils.toJsonString(id));
        }

        Vector navigationColumns = new Vector();
        for(int i = 0; i < rootElements.size(); i++) {
            ColumnDef column = (ColumnDef) rootElements.elementAt(i);
            // Navigation columns are held back for serializeEntities, and those with no value are
            // left out.
            if(column.isNavigation) {
                if(!StringUtils.isNullOrEmpty(column.value)) {
                    navigationColumns.add(column);
                }
            } else {
                if(column.isCollection) {
                    // A collection value is inserted as it is, so it must already be JSON text
                    // such as ["a","b"].
                    entityJson.append(",\r\n  " + prefix + "\"" + column.name + "\": " + column.value);
                } else {
                    String value = formatJsonProperty(column, "  ");
                    entityJson.append(',');
                    entityJson.append("\r\n");
                    entityJson.append(prefix);
                    entityJson.append(value);
                }
            }
        }

        // Complex objects are written in Hashtable enumeration order.
        Enumeration items = childObjects.keys();
        while(items.hasMoreElements()) {
            String key = (String) items.nextElement();
            ColumnDef rootElement = (ColumnDef)childObjects.get(key);

            // A parent with members becomes a nested object built with formatJsonProperty; a
            // parent without members is written with its raw value.
            if(rootElement.children.size() > 0) {
                Enumeration childElementsItems = rootElement.children.keys();

                entityJson.append(",\r\n  " + prefix + "\"" + rootElement.name + "\": {\r\n");

                int count = 1;
                while(childElementsItems.hasMoreElements()) {
                    if(count > 1) {
                        entityJson.append(",\r\n" + prefix);
                    }

                    String childKey = (String) childElementsItems.nextElement();
                    ColumnDef childElement = (ColumnDef)rootElement.children.get(childKey);

                    String value = formatJsonProperty(childElement, prefix + "    ");
                    entityJson.append(value);
                    count++;
                }

                entityJson.append("\r\n" + prefix + "  }\r\n");
            } else {
                entityJson.append(",\r\n  " + prefix + "\"" + rootElement.name + "\": " + rootElement.value + "\r\n");
            }
        }

        // Navigation content is always indented by two spaces, whatever prefix this entity uses.
        String navigationProperties = serializeEntities(navigationColumns, "json", "  ");

        return prefix + "{\r\n" +
                entityJson.toString() +
                (StringUtils.isNullOrEmpty(navigationProperties) ? "" : ",\r\n" + navigationProperties) + "\r\n" +
                prefix + "}";
    }

    protected String buildAtomEntry(Vector rootElements, Hashtable childObjects, double version,
                                            String schemaNamespace, String entityName)
            throws DataException {
        // Same as the full overload with no id element and no indent.
        return buildAtomEntry(rootElements, childObjects, version, schemaNamespace, entityName, "", "");
    }

    protected String buildAtomEntry(Vector rootElements, Hashtable childObjects, double version,
                                    String schemaNamespace, String entityName, String id)
            throws DataException {
        // Same as the full overload with no indent.
        return buildAtomEntry(rootElements, childObjects, version, schemaNamespace, entityName, id, "");
    }

    /**
     * Writes an Atom entry: optional id, navigation links, a category naming namespace.entity,
     * then the properties inside content and m:properties. Complex parents become typed d:
     * elements whose type takes a leading "#" from version 4.
     */
    protected String buildAtomEntry(Vector rootElements, Hashtable childObjects, double version,
                                    String schemaNamespace, String entityName, String id, String prefix)
            throws DataException {
        StringBuilder props = new StringBuilder();

        Vector navigationColumns = new Vector();
        for(int i = 0; i < rootElements.size(); i++) {
            ColumnDef column = (ColumnDef) rootElements.elementAt(i);
            if(column.isNavigation) {
                if(!StringUtils.isNullOrEmpty(column.value)) {
                    navigationColumns.add(column);
                }
            } else {
                if(column.isCollection) {
                    // Collection values are inserted as raw XML text.
                    props.append(column.value + "\r\n");
                } else {
                    String value = formatAtomProperty(column, prefix + "      ");
                    props.append(value);
                }
            }
        }

        Enumeration items = childObjects.keys();
        while(items.hasMoreElements()) {
            String key = (String) items.nextElement();
            ColumnDef rootElement = (ColumnDef)childObjects.get(key);

            if(rootElement.children.size() > 0) {
                Enumeration childElementsItems = rootElement.children.keys();

                // For type NS.Address the attribute reads "#NS.Address" from version 4 and
                // "NS.Address" below it.
                props.append(prefix + "      <d:" + rootElement.name+ " m:type=\"" + ((version >= 4) ? "#" : "")
                        + rootElement.dataType + "\">\r\n");

                while(childElementsItems.hasMoreElements()) {
                    String childKey = (String) childElementsItems.nextElement();
                    ColumnDef childElement = (ColumnDef)rootElement.children.get(childKey);

                    // Members of a complex element are always indented by eight spaces, without
                    // the entry prefix.
                    String value = formatAtomProperty(childElement, "        ");
                    props.append(value);
                }

                props.append(prefix + "      </d:" + rootElement.name + ">\r\n");
            } else {
                props.append(prefix + "      <d:" + rootElement.name + " m:type=\"" + ((version >= 4) ? "#" : "")
                        + rootElement.dataType + "\">");
                props.append(rootElement.value );
                props.append(prefix + "</d:" + rootElement.name + ">\r\n");
            }
        }

        // The category scheme switches to the older dataservices value when the version is below
        // 4.
        String scheme = "http://docs.oasis-open.org/odata/ns/scheme";
        if (version < 4) {
            scheme = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
        }

        // Navigation links go before the category element.
        String links = serializeEntities(navigationColumns, "application/atom+xml", "  ");

        StringBuilder element = new StringBuilder();
        element.append(prefix + "<entry xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\r\n");
        element.append(prefix + "  xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"\r\n");
        element.append(prefix + "  xmlns=\"http://www.w3.org/2005/Atom\">\r\n");

        // The id element is written only when an id is given.
        element.append(StringUtils.isNullOrEmpty(id) ? "" : prefix + "  <id>" + id + "</id>\r\n");

        element.append(links);
        element.append(prefix + "  <category scheme=\"" + scheme + "\" term=\"" + StringUtils.escapeXml(schemaNamespace + "." + entityName) + "\"/>\r\n");
        element.append(prefix + "  <content type=\"application/xml\">\r\n");
        element.append(prefix + "    <m:properties>\r\n" + props + prefix + "    </m:properties>\r\n");
        element.append(prefix + "  </content>\r\n");
        element.append(prefix + "</entry>");
        return element.toString();
    }

    /**
     * For each navigation column, loads rows with SqlTableHelper.selectFrom using the column's
     * value and names, then builds their payload for the column's target entity set. JSON pieces
     * are joined with commas, and each XML piece is followed by a line break.
     */
    protected String serializeEntities(Vector columns, String format, String prefix)
            throws DataException {
        StringBuilder result = new StringBuilder();

        for(int i = 0; i < columns.size(); i++) {
            ColumnDef navCol = ((ColumnDef)columns.elementAt(i));
            SqlTableHelper helper = new SqlTableHelper(this.context);

            // This local shadows the rows field.
            Item[] rows = helper.selectFrom(navCol.value, navCol.name, navCol.propertyName, true, true);

            String value = buildEntityPayload(navCol.navEntitySet,
                    this.context,
                    rows,
                    navCol.propertyName,
                    StringUtils.toBoolean(navCol.navIsCollection, false),
                    format,
                    prefix);
            if(result.length() > 0 && format.contains("json")) {
                result.append(",\r\n");
            }
            result.append(value + (format.contains("xml") ? "\r\n" : ""));

            helper.isSpecialTable(navCol.value);
        }
        return result.toString();
    }

    /**
     * Sorts each present row value into rootElements (plain properties and collections) or
     * childObjects (complex parents, keyed by name, with their members in children). columnHash
     * keys are lower-cased column names.
     */
    protected void mapRowValues(Vector rootElements, Hashtable childObjects, Item currentRow,
                                       Hashtable columnHash, String[] columnNames)
            throws DataException {
        for(int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            // A null value means the row lacks the column, and it is skipped; an empty string is
            // kept.
            String columnValue = currentRow.getValueAt(columnName, 0);
            if(columnValue != null && columnHash.containsKey(columnName.toLowerCase())) {
                ColumnDef columnDef = (ColumnDef)columnHash.get(columnName.toLowerCase());
                ColumnDef rowVal = new ColumnDef();
                // The metadata definition is copied so that setting value, name or type here never
                // changes the cached entry.
                columnDef.copyTo(rowVal);
                rowVal.value = columnValue;

                String dataType = rowVal.dataType;
                String colName = rowVal.propertyName;

                // Collections stay at the root whatever their type.
                if(rowVal.isCollection) {
                    rootElements.add(rowVal);
                } else if(dataType.indexOf("Edm.") == 0 || colName.indexOf(".") <= 0) {
                    // A dotless name with a type like "NS.Address.Edm.String" becomes a whole
                    // complex value: parent "Address" of type "NS.Address" with no members, whose
                    // raw value the payload builders write as it is.
                    if(dataType.indexOf("Edm.") > 0) {
                        rowVal.name = colName;
                        rowVal.dataType = dataType.substring(0, dataType.indexOf(".Edm."));
                        childObjects.put(rowVal.name, rowVal);
                    } else {
                        rootElements.add(rowVal);
                    }
                } else {
                    // This branch requires the type to contain "Edm.", otherwise substring throws.
                    // Example: type "NS.Address.Edm.String" with name "Address.City" gives
                    // typePrefix "NS.Address.", which the name does not start with, so the
                    // child is "City" of type "Edm.String" under parent "Address" of type
                    // "NS.Address".
                    String typePrefix = dataType.substring(0, dataType.indexOf("Edm."));
                    ColumnDef parentColumnDef = new ColumnDef();

                    // When the name starts with the type's prefix, that prefix is stripped first:
                    // type "NS.Edm.String" and name "NS.Address.City" give child "City" under
                    // parent "Address", and the parent's type becomes "NS".
                    if(colName.startsWith(typePrefix)) {
                        String unprefixedName = colName.substring(typePrefix.length());
                        rowVal.name = unprefixedName.substring(unprefixedName.indexOf(".") + 1);
                        parentColumnDef.name = unprefixedName.substring(0, unprefixedName.indexOf("."));
                    } else {
                        rowVal.name = colName.substring(colName.indexOf('.') + 1);
                        parentColumnDef.name = colName.substring(0, colName.indexOf('.'));
                    }
                    rowVal.dataType = dataType.substring(dataType.indexOf("Edm."));
                    // the member is written under its own name inside the parent
                    rowVal.propertyName = rowVal.name;

                    // A second value for the same member of a parent throws, and the parent's type
                    // is set only by the first member that creates it.
                    if(childObjects.containsKey(parentColumnDef.name)) {
                        if(((ColumnDef)childObjects.get(parentColumnDef.name)).children.containsKey(rowVal.name)) {
                            throw ErrorMessages.createException("ADO Core", "The Complex Type is invalid.", new Object[0]);
                        } else {
                            ((ColumnDef)childObjects.get(parentColumnDef.name)).children.put(rowVal.name, rowVal);
                        }
                    } else {
                        parentColumnDef.dataType = dataType.substring(0, dataType.indexOf("Edm.") - 1);

                        parentColumnDef.children.put(rowVal.name, rowVal);
                        childObjects.put(parentColumnDef.name, parentColumnDef);
                    }
                }
            }
        }
    }

    //
    // Internal Formatting Methods
    //
    private String formatJsonProperty(ColumnDef property, String prefix)
            throws DataException {
        // Writes "name": value with the OData property name, always quoting the value as a JSON
        // string, so an Int32 of 5 becomes "5". Empty values are written as "", date-time values
        // are reformatted, and types outside the list, such as Edm.Date, throw with the type
        // named.
        StringBuilder propertyJson = new StringBuilder();

        // Checking for an empty value first keeps empty dates from reaching the parser.
        if(property.value.equals("")) {
            propertyJson.append(prefix + "" + StringUtils.toJsonString(property.propertyName) + ": \"\"");
        } else if(property.dataType.equals("Edm.DateTime") || property.dataType.equals("Edm.DateTimeOffset")) {
            propertyJson.append(prefix  + StringUtils.toJsonString(property.propertyName) + ": " + StringUtils.toJsonString(formatDateTime(property.value)) + "");
        } else if(property.dataType.equals("Edm.String") || property.dataType.equals("Edm.Binary") ||
                property.dataType.equals("Edm.Duration") || property.dataType.equals("") || property.dataType.equals("Edm.Decimal") ||
                property.dataType.equals("Edm.Double") || property.dataType.equals("Edm.Single") || property.dataType.equals("Edm.Guid") ||
                property.dataType.equals("Edm.Int16") || property.dataType.equals("Edm.Int32") || property.dataType.equals("Edm.Int64") ||
                property.dataType.equals("Edm.SByte") || property.dataType.equals("Edm.Byte") || property.dataType.equals("Edm.Boolean")) {
            propertyJson.append(prefix + "" + StringUtils.toJsonString(property.propertyName) + ": " + StringUtils.toJsonString(property.value) + "");
        } else {
            throw ErrorMessages.createException("ADO Core",
                    "The type {0} is not a recognized type. Available types are listed on http://docs.oasis-open.org/odata/odata/v4.0/errata02/os/complete/part3-csdl/odata-v4.0-errata02-os-part3-csdl-complete.html#_Toc406397943",
                    new Object[]{property.dataType});
        }

        return propertyJson.toString();
    }

    private String formatAtomProperty(ColumnDef property, String prefix)
            throws DataException {

        // Checks are ordered: untyped or string values are escaped as text even when empty; other
        // empty values become m:null="true"; booleans are lower-cased, so "True" becomes "true";
        // both date-time types are reformatted and typed Edm.DateTime; listed numeric and binary
        // types keep their own type. Any other type, such as Edm.Date, throws.
        String propertyXml = "";

        if(property.dataType.equals("Edm.String") || property.dataType.equals("")) {
            propertyXml = prefix + "<d:" + property.propertyName + ">" + StringUtils.escapeXml(property.value) + "</d:" + property.propertyName + ">\r\n";
        } else if(property.value.equals("")) {
            propertyXml = prefix + "<d:" + property.propertyName + " m:null=\"true\"/>\r\n";
        } else if(property.dataType.equals("Edm.Boolean")) {
            propertyXml = prefix + "<d:" + property.propertyName + " m:type=\"Edm.Boolean\">" + StringUtils.escapeXml(property.value.toLowerCase()) + "</d:" + property.propertyName + ">\r\n";
        } else if(property.dataType.equals("Edm.DateTime") || property.dataType.equals("Edm.DateTimeOffset")) {
            propertyXml = prefix + "<d:" + property.propertyName + " m:type=\"Edm.DateTime\">" + StringUtils.escapeXml(formatDateTime(property.value)) + "</d:" + property.propertyName + ">\r\n";
        } else if(property.dataType.equals("Edm.Binary") || property.dataType.equals("Edm.Duration") ||
                property.dataType.equals("") || property.dataType.equals("Edm.Decimal") || property.dataType.equals("Edm.Double") ||
                property.dataType.equals("Edm.Single") || property.dataType.equals("Edm.Guid") ||
                property.dataType.equals("Edm.Int16") || property.dataType.equals("Edm.Int32") || property.dataType.equals("Edm.Int64") ||
                property.dataType.equals("Edm.SByte") || property.dataType.equals("Edm.Byte")) {
            propertyXml = prefix + "<d:" + property.propertyName + " m:type=\"" + property.dataType + "\">" + StringUtils.escapeXml(property.value) + "</d:" + property.propertyName + ">\r\n";
        } else {
            throw ErrorMessages.createException("ADO Core",
                    "The type {0} is not a recognized type. Available types are listed on http://docs.oasis-open.org/odata/odata/v4.0/errata02/os/complete/part3-csdl/odata-v4.0-errata02-os-part3-csdl-complete.html#_Toc406397943",
                    new Object[]{property.dataType});
        }

        return propertyXml;
    }

    protected String formatDateTime(String dateTime) throws DataException {
        // Parses any accepted date text and rewrites it with DATETIME_PATTERN.
        return dateFormatter.parse(dateTime).format(DATETIME_PATTERN);
    }

    //
    // Update
    //
    protected  Item[] queryTableList(Item connectionSettings, String table, Item settings) throws DataException {
        // The given settings item keeps the new tablename and connectionobject after the call.
        settings.setAttr("tablename", table);
        settings.setAttr("connectionobject", connectionSettings.getAttr("connectionobject"));
        return context.execute(new TableQuery(), settings);
    }

    protected  Item[] queryColumns(Item connectionSettings, String table, Item settings) throws DataException {
        // The given settings item keeps the new query:table and connectionobject after the call.
        settings.setAttr("query:table", table);
        settings.setAttr("connectionobject", connectionSettings.getAttr("connectionobject"));
        return context.execute(new GetTableColumns(), settings);
    }

    protected void loadColumnMetadata(String tableName, CallHandler context, Hashtable columnHash, Hashtable compoundKeyHash,
                                      Object schemaInfo) throws DataException {

        // This writes to the settings field, since the method has no settings parameter; the
        // handler passed in runs the query.
        settings.setAttr("query:table", tableName);
        settings.setAttr("connectionobject", ConnectionConfigurator.getConnectionObject(context));

        // The namespace and entity name come from the first column row, so the table needs at
        // least one column row.
        Item[] columns = context.execute(new GetTableColumns(), settings);

        ((StringPair)schemaInfo).left = columns[0].getAttr("schemanamespace");
        ((StringPair)schemaInfo).right = columns[0].getAttr("entityname");

        for (int i = 0; i < columns.length; i++) {
            Item column = columns[i];

            ColumnDef columnDef = new ColumnDef();
            columnDef.name = column.getAttr("columnname");
            columnDef.propertyName = column.getAttr("other:int_ColumnName");

            // Synthetic Id, Etag and pseudo-columns are left out of both tables.
            if(!columnDef.propertyName.startsWith("RSSBus.")) {
                columnDef.systemDataType = column.getAttr("SystemDataType");
                columnDef.dataType = column.getAttr("other:DataSourceDataType");
                columnDef.schemaNamespace = column.getAttr("SchemaNamespace");

                // The collection flag is changed only when the attribute is present.
                if(!StringUtils.isNullOrEmpty(column.getAttr("other:iscollection"))) {
                    columnDef.isCollection = StringUtils.toBoolean(column.getAttr("other:iscollection"), false);
                }

                columnDef.isKey = StringUtils.toBoolean(column.getAttr("iskey"), false);
                if(columnDef.isKey) {
                    // compoundKeyHash maps each key's OData name to its column name.
                    compoundKeyHash.put(columnDef.propertyName, columnDef.name);
                }

                columnDef.isNavigation = StringUtils.toBoolean(column.getAttr("other:isnavigation"), false);
                if(columnDef.isNavigation) {
                    columnDef.navEntitySet = column.getAttr("other:navigationentityset");
                    columnDef.navIsCollection = column.getAttr("naviscollection");
                }

                // Keyed by lower-cased column name, the form mapRowValues looks up.
                columnHash.put(columnDef.name.toLowerCase(), columnDef);
            }
        }
    }

    protected String buildEntityPayload(String tableName,
                                        CallHandler context,
                                        Item[] rows,
                                        String navColumnName,
                                        boolean isCollection,
                                        String format,
                                        String prefix)
            throws DataException {

        Item connectionSettings =  ((LanguageService) context.getService("language.service")).getItem("_connection");
        boolean useId = StringUtils.toBoolean(connectionSettings.getAttr("useIdUrl"), false);
        double version = readODataVersion(connectionSettings);

        StringBuilder sb = new StringBuilder();

        //Build Schema Info
        StringPair schemaInfo = new StringPair();
        Hashtable columnHash = new Hashtable();
        Hashtable compoundKeyHash = new Hashtable();
        // Fills the column hash, key hash and the namespace and entity pair used by every entry
        // below.
        loadColumnMetadata(tableName, context, columnHash, compoundKeyHash, schemaInfo);


        Vector rootElements = new Vector();
        Hashtable childObjects = new Hashtable();
        Vector ids = new Vector();

        for(int i = 0 ; i < rows.length; i++ ) {
            if(useId && !StringUtils.isNullOrEmpty(rows[i].getValueAt("id", 0))) {
                ids.add(rows[i].getValueAt("id", 0));
            } else {
                String[] columnNames = rows[i].getAttrNames();

                // Each entry gets its own key URL as its id, and is indented six extra spaces for
                // Atom or two for JSON.
                String rowId = buildKeyUrl(false, rows[i], tableName);
                String entry = buildRowPayload(rows[i], format, version, schemaInfo, columnHash, compoundKeyHash, columnNames, rowId,
                        format.equals("application/atom+xml") ? prefix + "      " : prefix + "  ");


                // Separators go only between non-empty entries: a comma and line break for JSON, a
                // line break for Atom.
                if(sb.length() > 0 && !StringUtils.isNullOrEmpty(entry)) {
                    if(format.contains("json")) {
                        sb.append(",\r\n");
                    } else {
                        sb.append("\r\n");
                    }
                }
                sb.append(entry);
            }
        }


        // Inline content is wrapped once: for JSON a collection gives "Lines": [ entries ], and a
        // single entity gives "Lines": followed by the object alone.
        boolean inline = false;
        if(!StringUtils.isNullOrEmpty(sb.toString())) {
            inline = true;

            if(format.equals("application/atom+xml")) {
                //Add feed header
                sb.insert(0, prefix + "<link rel=\"http://docs.oasis-open.org/odata/ns/related/" + navColumnName + "\" type=\"application/atom+xml;type=" + ((isCollection) ? "feed" : "entry") + "\" title=\"" + navColumnName + "\">\r\n"
                        + prefix + "  <m:inline>\r\n"
                        + prefix + "    <feed>\r\n");

                sb.append("\r\n" + prefix + "    </feed>\r\n");
                sb.append(prefix + "  </m:inline>\r\n");
                sb.append(prefix + "</link>");
            } else {
                sb.insert(0, prefix + "\"" + navColumnName + "\": " + ((isCollection) ? "[" : "") + "\r\n");
                sb.append((isCollection) ? "\r\n" + prefix + "]" : "");
            }
        }

        // References follow any inline content; for Atom each id becomes a link with an href.
        for(int i = 0; i < ids.size(); i++) {
            if(format.equals("application/atom+xml")) {
                // A line break goes before the first link only when inline content came before it.
                if((i == 0 && inline) || i > 0) {
                    sb.append("\r\n");
                }

                sb.append(prefix + "<link rel=\"http://docs.oasis-open.org/odata/ns/related/" + navColumnName + "\" type=\"application/atom+xml;type=entry\" href=\"" + ids.elementAt(i) + "\" title=\"" + navColumnName + "\"/>");
            } else {
                if(i == 0) {
                    if(inline) {
                        sb.append(",\r\n");
                    }
                    // The bind name is opened once; later ids are joined with commas, and a
                    // collection closes with a bracket after the last id.
                    sb.append(prefix + "\"" + navColumnName + "@odata.bind\": " + ((isCollection) ? "[" : "") + "\r\n");
                } else {
                    sb.append(",\r\n");
                }

                sb.append(prefix + "  \"" + ids.elementAt(i) + "\"");

                if(i == ids.size() - 1 && isCollection) {
                    sb.append("\r\n  ]");
                }
            }
        }

        return sb.toString();
    }

    protected String buildRowPayload(Item row, String format, double version, Object schemaInfo, Hashtable columnHash, Hashtable compoundKeyHash,
                                     String[] columnNames, String prefix) throws DataException {
        // Same as the full overload with no row id.
        return buildRowPayload(row, format, version, schemaInfo, columnHash, compoundKeyHash, columnNames, "", prefix);
    }

    /**
     * Maps the row's values, then writes an Atom entry only for the exact "application/atom+xml"
     * format; any other format, including "json", produces a JSON object.
     */
    protected String buildRowPayload(Item row, String format, double version, Object schemaInfo, Hashtable columnHash, Hashtable compoundKeyHash,
                                     String[] columnNames, String rowId, String prefix) throws DataException {
        String result = "";

        Vector rootElements = new Vector();
        Hashtable childObjects = new Hashtable();

        mapRowValues(rootElements, childObjects, row, columnHash, columnNames);
        if(format.equals("application/atom+xml")) {
            result = buildAtomEntry(rootElements, childObjects, version, ((StringPair)schemaInfo).left, ((StringPair)schemaInfo).right, rowId, prefix);
        } else {
            result = buildJsonEntity(rootElements, childObjects, version, ((StringPair)schemaInfo).left, ((StringPair)schemaInfo).right, rowId, prefix);
        }

        return result;
    }


    //
    // Misc Utility
    //
    protected double readODataVersion(Item settings) throws DataException {
        // Returns 3 unless odataversion is numeric, so "AUTO" or an empty value gives 3 and "4"
        // gives 4.0.
        double version = 3;

        if(!StringUtils.isNullOrEmpty(settings.getAttr("odataversion")) && StringUtils.isNumeric(settings.getAttr("odataversion"))) {
            version = StringUtils.toDouble(settings.getAttr("odataversion"), 3.0);
        }

        return version;
    }

    protected String selectContentType(Item settings, double version) throws DataException {
        // JSON is chosen only when dataformat is JSON (any case) and the version is at least 4;
        // JSON under version 3 still gives Atom.
        String contentType = "application/atom+xml";
        if(!StringUtils.isNullOrEmpty(settings.getAttr("dataformat")) && settings.getAttr("dataformat").toUpperCase().equals("JSON") && version >= 4.0) {
            contentType = "application/json";
        }
        return contentType;
    }

    /**
     * Sets the data format an entity request asks for (format JSON or ATOM), as selectContentType
     * chooses it for the settings' OData version and dataformat.
     */
    protected void prepareSettings(Item settings) throws DataException {
        String contentType = selectContentType(settings, readODataVersion(settings));
        // With odataversion "3" and dataformat "JSON", format is set to ATOM.
        settings.setAttr("format", contentType.equals("application/json") ? "JSON" : "ATOM");
    }
}
