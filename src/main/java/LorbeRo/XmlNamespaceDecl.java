/*
 * Holds one xmlns:prefix="uri" declaration as three fields that are either all set or all null.
 * setNamespace builds the declaration from its parts, and parseDeclaration goes the other way by
 * scanning a string one character at a time. Both clear the fields first, so a rejected input
 * leaves the object empty.
 */
package LorbeRo;

/**
 * This class parses an XML namespace declaration.
 */
class XmlNamespaceDecl 
{
    /**
     * The namespace prefix excluding the colon (:)
     */
    String prefix = null;
    
    /**
     * Namespace declaration string
     * Ex: xmlns:ns="http://ns.example"
     */
    String declaration = null;
    
    /**
     * The namesppace URI.
     */
    String namespaceUri = null;
    
    /**
     * Constructs a new XmlNamespaceDecl object.
     */
    public XmlNamespaceDecl() 
    {
    }
    
    /**
     * Constructs a new XmlNamespaceDecl object by
     * parsing the given string.
     */
    public XmlNamespaceDecl(String decl) {
        parseDeclaration(decl);
    }
    
    /**
     * Creates a new namespace declaration with the given
     * prefix and URI.
     */
    public String setNamespace(String prefix, String uri) {
        clear();
        
        // A null or empty prefix or URI returns null and leaves every field cleared. The URI is
        // inserted without escaping.
        if (prefix == null || uri == null ||
            prefix.equals("") || uri.equals(""))
        {
            return null;
        }
        
        this.prefix = prefix;
        this.namespaceUri = uri;
        this.declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
        
        return this.declaration;
    }
    
    private void clear()
    {
        this.prefix = null;
        this.namespaceUri = null;
        this.declaration = null;
    }
    
    /**
     * Parses the given string to initialize this object.
     */
    public void parseDeclaration(String s) 
    {
        clear();
        if ( s == null || s.equals(""))
            return;
        
        int strLen = s.length();
        // The input must be longer than 6 characters and start with "xmlns:", compared
        // case-sensitively. A default declaration such as xmlns="…" does not match and leaves the
        // object empty.
        if (strLen > 6 && s.substring(0, 6).equals("xmlns:"))
        {
            boolean bParsingPrefix = true;

            int i = 6;
            while (i < strLen) {
                char c = s.charAt(i);
                if (bParsingPrefix && c == '=')
                {
                    if (s.charAt(i+1) == '\"')
                    {
                        i++;
                        strLen--;
                    }

                    bParsingPrefix = false;
                    i++;
                    continue;
                }

                if (bParsingPrefix)
                {
                    if (prefix == null)
                        prefix = "";
                    
                    if (c >= 'A' && c <= 'Z')
                    {
                        // Prefix letters are lowercased, so "NS" is stored as "ns".
                        c += ('a' - 'A');
                        prefix += c;
                    } 
                    else if ((c >= 'a' && c <= 'z') || 
                             (c >= '0' && c <= '9'))
                    {
                        prefix += c;
                    }
                    else
                    {
                        // Any character other than a letter or digit before '=' stops the scan.
                        // The URI is then still null, so the object is cleared below.
                        break;
                    }              
                }
                else
                {
                    if (namespaceUri == null)
                        namespaceUri = "";
                    
                    namespaceUri += c;
                }
                i++; 
            }
              
            // Both parts must have been seen. An input with nothing before '=' or nothing after it
            // ends up cleared.
            if (prefix != null && namespaceUri != null)
            {
                this.declaration = "xmlns:" + prefix + "=\"" + namespaceUri + '"';
            }
            else
            {
                clear();
            }      
        }
    }
}
