package com.velvolor.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede, CBC, PKCS5 padding) with the application key: the
 * cipher of CryptoImpl and of encrypted internal assets.
 */
public final class FTL3DESCrypto
{

  private static final byte[] KEY = "velvolor-game-client-3de".getBytes(StandardCharsets.US_ASCII);

  private static final byte[] IV = "vv3desiv".getBytes(StandardCharsets.US_ASCII);

  private FTL3DESCrypto()
  {
  }

  static Cipher createCipher(int mode)
  {
    try
    {
      Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
      cipher.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
      return cipher;
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Wraps a stream of encrypted data in a stream of its plain data.
   */
  public static InputStream createInputStream(InputStream in)
  {
    return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE));
  }
}
