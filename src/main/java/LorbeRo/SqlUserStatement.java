package LorbeRo;

import java.util.ArrayList;

/**
 * A SqlUserStatement object is a {@link QueryContext} that holds the name of
 * a user statement and its parsed arguments.
 */
class SqlUserStatement extends QueryContext
{
  /**
   * The name of the internal user statement, set by the statement parsers.
   */
  private String statementName;
  
  /**
   * An internal list of parsed arguments from the user statement.
   */
  private String[] args;
  
  /**
   * Reads the statement keyword and accepts only LOCK, COMMIT, ROLLBACK and
   * UNLOCK.
   * 
   * @param tr The tokenizer to use for parsing the statement.
   * @throws Exception If an unknown statement is given.
   */
  public SqlUserStatement(TokenReader tr) throws Exception
  {
    // The constructor only validates the keyword. statementName and args stay null, so
    // getArgCount() returns 0 and getStatementName() returns null.
    ConstantColumn token = tr.readToken();

    if (        token.equals("LOCK")
             || token.equals("COMMIT")
             || token.equals("ROLLBACK")
             || token.equals("UNLOCK")) {}
    else throw ErrorFactory.create("Macro", "Unrecognized keyword: '{0}'.", new Object[] { token.text });
  }
  
  /**
   * This parser takes in a parsed statement and fills an args array with the
   * password function name and the password for the {CALL SET PASSWORD}
   * statement.
   *
   * @param tr The tokenizer to use for parsing the statement.
   * @throws Exception If statement contains syntax errors.
   */
  private void parseSetPassword(TokenReader tr) throws Exception
  {
    statementName = "SET PASSWORD";
    tr.expect("FOR");
    // Skips the token after FOR. The token after that decides the form.
    tr.nextToken();
    ConstantColumn token = tr.nextToken();
    // Always two slots: the password function name, then the password text.
    args = new String[2];
    
    if(token.equals("PASSWORD")){
      args[0] = "PASSWORD";
      tr.expect("(");
      args[1] = tr.nextToken().text;
      tr.expect(")");
    }
    // OLD_PASSWORD(x) yields {"OLD_PASSWORD", x}.
    else if (token.equals("OLD_PASSWORD"))
    {
      args[0] = "OLD_PASSWORD";
      tr.expect("(");
      args[1] = tr.nextToken().text;
      tr.expect(")");
      
    } 
    else
    {
      args[0] = "";
      args[1] = token.text;
    }
  }
  
  /**
   * This parser takes in a parsed statement and fills an arg's array to fit
   * the expected format of parameters for the {CALL RENAME USER} statement.
   * This statement takes an array with an even number of elements.
   * 
   *    {CALL RENAME USER username1@host1 TO username2@host2,
   *                 username3@host3 TO username4@host4}
   *    --> args[] = {username1@host1,username2@host2,
   *                 username3@host3,username4@host4}
   * 
   * @param tr The tokenizer to use for parsing the statement.
   * @throws Exception
   */
  private void parseRenameUser(TokenReader tr) throws Exception
  {
    // Each "a TO b" clause adds two entries, old name first, so the result always has an even
    // count. Host-less names become "name@%".
    ArrayList extractedArgs = new ArrayList();
    statementName = "RENAME USER";
    
    while(!tr.atEnd()){
      String[] curUserHost = parseUserAtHost(tr);
      extractedArgs.add(curUserHost[0]+ "@" +curUserHost[1]);
      tr.expect("TO");
      tr.nextToken();
      curUserHost = parseUserAtHost(tr);
      extractedArgs.add(curUserHost[0]+ "@" +curUserHost[1]);
    }
    
    args = (String[]) extractedArgs.toArray(args);
  }
  
  /**
   * This parser merely takes in a parsed statement and fills an args array to 
   * fit the expected format of parameters for the {CALL CREATE USER} statement. 
   * Ex:
   *    {CALL CREATE USER username@host IDENTITIED BY PASSWORD <password-hash>}
   *    --> {CREATE USER {username} {host} {NULL} {<password-hash>}}
   *
   *    {CALL CREATE USER username@host IDENTIFIED BY <clear-text-pw>}
   *    --> {CREATE USER {username} {host} {<clear-text-pw>} {null}}
   *
   * @param tr The tokenizer to use for parsing the statement.
   * @throws Exception If statement contains syntax errors.
   */
  private void parseCreateUser(TokenReader tr) throws Exception
  {
    // Slot 2 holds a clear-text password and slot 3 a hash. Whichever form is not used stays null,
    // and both stay null when IDENTIFIED is absent.
    args = new String[4];
    statementName = "CREATE USER";
    tr.nextToken();
    String[] userAtHost = parseUserAtHost(tr);
    args[0] = userAtHost[0];
    args[1] = userAtHost[1];
    
    // Validate that we have a well-formed statement.
    if(tr.nextToken().equals("IDENTIFIED")){
      if(!tr.nextToken().equals("BY"))
        throw ErrorFactory.create("parseCreateUser", "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", new Object[]{ProductInfo.NAME, tr.getSql()});
      ConstantColumn currToken = tr.nextToken();
      if(currToken.equals("PASSWORD")){
        //NULL if there is no password
        ConstantColumn pw = tr.nextToken();
        // An empty token is stored as null, the same as no password.
        args[3] = (pw.text.length() > 0) ? pw.text : null;     
      }
      else
        //NULL if there is no password
        args[2] = (currToken.text.length() > 0) ? currToken.text : null;
    }
  }
 
  /**
   * This method will parse a Grant privilege statement into the privilege,
   * the object type, the target and the options.
   * 
   * @param tr The tokenizer to use for parsing the statement.
   * @param hasTo Whether the keyword following the target is TO.
   * @throws Exception If statement contains syntax errors.
   */
  private void parseGrant(TokenReader tr, boolean hasTo) throws Exception
  {
    // Privilege and option tokens are joined without separators. "SELECT , INSERT" becomes
    // "SELECT,INSERT", then it is uppercased.
    String privilege = null;
    String onTarget = null;
    String object = null;
    String options = null;
    StringBuilder builder;

    statementName = "GRANT";

    // collect the privilege tokens up to the ON keyword
    builder = new StringBuilder();
    ConstantColumn currToken;
    while (!tr.atEnd())
    {
      currToken = tr.nextToken();
      if(currToken.equals("ON"))
      {
        break;
      }
      builder.append(currToken.text);
    }
    privilege = builder.toString();
    
    // With hasTo false, the comparison below is against "FALSE", so the two tokens after ON are
    // read as object type and target.
    String tokenTo = (hasTo) ? "TO" : "FALSE";
    
    String preOn = tr.nextToken().text;
    ConstantColumn postOn = tr.nextToken();
    // "ON t1 TO ..." gives object TABLE and target t1. "ON PROCEDURE p ..." gives object PROCEDURE
    // and target p.
    if(postOn.equals(tokenTo)){
      object = "TABLE";
      onTarget = preOn;
    }else{
      object = preOn;
      onTarget = postOn.text;
    }
    
    builder = new StringBuilder();
    ConstantColumn currToken2;
    while (!tr.atEnd())
    {
      currToken2 = tr.nextToken();
      if(currToken2.equals("REQUIRE"))
      {
        break;
      }
      builder.append(currToken2.text);
    }
    options = builder.toString();
    
    args = new String[4];
    args[0] = (privilege == null) ? "" : privilege.toUpperCase();
    args[1] = object;
    args[2] = onTarget;
    args[3] = options;
    
    // Everything after REQUIRE is consumed and dropped.
    while(!tr.atEnd()){
      tr.nextToken();
    }
  }

  /** 
   * Parse a user@host syntax statement and return back the constituents in
   * an array. 
   * 
   * @param tr Tokenizer to use to parse the SQL statement.
   * @return An array containing username in position 0 and host in 1.
   */
  private String[] parseUserAtHost(TokenReader tr) throws Exception
  {
    // The username may be a separate token or merged with its hostname
    String[] userAtHost = new String[2];
    // Accepts "user @ host" as three tokens or "user@host" as one token. "bob" and "bob@" both get
    // host "%", because split drops the trailing empty part. Input with more than one '@' leaves
    // the host null.
    userAtHost[0] = tr.readToken().text; 
    if(tr.peekToken().equals("@")){
      tr.nextToken();
      userAtHost[1] = tr.nextToken().text;
    }
    else if(userAtHost[0] != null){
      // STRING is a merge of username@hostname, parse it out
      String[] splitStr = userAtHost[0].split("@");
      if(splitStr.length == 2){
        userAtHost[0] = splitStr[0];
        userAtHost[1] = splitStr[1];
      }
      else if(splitStr.length == 1){
        // STRING is just username
        userAtHost[0] = splitStr[0];
        userAtHost[1] = "%"; // wildcard host
      }
    }
    return userAtHost;
  }
  
  /**
   * Retrieves the name of the internal statement.
   * 
   * @return The name of the statement.
   */
  public String getStatementName()
  {
    return statementName;
  }
  
  /**
   * @return the number of parsed arguments.
   */
  public int getArgCount()
  {
    if (args == null) return 0;
    else return args.length;
  }
  
  /**
   * @return the argument at the given index.
   */
  public String getArg(int index)
  {
    // No bounds check. The index must be below getArgCount(), and args must have been filled.
    return args[index];
  }
}
