/*
 * Compresses a string's bytes in the given charset with java.util.zip.Deflater, draining the
 * output in 8 KB chunks into a byte array. Input that TextUtil.isEmpty reports as empty returns
 * null.
 */
package com.belsavel.core.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public final class Compressor
{
  public static int totalDeflated = 0;

  public static byte[] deflate(String input, String charset)
    throws IOException
  {
    if (TextUtil.isEmpty(input)) {
      return null;
    }

    Deflater compressor = new Deflater();
    // An unknown charset throws UnsupportedEncodingException, which is an IOException.
    compressor.setInput(input.getBytes(charset));
    compressor.finish();
    byte[] buffer = new byte[8192];
    ByteArrayOutputStream buffered = null;
    // This is a shared static reset on every call, so it holds only the latest call's compressed
    // size.
    totalDeflated = 0;

    try {
      buffered = new ByteArrayOutputStream();
      while (!compressor.finished()) {
        int length = compressor.deflate(buffer);
        totalDeflated += length;
        buffered.write(buffer, 0, length);
      }
      compressor.end();
    } finally {
      if (buffered != null) {
        buffered.close();
      }

    }

    buffered.close();
    return buffered.toByteArray();
  }
}
