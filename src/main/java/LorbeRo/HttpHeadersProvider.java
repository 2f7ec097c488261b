/*
 * Presents HTTP headers as a property store under the "_httpheaders" scope, backed by a
 * HeaderManager obtained from HeaderSupport.createStore. Lookups go through the store's config()
 * view and writes through its values() view. withFilter returns a provider limited to a
 * header-name glob, which getHeaderNames applies together with the caller's pattern, and setHeader
 * also copies Content-Type onto the context.
 */
package LorbeRo;

import java.util.Vector;

class HttpHeadersProvider extends PropertyStoreBase
{
  public static final String HEADERS_SCOPE = "_httpheaders";
  
  private ExecutionContext context = null;
  private HeaderManager headerStore = null;
  public String nameFilter = "*";

  public HttpHeadersProvider(ExecutionContext p_context)
  {
    this.context = p_context;
    this.scope = HEADERS_SCOPE;
    this.headerStore = HeaderSupport.createStore();
  }

  @Override
  public Record withFilter(String p_filter, boolean p_isXml)
  {
    // Builds the filtered provider through the same constructor, so createStore is called again
    // for it; p_isXml is not used.
    HttpHeadersProvider result = new HttpHeadersProvider(this.context);
    result.nameFilter = p_filter;
    return result;
  }

  @Override
  public String getHeader(String p_name, boolean p_required)
  {
    if (this.headerStore != null)
      return this.headerStore.config().get(p_name);

    return null;
  }

  @Override
  public Vector getHeaderNames(String p_pattern, boolean p_required)
  {
    if (p_pattern == null)
      p_pattern = "*";

    Vector result = new Vector();

    if (this.headerStore != null)
    {
      String[] names = this.headerStore.config().names();

      for (int i = 0; i < names.length; i++)
      {
        String name = names[i];
        if ((GlobMatcher.matches(name, p_pattern)) &&
            (GlobMatcher.matches(name, this.nameFilter)))
          result.add(name);
      }
    }

    return result;
  }

  @Override
  public void setHeader(String p_name, String p_value)
  {
    // The comparison ignores case, so "Content-Type" also updates httpContext.contentType, even
    // when headerStore is null.
    if (p_name.toLowerCase().equals("content-type"))
      this.context.httpContext.contentType = p_value;

    if (this.headerStore != null)
      this.headerStore.values().set(p_name, p_value);
  }
}
