package com.velvolor.util;

/**
 * A mutable int, used as a map value or an out-parameter.
 */
public class IntegerHolder
{

  public int value;

  public IntegerHolder(int value)
  {
    this.value = value;
  }
}
