/*
 * Runs a query against an OData service in one of two modes, chosen by the query's select action.
 * For ordinary queries it fetches the table's columns through GetTableColumns and puts column
 * values and navigation links into the shared settings. It then runs QueryEntries and emits the
 * rows. For insert-select it reads every row of a temporary table, packs them into one multipart
 * batch of POST requests, sends it with BatchOperation, writes per-row outcomes into
 * LastResultInfo and drops the temporary table. Sub-operations return rows through collectEntity
 * into the entities list, so that list is cleared before each invoke.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

/**
  ATOM feed Entity Executor
*/

public class RestEntityExecutor extends ODataEntityBuilder implements ItemReference, Callback{

  /**
   *   <p>Main entry point.</p>
   *   <p>Executes a query where internally a GetTableColumns call is executed, followed by a QueryEntries.
   *      For an insert-select, the selected rows are posted in a single batch request.</p>
   *   @param context Context of the Dynamic Code container.
   */

  @Override
  public void execute(CallHandler context)throws ConnectionException{
    // init(context) runs before executeRequest, which reads the settings and this.context fields.
    init(context);

    executeRequest(context);
  }

  public void executeRequest(CallHandler context) throws ConnectionException{
    LanguageService languageService = (LanguageService)context.getService("language.service");

    Item connection = languageService.getItem("_connection");
    Item query = languageService.getItem("_query");
    // useIdUrl drops the id column from sent properties and fills in entry:id on the first result,
    // and useETags drops the etag column; true is passed to parseBoolean as the default for both.
    boolean useIdUrl = StringUtils.parseBoolean(connection.getValue("useidurl"), true);
    boolean useETags = StringUtils.parseBoolean(connection.getValue("useetags"), true);

    // Every select action other than InsertSelect takes this single-entity path; insert-select
    // takes the batch path in the else branch.
    if(SqlTableHelper.getSelectAction(query) != SqlTableHelper.SelectAction.InsertSelect){
      settings.setProperty("query:table", query.getValue("table"));

      settings.setProperty("connectionobject", connection.getValue("connectionobject"));

      entities.clear();
      // Column rows reported by GetTableColumns arrive through collectEntity and are read from
      // entities in the loop below.
      context.invoke(new GetTableColumns(), settings, this);

      for(int i = 0; i < entities.size(); i++){
        ItemData entity = (ItemData)entities.elementAt(i);

        // Only the first column row is checked for entity name and schema namespace, and both must
        // be non-blank to be stored.
        if(i == 0){
          //process entity name
          if(!StringUtils.isBlank(entity.get("entityname")) && !StringUtils.isBlank(entity.get("schemanamespace"))){
            settings.setProperty("entityname", entity.get("entityname"));
            settings.setProperty("schemanamespace", entity.get("schemanamespace"));
          }
        }

        // The type comes from other:datasourcedatatype, or else from toEdmType applied to
        // systemdatatype; for a collection column a type T becomes #Collection(T).
        String datasourcedatatype = entity.get("other:datasourcedatatype");
        if(StringUtils.isBlank(datasourcedatatype)){
          String systemType = entity.get("systemdatatype");
          datasourcedatatype = toEdmType(systemType);
        }

        String columnName = entity.get("other:int_columnname");
        boolean iscollection = false;

        if(!StringUtils.isBlank(entity.get("other:iscollection")))
          iscollection = StringUtils.parseBoolean(entity.get("other:iscollection"), false);

        if(iscollection){
          datasourcedatatype = "#Collection("+datasourcedatatype+")";
        }

        //if NavigationProperty, then get rid of the internal column
        if(StringUtils.isBlank(columnName) || !columnName.startsWith("RSSBus.")){
          if(StringUtils.isBlank(columnName)){
            columnName = entity.get("columnname");

            if((columnName.toLowerCase().equals("id") && useIdUrl) || (columnName.toLowerCase().equals("etag") && useETags)){
              continue;
            }

          }

          // Only columns with a non-blank value in the current context are sent.
          if(!StringUtils.isBlank(this.context.lookup(entity.get("columnname"))))
          {
            // For a navigation column the context value is a table name; that table's rows become
            // a nested payload stored under link# only when the payload is non-blank.
            if(StringUtils.parseBoolean(entity.get("other:isnavigation"),false))
            {
              SqlTableHelper tableHelper = new SqlTableHelper(this.context);

              String tableName = this.context.lookup(entity.get("columnname"));
              Item[] resultRows = tableHelper.selectFrom(tableName, entity.get("columnname"), columnName, true, true);
              boolean isCollection = StringUtils.parseBoolean(entity.get("naviscollection"), false);
              String acceptHeader = selectContentType(connection, readODataVersion(connection));

              String link = buildEntityPayload(entity.get("other:navigationentityset"), context, resultRows, columnName, isCollection, acceptHeader,"  ");

              // "link#" is set only when the navigation payload is non-blank.
              if(!StringUtils.isBlank(link))
                settings.setProperty("link#", link);

              tableHelper.isSpecialTable(tableName);

            }
            else
            {
              // Plain columns are passed as a name, value and type triple.
              settings.setProperty("propertyname#", columnName);
              settings.setProperty("propertyvalue#", this.context.lookup(entity.get("columnname")));
              settings.setProperty("propertytype#", datasourcedatatype);
            }
          }
        }
      }

      settings.setProperty("entityset", query.getValue("table"));
      // The URL built from the settings is stored under id before QueryEntries runs.
      String url = buildEntityUrl(false, settings);
      settings.setProperty("id", url);

      fetchColumns(settings);  

      //context calls
      entities.clear();
      context.invoke(new QueryEntries(), settings, this);

      // When useIdUrl is on and the service returned no entry:id, only the first result row gets
      // one, built from that row's own values.
      if(useIdUrl && entities.size() > 0)
      {
        ItemData entity = (ItemData)entities.elementAt(0);
        if(StringUtils.isBlank(entity.get("entry:id")))
          entity.set("entry:id", buildEntityUrl(true, new RowWrapper(entity)));
      }

      emitAll();
    }
    else {
      // Random UUIDs name the batch and changeset boundaries that frame every part written below.
      String batchId = UUID.randomUUID().toString();

      StringBuilder postDataBuilder = new StringBuilder();
      postDataBuilder.append("--batch_" + batchId + "\r\n");

      String changesetId = UUID.randomUUID().toString();
      postDataBuilder.append("Content-Type: multipart/mixed; boundary=changeset_" + changesetId + "\r\n\r\n");

      String selectTableName = query.getValue("TempSelectTable");
      String tableName = query.getValue("Table");

      // An empty TempSelectTable value aborts before any request is built.
      if(selectTableName.equals("")){
        throw ErrorMessages.createException("Insert", "Unable to determine the name of the temporary table used to perform the bulk operation.", new Object[0]);
      }

      // the version $metadata gives (fetchColumns), as a single insert sends it
      fetchColumns(settings);
      // This version chooses the content type and is passed to buildRowPayload for each row.
      double oDataVersion = readODataVersion(settings);
      String acceptHeader = selectContentType(connection, oDataVersion);

      settings.setProperty("tablename", tableName);
      settings.setProperty("connectionobject", ConnectionConfigurator.getConnectionObject(context));

      entities.clear();
      // TableQuery must report at least one table. The first row gives the title used for column
      // metadata and the href that each POST targets.
      context.invoke(new TableQuery(), this.settings, this);

      if(entities.size() == 0)
        throw ErrorMessages.createException("Insert", "Unable to find a table that matches {0}.", new Object[]{context.getParam("tablename")});

      String tableTitle = ((ItemData)entities.elementAt(0)).get("tablename");  
      String tableHref = ((ItemData)entities.elementAt(0)).get("tablehref");

      // The Host header is the text between "://" and the next slash in the href, or to its end
      // when there is no slash.
      String host = tableHref.substring(tableHref.indexOf("://") + 3); 
      if(host.indexOf("/") > -1){
        host = host.substring(0, host.indexOf("/"));
      }

      Hashtable displayNameMap = new Hashtable();
      Hashtable tableNameMap = new Hashtable();
      StringPair pair = new StringPair();

      // The two maps and the pair start empty here and are later read by buildRowPayload and by
      // the setup of the result table.
      loadColumnMetadata(tableTitle, context, displayNameMap, tableNameMap, pair);

      SqlTableHelper tableHelper = new SqlTableHelper(this.context);
      Item[] resultRows = tableHelper.selectAllRows(selectTableName);

      entities.clear(); 

      if(resultRows.length > 0){
        String[] columnNames = resultRows[0].getColumnNames();

        // Each row becomes one changeset part whose Content-ID counts from 1, so the third row is
        // sent as Content-ID 3.
        for(int i = 0; i < resultRows.length; i++){
          postDataBuilder.append("--changeset_" + changesetId + "\r\n");
          postDataBuilder.append("Content-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n\r\n");
          postDataBuilder.append("POST "+tableHref+"/ HTTP/1.1\r\nHost: "+host+"\r\nAccept-Encoding: gzip, deflate\r\nContent-Type: "+acceptHeader+"\r\nContent-ID: "+(i+1)+"\r\n");

          // Atom content asks for XML responses; every other content type asks for JSON.
          if(acceptHeader.equals("application/atom+xml")){
            postDataBuilder.append("accept: application/atom+xml,application/atomsvc+xml,application/xml" + "\r\n\r\n");
          }else{
            postDataBuilder.append("accept: application/json\r\n\r\n");
          }

          String payload = buildRowPayload(resultRows[i], acceptHeader, oDataVersion, pair, displayNameMap, tableNameMap, columnNames, "");       

          // XML payloads get an XML declaration in front; blank payloads are left unchanged.
          if(!StringUtils.isBlank(payload) && acceptHeader.contains("xml")){
            payload = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n" + payload;
          }

          postDataBuilder.append(payload + "\r\n\r\n");
        }
      }

      // The closing delimiters end the changeset and then the batch, and they are written even
      // when the temporary table had no rows.
      postDataBuilder.append("--changeset_" + changesetId + "--\r\n\r\n");
      postDataBuilder.append("--batch_" + batchId + "--\r\n");

      settings.setProperty("batchid", batchId);
      settings.setProperty("postdata", postDataBuilder.toString());
      settings.setProperty("continueonerror", connection.getValue("continueonerror"));

      // Clearing entities means only the BatchOperation results fill it; each result later becomes
      // one LastResultInfo row.
      entities.clear();
      context.invoke(new BatchOperation(), settings, this);
      // Any earlier LastResultInfo table is dropped before it is recreated with the columns chosen
      // below.
      tableHelper.dropTable("LastResultInfo");

      ColumnInfo[] columns = null;

      // With useIdUrl the result table tracks only the entity id; otherwise it gets one
      // VARCHAR(255) column per value in tableNameMap.
      if(useIdUrl){
        columns = new ColumnInfo[1];
        columns[0] = new ColumnInfo("Id", "VARCHAR", 2000);
      }else{
        columns = new ColumnInfo[tableNameMap.size()];
        Enumeration displayNames = tableNameMap.keys();
        String displayName = null;
        int i = 0;

        while(displayNames.hasMoreElements()){
          displayName = (String)displayNames.nextElement();
          columns[i++] = new ColumnInfo((String)tableNameMap.get(displayName), "VARCHAR", 255);
        }
      }

      ColumnInfo[] columnNames = tableHelper.createLastResultInfoTable(columns);
      String[] columnData = new String[columnNames.length];

      int successColumnIndex = -1;
      int errorMessageColumnIndex = -1;

      // columnData holds, for each result column, the entity key its value is read from. The
      // status columns get empty keys, so ErrorStatusCode and ErrorDescription stay null and
      // Success and ErrorMessage are filled in separately below.
      for(int i = 0; i < columnNames.length; i++){
        if(columnNames[i].getName().equals("Success")){
          columnData[i] = "";
          successColumnIndex = i; 
        }else if(columnNames[i].getName().equals("ErrorStatusCode")){
          columnData[i] = "";
        }else if(columnNames[i].getName().equals("ErrorMessage")){
          columnData[i] = "";
          errorMessageColumnIndex = i;
        }else if(columnNames[i].getName().equals("ErrorDescription")){
          columnData[i] = "";
        }else if(useIdUrl && columnNames[i].getName().equals("Id")){
          columnData[i] = "entry:id";
        }else if(tableNameMap.containsValue(columnNames[i].getName())){
          String displayName = null;
          Enumeration displayNames = tableNameMap.keys();

          while(displayNames.hasMoreElements()){
            displayName = (String)displayNames.nextElement();

            if(((String)tableNameMap.get(displayName)).equals(columnNames[i].getName())){
              columnData[i] = "properties:"+displayName;
              break;
            }
          }
        }
      }

      // Writes one LastResultInfo row per batch result; Success is True exactly when error_message
      // is blank.
      for(int i = 0; i < entities.size(); i++){
        ItemData entity = (ItemData)entities.get(i);
        String[] fieldValues = new String[columnNames.length];

        for(int j = 0; j < columnData.length; j++){
          String property = columnData[j];
          if(!StringUtils.isBlank(property)){
            fieldValues[j] = entity.get(property);
          }
        }

        String error_message = entity.get("error_message");

        if(successColumnIndex > -1){
          fieldValues[successColumnIndex] = StringUtils.isBlank(error_message) ? "True" : "False";
        }

        if(errorMessageColumnIndex > -1){
          fieldValues[errorMessageColumnIndex] = error_message;
        }

        tableHelper.insertRow("LastResultInfo", columnNames, fieldValues);
      }

      // The temporary table is dropped only after all result rows are written, so an exception
      // earlier leaves it in place.
      tableHelper.dropTable(selectTableName);

    }
  }

  @Override
  /**
   *   <p>Describe function, returns XML describing properties available to this OperationHandler.</p>
   *   @return XML describing this function and its return values.
   */

  public String describe(){
    StringBuffer b = new StringBuffer();
    b.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
    b.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    b.append("<output name='id'             desc='Id of the returned entity.' />");
    b.append("<output name='*'              desc='Entities may be returned with many values.' />");
    b.append("</rsb:info>");

    return b.toString();
  }

  /**
   * Every reported row is cast to RowWrapper, and its ItemData is appended to entities for the
   * invoke calls above to read.
   */
  @Override
  public void collectEntity(Item entity) throws ConnectionException{
    RowWrapper wrapper = (RowWrapper)entity;
    ItemData data = wrapper.getData();

    entities.add(data);
  }

}
