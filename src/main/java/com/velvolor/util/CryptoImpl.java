/*
 * Turns text into UTF-8 bytes, runs FTL3DESCrypto's cipher over them and writes the result as
 * lower-case hex; decrypt reads the hex back into bytes and decodes them as UTF-8. Each call
 * creates a fresh cipher, and checked security exceptions become IllegalStateException.
 */
package com.velvolor.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * The default Crypto: encrypt and decrypt use FTL3DESCrypto's cipher with
 * hex text, md5 gives a lower-case hex digest.
 */
public class CryptoImpl implements Crypto
{

  @Override
  public String encrypt(String text)
  {
    return toHex(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
  }

  @Override
  public String decrypt(String text)
  {
    return new String(run(Cipher.DECRYPT_MODE, StringUtil.hexStringToByteArray(text)), StandardCharsets.UTF_8);
  }

  @Override
  public String md5(String text)
  {
    try
    {
      // The 16-byte digest becomes 32 hex characters.
      return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] run(int mode, byte[] data)
  {
    try
    {
      return FTL3DESCrypto.createCipher(mode).doFinal(data);
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static String toHex(byte[] data)
  {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (byte b : data)
    {
      // Writes the high nibble first; masking with 0xF drops the sign extension, so the byte -1
      // becomes "ff", lower-case because of Character.forDigit.
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString();
  }
}
