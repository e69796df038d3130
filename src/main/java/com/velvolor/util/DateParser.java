package com.velvolor.util;

import java.util.Date;

/**
 * Parses dates for StringUtil.parseDate; installed by the platform.
 */
public interface DateParser
{

  Date parse(String dateString, String pattern);
}
