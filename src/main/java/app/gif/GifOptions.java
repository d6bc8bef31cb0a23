package app.gif;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.Option;

/**
 * Options for GIF decoding.
 */
public abstract class GifOptions {

  /**
   * Decode format used for the frames of GIFs; defaults to {@link DecodeFormat#DEFAULT}.
   */
  public static final Option decodeFormat =
      Option.memory(
          "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
  /**
   * A boolean option that allows us to disable decoding gif images completely.
   */
  public static final Option disableAnimation =
      Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.FALSE);
}
