/*
 * Formatter function that hashes the UTF-8 bytes of the value with SHA-1. It returns base64 by
 * default, or normalized hex when the first argument parses as false.
 */
package LorbeRo;

import java.security.MessageDigest;

public class Sha1Function extends StringFunction implements Describable {
    @Override
  public String describe()
  {
    return "<rsb:info title='[rss:attr | sha1hash([converttobase64])]' desc='Computes the SHA1 hash of the attribute value.'><input name='encodetobase64' desc='Is convert result into a base64-encoded string' values='true, false' def='true' /><ns prefix=Miscellaneous    name=http://www.formatter-vendor.example/formatters/misc /><output desc='The base-64-encoded SHA1 hash.'/></rsb:info>";
  }

    @Override
  public String apply(String data, String[] args) throws ConnectionException
  {
    String result = null;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      byte[] sha1bytes = md.digest(data.getBytes("utf-8"));
      // The argument parses with a default of true, so unparsable or missing text keeps base64.
      if ((args.length > 0) && (!StringUtils.parseBoolean(args[0], true))) {
        String hex = StringUtils.toHex(sha1bytes, true);
        result = StringUtils.normalize(hex);
      } else {
        result = StringUtils.toBase64(sha1bytes);
      }
    }
    catch (Exception ex) {
      // Any failure, such as a missing algorithm or charset, is reported as a ConnectionException
      // carrying the original message.
      throw new ConnectionException(StringUtils.getName(this), ex.getMessage());
    }
    return result;
  }
}
