/*
 * Turns one JSON feed item into record properties. parseFeedItem loads the text with a tolerant
 * JsonParser, and if the root element is named "json", copyProperties writes each qualifying child
 * into the record. Each value passes through convertJsonDate, which rewrites "/Date(n)" values
 * into formatted dates.
 */
package LorbeRo;

import java.util.Vector;

public class JsonFeedParser  {

  private static String METADATA_KEY = "__metadata";
  private static final long TICKS_EPOCH = 621355968000000000L;
  private static String DATE_PREFIX = "/Date(";

  private void copyProperties(Record item, JsonElement element) throws RsbException {
    Vector children = element.getChildren();
    for (int i = 0; i < children.size(); i++) {
      JsonElement child = (JsonElement)children.elementAt(i);
      String key = child.getName();
      // The metadata child is matched regardless of case, so "__Metadata" is skipped as well.
      if (key.equalsIgnoreCase(METADATA_KEY))
        continue;
      // Children whose level is above 0 are not copied.
      if (child.getLevel() <= 0) {
        item.put(key, convertJsonDate(child.getValue()));
      }
    }
  }

  public void parseFeedItem(Record item, String feedItem) throws RsbException {
    try {

      JsonParser parser = new JsonParser(null, new Object());
      parser.setTolerant(true);
      parser.load(feedItem);
      JsonElement feedElement;
      feedElement = parser.select("/");
      if (feedElement.getName().equalsIgnoreCase("json")) {
        copyProperties(item, feedElement);
      }
    } catch (Exception e) {
      // Any failure during load, select or copy becomes this fixed message, and the original
      // exception is not attached.
      throw new RsbException("rsb:feed_parser", "FeedHub feed parser could not parse an item in the feed.");
    }
  }

  /**
   * For example, "\"/Date(1000)/\"" loses its quotes, and the text between "/Date(" and the first
   * ')' gives 1000. ticks then becomes TICKS_EPOCH + 1000 * 10000, which is TICKS_EPOCH +
   * 10,000,000.
   */
  private static String convertJsonDate(String s) {
    String retVal = s;
    if (retVal != null) {

      //if quotes present remove them
      if (retVal.length() > 1) {
        char  first =retVal.charAt(0);
        char  last =retVal.charAt(retVal.length() - 1);
        if (first =='"' && last =='"') {
          retVal = retVal.substring(1, retVal.length() - 1);
        }
      }

      int start = retVal.indexOf(DATE_PREFIX);
      if (start > - 1) {
        // The first ')' anywhere in the string is used. If it does not come after the prefix, the
        // value is returned unchanged apart from quote removal.
        int stop = retVal.indexOf(')');
        if (stop > start) {
          String timeValue = retVal.substring(start + DATE_PREFIX.length() , stop);
          long ticks = TICKS_EPOCH; 
          try {
            // Unparseable digits leave ticks at TICKS_EPOCH, so a date is still produced instead
            // of an error.
            ticks += CodecBase.parseLong(timeValue) * 10000L;
          } catch (Exception e) {
            //ignore
          }
          retVal = new DateFormatter(ticks).toString();
        }
      }
    }
    return retVal;
  }
}
