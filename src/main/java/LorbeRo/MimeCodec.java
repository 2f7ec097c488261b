package LorbeRo;

import java.util.Locale;
import java.util.Vector;

//
// Handles many aspects of the MIME encoding and decoding process.
//
class MimeCodec
   extends CodecBase
{
   private static Vector CHARSET_TABLE = new Vector();
   private Vector charsets = new Vector();
   private int mode;
   private String charset;
   private String encodingCharset;


   static{
      CHARSET_TABLE.addElement("");
      CHARSET_TABLE.addElement("US-ASCII");
   }


   public MimeCodec()
   {
      this(true);
   }


   /**
    * Mode 1 is chosen only for a default locale equal to Locale.JAPAN or Locale.JAPANESE. With
    * false, setMode is not called and mode stays 0 with null charset fields.
    */
   public MimeCodec(boolean trySettingDefaultMode)
   {
      if (trySettingDefaultMode)
      {
         Locale locale = Locale.getDefault();

         if (locale.equals(Locale.JAPAN) ||
             locale.equals(Locale.JAPANESE))
         {
            setMode(1);
         }
         else
         {
            setMode(0);
         }
      }
   }


   void setMode(int modeId)
   {
      // Ids outside 0..1 fall back to 0; for example, setMode(5) acts as setMode(0).
      mode = ((modeId >= 0) && (modeId < 2)) ? modeId : 0;
      charsets = new Vector();

      switch (mode)
      {
         case 0:
            encodingCharset = charset = null;
            charsets.addElement("");
            charsets.addElement("US-ASCII");
            break;

         case 1:
            encodingCharset = "ISO-2022-JP";
            charset = "";
            charsets.addElement("");
            charsets.addElement("US-ASCII");
            charsets.addElement("ISO-2022-JP");
            break;
      }
   }


   int getMode()
   {
      return mode;
   }


   /**
    * Re-applies the current mode, which discards any charset set by parseCharset, setCharset or
    * setCharsetFromContentType.
    */
   void reset()
   {
      setMode(mode);
   }


   /**
    * Example: charset "" and encoding charset "ISO-2022-JP" give "ISO-2022-JP", with no leading
    * slash.
    */
   String getCombinedCharset()
   {
      String result = (charset == null) ? "" : charset;

      if (encodingCharset != null &&
          encodingCharset.length() > 0)
      {
         //
         // result = "Charset" if the charset is equal to the encoding charset
         //        = "Charset/Encoding charset" otherwise
         //
         if (!result.equals(encodingCharset))
         {
            if (result.length() > 0)
            {
               result += ("/");
            }

            result += (encodingCharset);
         }
      }

      return result;
   }


   /**
    * "a/b" sets charset "a" and encoding charset "b". Without a slash, both get the whole string,
    * so "x" later combines back to just "x". Null is treated as "".
    */
   void parseCharset(String combinedString)
   {
      if (combinedString == null)
      {
         combinedString = "";
      }

      int slashIdx = combinedString.indexOf('/');

      if (slashIdx == -1)
      {
         charset = combinedString;
      }
      else
      {
         charset = combinedString.substring(0, slashIdx);
      }

      encodingCharset = (slashIdx == -1) ? combinedString : combinedString.substring(slashIdx + 1);
   }


   String getCharset()
   {
      return (charset == null) ? "" : charset;
   }


   void setCharset(String charset)
   {
      this.charset = charset;
   }


   void setEncodingCharset(String charset)
   {
      encodingCharset = (charset == null) ? "" : charset;
   }


   String getEncodingCharset()
   {
      return (encodingCharset == null) ? "" : encodingCharset;
   }


   private static String charsetForChar(char ch)
   {
      // Any char above 127 is treated as UTF-8; for example, 0xE9 gives "UTF-8", while ASCII gives
      // "".
      if ((ch & 0xff80) != 0x0000)
      {
         return "UTF-8";
      }

      return "";
   }


   String encode(String prefix, String inStr, int maxLineLength)
   {
      return encodeHeader(prefix, inStr, maxLineLength,
                          (encodingCharset == null) ? "" : encodingCharset);
   }


   String encode(String str, int maxLineLength)
   {
      return encodeHeader("", str, maxLineLength, "");
   }


   /**
    * Returns the length of the current line after appending. When it exceeds wrapLength, FOLD is
    * inserted at the last blank and the count restarts at the length of the text from that
    * blank. No fold is made when only blanks separate that blank from an earlier line break; the
    * over-long count is returned unchanged.
    */
   private static int appendFolded(ByteBuffer bufferObj,
                                   byte[] resultBuffer, int lineLength,
                                   int wrapLength)
   {
      //
      // Appends the result buffer and folds the last line if it gets too long
      //
      bufferObj.appendBytes(resultBuffer);
      int currLen = lineLength + resultBuffer.length;

      if (currLen > wrapLength)
      {
         int last = Math.max(bufferObj.lastIndexOf(SPACE),
                             bufferObj.lastIndexOf(TAB));

         // Without a blank there is no place to fold.
         if (last == -1)
         {
            return currLen;
         }

         for (int i = last - 1; i > 0; i--)
         {
            byte ch = bufferObj.byteAt(i);

            if (ch == '\n' || ch == '\r')
            {
               return currLen;
            }
            else if (ch != '\t' && ch != ' ')
            {
               break;
            }
         }

         byte[] body = bufferObj.tailBytes(last);
         bufferObj.truncate(last).appendBytes(FOLD).appendBytes(body);
         return body.length;
      }

      return currLen;
   }


   private static void encodeSegment(ByteBuffer buffer,
                                     String input, String charset,
                                     String prevSet, int wrapLength)
   {
      int foldLength = FOLD.length;
      // Measures the current line from two bytes past the last FOLD. With no FOLD the sum is 1,
      // which is reset to 0 so the whole buffer counts. For example, a FOLD at index 10 counts
      // from index 12.
      int lineStart = buffer.lastIndexOf(FOLD) + foldLength;

      if (lineStart == 1)
      {
         lineStart = 0;
      }

      int currLen = buffer.length() - lineStart;

      // Plain text is split at whitespace, and each blank starts the next piece, so a fold can
      // only fall before a blank.
      if (charset.equals("") || charset.equals("US-ASCII"))
      {
         //
         // Plain text without an encoded word
         //
         String line = "";

         for (int i = 0; i < input.length(); i++)
         {
            char ch = input.charAt(i);
            if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
            {
               //
               // Append the text up to the whitespace
               //
               byte[] utf8 = toBytes(line);
               currLen = appendFolded(buffer, utf8, currLen, wrapLength);
               line = "" + ch;
            }
            else
            {
               line += ch;
            }
         }

         byte[] utf8 = toBytes(line);
         currLen = appendFolded(buffer, utf8, currLen, wrapLength);
         return;
      }

      ByteBuffer lineBuffer = new ByteBuffer();
      Base64Coder encoder =
         new Base64Coder(null, new Object());

      encoder.setMode(1);
      encoder.setLineWrapping(false);
      int bodyStartPos = 0;

      // After a plain segment, a leading blank is written raw ahead of the encoded word. After an
      // encoded segment, the next word starts on a new line instead.
      if (prevSet.equals(""))
      {
         char ch = input.charAt(bodyStartPos);
         if (ch == ' ' || ch == '\t')
         {
            byte[] utf8 = new byte[1];
            utf8[0] = (byte)ch;

            currLen = appendFolded(buffer, utf8, currLen, wrapLength);
            bodyStartPos++;
         }
      }
      else
      {
         lineBuffer.setBytes(SPACE);
      }

      byte[] linePrefix = toBytes("=?" + charset + "?B?");
      byte[] lineSuffix = toBytes("?=");

      int maxChars = 4;
      // Example: wrapLength 76 with "UTF-8" has a prefix "=?UTF-8?B?" of 10 bytes and a suffix of
      // 2, giving 76 - 4 - 12 = 60 characters and 60 * 3 / 4 = 45 data bytes.
      int availableChars = (wrapLength - maxChars -
         (linePrefix.length + lineSuffix.length));
      int maxBase64DataSize = availableChars * 3 / 4;
      int bufferSize = 2;

      while (bodyStartPos < input.length())
      {
         try
         {
            int maxChunkSize = maxBase64DataSize - currLen;

            //
            // Too little space left: measure from the last line break instead
            //
            if (maxChunkSize < 16)
            {
               int lastBlank = Math.max(buffer.lastIndexOf(SPACE),
                                        buffer.lastIndexOf(TAB));
               maxChunkSize = maxBase64DataSize - (buffer.length() - lastBlank);
            }

            //
            // Limit the max size of the chunk to wrap properly
            //
            if (maxChunkSize < 16)
            {
               maxChunkSize = maxBase64DataSize - 1;
            }

            //
            // Encode a piece of the total input available
            //
            int nextBufferPos = bodyStartPos +
               (maxChunkSize * 3 / 4 / 2);

            if (nextBufferPos > input.length())
            {
               nextBufferPos = input.length();
            }
            else
            {
               // At least one character per word, so short line lengths still make progress. A
               // surrogate pair stays in one word.
               nextBufferPos = Math.max(nextBufferPos - bufferSize, bodyStartPos + 1);
               if (nextBufferPos < input.length() && Character.isHighSurrogate(input.charAt(nextBufferPos - 1)))
               {
                  nextBufferPos++;
               }
            }

            byte[] orig = encodeString(input.substring(bodyStartPos, nextBufferPos), charset);
            encoder.setDecodedData(orig);
            encoder.encode();
            byte[] encoded = encoder.getEncodedData();
            lineBuffer.appendBytes(linePrefix, 0, linePrefix.length);
            lineBuffer.appendBytes(encoded, 0, encoded.length);
            lineBuffer.appendBytes(lineSuffix, 0, lineSuffix.length);

            //
            // Append a fold when more input follows.
            //
            if (nextBufferPos < input.length())
            {
               // No fold is added after the final chunk, so the header does not end with a fold.
               lineBuffer.appendBytes(FOLD, 0, FOLD.length);
            }

            byte[] resultBuffer = lineBuffer.toByteArray();
            currLen = appendFolded(buffer, resultBuffer,
                                   currLen, maxBase64DataSize);
            lineBuffer.setBytes(SPACE);
            bodyStartPos = nextBufferPos;
         }
         catch (Exception e)
         {
            // An unsupported charset fails on every pass, so it ends the loop.
            throw new IllegalArgumentException(e.getMessage(), e);
         }
      }
   }


   /**
    * prefix is written first as plain text. CR and LF count as spaces. Each blank resets
    * currCharset, so every word decides its charset afresh.
    */
   private static String encodeHeader(String prefix, String inputStr,
                                      int wrapLength, String initialCharset)
   {
      ByteBuffer buffer = new ByteBuffer();
      String result = "";
      String segment = "";
      String line = "";
      String currCharset = "";
      String charset = "";
      String prevSet = "";

      buffer.appendString(prefix);

      for (int i = 0; i < inputStr.length(); i++)
      {
         char ch = inputStr.charAt(i);

         if (ch == '\r' || ch == '\n')
         {
            ch = ' ';
         }

         if (ch == ' ' || ch == '\t')
         {
            result += line;
            line = "" + ch;
            currCharset = "";
         }
         else if (ch == '"')
         {
            // A backslash-escaped quote stays inside the word and does not end the segment.
            if (line.endsWith("\\"))
            {
               //
               // Append escaped double quotes to the line 
               // to scan for the next double quote 
               //
               line += ch;
               continue;
            }

            //
            // Encode the result of this segment and process the quotes
            //
            segment = result + line;

            if (segment.length() > 0)
            {
               encodeSegment(buffer, segment, charset, prevSet, wrapLength);
            }

            //
            // Process the quotes following the segment
            //
            result = "";
            encodeSegment(buffer, "\"", "", charset, wrapLength);

            //
            // Reset extra state variables
            //
            prevSet = "";
            charset = "";
            currCharset = "";
            line = "";
         }
         else
         {
            String newCharset = charsetForChar(ch);

            //
            // Process a charset change
            //
            if (!newCharset.equals(currCharset))
            {
               // With an initial charset, the first character whose charset differs switches the
               // run to that initial charset. Without one, a non-ASCII character switches it to
               // UTF-8. ASCII never switches back, so it stays in the current charset.
               if (newCharset.equals(charset))
               {
                  currCharset = newCharset;
               }
               else if (!charset.equals(initialCharset) &&
                        initialCharset.length() > 0)
               {
                  //
                  // Switch to the initial charset
                  //
                  if (result.length() > 0)
                  {
                     encodeSegment(buffer, result, charset, prevSet,
                        wrapLength);
                  }

                  result = "";
                  prevSet = charset;
                  charset = initialCharset;
                  currCharset = initialCharset;
               }
               else if (!newCharset.equals("") && initialCharset.length() == 0)
               {
                  //
                  // Switch to the charset of the character
                  //
                  if (result.length() > 0)
                  {
                     encodeSegment(buffer, result, charset, prevSet,
                        wrapLength);
                  }

                  result = "";
                  prevSet = charset;
                  charset = newCharset;
                  currCharset = newCharset;
               }
            }

            line += ch;
         }
      }

      //
      // Append whatever current line to the end of the buffer.
      //
      encodeSegment(buffer, result + line, charset, prevSet,
         wrapLength);

      //
      // Convert the output to unicode
      //
      byte[] utf8 = buffer.toByteArray();
      return toText(utf8);
   }


   /**
    * Decodes encoded words of the form =?charset?encoding?data?=. Once some text has been
    * collected, text between words is trimmed, so blanks between adjacent encoded words are
    * dropped.
    */
   String decodeHeader(String value)
   {
      String result = "";
      int curr = 0;

      Base64Coder decoder =
         new Base64Coder(null, new Object());

      while (true)
      {
         int start = value.indexOf("=?", curr);

         if (start == -1)
         {
            break;
         }

         start += 2;
         int endMark = value.indexOf("?=", start);

         if (endMark == -1)
         {
            break;
         }

         String currVal = value.substring(curr, start - 2);
         result += (((result.length() > 0) ? currVal.trim() : currVal));

         int mark = value.indexOf('?', start);

         if (mark == -1)
         {
            break;
         }

         String tmpCharset = value.substring(start, mark);
         mark++;
         int mark2 = value.indexOf('?', mark);

         if (mark2 == -1)
         {
            break;
         }

         String tmpEncoding = value.substring(mark, mark2);
         mark2++;
         int mark3 = value.indexOf("?=", mark2);

         if (mark3 == -1)
         {
            break;
         }

         String data = value.substring(mark2, mark3);

         try
         {
            // "B" in either case selects mode 1. Any other encoding letter selects mode 2, and
            // its underscores become spaces before decoding, so "=5F" stays an underscore.
            int mode = ((tmpEncoding.equalsIgnoreCase("b")) ? 1 : 2);
            byte[] bytes = toBytes((mode == 2) ? data.replace('_', ' ') : data);
            decoder.setEncodedData(bytes);
            decoder.setMode(mode);
            decoder.setDecodeOptions(1);
            byte[] decodedValue = decoder.getDecodedData();
            String decoded = decodeString(decodedValue, tmpCharset);

            // A word that fails to decode adds nothing, but scanning continues after it.
            result += (decoded);
         }
         catch (Exception e)
         {
         }

         //
         // Skip a single space following an encoded word.
         //
         curr = mark3 + 2;

         if (value.indexOf(' ', curr) == curr)
         {
            curr++;
         }
      }

      //
      // Append any remaining portion of the processed string
      //
      result += value.substring(curr);

      curr = 0;

      //
      // Convert the JIS encoded portion of the string
      //
      String newStr = "";

      // Each span from ESC $ @ or ESC $ B up to ESC ( B or ESC ( J, escapes included, is decoded
      // as ISO-2022-JP. Adding 3 skips the closing escape sequence.
      while (true)
      {
         int start = result.indexOf("\033$@", curr);

         if (start == -1)
         {
            start = result.indexOf("\033$B", curr);
         }

         if (start == -1)
         {
            break;
         }

         int mark = result.indexOf("\033(B", start);

         if (mark == -1)
         {
            mark = result.indexOf("\033(J", start);
         }

         if (mark == -1)
         {
            break;
         }

         //
         // Keep the text preceding the JIS sequence
         //
         newStr += result.substring(curr, start);
         curr = mark + 3;

         try
         {
            byte[] tmpValue = toBytes(result.substring(start, curr));
            String tmpString = decodeString(tmpValue, "ISO-2022-JP");
            newStr += (tmpString);
         }
         catch (Exception e)
         {
         }
      }

      int newLen = result.length();

      if (curr < newLen)
      {
         newStr += (result.substring(curr));
      }

      // Leading and trailing whitespace of the whole decoded header is removed.
      result = newStr.trim();

      return result;
   }


   /**
    * Decodes bytes to a string using the charset when one is set, else with
    * the default decoding.
    */
   String decode(byte[] value, int offset, int length)
   {
      if (charset != null && charset.length() > 0)
      {
         return decodeString(value, offset, length, charset);
      }

      return decodeDefault(value, offset, length);
   }


   /**
    * Decodes a byte array using the charset when one is set, else with the
    * default decoding.
    */
   String decode(byte[] value)
   {
      if (charset != null && charset.length() > 0)
      {
         return decodeString(value, charset);
      }

      return decodeDefault(value);
   }


   /**
    * Encodes a string with the encoding charset when one is set, else with
    * the default encoding.
    */
   byte[] encode(String data)
      throws CodecException
   {
      if (encodingCharset != null &&
         encodingCharset.length() > 0)
      {
         return encodeString(data, encodingCharset);
      }

      return encodeDefault(data);
   }


   /**
    * Parses "charset=" from the content-type header.
    */
   void setCharsetFromContentType(String contentType)
   {
      // The search for "charset" ignores case, but the value keeps its case. A null contentType
      // throws a NullPointerException. Without "charset" or a following '=', the charset is left
      // unchanged.
      int idx = contentType.toLowerCase().indexOf("charset");

      if (idx == -1)
      {
         return;
      }

      int equalSignPos = contentType.indexOf('=', idx);

      if (equalSignPos == -1)
      {
         return;
      }

      String parsedCharset = "";
      int pos = equalSignPos + 1;
      idx = contentType.indexOf(';', pos);

      if (idx == -1)
      {
         parsedCharset = contentType.substring(pos);
      }
      else
      {
         parsedCharset = contentType.substring(pos, idx);
      }

      // The value ends at the next ';' or at the end of the string. Each quote is removed
      // independently, so text/plain; charset="euc-jp"; format=flowed gives euc-jp.
      charset = parsedCharset.trim();

      //
      // Remove quotes around the charset name... i.e. "charset=euc-jp"
      //
      if (charset.startsWith("\""))
      {
         charset = charset.substring(1);
      }

      if (charset.endsWith("\""))
      {
         charset = charset.substring(0, charset.length() - 1);
      }
   }


   /**
    * Performs dot-stuffing on a message body.
    */
   static ByteBuffer dotStuff(ByteBuffer buffer)
   {
      // Adds a '.' before each line that starts with '.'. For example, "a\n.b" becomes "a\n..b"
      // and ".x" becomes "..x".
      byte[] dot = toBytes(".");
      byte[] lfDot = toBytes("\n.");

      //
      // Check to see if the first char is equal to '.'
      //
      int startLoc = 0;
      ByteBuffer tmp = new ByteBuffer();
       
      if (buffer.indexOf(dot) == 0)
      {
         //
         // Write the leading '.' as a dot-stuffed period
         //
         tmp.appendBytes(dot).appendBytes(dot);
         startLoc = 1;
      }

      //
      // Dot-stuff the remaining buffer
      //
      for (int nextLoc;(nextLoc = buffer.indexOf(lfDot, startLoc)) >= 0; startLoc = nextLoc + 2)
      {
         tmp.appendBytes(buffer.subBytes(startLoc, nextLoc)).appendBytes(lfDot).appendBytes(dot);
      }

      return tmp.appendBytes(buffer.subBytes(startLoc, buffer.length()));
   }
}
