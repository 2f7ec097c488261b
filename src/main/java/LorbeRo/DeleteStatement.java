package LorbeRo;

/**
 * Encapsulates a DELETE statement.
 */
public class DeleteStatement extends QueryContext
{


  /**
   * An "EXISTS" clause attached to this DELETE statement.  It is null whenever
   * a simple WHERE clause is used.
   */
  private DerivedSelect existsClause;


  /**
   * Constructs a new (unparsed) delete statement.
   */
  public DeleteStatement()
  {
    // Leaves the statement unparsed and the exists clause null.
    super();
  }


  /**
   * Constructs a pre-parsed delete statement.  When the table name is followed by WHERE EXISTS,
   * the following SELECT is parsed into the existsClause.
   * In all other cases, the existsClause is left null, and the where clause is parsed with the token stream
   * index reset to its value after the table name.
   */
  public DeleteStatement( TokenReader pTokenReader )
        throws Exception 
  {
    super();

    // Get FROM.
    parseFrom( pTokenReader );

    // Determine whether we have a where that is EXIST or not.
    int lIndex = pTokenReader.getIndex();

    // Both tokens are consumed by these calls, and the second is read only after WHERE. The else
    // branch restores the index saved above.
    if ( pTokenReader.next().equals("WHERE") &&
         pTokenReader.next().equals("EXISTS") )
    {
      // SELECT must follow WHERE EXISTS directly. The rest of the statement is read by the
      // subquery, and parseEnd is not called here.
      pTokenReader.expect( "SELECT" );
      existsClause = new DerivedSelect( pTokenReader );
    }
    else // Reset parsing.
    {
      pTokenReader.setIndex( lIndex );
      parseWhere( pTokenReader, true );
      parseEnd( pTokenReader );
    }
  }


  /** Returns a new object of the same class, but with no properties. */
  @Override
  protected QueryContext newInstance()
  {
    // Used by QueryContext to create an empty copy of this statement type.
    return new DeleteStatement();
  }
  

  /**
   * Generates a SQL delete statement string, reconstructing it from the parsed form.
   */
  @Override
  public String toSql( SqlFormatter pFormatter )
  {
    StringBuilder lResult = new StringBuilder();
    // The table name is quoted by the formatter, not written as parsed.
    lResult.append( "DELETE FROM " ).append( pFormatter.quoteName( tableName ));

    // The exists clause takes precedence over a simple where clause. With neither present, the
    // statement has no WHERE and covers the whole table.
    if( existsClause != null )
      lResult.append( " WHERE EXISTS " ).append( existsClause.toSql( pFormatter ));
    else if (whereClause != null )
    {
      lResult.append( " WHERE " );
      appendWhere( lResult, pFormatter );
    }

    return lResult.toString();
  }


  /**
   * Helper method for parsing the first part of a simple delete statement. Expects the next token 
   * from the TokenReader to be a table name.
   * @param pTokenReader the token stream of the statement
   * @throws Exception if the statement ends before the table name
   */
  public void parseFrom( TokenReader pTokenReader )
         throws Exception
  {
    // Get FROM
    pTokenReader.expect("FROM");

    // Get table.  No join allowed in a delete.
    ScriptConstant lToken = pTokenReader.next();

    // A missing table name is reported as an error at the point in the token stream where the
    // statement ended.
    if (lToken.isEnd())
      throw pTokenReader.error( ErrorFactory.localize("Expected table name but statement ended prematurely.") );

    // Set Table
    tableToken = lToken;
    // Both the token and its text are kept, and toSql uses only the text.
    tableName = lToken.text;
  }


  /**
   *  @return this statement's "WHERE EXISTS" clause, as a DerivedSelect
   */
  public DerivedSelect getExistsClause()
  {
    return existsClause;
  }


}
