/*
 * Encrypts and decrypts byte arrays through CipherUtil, using the key and IV read from KeyTable
 * when the class loads; any failure returns an empty array instead of throwing.
 */
package com.amap.api.services.internal;

public final class ByteCodec
{
  private static byte[] key = KeyTable.key;

  private static byte[] iv = KeyTable.iv;
  private static int reserved = 6;

  public static byte[] decrypt(byte[] data)
  {
    try
    {
      return CipherUtil.decrypt(key, data, iv);
    }
    catch (Exception e)
    {
    }
    return new byte[0];
  }

  public static byte[] encrypt(byte[] data)
  {
    try
    {
      return CipherUtil.encrypt(key, data, iv);
    }
    catch (Throwable t)
    {
    }
    return new byte[0];
  }
}
