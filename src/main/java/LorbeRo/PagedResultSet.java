/*
 * Result set over a list of Items that fetches the next page from the connection when the current
 * list runs out. moveNext steps position through rowList, and at the end of the list, if nextPage
 * is set, it asks connection.fetchNextPage for a replacement list and restarts at index 0. next
 * wraps any failure in a ResultSetException that carries only the message. The list-metadata
 * constructor does not call initialize.
 */
package LorbeRo;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

public class PagedResultSet extends CursorResultSet
{    

  public PagedResultSet( List<Item> p_list, Hashtable<String,List<Item>> p_metadata, CommandText p_commandText, ODataConnection p_connection, boolean p_countRows) throws Exception
  {
      this(p_list, p_metadata, p_commandText, p_connection);
      // countRows is set after delegation, so it overrides whatever the four-argument constructor left.
      countRows = p_countRows;      
  }
    
  public PagedResultSet( List<Item> p_list, Hashtable<String,List<Item>> p_metadata, CommandText p_commandText, ODataConnection p_connection) throws Exception
  {
    rowList = p_list;
    // initialize runs before connection is assigned.
    metadata = new FilteredCollection(p_metadata, p_commandText.text, p_connection);
    initialize();
    connection = p_connection;
  }
  
  public PagedResultSet( List<Item> p_list, List<Item> p_metadata, ODataConnection p_connection) throws ConnectionException
  {
      rowList = p_list;
      metadata = new FilteredCollection(p_metadata, p_connection);
      connection = p_connection;
  }
  
    @Override
    public boolean next() throws SQLException
    {
      try{
          return moveNext();
      }catch(Exception ex){
          throw new ResultSetException(ex.getMessage());
      }     
  }
  
  @Override
  public boolean moveNext() throws Exception
  {
     if(rowList == null) return false;
     
     // For example, with 3 rows, position 1 moves to 2; at position 2 the next call goes to the
     // page fetch. rowsRead counts rows across all pages.
     if(position < rowList.size() - 1)
     {
         position++;
         rowsRead ++;
         return true;
     }
     else if(nextPage != null)
     {         
         // The result set passes itself, giving fetchNextPage access to its paging state. An empty
         // page ends the iteration without changing rowList.
         List<Item> nextPgList = connection.fetchNextPage(this);
         if(nextPgList.size() == 0)
         {
             return false;
         }
         else
         {
             rowList = nextPgList;
             position = 0;
             rowsRead ++;
             return true;
         }
     }
     else
       return false;
  }
  
}
