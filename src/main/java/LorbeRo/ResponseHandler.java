/*
 * Callback that receives either a completed response with its cookies and URLs, or an error
 * message.
 */
package LorbeRo;

/*
 * Response Handler.
 */
public interface ResponseHandler
{
  public void handleResponse(
  byte[]    response,
  String    cookies,
  String    newUrl,
  String    finalURL,
  boolean[] breakFlag
  );

  public void handleError(String msg);
}
