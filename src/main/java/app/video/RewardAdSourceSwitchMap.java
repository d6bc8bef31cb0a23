/*
 * Maps each RewardAdSource ordinal to a case number: GROMORE to 1, TOBID to 2, and any other
 * constant, or one missing at runtime, to 0.
 */
package app.video;

import cn.ralreza.app.ui.video.RewardAdSource;

public abstract class RewardAdSourceSwitchMap {
   public static final int[] CASE_BY_ORDINAL;

   static {
	   int[] mapping = new int[RewardAdSource.values().length];
	   try {
		   mapping[RewardAdSource.GROMORE.ordinal()] = 1;
	   } catch (NoSuchFieldError e) {}
	   try {
		   mapping[RewardAdSource.TOBID.ordinal()] = 2;
	   } catch (NoSuchFieldError e) {}
	   CASE_BY_ORDINAL = mapping;
   }
}
