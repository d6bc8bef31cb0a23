/*
 * Handles the result of starting the short-video SDK for a video home fragment. On success it
 * calls onSdkReady; on failure it shows an error in the fragment's state view, with a
 * VideoHomeRetryAction that reloads the home. An index of 0 only shows the error, while any other
 * index also logs the message and records the start failure before doing so.
 */
package app.video;

import cn.ralreza.app.ui.common.StateView;
import cn.ralreza.app.ui.video.VideoFragmentProvider;

import J2.LogUtils;

import app.data.CSJHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class VideoHomeLoadCallback implements Function2<Boolean, String, Unit> {
   public final int index;
   public final VideoFragmentProvider.VideoHomeFragment fragment;
   
   public VideoHomeLoadCallback(VideoFragmentProvider.VideoHomeFragment fragment, int index) {
      this.index = index;
      this.fragment = fragment;
   }
   
   @Override
   public final Unit invoke(Boolean success, String message) {
      VideoFragmentProvider.VideoHomeFragment homeFragment;
      switch (this.index) {
      case 0: {
         homeFragment = this.fragment;
         // success is unboxed here, so it must not be null.
         if (success) {
        	homeFragment.onSdkReady();
         } else {
            // If the fragment has no state view, the failure shows nothing to the user.
            StateView stateView = homeFragment.stateView;
            if (stateView != null) {
            	// Retry index 1 selects the retry branch that shows loading and calls
            	// loadVideoHome.
            	stateView.showError("加载失败", "网络开小差了，请稍后重试", null, new VideoHomeRetryAction(homeFragment, 1));
            }
         }

         return Unit.INSTANCE;
      }

      default: {
         homeFragment = this.fragment;
         if (success) {
         	homeFragment.onSdkReady();
         } else {
            // SDK start failure message, tagged "VideoHomeFragment"
            com.windmill.sdk.widget.e.t("短视频SDK启动失败: ", message, "VideoHomeFragment", "tag", "message");
            LogUtils.INSTANCE.recordFailure("VideoHomeFragment");
            CSJHelper.onStartFailed();
            StateView stateView = homeFragment.stateView;
            if (stateView != null) {
              // Retry index 2 falls into the default branch of VideoHomeRetryAction, which runs
              // the same steps as index 1.
              stateView.showError("加载失败", "网络开小差了，请稍后重试", null, new VideoHomeRetryAction(homeFragment, 2));
            }
         }
         return Unit.INSTANCE;
      }
      } 
   }
}
