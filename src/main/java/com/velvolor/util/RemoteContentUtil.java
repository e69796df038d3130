package com.velvolor.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;

/**
 * Remote content (external images) fetched through the application and
 * cached in local files named by the MD5 of the URL.
 */
public final class RemoteContentUtil
{

  private static final String CACHE_DIR = "remote/";

  /** Cached content older than this is removed at start-up. */
  private static final long MAX_AGE = 7L * 24 * 3600 * 1000;

  private RemoteContentUtil()
  {
  }

  /**
   * Gets the bytes of a URL, from the cache or the network. The callback
   * gets null on failure, and may be called on a background thread.
   */
  public static void getContent(String url, final ArgCallback<byte[]> cb) throws Exception
  {
    final FileHandle file = Gdx.files.local(CACHE_DIR + GU.getCrypto().md5(url));
    if (file.exists())
    {
      cb.call(file.readBytes());
      return;
    }
    GU.loadUrlToByteArray(url, new ArgCallback<byte[]>()
    {
      @Override
      public void call(byte[] content) throws Exception
      {
        if (content != null)
        {
          file.writeBytes(content, false);
        }
        cb.call(content);
      }
    });
  }

  /**
   * Removes cached content older than the age limit.
   */
  public static void removeOldContent()
  {
    long oldest = System.currentTimeMillis() - MAX_AGE;
    for (FileHandle file : Gdx.files.local(CACHE_DIR).list())
    {
      if (file.lastModified() < oldest)
      {
        file.delete();
      }
    }
  }
}
