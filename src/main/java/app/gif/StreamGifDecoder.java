/*
 * Decodes a GIF that arrives as an InputStream by reading the whole stream into memory and passing
 * the bytes, wrapped as a ByteBuffer, to a ByteBufferGifDecoder. handles() accepts a source only
 * when the disableAnimation option is off and the header parsers report the stream as a GIF.
 * decode() then buffers the stream in chunks. A read failure is logged at warn level and makes
 * decode return null instead of throwing.
 */
package app.gif;

import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes GIFs from an {@link java.io.InputStream} by buffering it and passing the bytes to
 * {@link ByteBufferGifDecoder}.
 */
public final class StreamGifDecoder implements ResourceDecoder {

  private static final String TAG = "StreamGifDecoder";

  public final ArrayList parsers;
  
  public final ByteBufferGifDecoder decoder;
  
  public final ArrayPool byteArrayPool;

  public StreamGifDecoder(
      ArrayList parsers, ByteBufferGifDecoder wrapped, ArrayPool byteArrayPool) {
    this.parsers = parsers;
    this.decoder = wrapped;
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public final boolean handles(Object source, Options options) throws IOException {
    InputStream is = (InputStream) source;
    // The && short-circuits, so when animation is disabled the parsers never read the stream
    // header.
    return 
    		!((Boolean) options.get(GifOptions.disableAnimation)).booleanValue() 
    		&& ImageHeaderParserUtils.getType(parsers, is, byteArrayPool) == ImageHeaderParser.ImageType.GIF;
  }

  @Override
  public final Resource decode(Object source, int width, int height, Options options) {
    InputStream is = (InputStream) source;
    // Each read takes up to 16 * 1024 = 16384 bytes, and the output stream starts with that
    // capacity and grows as more is written.
    int chunkSize = 16 * 1024;
    byte[] data;
    ByteArrayOutputStream os = new ByteArrayOutputStream(chunkSize);
    try {
        byte[] buffer = new byte[chunkSize];
        int read = is.read(buffer);
        // Only -1 ends the loop; a read that returns 0 bytes simply loops again.
        while (read != -1) {
          os.write(buffer, 0, read);
          read = is.read(buffer);
        }
        os.flush();
        data = os.toByteArray();
      } catch (IOException e) {
        if (Log.isLoggable(TAG, Log.WARN)) {
          Log.w(TAG, "Error reading data from stream", e);
        }
        // Null data makes the method return null rather than pass on the IOException.
        data = null;
      }

    return data != null ? decoder.decode(ByteBuffer.wrap(data), width, height, options) : null;
  }
}
