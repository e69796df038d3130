package com.velvolor.util;

import java.util.Date;

/**
 * Formats dates for StringUtil.formatDate; installed by the platform.
 */
public interface DateFormatter
{

  String format(Date date, String pattern);
}
