package LorbeRo;

/**
 * Base of the response parsers: the request's context, the service URL relative links are read
 * against, and the charset of the response text.
 */
public class FormatHandler {
    protected RequestContext context;
    protected String baseUrl = "";
    protected String charset = "UTF-8";

    /**
     * An Edm.DateTime or Edm.DateTimeOffset value in the form yyyy-MM-ddTHH:mm:ss; an offset is
     * kept as given. Fails on a value that is not a date.
     */
    protected String toDateTime(String value) throws RsbException {
        int offset = Math.max(value.indexOf('Z', 10), Math.max(value.indexOf('+', 10), value.indexOf('-', 10)));
        String local = offset < 0 ? value : value.substring(0, offset);
        return DateFormatter.parse(local, null).format("s") + (offset < 0 ? "" : value.substring(offset));
    }

    /**
     * Values are kept as the service wrote them.
     */
    protected String convertValue(String value) {
        return value;
    }

    /**
     * Whether the element just closed held child elements.
     */
    protected boolean isComplexElement(XmlReader reader) {
        return reader.closedHadChildren;
    }
}
