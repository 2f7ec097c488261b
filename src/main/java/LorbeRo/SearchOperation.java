/*
 * Sends updates to an OData service in one of two ways, chosen by the query's select action. A
 * single update gathers column metadata, fills the shared settings with properties and navigation
 * links, and calls an update operation. A bulk update writes every row of a temporary table as a
 * PATCH part of one multipart batch request, then records a per-row outcome in a LastResultInfo
 * table. Each callee passes its rows back through handleRow into the shared rows list, which is
 * cleared before every call.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class SearchOperation
  extends ODataEntityBuilder
  implements ItemReference, Callback
{
  /**
   * init must run before search, which reads the settings, context and rows it prepares.
   */
  public void process(CallHandler h) throws RsbException
  {
    init(h);

    search(h);
  }

  public void search(CallHandler h) throws RsbException
  {
    LanguageService ls = (LanguageService)h.getService("language.service");
    Item connection = ls.getItem("_connection");
    Item query = ls.getItem("_query");
    // Both flags default to true when the connection leaves them unset.
    boolean useIdUrl = StringUtils.toBoolean(connection.getValue("useidurl"), true);
    boolean useETags = StringUtils.toBoolean(connection.getValue("useetags"), true);

    if (SqlTableHelper.getSelectAction(query) != SqlTableHelper.SelectAction.UpdateSelect)
    {
      this.settings.setValue("query:table", query.getValue("table"));
      this.settings.setValue("connectionobject", connection.getValue("connectionobject"));
      this.rows.clear();
      // GetTableColumns returns one row per column through handleRow into rows, which were cleared
      // just before.
      h.call(new GetTableColumns(), this.settings, this);

      for (int r = 0; r < this.rows.size(); r++)
      {
        ItemData row = this.rows.elementAt(r);
        // Only the first row can supply entityname and schemanamespace, and only when both are
        // non-empty.
        if ((r == 0) && (!StringUtils.isNullOrEmpty(row.getField("entityname"))) && (!StringUtils.isNullOrEmpty(row.getField("schemanamespace"))))
        {
          this.settings.setValue("entityname", row.getField("entityname"));
          this.settings.setValue("schemanamespace", row.getField("schemanamespace"));
        }
        // The type comes from the data source type when set, otherwise from the system type mapped
        // through toEdmType; collection columns then become "#Collection(type)".
        String dataType = row.getField("other:datasourcedatatype");
        if (StringUtils.isNullOrEmpty(dataType))
        {
          dataType = toEdmType(row.getField("systemdatatype"));
        }

        String key = row.getField("other:int_columnname");
        boolean iscollection = false;
        if (!StringUtils.isNullOrEmpty(row.getField("other:iscollection")))
        {
          iscollection = StringUtils.toBoolean(row.getField("other:iscollection"), false);
        }
        if (iscollection) {
          dataType = "#Collection(" + dataType + ")";
        }

        // Columns whose internal name starts with "RSSBus." are skipped entirely.
        if ((StringUtils.isNullOrEmpty(key)) || (!key.startsWith("RSSBus.")))
        {
          if (StringUtils.isNullOrEmpty(key))
          {
            key = row.getField("columnname");

            // With no internal name, the column name is used, and id or etag columns are left out
            // when the id-URL or ETag options handle them.
            if ((key.toLowerCase().equals("id")) && (useIdUrl)) {
              continue;
            }
            if ((key.toLowerCase().equals("etag")) && (useETags)) {
              continue;
            }
          }
          // Columns the context has no mapping for are not part of the update.
          if (this.context.getMapping(row.getField("columnname")) == null) {
            continue;
          }
          // Navigation columns become a nested payload built from rows selected from the mapped
          // table, stored under "link#" when non-empty.
          if (StringUtils.toBoolean(row.getField("other:isnavigation"), false))
          {
            SqlTableHelper helper = new SqlTableHelper(this.context);
            String table = this.context.getMapping(row.getField("columnname"));

            Item[] inner = helper.selectFrom(table, row.getField("columnname"), key, true, true);

            boolean collection = StringUtils.toBoolean(row.getField("naviscollection"), false);
            String contentType = selectContentType(connection, readODataVersion(connection));
            String result = buildEntityPayload(row.getField("other:navigationentityset"), h, inner, key, collection, contentType, "  ");

            if (!StringUtils.isNullOrEmpty(result)) {
              this.settings.setValue("link#", result);
            }
            helper.isSpecialTable(table);
          }
          else
          {
            // Plain columns add a name, value and type triple, each under a key ending in "#".
            this.settings.setValue("propertyname#", key);

            this.settings.setValue("propertyvalue#", this.context.getMapping(row.getField("columnname")));
            this.settings.setValue("propertytype#", dataType);
          }
        }
      }
      this.settings.setValue("entityset", query.getValue("table"));
      // The entity id is built from the settings filled above, so it must follow that loop.
      this.settings.setValue("id", buildEntityUrl(false, this.settings));
      fetchColumns(this.settings);
      this.rows.clear();
      // rows is cleared so it holds only what UpdateEntityOperation returns.
      h.call(new UpdateEntityOperation(), this.settings, this);
      if ((useIdUrl) && (this.rows.size() > 0) && (StringUtils.isNullOrEmpty(this.rows.elementAt(0).getField("id")))) {
        this.context.setMapping("id", this.context.getMapping("id"));
      }

      emitAll();
    }
    else
    {
      // Two random UUIDs give the outer batch boundary and the inner changeset boundary; every
      // line ends in CRLF.
      String boundary = UUID.randomUUID().toString();
      StringBuilder postData = new StringBuilder();
      postData.append("--batch_" + boundary + "\r\n");
      String cs_boundary = UUID.randomUUID().toString();
      postData.append("Content-Type: multipart/mixed; boundary=changeset_" + cs_boundary + "\r\n\r\n");

      String tempTable = query.getValue("TempSelectTable");
      String queryTable = query.getValue("Table");

      // A missing temporary table name stops the bulk path before any request is built.
      if (tempTable.equals("")) {
        throw ErrorMessages.createException("Update", "Unable to determine the name of the temporary table used to perform the bulk operation.", new Object[0]);
      }
      this.settings.setValue("tablename", queryTable);
      this.settings.setValue("connectionobject", ConnectionConfigurator.getConnectionObject(h));
      this.rows.clear();
      h.call(new TableQuery(), this.settings, this);

      // Throws when no table matches. The message takes the "tablename" parameter, not
      // queryTable.
      if (this.rows.size() == 0) {
        // When TableQuery returns no rows, the table name cannot be resolved and an exception is
        // thrown.
        throw ErrorMessages.createException("Update", "Unable to find a table that matches {0}.", new Object[] { h.getParameter("tablename") });
      }

      String tableName = this.rows.elementAt(0).getField("tablename");
      String tableUrl = this.rows.elementAt(0).getField("tablehref");
      String host = tableUrl.substring(tableUrl.indexOf("://") + 3);
      if (host.indexOf("/") > -1) host = host.substring(0, host.indexOf("/"));
      String basicId = "";
      String altId = "";
      Hashtable<String, String> columnDefs = new Hashtable();
      Hashtable<String, String> keyColumnNames = new Hashtable();
      String schemaNamespace = this.rows.elementAt(0).getField("schemanamespace");
      String entityName = this.rows.elementAt(0).getField("entityname");
      double odataVersion = readODataVersion(connection);
      String contentType = selectContentType(connection, odataVersion);
      StringPair entityType = new StringPair();

      // Fills columnDefs, keyColumnNames and entityType, which the URI, payload and result steps
      // below all use.
      loadColumnMetadata(tableName, h, columnDefs, keyColumnNames, entityType);

      SqlTableHelper helper = new SqlTableHelper(this.context);
      Item[] rows = helper.selectAllRows(tempTable);

      Vector<Hashtable<String, String>> ids = new Vector();

      // Each temp row becomes one PATCH part; Content-ID is i + 1, so parts are numbered from 1 in
      // row order.
      if (rows.length > 0) {
        Item firstRow = rows[0];
        String[] allColumns = firstRow.getNames("*");

        for (int i = 0; i < rows.length; i++) {
          Item row = rows[i];
          String etag = row.getValue("etag");
          String uri = formatKeyPredicate(columnDefs, row, tableUrl, odataVersion);

          postData.append("--changeset_" + cs_boundary + "\r\n");
          postData.append("Content-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n\r\n");
          postData.append("PATCH " + uri + " HTTP/1.1\r\nHost: " + host + "\r\nAccept-Encoding: gzip, deflate\r\nContent-Type: " + contentType + "\r\nContent-ID: " + (i + 1) + "\r\n");

          // The accept header follows the content type: Atom types for application/atom+xml, JSON
          // otherwise.
          if (contentType.equals("application/atom+xml")) {
            postData.append("accept: application/atom+xml,application/atomsvc+xml,application/xml\r\n");
          } else {
            postData.append("accept: application/json\r\n");
          }

          // A row with no etag sends "If-Match: *"; a row with an etag sends that etag.
          if (useETags) {
            postData.append(StringUtils.isNullOrEmpty(etag) ? "If-Match: *\r\n" : new StringBuilder().append("If-Match: ").append(etag).append("\r\n").toString());
          }

          postData.append("\r\n");
          // ids gets one entry per row in the same order as the parts, either the request URI
          // under "Id" or the row's key column values, so responses can be matched to rows later.
          if (useIdUrl)
          {
            Hashtable<String, String> idPairs = new Hashtable();
            idPairs.put("Id", uri);
            ids.add(idPairs);
          }
          else
          {
            Hashtable<String, String> idPairs = new Hashtable();
            Enumeration columns = keyColumnNames.keys();
            while (columns.hasMoreElements()) {
              String tableColumn = keyColumnNames.get(columns.nextElement());
              idPairs.put(tableColumn, row.getValue(tableColumn));
            }
            ids.add(idPairs);
          }
          String payload = buildRowPayload(rows[i], contentType, odataVersion, entityType, columnDefs, keyColumnNames, allColumns, "");

          // XML payloads get an XML declaration before the part body.
          if ((!StringUtils.isNullOrEmpty(payload)) && (contentType.contains("xml"))) {
            payload = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n" + payload;
          }

          postData.append(payload + "\r\n\r\n");
        }
      }

      // The closing changeset and batch delimiters end in "--" and follow all parts.
      postData.append("--changeset_" + cs_boundary + "--\r\n\r\n");
      postData.append("--batch_" + boundary + "--\r\n");

      this.settings.setValue("batchid", boundary);
      this.settings.setValue("postdata", postData.toString());
      this.settings.setValue("continueonerror", connection.getValue("continueonerror"));

      fetchColumns(this.settings);
      this.rows.clear();
      // BatchOperation returns its results through handleRow into rows, which were cleared just
      // before, in part order.
      h.call(new BatchOperation(), this.settings, this);

      // Any previous LastResultInfo table is dropped before it is recreated.
      helper.dropTable("LastResultInfo");

      ColumnInfo[] schemaInfo = null;

      // The result table holds either one Id column (VARCHAR 2000) or one VARCHAR 255 column per
      // key column.
      if (useIdUrl) {
        schemaInfo = new ColumnInfo[1];
        schemaInfo[0] = new ColumnInfo("Id", "VARCHAR", 2000);
      } else {
        schemaInfo = new ColumnInfo[keyColumnNames.size()];
        Enumeration columns = keyColumnNames.keys();
        int i = 0;
        while (columns.hasMoreElements()) {
          String tableColumn = (String)columns.nextElement();
          schemaInfo[(i++)] = new ColumnInfo(keyColumnNames.get(tableColumn), "VARCHAR", 255);
        }
      }
      // The schema returned here, not the one passed in, decides the columns filled below.
      schemaInfo = helper.createLastResultInfoTable(schemaInfo);
      String[] idNames = new String[schemaInfo.length];

      int idxSuccess = -1;
      int idxError = -1;

      // idNames[i] names the ids entry that feeds result column i. An empty entry means the value
      // comes from the response or stays null.
      for (int i = 0; i < schemaInfo.length; i++) {
        if (schemaInfo[i].getName().equals("Success")) {
          idNames[i] = "";
          idxSuccess = i;
        }
        else if (schemaInfo[i].getName().equals("ErrorStatusCode")) {
          idNames[i] = "";
        }
        else if (schemaInfo[i].getName().equals("ErrorMessage")) {
          idNames[i] = "";
          idxError = i;
        }
        else if (schemaInfo[i].getName().equals("ErrorDescription")) {
          idNames[i] = "";
        }
        else if ((useIdUrl) && (schemaInfo[i].getName().equals("Id")))
        {
          idNames[i] = "Id";
        }
        else if (keyColumnNames.containsValue(schemaInfo[i].getName()))
        {
          Enumeration columns = keyColumnNames.keys();
          while (columns.hasMoreElements())
          {
            String tableColumn = keyColumnNames.get(columns.nextElement());
            if (tableColumn.equals(schemaInfo[i].getName()))
            {
              idNames[i] = tableColumn;
              break;
            }
          }

        }

      }

      // Only the shorter of responses and ids is written; with 3 ids and 2 response rows, 2 rows
      // are inserted.
      int count = this.rows.size() > ids.size() ? ids.size() : this.rows.size();

      for (int i = 0; i < count; i++) {
        Hashtable<String, String> resultColumns = ids.elementAt(i);
        ItemData row = this.rows.get(i);
        String[] values = new String[schemaInfo.length];
        for (int j = 0; j < idNames.length; j++) {
          if (!StringUtils.isNullOrEmpty(idNames[j])) {
            values[j] = resultColumns.get(idNames[j]);
          }
        }
        String errorMessage = row.getField("error_message");
        // Success is "True" when the response row has no error_message, and ErrorMessage holds
        // that message.
        if (idxSuccess > -1) values[idxSuccess] = (StringUtils.isNullOrEmpty(errorMessage) ? "True" : "False");
        if (idxError > -1) values[idxError] = errorMessage;
        helper.insertRow("LastResultInfo", schemaInfo, values);
      }
      // The temporary table is dropped once all results are recorded.
      helper.dropTable(tempTable);
    }
  }

  public String describe()
  {
    // Returns fixed descriptive metadata for the operation.
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
    sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    sb.append("<output name='id'             desc='Id of the returned entity.' />");
    sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
    sb.append("</rsb:info>");
    return sb.toString();
  }

  public void handleRow(Item row) throws RsbException
  {
    // Assumes every row is a RowWrapper and appends its data to rows; each callee's output reaches
    // the search code only this way.
    RowWrapper wrapper = (RowWrapper)row;
    ItemData data = wrapper.getData();
    this.rows.add(data);
  }
}
