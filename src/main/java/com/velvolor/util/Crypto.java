package com.velvolor.util;

/**
 * Encryption of stored or sent secrets, and digests of names.
 */
public interface Crypto
{

  /** Encrypts a text into ASCII (hex) text that decrypt turns back. */
  String encrypt(String text);

  String decrypt(String text);

  /** The MD5 digest of a text as lower-case hex. */
  String md5(String text);
}
