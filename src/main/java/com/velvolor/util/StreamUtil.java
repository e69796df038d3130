package com.velvolor.util;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil
{

  private StreamUtil()
  {
  }

  /**
   * Reads exactly size bytes.
   * 
   * @throws IOException if the stream ends before size bytes are read.
   */
  public static byte[] getFixedSizeBuffer(InputStream in, int size) throws IOException
  {
    byte[] buffer = new byte[size];
    new DataInputStream(in).readFully(buffer);
    return buffer;
  }

  /**
   * Closes a stream, ignoring null and errors.
   */
  public static void safeClose(Closeable c)
  {
    if (c != null)
    {
      try
      {
        c.close();
      }
      catch (IOException e)
      {
        // ignored
      }
    }
  }
}
