/*
 * Presents the current HTTP response as a settings record named "_response". Reads return the
 * redirect URL or the buffer size. Writes set headers, status, redirect, file output or buffering
 * on the response obtained from a ResponseWrapper. Attribute names may carry a "prefix:" part,
 * which is split off before matching.
 */
package LorbeRo;

import java.io.IOException;
import java.util.Vector;

class ResponseSettings extends SettingsBase {

  public static final String RESPONSE_PREFIX = "_response";
  
  /**
   * Holds "*" by default; forTarget sets it to the requested name on a new instance.
   */
  public String targetName = "*";
  private ExecutionContext context = null;
  private ResponseWrapper responseWrapper = null;

  public ResponseSettings(ExecutionContext context ) {
   this.context = context;
   this.responseWrapper = ResponseWrapperFactory.create();
   this.name = RESPONSE_PREFIX;
  }
  
  @Override
  public Record forTarget(String name, boolean noChildTraversal) {
    // The new instance shares the context but gets its own wrapper from
    // ResponseWrapperFactory.create().
    ResponseSettings settings = new ResponseSettings(this.context);
    settings.targetName = name;
    return settings;
  }

  @Override
  public String getValue(String attrName, boolean options) {
    String _attrName = attrName;
    String val = null;
    int pos;
    pos = attrName.indexOf(':');
    // Only the text after the first ':' is matched, so "_response:redirect" and "redirect" read
    // the same value. Any other name, or a null wrapper, yields null.
    if (pos != -1) {
      _attrName = attrName.substring(pos + 1);
    }

    if (_attrName.equals("redirect")) {
      if (this.responseWrapper != null)
      val = this.responseWrapper.getResponse().getRedirectUrl();
    } else if (_attrName.equals("buffer")) {
      if (this.responseWrapper != null)
      val = this.responseWrapper.getResponse().getBufferSize() + "";
    } 
    return val;
  }

  @Override
  public Vector getPropertyNames(String propertyName, boolean recursive) {

    if (propertyName == null)
      propertyName = "*";

    Vector res = new Vector();
    // The same four names are returned whatever the arguments.
    String[] arr = {"writefile", "header", "redirect", "statuscode"};
    for(int i = 0; i < arr.length; i++) {
      res.add(arr[i]);
    }
    return res;
  }

  @Override
  public void setValue(String attrName, String attrValueText) throws RsbException {
    String prefix = "";
    String _attrName = attrName;
    int pos;
    pos = attrName.indexOf(':');
    if (pos != -1) {
      // Only the prefix is lowercased. The name after it is compared case-sensitively, so
      // "HEADER:x" sets a header but "StatusCode" matches no branch.
      prefix = attrName.substring(0, pos).toLowerCase();
      _attrName = attrName.substring(pos + 1);
    }

    // "header:Content-Type", for example, sets the header Content-Type and matches no later
    // branch. The header check stands apart from the chain below, so "header:statuscode" also sets
    // the status code.
    if (prefix.equals("header")) {
      if (this.responseWrapper != null)
      this.responseWrapper.getResponse().setHeader(_attrName, attrValueText);
    }
    if (_attrName.equals("statuscode")) {
      if (this.responseWrapper != null)
      this.responseWrapper.getResponse().setStatusCode((int)BoolParser.parseNumber(attrValueText));
    } else  if (_attrName.equals("statusdescription")) {
      if (this.responseWrapper != null)
      this.responseWrapper.getResponse().setStatusDescription(attrValueText);
    } else if (_attrName.equals("redirect")) {
      if (this.responseWrapper != null) {
        try {
          this.responseWrapper.getResponse().redirect(attrValueText);
         } catch (IOException e) {
           throw new RsbException("_response.redirect", "Could not redirect." + CodecException.messageOf(e));
         }
      }
    } else if (_attrName.equals("writefile")) {
      if (this.responseWrapper != null) {
        // The path is resolved against the context before the file is written.
        String path = TextUtil.resolvePath(context, attrValueText);
        try {
          this.responseWrapper.getResponse().writeFile(path);
         } catch (IOException e) {
           throw new RsbException("_response.writefile", "Could not write the file to response." + CodecException.messageOf(e));
         }
      }
    } else if (_attrName.equals("buffer")) {
      if (this.responseWrapper != null)
      this.responseWrapper.getResponse().setBuffered(BoolParser.parseFlag(attrValueText));
    }
  }
}
