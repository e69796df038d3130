package com.velvolor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringEscapeUtil
{

  private StringEscapeUtil()
  {
  }

  /**
   * Encodes a URL query parameter value (UTF-8).
   */
  public static String escapeUrl(String s)
  {
    try
    {
      return URLEncoder.encode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Undoes Java string escapes: \n \t \r \b \f \\ \" \' and \\uXXXX.
   * An unknown escape is kept as written.
   */
  public static String unescapeJava(String s)
  {
    if (s.indexOf('\\') < 0)
    {
      return s;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length())
      {
        sb.append(c);
        continue;
      }
      char e = s.charAt(++i);
      switch (e)
      {
        case 'n': sb.append('\n'); break;
        case 't': sb.append('\t'); break;
        case 'r': sb.append('\r'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case '\\':
        case '"':
        case '\'': sb.append(e); break;
        case 'u':
          if (i + 4 < s.length())
          {
            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
            i += 4;
            break;
          }
          // too short for a unicode escape: kept as written
        default: sb.append('\\').append(e);
      }
    }
    return sb.toString();
  }
}
