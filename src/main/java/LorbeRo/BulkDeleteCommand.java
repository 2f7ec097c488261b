/*
 * Runs a delete command against an OData service. When the query is not a delete-by-select, it
 * builds one entity URL and passes it to CreateEntity. Otherwise it reads the rows staged in a
 * temporary table, writes one DELETE request per row into a multipart batch body, sends that body
 * through BatchOperation and records each request's outcome in a LastResultInfo table. Every
 * sub-command invoked through the CallHandler streams its rows back to collectRow, which appends
 * them to the shared rows list. That is why rows is cleared before each invoke and read right
 * after it, while the inherited settings object carries parameters from one invoke to the next.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class BulkDeleteCommand extends ODataEntityBuilder implements ItemReference, Callback {

  /**
   * Calls init before the batch delete, which then works with the inherited settings and rows
   * fields.
   */
  public void execute(CallHandler ch) throws RsbException {
    init(ch);
    performBatchDelete(ch);
  }

  public void performBatchDelete(CallHandler ch) throws RsbException {
    LanguageService ls = (LanguageService)ch.getService("language.service");
    Item queryItem = ls.getItem("_query");
    Item connectionItem = ls.getItem("_connection");
    // ETag handling defaults to true when the connection does not set useetags.
    boolean useETags = StringUtils.toBoolean(connectionItem.getProperty("useetags"), true);
    // Any select action other than DeleteSelect takes the single-entity path; the URL from
    // buildEntityUrl becomes both the id passed to CreateEntity and the command's id result.
    if (SqlTableHelper.getSelectAction(queryItem) != SqlTableHelper.SelectAction.DeleteSelect) {
      boolean generateEntity = false;
      String url = buildEntityUrl(generateEntity, settings);
      settings.setProperty("id", url);
      settings.setProperty("entityset", queryItem.getProperty("table"));
      fetchColumns(settings);
      rows.clear();
      ch.invoke(new CreateEntity(), settings, this);
      ch.setResult("id", url);
      ch.complete();
      return;
    }
    // With useidurl (default true), each deleted row is recorded by its entity URL; otherwise it
    // is recorded by its key column values.
    boolean useIdUrl = StringUtils.toBoolean(connectionItem.getProperty("useidurl"), true);
    String batchId = UUID.randomUUID().toString();
    StringBuilder postData = new StringBuilder();
    // The body opens with a batch boundary holding one changeset, and every request below sits
    // inside that changeset; both boundaries use fresh random UUIDs on each call.
    postData.append("--batch_" + batchId + "\r\n");
    String changesetId = UUID.randomUUID().toString();
    postData.append("Content-Type: multipart/mixed; boundary=changeset_" + changesetId + "\r\n\r\n");
    String tempTable = queryItem.getProperty("TempSelectTable");
    String tableName = queryItem.getProperty("Table");
    // The temp table holds the rows to delete, so an empty name is refused before any request is
    // built.
    if (tempTable.equals("")) {
      throw ErrorMessages.createException("Delete",
          "Unable to determine the name of the temporary table used to perform the bulk operation.",
          new Object[0]);
    }
    // The connection's odataversion is used only if it is numeric, and the column loop below
    // replaces it with the version detected on the first column row.
    double oDataVersion = 3.0;
    if (!StringUtils.isEmpty(connectionItem.getProperty("odataversion")) && StringUtils.isNumber(connectionItem.getProperty("odataversion"))) {
      oDataVersion = StringUtils.toDouble(connectionItem.getProperty("odataversion"), 3.0);
    }

    settings.setProperty("tablename", tableName);
    settings.setProperty("connectionobject", ConnectionConfigurator.getConnectionObject(ch));
    rows.clear();
    // TableQuery resolves tablename to the service's table name and href; only the first matching
    // row is used.
    ch.invoke(new TableQuery(), settings, this);
    if (rows.size() == 0) {
      throw ErrorMessages.createException("Delete", "Unable to find a table that matches {0}.", new Object[]{ch.getValue("tablename")});
    }
    String tableNameOut = rows.elementAt(0).getProperty("tablename");
    String tableHref = rows.elementAt(0).getProperty("tablehref");
    String server = tableHref.substring(tableHref.indexOf("://") + 3);
    if (server.indexOf("/") > -1) {
      server = server.substring(0, server.indexOf("/"));
    }
    String namespace = "";
    String entityName = "";
    Hashtable<String, ColumnDef> columns = new Hashtable<String, ColumnDef>();
    Hashtable<String, String> keyColumnNames = new Hashtable<String, String>();
    settings.setProperty("query:table", tableNameOut);
    settings.setProperty("connectionobject", ConnectionConfigurator.getConnectionObject(ch));
    rows.clear();
    // GetTableColumns returns one row per column; the schema namespace and entity name are taken
    // from the first row.
    ch.invoke(new GetTableColumns(), settings, this);
    namespace = rows.elementAt(0).getProperty("schemanamespace");
    entityName = rows.elementAt(0).getProperty("entityname");
    for (int i = 0; i < rows.size(); i++) {
      ItemData column = rows.elementAt(i);
      ColumnDef colDef = new ColumnDef();
      colDef.name = column.getProperty("columnname");
      colDef.internalName = column.getProperty("other:int_ColumnName");
      // Internally prefixed columns are skipped before the version is read, so if row 0 is
      // skipped the version is not read from it.
      if (colDef.internalName.startsWith("RSSBus.")) {
        continue;
      }
      colDef.systemDataType = column.getProperty("SystemDataType");
      colDef.dataType = column.getProperty("other:DataSourceDataType");
      colDef.schemaNamespace = column.getProperty("SchemaNamespace");
      colDef.isKey = StringUtils.toBoolean(column.getProperty("iskey"), false);
      if (colDef.isKey) {
        // The key map runs from internal name to column name; its values later name both the
        // recorded id values and the LastResultInfo columns.
        keyColumnNames.put(colDef.internalName, colDef.name);
      }
      // Columns are stored under the lowercased column name, so a later column with the same name
      // replaces an earlier one.
      columns.put(colDef.name.toLowerCase(), colDef);
      if (i == 0) {
        oDataVersion = StringUtils.toDouble(column.getProperty("detected_odata_version"), 4.0);
      }
    }
    SqlTableHelper sqlTableHelper = new SqlTableHelper(context);
    // Every staged row becomes one DELETE request; with no rows, the body holds only the opening
    // and closing boundaries.
    Item selectedRows[] = sqlTableHelper.selectAllRows(tempTable);
    Vector<Hashtable<String, String>> idValues = new Vector<Hashtable<String,String>>();
    rows.clear();
    if (selectedRows.length > 0) {
      selectedRows[0].select("*");
      for (int i = 0; i < selectedRows.length; i++) {
        Item row = selectedRows[i];
        // The entity URL built from the row is both the request target and, with useIdUrl, the
        // recorded Id.
        String entityUrl = formatKeyPredicate(columns, row, tableHref, oDataVersion);
        String etag = row.getProperty("etag");
        postData.append("--changeset_" + changesetId + "\r\n");
        postData.append("Content-Type: application/http"+ "\r\n" +"Content-Transfer-Encoding: binary\r\n\r\n");
        postData.append("DELETE " + entityUrl + " HTTP/1.1\r\n");
        postData.append("Host: " + server + "\r\n");
        postData.append("Accept-Encoding: gzip, deflate\r\n");
        postData.append("Content-Type: application/http\r\n");
        // Content-ID numbers the requests from 1 in row order, so request i+1 corresponds to
        // idValues element i.
        postData.append("Content-ID: " + (i + 1) + "\r\n");
        // With ETags on, a stored etag makes the delete conditional on that version; a missing
        // etag sends If-Match: * so that any version matches.
        if (useETags) {
          if (!StringUtils.isEmpty(etag)) {
            postData.append("If-Match: " + etag + "\r\n");
          } else {
            postData.append("If-Match: *\r\n");
          }
        }
        if (useIdUrl) {
          Hashtable<String, String> idVals = new Hashtable<String, String>();
          idVals.put("Id", entityUrl);
          idValues.add(idVals);
        } else {
          Hashtable<String, String> idVals = new Hashtable<String, String>();
          Enumeration<String> colNames = keyColumnNames.keys();
          while (colNames.hasMoreElements()) {
            // The map's values are column names, so the row is read and recorded under the column
            // name rather than the internal name.
            String colName = keyColumnNames.get(colNames.nextElement());
            idVals.put(colName, row.getProperty(colName));
          }
          idValues.add(idVals);
        }
        postData.append("\r\n\r\n");
      }
    }

    // The changeset is closed before the batch because the changeset is nested inside the batch.
    postData.append("--changeset_" + changesetId + "--\r\n\r\n");
    postData.append("--batch_" + batchId + "--\r\n");
    settings.setProperty("batchid", batchId);
    settings.setProperty("postdata", postData.toString());
    settings.setProperty("continueonerror", connectionItem.getProperty("continueonerror"));
    fetchColumns(settings);
    rows.clear();
    // BatchOperation sends the body, and its per-request answers arrive through collectRow into
    // rows.
    ch.invoke(new BatchOperation(), settings, this);
    // LastResultInfo is dropped and rebuilt on each run so that its columns fit the current id
    // shape: one 2000-character Id column, or one 255-character column per key.
    sqlTableHelper.dropTable("LastResultInfo");
    ColumnInfo[] tableColumns;
    if (useIdUrl) {
      tableColumns = new ColumnInfo[1];
      tableColumns[0] = new ColumnInfo("Id", "VARCHAR", 2000);
    } else {
      tableColumns = new ColumnInfo[keyColumnNames.size()];
      Enumeration<String> colNames = keyColumnNames.keys();
      int pos = 0;
      while (colNames.hasMoreElements()) {
        String colName = colNames.nextElement();
        tableColumns[pos++] = new ColumnInfo(keyColumnNames.get(colName), "VARCHAR", 255);
      }
    }
    // The returned column list holds status columns alongside the id columns; the loop below maps
    // each position to its source.
    ColumnInfo[] columnNamePairs = sqlTableHelper.createLastResultInfoTable(tableColumns);

    // idNames[i] is the idVals key that feeds column i; it is empty for Success, ErrorStatusCode,
    // ErrorMessage and ErrorDescription, and a column matched by no branch stays null, so both
    // cases are skipped when values are filled.
    String[] idNames = new String[columnNamePairs.length];
    int successIdx = -1;
    int errorMessageIdx = -1;
    for (int i = 0; i < columnNamePairs.length; i++) {
      if (columnNamePairs[i].getName().equals("Success")) {
        idNames[i] = "";
        successIdx = i;
      }
      else if (columnNamePairs[i].getName().equals("ErrorStatusCode")) idNames[i] = "";
      else if (columnNamePairs[i].getName().equals("ErrorMessage")) {
        idNames[i] = "";
        errorMessageIdx = i;
      }
      else if (columnNamePairs[i].getName().equals("ErrorDescription")) idNames[i] = "";
      else if (useIdUrl && columnNamePairs[i].getName().equals("Id")) {
        idNames[i] = "Id";
      }
      else if (keyColumnNames.containsValue(columnNamePairs[i].getName())) {
        Enumeration<String> colNames = keyColumnNames.keys();
        while (colNames.hasMoreElements()) {
          String colName = keyColumnNames.get(colNames.nextElement());
          if (colName.equals(columnNamePairs[i].getName())) {
            idNames[i] = colName;
            break;
          }
        }
      }
    }
    // Only the smaller of the response count and the queued row count is written; for example, 5
    // responses for 3 rows write 3 result rows.
    int cnt = rows.size();
    if (rows.size() > idValues.size()) {
      cnt = idValues.size();
    }
    // Row i of the batch response is matched to idValues element i; answers past the queued rows
    // have no identifiers and are not recorded.
    for (int i = 0; i < cnt; i++) {
      Hashtable<String, String> idVals = idValues.elementAt(i);
      ItemData result = rows.get(i);
      String vals[] = new String[columnNamePairs.length];
      for (int j = 0; j < idNames.length; j++) {
        if (StringUtils.isEmpty(idNames[j])) continue;
        vals[j] = idVals.get(idNames[j]);
      }
      String errorMessage = result.getProperty("error_message");
      if (successIdx > -1) {
        // A response without an error_message counts as success; ErrorStatusCode and
        // ErrorDescription are left null.
        vals[successIdx] = StringUtils.isEmpty(errorMessage) ? "True" : "False";
      }
      if (errorMessageIdx > -1) {
        vals[errorMessageIdx] = errorMessage;
      }
      sqlTableHelper.insertRow("LastResultInfo", columnNamePairs, vals);
    }
    // The temporary table is dropped only after every result row is written, so an exception
    // earlier in the method leaves it in place.
    sqlTableHelper.dropTable(tempTable);
  }

  /**
   * Returns rsb:info markup that describes the command's wildcard inputs, its id output and its
   * wildcard outputs.
   */
  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info                     desc='Searches for an entity given an object type and entity name.'>");
    sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    sb.append("<output name='id'             desc='Id of the returned entity.' />");
    sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
    sb.append("</rsb:info>");
    return sb.toString();
  }

  /**
   * Callback for each row a sub-command emits; the item must be a RowWrapper, whose ItemData is
   * appended to rows.
   */
  public void collectRow(Item item) throws RsbException {
    ItemData itemData = ((RowWrapper)item).getItemData();
    rows.add(itemData);
    return;
  }
}
