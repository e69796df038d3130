package com.velvolor.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.velvolor.game.callback.ArgCallback;

/**
 * Decodes image data into a Pixmap through the parser the platform installs.
 */
public final class PixmapParser
{

  public interface IPixmapParser
  {
    void parse(byte[] data, ArgCallback<Pixmap> callback);
  }

  private static IPixmapParser instance;

  private PixmapParser()
  {
  }

  public static void setInstance(IPixmapParser parser)
  {
    instance = parser;
  }

  public static void parse(byte[] data, ArgCallback<Pixmap> callback)
  {
    instance.parse(data, callback);
  }
}
