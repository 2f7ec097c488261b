/*
 * Feeds response text into a ContentParser and relays the parser's events to an optional
 * ResultListener. Content arrives from the response callbacks, from appendString or from loadFile.
 * All three paths go through processContent, which may first clear the parser's buffer and
 * afterwards checks for a deferred message. Named property requests tune the parser or this
 * statement's own flags before falling back to the base class. reset() restores the starting
 * values and clears the parser, and the constructor runs it once.
 */
package LorbeRo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class ODataQueryStatement extends StatementBase implements ContentHandler {
  /**
   * Null when the owner is not a ResultListener, in which case every event forwarder below does
   * nothing.
   */
  private ResultListener listener;
  private ContentParser contentParser;
  /**
   * An empty value disables the deferred check in processContent; reset() sets it back to "".
   */
  private String deferredMessage;
  private boolean requireJsonContentType = false;
  /**
   * When false, each appendString call replaces the earlier content instead of adding to it.
   */
  private boolean supportStreamingInput = false;
  private static final byte[] UTF8_BOM = new byte[] { (byte)'\u00EF', (byte)'\u00BB', (byte)'\u00BF' };

  public ODataQueryStatement(Object owner, Object connection) {
    super(owner, connection);
    if (owner instanceof ResultListener) {
      this.listener = (ResultListener)owner;
    }
    // contentParser must exist before reset() runs, because reset() calls contentParser.reset().
    // Exceptions from that first reset are swallowed.
    this.contentParser = new ContentParser(this, this.settings);
    try {
      reset();
    } catch (ServerException e) {
      //ignore
    }
  }
  
  @Override
  public void setFinished(boolean flag) {
    if (this.contentParser != null) {
      this.contentParser.clear();
    }
    super.setFinished(flag);
  }

  public boolean isRequireJsonContentType() {
    return this.requireJsonContentType;
  }

  public void setRequireJsonContentType(boolean requireJsonContentType) {
    this.requireJsonContentType = requireJsonContentType;
  }

  @Override
  protected String handleProperty(PropertyRequest request)
    throws ServerException
  {
    // Each named property is both read and written here: a get returns the current value as text,
    // and a set falls through to return "".
    if (request.hasName("CacheContent")) {
      if (request.isGet())
        return "" + this.contentParser.isCacheContent();
      this.contentParser.setCacheContent(request.booleanValue());
    }
    else if (request.hasName("RequireJSONContentType")) {
      if (request.isGet())
        return "" + isRequireJsonContentType();
      setRequireJsonContentType(request.booleanValue());
    }
    else if (request.hasName("ReturnRawString")) {
      if (request.isGet())
        return "" + !this.contentParser.isWrapping();
      // ReturnRawString is the inverse of wrapping, so setting it to true turns wrapping off, and
      // reading it reports !isWrapping().
      this.contentParser.setWrapping(!request.booleanValue());
    }
    else if (request.hasName("AttachedFile")) {
      if (request.isGet())
        return getAttachedFile();
      setAttachedFile(request.stringValue());
    } else if (request.hasName("IgnoreExtraChars")) {
      if (request.isGet())
        return "" + this.contentParser.isIgnoreExtraChars();
      this.contentParser.setIgnoreExtraChars(request.booleanValue());
    } else if (request.hasName("SupportStreamingInput")) {
      if (request.isGet())
        return "" + this.supportStreamingInput;
      this.supportStreamingInput = request.booleanValue();
    } else if (request.hasName("FireEventsOnBrackets")) {
      if (request.isGet())
        return "" + this.contentParser.isFireEventsOnBrackets();
      this.contentParser.setFireEventsOnBrackets(request.booleanValue());
    } else if (request.hasName("FireCharactersByXText")) {
      if (request.isGet())
        return "" + this.contentParser.isFireCharactersByXText();
      this.contentParser.setFireCharactersByXText(request.booleanValue());
    } else {
      // Names not handled here go to the base class.
      return super.handleProperty(request);
    }

    return "";
  }

  public void reset()
    throws ServerException
  {
    setMaxLength(-1L);
    this.deferredMessage = "";

    setMode(defaultMode);
    super.setStatus(4);

    setContentType("text/xml");

    this.contentParser.reset();
  }

  public void appendString(String content)
    throws ServerException
  {
    // With streaming off, replace is true and the parser is reset first; with streaming on, chunks
    // accumulate across calls.
    processContent(content, !this.supportStreamingInput);
  }

  public void loadFile(String fileName)
    throws ServerException
  {
    ByteBuffer buffer = new ByteBuffer();

    FileInputStream stream = null;
    try {
      stream = new FileInputStream(fileName);
      // Reads in 16 KB chunks until read returns 0 or -1. The whole file is collected before
      // decoding, so a multi-byte character is never split across chunks.
      byte[] arr = new byte[16384];
      int bytesRead = 0;
      while ((bytesRead = stream.read(arr, 0, arr.length)) > 0)
        buffer.appendBytes(arr, 0, bytesRead);
    }
    catch (IOException ie) {
      // Reports code 305 with the file name; the IOException itself is dropped.
      throw new ServerException(305, "Can't read file \"" + fileName + "\".");
    }
    finally {
      if (stream != null) {
        try {
          // Errors from close are ignored, so they cannot replace the outcome of the read.
          stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    // A loaded file always replaces existing parser content, whatever supportStreamingInput says.
    byte[] arr = buffer.toByteArray();
    // skip a leading UTF-8 byte order mark before decoding
    if (ByteBuffer.startsWith(arr, UTF8_BOM))
      processContent(CodecBase.decodeString(arr, UTF8_BOM.length, arr.length - UTF8_BOM.length, getCharset()), true);
    else
      processContent(CodecBase.decodeString(arr, getCharset()), true);
  }

  @Override
  public void onBody(String content)
    throws ServerException
  {
    // Each response part stores its content with its own status value (1 body, 2 header, 5 footer)
    // and then parses it.
    handleResponse(1, content);
  }

  @Override
  public void onHeader(String content)
    throws ServerException
  {
    handleResponse(2, content);
  }

  @Override
  public void onFooter(String content)
    throws ServerException
  {
    handleResponse(5, content);
  }

  public boolean isAcceptedTag(String tag)
  {
    return this.contentParser.accepts(tag);
  }

  private void handleResponse(int status, String content)
  {
    // The check and the parse below use getContentType() and getBody(), not the content argument
    // directly.
    setResponseContent(content);
    setStatus(status);
    // The match is a case-sensitive substring test. "application/json" passes, while "text/xml"
    // throws code 10232 before anything is parsed.
    if ((isRequireJsonContentType()) && (getContentType().indexOf("json") < 0)) {
    	String message = "Server returned unexpected content type \"" + getContentType() + "\".";
        throw new ServerException(10232, message);
    }
    // Response bodies always replace the parser buffer.
    processContent(CodecBase.toText(getBody()), true);
  }

  private void processContent(String content, boolean replace) {
    if (replace) {
      this.contentParser.reset();
    }
    this.contentParser.append(content);
    // When a deferred message is set and the parser accepts it as a tag after appending, it
    // becomes the root name. The parser's error message is then thrown as a ServerException with
    // code 0.
    if ((this.deferredMessage.length() > 0) && (this.contentParser.accepts(this.deferredMessage))) {
      this.contentParser.setRootName(this.deferredMessage);

      throw new ServerException(0, this.contentParser.getErrorMessage());
    }
  }

  public boolean isDirty() {
    return this.contentParser.isDirty();
  }

  public void setDirty(boolean dirty) {
    this.contentParser.setDirty(dirty);
  }

  public Vector getPropertyNames() {
    return this.contentParser.getPropertyNames();
  }

  public String getRootName() {
    return this.contentParser.getRootName();
  }

  public String getElementName() {
    return this.contentParser.getElementName();
  }

  public String getAttributeName() {
    return this.contentParser.getAttributeName();
  }

  public void setRootName(String rootName)
    throws ServerException
  {
    this.contentParser.setRootName(rootName);
  }

  public String getErrorCode() {
    return this.contentParser.getErrorCode();
  }

  public String getErrorMessage() {
    return this.contentParser.getErrorMessage();
  }

  public String getDeferredMessage() {
    return this.deferredMessage;
  }

  public void setDeferredMessage(String message) {
    this.deferredMessage = message;
  }

  @Override
  public void onError(int code, String text)
  {
    if (this.listener != null)
      this.listener.onError(code, text);
  }

  @Override
  public void onElement(String path, int type, String name, String prefix)
  {
    // The prefix argument is not passed on.
    if (this.listener != null)
      this.listener.onElement(path, type, name);
  }

  @Override
  public void onWarning(int code, String text)
  {
    if (this.listener != null)
      this.listener.onWarning(code, text);
  }

  @Override
  public void onNotice(int code, String text)
  {
    if (this.listener != null)
      this.listener.onNotice(code, text);
  }

  @Override
  public void onAttribute(String name, String value)
  {
    // Attribute and record events are withheld while a delegate is set; the other events are
    // forwarded either way.
    if ((this.listener != null) && (this.delegate == null))
      this.listener.onAttribute(name, value);
  }

  @Override
  public void onFlag(String name, boolean[] value)
  {
    if (this.listener != null)
      this.listener.onFlag(name, value);
  }

  @Override
  public void onRecord(String nodePath, String recordPath, String id, String friendlyName, String displayName, boolean extended)
  {
    if ((this.listener != null) && (this.delegate == null))
      this.listener.onRecord(nodePath, recordPath, id, friendlyName, displayName, extended);
  }

  @Override
  public void onFieldValue(String name, int type, String value)
  {
    if (this.listener != null)
      this.listener.onFieldValue(name, type, value);
  }

  public void writeBytes(byte[] data)
  {
    if (this.listener != null)
      this.listener.onBytes(data);
  }

  public void writeText(String text)
  {
    if (this.listener != null)
      this.listener.onText(text);
  }

  public void writeCdata(String cdata)
  {
    if (this.listener != null)
      this.listener.onCdata(cdata);
  }

  public void writeComment(String comment)
  {
    if (this.listener != null)
      this.listener.onComment(comment);
  }
}
