/*
 * Tests StringUtil's splitting, literal replacement, number, money, date and duration formatting.
 * The formatters and date parser it needs are installed first with US symbols, so results don't
 * depend on the machine's locale.
 */
package com.velvolor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class StringUtilTest
{

  /** Installs the strategies JavaExApp.create installs. */
  @BeforeClass
  public static void installFormatters()
  {
    // US symbols fix the grouping separator to a comma and the decimal point to a dot.
    StringUtil.setNumberFormatter(new NumberFormatter()
    {
      @Override
      public String format(double value, String pattern)
      {
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
      }

      @Override
      public String format(long value, String pattern)
      {
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
      }
    });
    StringUtil.setDateFormatter((date, pattern) -> date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date));
    // Null text, or text that does not parse, gives null instead of an exception.
    StringUtil.setDateParser((text, pattern) ->
    {
      try
      {
        return text == null ? null : new SimpleDateFormat(pattern, Locale.US).parse(text);
      }
      catch (ParseException e)
      {
        return null;
      }
    });
  }

  @Test
  public void splitsAndReplacesLiterally()
  {
    // Separators are literal, not regular expressions: a dot splits only at dots, and the
    // backslash-n separator matches those two characters. An empty piece between two separators is
    // kept.
    assertArrayEquals(new String[] {"tienlen", "room1"}, StringUtil.toStringArray("tienlen.room1", "."));
    assertArrayEquals(new String[] {"a", "b"}, StringUtil.toStringArray("a\\nb", "\\n"));
    assertArrayEquals(new String[] {"id", "", "7"}, StringUtil.toStringArray("id;;7", ";"));
    // A trailing separator adds no empty last element. With no separator argument, the vector
    // splits on commas.
    assertEquals(Arrays.asList("fill 9", "show,x"), StringUtil.toStringVector("fill 9||show,x||", "||"));
    assertEquals(Arrays.asList("5T", "8B"), StringUtil.toStringVector("5T,8B"));
    assertTrue(StringUtil.toStringVector("", "||").isEmpty());
    // The dollar signs in both the target and the replacement are literal.
    assertEquals("Min $1,000 (x.y)", StringUtil.replaceAll("Min $minAmount$ (x.y)", "$minAmount$", "$1,000"));
  }

  @Test
  public void formatsNumbersAndMoney()
  {
    assertEquals("07", StringUtil.format(7, "00"));
    // The percent pattern multiplies by 100: 0.125 gives 12.5%.
    assertEquals("12.5%", StringUtil.format(0.125, "#,###.##%"));
    assertEquals("1,234,567", StringUtil.formatMoney(1234567));
    assertEquals("0", StringUtil.formatMoney(0));
    String full = StringUtil.formatLongMoney(100000);
    assertEquals(100000L, Long.parseLong(full.replaceAll(",", "")));
    assertEquals("500", StringUtil.formatShortMoney(500));
    // 1500 is 1.5 thousands, so 1.5K.
    assertEquals("1.5K", StringUtil.formatShortMoney(1500));
    assertEquals("10M", StringUtil.formatShortMoney(10000000));
    assertEquals(Integer.valueOf(42), StringUtil.parseInt("42"));
    try
    {
      // Text after the number makes parseInt throw rather than return 1.
      StringUtil.parseInt("+1 chip");
      fail();
    }
    catch (NumberFormatException expected)
    {
    }
  }

  @Test
  public void formatsDatesAndDurations()
  {
    // The 14-digit timestamp is parsed and reformatted as hour:minute then day/month/year.
    assertEquals("12:30 01/06/2024", StringUtil.formatDate(StringUtil.parseDate("20240601123000", "yyyyMMddHHmmss"), "HH:mm dd/MM/yyyy"));
    assertNull(StringUtil.parseDate("June", "yyyyMMddHHmmss"));
    // 125 s is 2 min 5 s; 3725 s is 1 h 2 min 5 s.
    assertEquals("02:05", StringUtil.formatDuration(125));
    assertEquals("01:02:05", StringUtil.formatDurationWithHour(3725));
  }
}
