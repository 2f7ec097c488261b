/*
 * Renders a value as HTML italics by wrapping it in i tags and describes the formatter through an
 * info markup block whose title carries its formatter name; the params argument is not read.
 */
package LorbeRo;

public class ItalicFormatter extends StringFunction implements Describable {

    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtil.getFormatterName(this) + "()]' desc='Renderes the text represented by the attribute value in italics.'>" + 
                   "<ns prefix=HTML             name=http://formatters.example/html />" +
                   "<output desc='The text rendered in italic typeface.' />" +
               "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws ConnectionException {
        // The value is placed between the tags as given, with no change to its content.
        return "<i>" + value + "</i>";
    }

}
