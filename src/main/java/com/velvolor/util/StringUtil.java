package com.velvolor.util;

import com.badlogic.gdx.utils.Base64Coder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Text, number and date helpers. Number and date formats and text
 * normalization use the strategies the platform installs at start-up.
 */
public final class StringUtil
{

  private static DateFormatter dateFormatter;

  private static DateParser dateParser;

  private static NumberFormatter numberFormatter;

  private static TextNormalizer textNormalizer;

  private StringUtil()
  {
  }

  public static void setDateFormatter(DateFormatter formatter)
  {
    dateFormatter = formatter;
  }

  public static void setDateParser(DateParser parser)
  {
    dateParser = parser;
  }

  public static void setNumberFormatter(NumberFormatter formatter)
  {
    numberFormatter = formatter;
  }

  public static void setTextNormalizer(TextNormalizer normalizer)
  {
    textNormalizer = normalizer;
  }

  /** Formats with a decimal pattern such as "00", "#,###" or "#.#". */
  public static String format(double value, String pattern)
  {
    return numberFormatter.format(value, pattern);
  }

  public static String format(long value, String pattern)
  {
    return numberFormatter.format(value, pattern);
  }

  public static String formatDate(Date date, String pattern)
  {
    return dateFormatter.format(date, pattern);
  }

  public static Date parseDate(String dateString, String pattern)
  {
    return dateParser.parse(dateString, pattern);
  }

  public static String normalize(String raw)
  {
    return textNormalizer.normalize(raw);
  }

  /** A money amount with thousands separators: 1234567 gives "1,234,567". */
  public static String formatMoney(long amount)
  {
    return format(amount, "#,###");
  }

  /** The full money amount, the same grouped form as formatMoney. */
  public static String formatLongMoney(long amount)
  {
    return formatMoney(amount);
  }

  /** An abbreviated amount for bet buttons: 500, 1.5K, 100K, 10M. */
  public static String formatShortMoney(long amount)
  {
    if (Math.abs(amount) >= 1000000)
    {
      return format(amount / 1000000d, "#.##") + "M";
    }
    if (Math.abs(amount) >= 1000)
    {
      return format(amount / 1000d, "#.##") + "K";
    }
    return String.valueOf(amount);
  }

  /** Seconds as mm:ss. */
  public static String formatDuration(long seconds)
  {
    return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
  }

  /** Seconds as HH:mm:ss. */
  public static String formatDurationWithHour(long seconds)
  {
    return twoDigits(seconds / 3600) + ":" + formatDuration(seconds % 3600);
  }

  private static String twoDigits(long n)
  {
    return n < 10 ? "0" + n : String.valueOf(n);
  }

  public static Integer parseInt(String s)
  {
    return Integer.valueOf(s);
  }

  public static String nvl(String s, String def)
  {
    return s == null ? def : s;
  }

  /** def when s is null or empty. */
  public static String nvlEx(String s, String def)
  {
    return s == null || s.isEmpty() ? def : s;
  }

  /** Replaces every occurrence of find, taken literally. */
  public static String replaceAll(String s, String find, String replacement)
  {
    return s.replace(find, replacement);
  }

  /**
   * Makes server or user text safe for a label with colour markup: a '[' is
   * doubled, so it shows as written instead of starting a colour tag.
   */
  public static String stripUserContent(String s)
  {
    return s == null ? null : s.replace("[", "[[");
  }

  /**
   * Splits on a literal separator. An empty text gives no element; trailing
   * empty elements are dropped.
   */
  public static String[] toStringArray(String s, String separator)
  {
    return s.isEmpty() ? new String[0] : s.split(Pattern.quote(separator));
  }

  public static Vector<String> toStringVector(String s, String separator)
  {
    return new Vector<String>(Arrays.asList(toStringArray(s, separator)));
  }

  /** Splits on ",". */
  public static Vector<String> toStringVector(String s)
  {
    return toStringVector(s, ",");
  }

  /** The elements of a that are in b, in the order of a. */
  public static String[] intersect(String[] a, List<String> b)
  {
    List<String> result = new ArrayList<String>();
    for (String s : a)
    {
      if (b.contains(s))
      {
        result.add(s);
      }
    }
    return result.toArray(new String[0]);
  }

  public static byte[] hexStringToByteArray(String s)
  {
    byte[] data = new byte[s.length() / 2];
    for (int i = 0; i < data.length; i++)
    {
      data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return data;
  }

  public static byte[] base64StringToByteArray(String s)
  {
    return Base64Coder.decode(s);
  }
}
