/*
 * Turns an OData response body, XML (Atom) or JSON, into output rows on the request context. parse
 * chooses the reader from the content type and registers this object as its handler; the start,
 * end and character callbacks then track the open path as a slash-joined string, gather text into
 * output and flush each finished property into currentEntry through writeProperty. finishEntry
 * moves a completed entry into pendingEntries, and after parsing every pending entry is copied to
 * an output row. Error text found in the body is collected into errorMessage and rethrown as a
 * ConnectionException once the reader returns, and expanded navigation content is captured raw
 * into inlineBuffer.
 */
package LorbeRo;

import java.util.Vector;

public class ODataResponseParser extends FormatHandler implements XmlReaderListener, JsonReaderListener {
    /**
     * Pattern used by formatDate for values that arrive in the /Date(...)/ form.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:sszzz";
    XmlReader xmlReader = new XmlReader();
    JsonReader jsonReader = new JsonReader();
    private String inputFormat = "";
    /**
     * Text gathered for the value being read; reset when a new element or value starts, except
     * while a collection is being accumulated.
     */
    private String output = "";
    /**
     * Path where an entry element or JSON entry container was found; property handling in the XML
     * callbacks only runs once it is non-empty.
     */
    private String entryPath = "";
    /**
     * Names of the open elements or JSON values joined by '/', for example /feed/entry/content;
     * each end callback removes the last segment.
     */
    private String currentPath = "";
    /**
     * Path of the container holding the entry's properties; currentName turns the part of
     * currentPath below it into a property name.
     */
    private String basePath = "";
    private String edmType = "";
    private String linkTitle = "";
    /**
     * Value of the null attribute on the last started element; when it is "true", flushProperty
     * writes nothing.
     */
    private String nullAttribute = "";
    private String lastName = "";
    /**
     * Built as tableHref(key=value,...) while key properties are flushed, then closed with ")" and
     * written as the entry id.
     */
    private String keyPredicate = "";
    private String tableHref = "";
    private String errorMessage = "";
    private String[] expandNames;
    private String collectionPath = "";
    private StringBuffer inlineBuffer = new StringBuffer();
    /**
     * Once set, most handlers stop writing values and only error text is gathered; parse turns it
     * into a ConnectionException.
     */
    private Exception exception = null;
    private boolean inProperties = false;
    /**
     * Set when an entry has ended but not yet been moved to pendingEntries.
     */
    private boolean entryPending = false;
    private boolean inInline = false;
    private boolean afterName = false;
    /**
     * -1 means no count was present in the response, so no odata:count attribute is added.
     */
    private int count = -1;
    private Vector<String> nameStack = new Vector<String>();
    /**
     * keyNames and keyTypes are parallel lists: the type of a key sits at the same index as its
     * name.
     */
    private Vector<String> keyNames = new Vector<String>();
    private Vector<String> keyTypes = new Vector<String>();
    /**
     * Names of properties declared as #Collection(...) by parseEdmType; their values are
     * accumulated as arrays or element lists.
     */
    private Vector<String> collectionNames = new Vector<String>();
    public boolean jsonNoWrap = false;
    public boolean jsonBare = false;
    public String outputFormat = "";
    private Vector<Item> pendingEntries = new Vector<Item>();
    private Item currentEntry = null;
    /**
     * Nesting level below the XML properties element: -1 outside it, 0 for a direct property,
     * higher for parts of complex properties.
     */
    private int depth = -1;
    /**
     * Nested XML property names joined by '_', e.g. Address then City gives Address_City.
     */
    private String propertyPath = "";
    
    public ODataResponseParser(RequestContext context) throws ConnectionException {
        this.context = context;
        // A first row is ready before parsing so the earliest properties have somewhere to go.
        currentEntry = this.context.createRow();
    }
    
    // Parses a response body in the format given by its content type
    public void parse(String data, String contentType) throws ConnectionException {
        // A trailing slash is dropped so the key predicate reads e.g. Products(ID=5) rather than
        // Products/(ID=5).
        tableHref = context.getAttribute("tablehref");
        if (!StringUtil.isEmpty(tableHref) && tableHref.endsWith("/")) {
            tableHref = tableHref.substring(0, tableHref.length() - 1);
        }
        // Any content type containing json, in any case, is read as JSON; everything else,
        // including an empty type, is read as XML.
        if (!StringUtil.isEmpty(contentType) && contentType.toLowerCase().contains("json")) {
            inputFormat = "JSON";
        } else {
            inputFormat = "XML";
        }
        
        if (inputFormat.toUpperCase().equals("XML")) {            
            // When the caller set no output format, collections are rendered in the same format as
            // the input.
            if (outputFormat.equals("")) {
                outputFormat = "xml";
            }
            xmlReader.setHandler(this);
            xmlReader.setValidating(false);
            xmlReader.setNamespaceAware(false);
            xmlReader.parse(data);
            // The last entry has no following entry start to finish it, so it is finished here.
            if (entryPending) {
                finishEntry();
            }
            
            // The body's own error text takes precedence, then an original ConnectionException,
            // then a generic wrapper of whatever else failed.
            if (exception != null) {
                if (!StringUtil.isEmpty(errorMessage)) {
                    throw new ConnectionException("500", errorMessage);                    
                } else if (exception instanceof ConnectionException) {
                    throw (ConnectionException) exception;
                }
            
                throw new ConnectionException("500", StringUtil.getMessage(exception));      
            }      
        } else if (inputFormat.equals("JSON")) {
            if (outputFormat.equals("")) {
                outputFormat = "json";
            }
            
            // Key names and types come as comma lists paired by position; if their counts differ,
            // no keys are tracked and no key predicate is built.
            if (!StringUtil.isEmpty(context.getAttribute("keynames"))) {
                String names[] = StringUtil.split(context.getAttribute("keynames"), ',');
                String types[] = StringUtil.split(context.getAttribute("keytypes"), ',');
                
                if (names.length == types.length) {
                    for (int i = 0; i < names.length; i++) {
                        keyNames.add(names[i]);
                        keyTypes.add(types[i]);
                    }
                }
            }
        
            if (!StringUtil.isEmpty(context.getAttribute("expand"))) {
                String expand = context.getAttribute("expand");
                
                // Strips each parenthesised option group from the expand list:
                // "Orders($select=Id),Customer" gives head "Orders" and tail ",Customer", so
                // expand becomes "Orders,Customer". If no ')' follows, everything after the '(' is
                // dropped.
                while (expand.indexOf('(') > 0) {
                    String head = expand.substring(0, expand.indexOf('('));
                    String tail = "";
                    int close = expand.indexOf(')', expand.indexOf('('));
                    
                    if (close >= 0 && close < (expand.length() - 1)) {
                        tail = expand.substring(close + 1, expand.length());
                    }
                    
                    expand = head + tail;
                }
                
                expandNames = StringUtil.split(expand, ',');
            } else {
                expandNames = new String[0];
            }
            
            jsonReader.setHandler(this);
            jsonReader.setValidating(false);
            jsonReader.parse(data);
            if (entryPending) {
                // JSON entries carry no id element, so the key predicate built during parsing is
                // closed and written as the last entry's id.
                if (!StringUtil.isEmpty(keyPredicate)) {
                    keyPredicate += ")";
                    writeProperty("entry", "id", keyPredicate);
                    keyPredicate = "";
                }
                finishEntry();
            }
            
            if (exception != null) {
                if (!StringUtil.isEmpty(errorMessage)) {
                    throw new ConnectionException("500", errorMessage);
                } else if (exception instanceof ConnectionException) {
                    throw (ConnectionException) exception;
                }
            
                throw new ConnectionException("500", StringUtil.getMessage(exception));      
            }            
        } else {
            throw new ConnectionException("500", "Formats other than XML, Atom, or JSON are not supported at this time.");
        }
        
        // Write the (maybe) multiple entries per this response
        for (int i = 0; i < pendingEntries.size(); i++) {
            Item entry = context.getOutputRow();
            entry.copyFrom(this.pendingEntries.elementAt(i));
            
            if (count >= 0) {
                entry.setAttribute("odata:count", "" + count);
            }
            
            context.pushOutputRow();
        }        
    }

    public void onStartDocument(String text) {
    }

    public void onEndDocument(String text) {
    }

    public void onError(int code, String message) {
    }

    public void onStringArray(String name, String[] values) {
    }

    public void onComment(String text) {
    }

    public void onCData(String text) {
    }

    public void onWhitespace(String text) {
    }

    public void onStartPrefixMapping(String prefix, String uri) {
    }

    public void onEndPrefixMapping(String prefix, String uri) {
    }

    public void onStartElement(String namespace, String prefix, String name, boolean empty) {
        // Inside the properties element, prefixes are stripped and nested names are joined with
        // '_' so a complex property's parts get flat names.
        if (inProperties) {
            currentPath += "/" + localName(name);
            depth++;
            if (depth > 0) {
                propertyPath += "_" + localName(name);
            } else {
                propertyPath = localName(name);
            }
        } else {
            currentPath += "/" + name;            
        }
        
        // Marking the exception here routes the message element's text to errorMessage in
        // onCharacters instead of output.
        if (currentPath.equals("/error/message") || 
            currentPath.equals("/error/innererror/message") ||
            currentPath.equals("/entry/content/m:properties/error/message") ||
            currentPath.equals("/entry/content/m:properties/error/innererror/message")) {
            if (exception == null) {
                exception = new Exception();
            }
        }
        
        // Outside a collection each element starts a fresh value; inside one, output keeps the
        // elements already gathered.
        if (collectionPath.equals("")) {
            output = "";
        }
    
        // The feed's rel="next" link is stored as meta:nextpage so a caller can request the
        // following page.
        if (currentPath.equals("/feed/link") && 
                xmlReader.getAttribute("rel").equals("next") &&
                !StringUtil.isEmpty(xmlReader.getAttribute("href"))) {
            writeProperty("meta", "nextpage", StringUtil.decodeXml(xmlReader.getAttribute("href")));
        } else if (currentPath.equals("/feed/entry") || 
                    currentPath.equals("/entry") || 
                    currentPath.equals("/m:inline/feed/entry") || 
                    currentPath.equals("/m:inline/entry")) {
            // A new entry finishes any pending one first so each entry gets its own row, and its
            // etag goes on the new current entry.
            entryPath = currentPath;
            
            if (entryPending) {
                finishEntry();
                entryPending = false;
            }
            
            writeProperty("entry", "entry@etag", xmlReader.getAttribute("etag"));
        }

        if (!StringUtil.isEmpty(entryPath)) {                        
            // The link title names the Inline attribute later written for expanded content found
            // under that link.
            if (currentPath.equals(entryPath + "/link")) {
                linkTitle = xmlReader.getAttribute("title");
            } else if (currentPath.equals(entryPath + "/link/m:inline")) {
                inInline = true;
            }
            
            // Everything inside m:inline is re-serialised, attributes included, into inlineBuffer
            // rather than parsed as properties.
            if (inInline) {
                openInlineTag(name);
            }

            // basePath is fixed by the first properties container seen, either under content or
            // directly under the entry.
            if (basePath.equals("") && (currentPath.equals(entryPath + "/content/m:properties") || currentPath.equals(entryPath + "/m:properties"))) {
                basePath = currentPath;            
            }
            
            // Reaching the container switches to property mode; each child records its Edm type,
            // with Edm.String when no type attribute is given.
            if (currentPath.equals(basePath)) {
                inProperties = true;
            } else if (inProperties && !name.equals("m:properties")) {
                if (!StringUtil.isEmpty(xmlReader.getAttribute("type"))) {
                    parseEdmType(name, xmlReader.getAttribute("type"));
                } else  {     
                    edmType = "Edm.String";
                }
            }            
            
            // A collection property opens its accumulated value with "[" for JSON output or a
            // typed d: wrapper for XML output.
            if (collectionNames.contains(name)) {
                collectionPath = currentPath;
                if (outputFormat.equals("json")) {
                    output += "[";
                } else {
                    output += "<d:" + localName(name) + " m:type=\"#Collection(" + edmType + ")\">\r\n";
                }
            }
        }
        
        nullAttribute = xmlReader.getAttribute("null");
    }

    public void onEndElement(String namespace, String prefix, String name, boolean empty) {        
        // Closing the collection element flushes the whole collection under its name; other leaf
        // elements flush under propertyPath, while complex ones wait for their children.
        if (inProperties && !name.equals("m:properties")) {            
            if (!StringUtil.isEmpty(collectionPath) && currentPath.equals(collectionPath)) {
                collectionPath = "";
                flushProperty(name);
            } else if (!isComplexElement(xmlReader) && collectionPath.equals("")) {
                flushProperty(propertyPath);
            }
        }
        
        currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
        // After popping, a path equal to an entry path means the closed element was a direct child
        // of the entry (id, title and so on), stored as entry:<name>.
        if (currentPath.equals("/feed/entry") || 
            currentPath.equals("/entry") || 
            currentPath.equals("/m:inline/feed/entry") || 
            currentPath.equals("/m:inline/entry")) {
            writeProperty("entry", name, output);
        } else if (name.equalsIgnoreCase("m:count")) {
            count = Integer.parseInt(output);
        }
        else if (currentPath.equals("/feed") || currentPath.equals("") || currentPath.equals("/m:inline/feed") || currentPath.equals("/m:inline")) {
            if (name.equals("entry")) {
                entryPending = true;
            }
        }
        
        // Unwinds the nesting: closing City at depth 1 turns Address_City back into Address, and
        // at depth 0 the path is emptied.
        if (inProperties) {
            if (depth > 0) {
                propertyPath = propertyPath.substring(0, propertyPath.lastIndexOf('_'));
            } else {
                propertyPath = "";
            }
            // The properties element itself was not counted when it opened.
            if (!name.equals("m:properties")) {
                depth--;
            }
        
            if (name.equals("m:properties")) {
                inProperties = false;
            }
        }        
        
        // Closing tags are mirrored into the inline capture; when m:inline itself closes, the
        // buffer is stored as odata:Inline<title> and capture stops.
        if (inInline) {
            inlineBuffer.append("</" + name + ">");

            if (name.equals("m:inline")) {
                writeProperty("", "Inline" + localName(linkTitle), inlineBuffer.toString());
                linkTitle = "";
                inlineBuffer.setLength(0);
                inInline = false;
            }
        }
    }

    public void onWarning(int code, String message) {
    }

    public void onNumber(String name, int value, String text) {
    }

    public void onFatalError(int code, String message) {
    }

    public void onProcessingInstruction(String target, String data) {
    }

    public void onBooleanArray(String name, boolean[] values) {
    }

    public void onDoctype(String name, String publicId, String systemId, String internalSubset, String text, boolean external) {
    }
    
    public void onEntity(String name, int type, String value) {
    }

    public void onStartJsonValue(String name) {    
        // A '/' inside a JSON name is replaced with '_' so removing the last path segment stays
        // aligned with the value being closed.
        if (name.indexOf('/') == -1) {
            currentPath += "/" + name;
        } else {
            currentPath += "/" + name.replace('/', '_');
        }
        
        // An error object marks the exception so its message text is gathered into errorMessage by
        // onCharacters.
        if (currentPath.equals("/json/odata.error") || currentPath.equals("/json/error")) {
            if (exception == null) {
                exception = new Exception();
            }
        }        

        // output is reset unless the value belongs to a collection, whose elements keep
        // accumulating into one array.
        String currentName = currentName();
        if (!collectionNames.contains(currentName)) {
            output = "";
        }

        // Verbose (d, d/results) and newer (value) response wrappers mark where the entries live.
        if (currentPath.equals("/json/d/results") ||
                currentPath.equals("/json/d") ||
                currentPath.equals("/json/value")) {
            entryPath = currentPath;
        } else if ((jsonNoWrap || jsonBare) && currentPath.equals("/json") && entryPath.length() < currentPath.length()) {
            entryPath = "/";
            basePath = "/json";
        } else if (!entryPath.equals("") && (currentPath.lastIndexOf('/') == entryPath.length())) {        
            if ((jsonNoWrap || jsonBare) && currentPath.startsWith(entryPath)) {
                basePath = entryPath;
            } else {
                basePath = currentPath;
            }

            // A new unnamed array element while an entry is pending closes the previous entry's
            // key predicate into its id and finishes it.
            if (entryPending && name.equals("")) {
                if (!StringUtil.isEmpty(keyPredicate)) {
                    keyPredicate += ")";
                    writeProperty("entry", "id", keyPredicate);
                    keyPredicate = "";
                }
                finishEntry();
                entryPending = false;
            }
        } else if (collectionNames.contains(name) && collectionPath.equals("")) {
            collectionPath = currentPath;
            if (outputFormat.equals("json")) {
                output += "[";
            } else {
                output += "<d:" + name + " m:type=\"#Collection(" + edmType + ")\">\r\n";
            }
        } else if (currentPath.equals(basePath + "/" + name) && !StringUtil.isEmpty(name)) {
            if (isExpanded(name)) {
                inlineBuffer.append("{\r\n\"d\" : [\r\n");
                inInline = true;
                this.linkTitle = name;
            }
        } else if (inInline) {
            // While capturing inline JSON, an unnamed value opens an object, a name right after
            // another name opens a nested object and is pushed on nameStack, and any other name is
            // written as a key.
            if (name.equals("")) {
                inlineBuffer.append("{\r\n");
                afterName = false;
            } else if (!StringUtil.isEmpty(lastName) && afterName) {
                inlineBuffer.append("{\r\n\"" + name + "\": ");
                nameStack.insertElementAt(lastName, nameStack.size());
                lastName = name;
            } else {
                // The first key decides the wrapper's shape: "results" turns it into the verbose
                // d-with-results form, any other key turns the array into an object.
                if (name.equals("results") && inlineBuffer.toString().equals("{\r\n\"d\" : [\r\n")) {
                    inlineBuffer.setLength(0);
                    inlineBuffer.append("{\r\n\"d\" : { \"results\": [\r\n");
                } else {
                    if (inlineBuffer.length() == 12 && inlineBuffer.toString().equals("{\r\n\"d\" : [\r\n")){
                        inlineBuffer.setLength(0);
                        inlineBuffer.append("{\r\n\"d\" : {\r\n");
                    }
                    inlineBuffer.append("\"" + name + "\": ");                
                }
                lastName = name;
                afterName = true;
            }
        }
    }

    public void onEndJsonValue(String name) {
        afterName = false;
        String currentName = currentName();
        // Surrounding quotes are removed from scalar text, so "abc" in quotes becomes abc;
        // collection text is left as built.
        if (!StringUtil.isEmpty(output) && !collectionNames.contains(currentName)) {
            output = unquote(output);
        }

        if (currentPath.equals("/json/d/__next") ||
            currentPath.equals("/json/odata.nextLink") ||
            currentPath.equals("/json/@odata.nextLink")) {
            // A relative next link such as Products?$skip=20 is made absolute by prefixing
            // baseUrl.
            if (!output.toLowerCase().startsWith("http")) {
                output = baseUrl + output;
            }
            writeProperty("meta", "nextpage", output);
        } else if (currentPath.equals("/json/d/__count") ||
                   currentPath.equals("/json/@odata.count")) {
            count = Integer.parseInt(output);
        }

        if (currentPath.equals(basePath + "/__metadata/uri") ||
            currentPath.equals(basePath + "/__metadata/id") ||
            currentPath.equals(basePath + "/@odata.id")) {
            // The id from metadata or @odata.id is written only if none was written yet for this
            // entry.
            if (!hasEntryId()) {
                writeProperty("entry", "id", output);
            }
        } else if (currentPath.equals(basePath + "/__metadata/etag") ||
                   currentPath.equals("/json/d/@odata.etag") || 
                   currentPath.equals(basePath + "/@odata.etag")) {
            writeProperty("entry", "entry@etag", output);
        } else if (!basePath.equals("") && !name.equals("") && currentPath.substring(0, currentPath.lastIndexOf('/')).startsWith(basePath) && !StringUtil.isEmpty(output) && !output.equals("null") && !output.equals("[]") && !name.endsWith("@odata.type")) {
            flushCurrentProperty();
            entryPending = true;
        }

        if (inInline) {
            // A trailing comma left by the previous value is removed before a closing brace is
            // added.
            if (inlineBuffer.length() == (inlineBuffer.lastIndexOf(",") + 1)) {
                inlineBuffer.setLength(inlineBuffer.length() - 1);
                inlineBuffer.append("\r\n");
            }

            if (name.equals("")) {
                inlineBuffer.append("},");
            } else if ((nameStack.size() > 0) && name.equals(nameStack.lastElement())) {
                nameStack.removeElementAt(nameStack.size() - 1);
                inlineBuffer.append("},");
            } else if (name.equals(linkTitle) && currentPath.equals(basePath + "/" + name)) {
                if (inlineBuffer.toString().startsWith("{\r\n\"d\" : { \"results\": [\r\n")) {
                    inlineBuffer.append("]\r\n}");
                    inlineBuffer.append("\r\n}");
                } else if (inlineBuffer.toString().startsWith("{\r\n\"d\" : [\r\n")) {
                    inlineBuffer.append("]\r\n}");
                } else {
                    inlineBuffer.append("}\r\n}");
                }

                writeProperty("", "Inline" + linkTitle, inlineBuffer.toString());
                linkTitle = "";
                inlineBuffer.setLength(0);
                inInline = false;
            } else {
                inlineBuffer.append(",");
            }
        }

        // Clearing here ends a collection's accumulation and keeps one property's text from
        // leaking into the next.
        if ((!collectionNames.contains(currentName) && currentPath.equals(collectionPath)) || name.equals(currentName)) {
            output = "";
            collectionPath = "";
        } 
        
        currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));        
    }

    public void onCharacters(byte[] bytes) {
        try {
            // After an error is detected, only text at the known error message paths is kept.
            if (exception == null) {
                if (inInline) {
                    // Retain the raw XML/JSON
                    inlineBuffer.append(StringUtil.decode(bytes, charset));
                } else if (this.output != null) {                
                    if (inputFormat.equals("JSON")) {
                        String currentName = currentName();
                        
                        // JSON collection elements are joined after the opening "[" with commas
                        // (length over 1 means an element is already present) or written as
                        // m:element lines; null elements are skipped.
                        if (collectionNames.contains(currentName)) {
                            String s = StringUtil.decode(bytes, charset);
                                      
                            if (!s.equals("null")) {
                                if (outputFormat.equals("json")) {
                                    // Comma-delimited
                                    if (this.output.length() > 1) {
                                        this.output += ",";
                                    }

                                    this.output += s;
                                } else {
                                    s = convertValue(StringUtil.decodeJson(s));
                                    
                                    if (s.startsWith("/Date(") && s.endsWith(")/")) {
                                        s = formatDate(s);
                                    }
    
                                    output += "  <m:element>" + StringUtil.encodeXml(s) + "</m:element>\r\n";
                                }
                            }
                        } else {
                            // Scalar JSON text is decoded and converted, /Date(...)/ values are
                            // reformatted, and @odata.type annotations set the type of the
                            // property they describe.
                            String s = convertValue(StringUtil.decodeJson(StringUtil.decode(bytes, charset)));
   
                            if (s.startsWith("/Date(") && s.endsWith(")/")) {
                                s = formatDate(s);
                            }
                            
                            this.output += s;                    
                            
                            if (currentName.endsWith("@odata.type")) {
                                parseEdmType(currentName, s);
                            }
                        }
                    } else if (!StringUtil.isEmpty(collectionPath)) {
                        // Get elements of a collection
                        if (currentName().endsWith("_element")) {
                            if (outputFormat.equals("json")) {
                                // Comma-delimited
                                String s = StringUtil.decodeXml(StringUtil.decode(bytes, charset));
                                if (output.length() > 1) {
                                    output += ",";
                                }

                                output += StringUtil.encodeJson(s);
                            } else {
                                this.output += "  <m:element>" + StringUtil.decode(bytes, charset) + "</m:element>\r\n";                
                            }
                        }            
                    } else { 
                        // Plain XML text is decoded and appended to output rather than assigned to
                        // it.
                        this.output += StringUtil.decodeXml(StringUtil.decode(bytes, charset));
                    }
                } 
            } else if ((currentPath.equals("/json/odata.error/message/value") || 
                        currentPath.equals("/json/odata.error/innererror/value") ||
                        currentPath.equals("/json/error/message") || 
                        currentPath.equals("/json/error/innererror/value") ||
                        currentPath.equals("/json/odata.error/innererror/message") ||
                        currentPath.equals("/error/message") ||
                        currentPath.equals("/error/innererror/message") || 
                        currentPath.equals("/entry/content/m:properties/error/message") ||
                        currentPath.equals("/entry/content/m:properties/error/innererror/message")) &&
                        !StringUtil.isEmpty(StringUtil.decode(bytes, charset))) {

                // Each error text is added to errorMessage as its own CRLF-ended line.
                if (inputFormat.equals("JSON")) {
                    errorMessage += (unquote(StringUtil.decodeJson(StringUtil.decode(bytes, charset))) + "\r\n");
                    exception = new Exception();
                } else {
                    errorMessage += (StringUtil.decodeXml(StringUtil.decode(bytes, charset)) + "\r\n");
                    exception = new Exception();        
                }
            }
        } catch (Exception e) {
            // Any failure drops the partial value and keeps the exception for parse to rethrow.
            output = "";
            exception = e;
        }
    }
    
    // Writes a tag:name# attribute with the given value to the current entry
    private void writeProperty(String tagName, String propName, String value) {
        try {
            if (exception == null) {
                propName = localName(propName);
                String columnName = StringUtil.toColumnName(propName);
        
                if (StringUtil.isEmpty(tagName)) {
                    tagName = "odata";
                }

                currentEntry.setAttribute(tagName + ":" + columnName + "#", value);
            }
        } catch (Exception e) {
            exception = e;
        }
    }
    
    /**
     * Reports whether entry:id is already set on the current entry; a failed lookup counts as no
     * id.
     */
    private boolean hasEntryId() {
        boolean result = false;
        
        try {
            if (currentEntry.getAttributeCount("entry:id") > 0) {
                result = true;
            }
        } catch (Exception e) {}
        
        return result;
    }
    
    /**
     * Moves the current entry to pendingEntries and starts a new row; skipped once an exception is
     * held, so rows stop being collected after an error.
     */
    private void finishEntry() {
        try {
            if (exception == null) {
                this.pendingEntries.add(currentEntry);
                currentEntry = context.createRow();
            }
        } catch (Exception e) {
            this.exception = e;
        }
    }
        
    private void flushCurrentProperty() {
        flushProperty("");
    }    
    
    // Send a property name:value pair through the row's 'properties' tag and track key values
    private void flushProperty(String propName) {
        if (!nullAttribute.toLowerCase().equals("true") && !StringUtil.isEmpty(output)) {
            String value = output;
            
            if (propName.equals("")) {
                propName = currentName();
            }
        
            if (collectionNames.contains(propName)) {
                if (outputFormat.equals("json")) {
                    value += "]";
                    // An array with no elements, "[]", is stored as null instead of as empty text.
                    if (value.equals("[]")) {
                        value = null;
                    }
                } else {
                    value += "</d:" + localName(propName) + ">";
                    
                    if (value.indexOf("<m:element>") == -1) {
                        value = null;
                    }            
                }
            } else if (edmType.equals("Edm.DateTime") || edmType.equals("Edm.DateTimeOffset")) {
                // A date-time that cannot be converted is not thrown here but recorded, and parse
                // raises it after the reader returns.
                try {
                    value = toDateTime(output);
                } catch (Exception e) {
                    exception = new ConnectionException("datetime", "Unable to determine the DateTime value of " + propName + ". The value returned was: " + output);
                }
            }
            
            writeProperty("properties", propName, value);
        
            edmType = "";
        
            // Add to the keyPredicate
            if (keyNames.contains(propName)) {
                String keyType = keyTypes.elementAt(keyNames.indexOf(propName));
                
                // Key values get the literal form their type needs: an Int64 5 becomes 5l, a
                // String abc becomes 'abc', while Int32, Int16 and Boolean stay unchanged.
                if (keyType.equals("Edm.Int32") || keyType.equals("Edm.Int16") || keyType.equals("Edm.Boolean")) { 
                    // Used without a type suffix or quotes
                } else if (keyType.equals("Edm.Int64")) {
                    output = StringUtil.escapeKeyValue(output) + "l";
                } else if (keyType.equals("Edm.Decimal")) {
                    output = StringUtil.escapeKeyValue(output) + "m";
                } else if (keyType.equals("Edm.Double")) {
                    output = StringUtil.escapeKeyValue(output) + "d";
                } else if (keyType.equals("Edm.Single") || keyType.equals("Edm.Float")) {
                    output = StringUtil.escapeKeyValue(output) + "f";
                } else if (keyType.equals("Edm.Binary")) {
                    output = "X'" + StringUtil.escapeKeyValue(output) + "'";
                } else if (keyType.equals("Edm.Guid")) {
                    output = "guid'" + StringUtil.escapeKeyValue(output) + "'";
                } else if (keyType.equals("Edm.DateTime")) {            
                    output = "datetime'" + StringUtil.escapeKeyValue(output) + "'";
                } else if (keyType.equals("Edm.Time")) {            
                    output = "time'" + StringUtil.escapeKeyValue(output) + "'";
                } else if (keyType.equals("Edm.DateTimeOffset")) {            
                    output = "datetimeoffset'" + StringUtil.escapeKeyValue(output) + "'";
                } else if (keyType.startsWith("Edm.Geography")) {
                    output = "geography'" + StringUtil.escapeKeyValue(output) + "'";
                } else if (keyType.equals("Edm.String")) {
                    output = "'" + StringUtil.escapeKeyValue(output) + "'";
                }
                
                // The first key opens the predicate after the table href, e.g. Products(ID=5;
                // later keys add ,Name='x', and ")" is appended when the id is written.
                if (keyPredicate.equals("")) {
                    keyPredicate = tableHref;
                    keyPredicate += "(" + StringUtil.escapeKeyValue(propName) + "=" + output;
                } else {
                    keyPredicate += "," + StringUtil.escapeKeyValue(propName) + "=" + output;
                }
            }
        }
        
        output = "";        
    }
    
    // Used to re-open the incoming tag containing the inline data
    private void openInlineTag(String name) {
        inlineBuffer.append("<" + name);

        // Attribute values are copied into the re-opened tag as the reader returns them.
        for (int i = 0; i < xmlReader.getAttributeCount(); i++) {
            inlineBuffer.append(" " + xmlReader.getAttributeName(i) + "=\"" + xmlReader.getAttributeValue(i) + "\"");
        }

        inlineBuffer.append(">");
    }
    
    // Strip off any XML namespace prefix from the name
    private String localName(String name) {
        // Keeps only the text after the last ':', so m:d:Name gives Name.
        if (name.indexOf(':') != -1) {
            return name.substring(name.lastIndexOf(':') + 1);
        }
        
        return name;
    }
    
    private String unquote(String s) {
        // Quotes are removed only when the text both starts and ends with one.
        if (s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        
        return s;
    }
    
    private boolean isExpanded(String propName) {
        boolean expanded = false;
        // Expanded names are matched without regard to case.
        propName = propName.toLowerCase();
        
        for (int i = 0; i < expandNames.length; i++) {
            if (expandNames[i].toLowerCase().equals(propName)) {
                expanded = true;
                break;
            }
        }
        
        return expanded;
    }
    
    private String formatDate(String s) {
        return DateFormatter.parse(s).format(DATE_FORMAT);
    }
    
    private void parseEdmType(String name, String value) {
        if (value.indexOf("#Collection(") == 0) {
            value = value.substring(12, value.length() - 1);
            
            if (name.indexOf('@') > 0) {
                name = name.substring(0, name.indexOf('@'));
            }

            if (!collectionNames.contains(name)) {
                collectionNames.add(name);
            }
        }
        
        // An unqualified type such as Int32 is given the Edm. namespace, becoming Edm.Int32.
        if (value.indexOf('.') == -1) {
            value = "Edm." + value;
        }
        
        this.edmType = value;
    }

    private String currentName() {
        String currentName = "";
        
        // The path below basePath becomes a '_'-joined name, and trailing '_' left by unnamed
        // array levels is stripped, so Tags_ becomes Tags; outside basePath the name is empty.
        if (currentPath.startsWith(basePath) && currentPath.length() > basePath.length()) {
            currentName = StringUtil.replace(currentPath.substring(basePath.length() + 1), "/", "_");
            
            // Remove the artificial suffixes
            while (currentName.length() > 0 && currentName.indexOf('_') == (currentName.length() - 1)) {
                currentName = currentName.substring(0, currentName.length() - 1);
            }            
        }
        
        return currentName;
    }    
    
}
