package com.velvolor.util;

/**
 * Formats numbers with decimal patterns for StringUtil.format; installed by the platform.
 */
public interface NumberFormatter
{

  String format(double value, String pattern);

  String format(long value, String pattern);
}
