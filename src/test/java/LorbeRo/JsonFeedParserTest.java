package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JsonFeedParserTest {

    @Test
    void copiesTopLevelValuesAndConvertsDates() {
        Record item = new Record();
        new JsonFeedParser().parseFeedItem(item, "{\"__METADATA\":{\"uri\":\"u\"},\"Name\":\"A\",\"Addr\":{\"City\":\"X\"},"
                + "\"Tags\":[1],\"When\":\"/Date(1000)/\",\"Bad\":\"/Date(soon)/\",\"N\":5}");
        assertEquals("{Name=A, When=1/1/1970 12:00:01 AM, Bad=1/1/1970 12:00:00 AM, N=5}", item.toString());
    }

    @Test
    void anItemThatIsNotJsonGivesTheParsersError() {
        RsbException e = assertThrows(RsbException.class, () -> new JsonFeedParser().parseFeedItem(new Record(), "{\"a\":"));
        assertEquals("rsb:feed_parser", e.getCode());
    }
}
