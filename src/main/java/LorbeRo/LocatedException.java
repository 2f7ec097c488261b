/*
 * Exception that records the script file and line where an error arose. locationOf builds the
 * suffix text passed to the superclass, and formatHtmlMessage renders the stored fields as HTML.
 */
package LorbeRo;

class LocatedException extends ConnectionException {
    String file = "";
    int line = 0;

    ScriptNode element;

    public static String locationOf(ScriptNode element) {
        String info = "";

        if (element != null && element.source != null && element.source.fileName != null)
            info = "\n File: "
                + TextUtil.shortPath(element.source.fileName)
                + "\n Line: " + (element.line - element.source.lineOffset);

        return info;
    }

    public LocatedException(
            String code,
            String errorMessage,
            ScriptNode element) {
        super(code, errorMessage, locationOf(element));

        // Unlike locationOf, this check does not require a file name, so file may come from a null
        // name.
        if (element != null && element.source != null) {
            file = TextUtil.shortPath(element.source.fileName);
            line = element.line - element.source.lineOffset;
        }

        this.element = element;
    }

    /**
     * The element parameter is not read. File and line come from the fields set in the
     * constructor.
     */
    public String formatHtmlMessage(
            String code,
            String errorMessage,
            ScriptNode element) {
        String info = "";

        info += "\n<br><b>Code:</b>" + code + "<br>";
        info += "\n<br><b>File: </b>" + file + "<br>";
        info += "\n<br><b>Line: </b>" + line + "<br>";
        info += "\n<br><b>Message: </b>" + errorMessage + "<br>";

        return info;
    }
}
