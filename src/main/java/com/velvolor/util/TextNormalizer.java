package com.velvolor.util;

/**
 * Normalizes received text for StringUtil.normalize; installed by the platform.
 */
public interface TextNormalizer
{

  String normalize(String raw);
}
