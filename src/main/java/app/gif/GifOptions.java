package app.gif;

import com.bumptech.glide.load.DecodeFormat;

import E0.Option;

/**
 * Options for GIF decoding.
 */
public abstract class GifOptions {

  /**
   * Decode format used for the frames of GIFs; defaults to {@link DecodeFormat#DEFAULT}.
   */
  public static final Option decodeFormat =
      Option.a(
          DecodeFormat.DEFAULT, "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat");
  /**
   * A boolean option that allows us to disable decoding gif images completely.
   */
  public static final Option disableAnimation =
      Option.a(Boolean.FALSE, "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation");
}
