/*
 * Fetches a remote feed from baseUrl joined with path and feeds each UTF-8 response line to a
 * FeedResponseReader. For POST or PUT requests it first sends the context's record as the request
 * body. load stores the opened connection in a field that writeBody then uses, so writeBody works
 * only during load. An error code reported by the reader after the whole response is read becomes
 * a ConnectionException.
 */
package LorbeRo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RemoteFeed implements FeedSource {

    private String path = "";
    private FeedResponseReader responseReader = null;
    private String baseUrl = "";
    private URLConnection connection = null;


    public RemoteFeed(String url) {
        baseUrl = url;
    }

    private void writeBody(Record record) throws Exception {
        // Output must be enabled before getOutputStream. Closing the writer ends the body before
        // the response is read, and the writer uses the platform default charset.
        connection.setDoOutput(true);
        OutputStreamWriter writer = new OutputStreamWriter( connection.getOutputStream() );
        writer.write( FeedUtil.serialize( record ) );
        writer.close();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void load(ExecutionContext context, boolean background) throws ConnectionException {
        // No separator is added, so path must begin with any slash it needs.
        String fullPath = baseUrl + path;
        try {
            // The lookup key is derived from the full URL. Without a matching entry or method, the
            // request keeps the connection's default method.
            RequestInfo reqInfo = context.requestInfos.get( FeedUtil.urlKey( fullPath ) );
            connection = (new URL(fullPath)).openConnection();
            responseReader = new FeedResponseReader(context);
            Record body = context.getRecord();
            // Only POST and PUT requests send the record as the request body
            if( reqInfo != null && reqInfo.method != null && ("POST".equals( reqInfo.method ) ||
                    "PUT".equals( reqInfo.method ) )) {
                ((HttpURLConnection)connection).setRequestMethod( reqInfo.method );
                writeBody( body );
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null ) {
                responseReader.addLine( line );
            }
            if( responseReader.getErrorCode() != null )
                throw new ConnectionException( responseReader.getErrorCode(), responseReader.getErrorMessage() );
        }
        catch ( ConnectionException ce ) {
            // the feed's own error, raised above, keeps its code and message
            throw ce;
        }
        catch ( HeapException he ) {
            throw new ConnectionException("rsb:remote_feed_call",
                    "Failed to get the feed '" +  fullPath +
                            "' because of the following error. " +  he.getMessage());
        }
        catch ( Exception e ) {
            // Any other failure, such as a malformed URL or a network error, is reported under the
            // same code with the feed URL in the message.
            throw new ConnectionException("rsb:remote_feed_call",
                    "Failed to get the feed '" +  fullPath +
                            "' because of the following error. " +  e.getMessage());
        }
    }

    public OperationInfo getInfo(ExecutionContext context) throws ConnectionException {
        throw new ConnectionException("info_not_available",
                "Info is not available for remote calls." );
    }
}
