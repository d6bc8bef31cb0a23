/*
 * Retry action for the video home's error state: it switches the fragment's state view to a
 * loading message, when one exists, and then calls loadVideoHome again. VideoHomeLoadCallback
 * passes 1 or 2, and every index, including 0, runs the same steps.
 */
package app.video;

import cn.ralreza.app.ui.common.StateView;
import cn.ralreza.app.ui.video.VideoFragmentProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VideoHomeRetryAction implements Function0 {
   public final int index;
   public final VideoFragmentProvider.VideoHomeFragment fragment;
   
   public VideoHomeRetryAction(VideoFragmentProvider.VideoHomeFragment fragment, int index) {
      this.index = index;
      this.fragment = fragment;
   }
   
   @Override
   public final Object invoke() {
      StateView stateView;
      switch (this.index) {

      case 0: {
          VideoFragmentProvider.VideoHomeFragment homeFragment = this.fragment;
          // stateView is read from the fragment on each invoke, not stored at construction.
          stateView = homeFragment.stateView;
          if (stateView != null) {
             stateView.showLoading("短视频加载中...");
          }

          // Loading is shown before the reload starts, so the view reflects the new attempt.
          homeFragment.loadVideoHome();
          return Unit.INSTANCE;
       }
      
      case 1: {
         VideoFragmentProvider.VideoHomeFragment homeFragment = this.fragment;
         stateView = homeFragment.stateView;
         if (stateView != null) {
            stateView.showLoading("短视频加载中...");
         }

         homeFragment.loadVideoHome();
         return Unit.INSTANCE;
      }

      default: {
         VideoFragmentProvider.VideoHomeFragment homeFragment = this.fragment;
         stateView = homeFragment.stateView;
         if (stateView != null) {
            stateView.showLoading("短视频加载中...");
         }

         homeFragment.loadVideoHome();
         // Unit.INSTANCE is the value returned by this Function0.
         return Unit.INSTANCE;
      }
      }
   }
}
