/*
 * After a failed unlock, shows a short failure toast and then tries to move the drama detail
 * screen back one episode. run checks the top activity from ActivityTracker every 100 ms, up to 15
 * times, until its class name contains DJXDramaDetailActivity. It then reads the detail fragment,
 * its current position and its view pager through reflection and calls setCurrentItem(position -
 * 1, true). Any missing piece ends the attempt with a log line. The first matching activity ends
 * polling whether or not the rollback succeeds. findFieldInHierarchy supplies the fields by
 * searching declared fields up the superclass chain.
 */
package app.drama

import android.widget.Toast
import cn.ralreza.app.ui.drama.DramaFragmentProvider.DramaHomeFragment
import java.lang.reflect.Field
import analytics.AnalyticsLogger
import logging.AppLogger
import tracker.ActivityTracker

/**
 * 回退协程
 */
class RollbackCoroutine(private val homeFragment: DramaHomeFragment) {

    suspend fun run() {
        // Without a context, no toast is shown and no rollback is tried.
        val context = homeFragment.context ?: return
        Toast.makeText(context, "解锁失败，请稍后重试", Toast.LENGTH_SHORT).show()
        // 15 attempts at 100 ms each give the detail activity about 1.5 seconds to reach the top
        // of the stack; after that the loop ends silently.
        val maxAttempts = 15
        var retryCount = 0
        while (retryCount < maxAttempts) {
            // The delay comes before each check, so the first look at the stack happens 100 ms
            // after the toast.
            kotlinx.coroutines.delay(100)
            val activity = ActivityTracker.getTopActivity()
            if (activity != null && activity.javaClass.name.contains("DJXDramaDetailActivity")) {
                try {
                    val topActivity = ActivityTracker.getTopActivity()
                    if (topActivity == null) {
                        AppLogger.v("DramaHomeFragment", "tryRollback: 无法获取栈顶Activity")
                        return
                    }
                    AnalyticsLogger.d("DramaHomeFragment", "tryRollback: topActivity class = ${topActivity.javaClass.name}")
                    if (!topActivity.javaClass.name.contains("DJXDramaDetailActivity")) {
                        AnalyticsLogger.w("DramaHomeFragment", "tryRollback: 当前不在详情页,无法回退")
                        return
                    }
                    // The field is searched on the runtime class and its ancestors, because
                    // getDeclaredField alone sees only fields declared on that exact class.
                    val detailFragmentField = findFieldInHierarchy(topActivity::class.java, "mDramaDetailFragment")
                    if (detailFragmentField == null) {
                        AnalyticsLogger.e("DramaHomeFragment", "tryRollback: 无法找到mDramaDetailFragment字段")
                        return
                    }
                    // getDeclaredField can return private fields, which reflection cannot read
                    // unless accessibility is set.
                    detailFragmentField.isAccessible = true
                    val detailFragment = detailFragmentField.get(topActivity)
                    if (detailFragment == null) {
                        AnalyticsLogger.w("DramaHomeFragment", "tryRollback: mDramaDetailFragment is null")
                        return
                    }
                    AnalyticsLogger.i("DramaHomeFragment", "找到DJXDramaDetailFragment: ${detailFragment.javaClass.name}")
                    val positionField = findFieldInHierarchy(detailFragment::class.java, "mPosition")
                    if (positionField == null) {
                        AnalyticsLogger.e("DramaHomeFragment", "tryRollback: 无法找到mPosition字段")
                        return
                    }
                    positionField.isAccessible = true
                    // getInt requires mPosition to be readable as an int; otherwise it throws
                    // IllegalArgumentException, which the generic handler below catches.
                    val currentPosition = positionField.getInt(detailFragment)
                    AnalyticsLogger.d("DramaHomeFragment", "tryRollback: currentPosition=$currentPosition")
                    // Position 0 has nothing before it. For example, position 3 rolls back to item
                    // 2.
                    if (currentPosition <= 0) {
                        AnalyticsLogger.w("DramaHomeFragment", "tryRollback: currentPosition<=0, cannot rollback")
                        return
                    }
                    val viewPagerField = findFieldInHierarchy(detailFragment::class.java, "mViewPager")
                    if (viewPagerField == null) {
                        AnalyticsLogger.e("DramaHomeFragment", "tryRollback: 无法找到mViewPager字段")
                        return
                    }
                    viewPagerField.isAccessible = true
                    val viewPager = viewPagerField.get(detailFragment)
                    if (viewPager == null) {
                        AnalyticsLogger.w("DramaHomeFragment", "tryRollback: mViewPager is null")
                        return
                    }
                    // getMethod finds only public methods, so setCurrentItem(int, boolean) must be
                    // public on the pager's class or an ancestor.
                    val setCurrentItemMethod = viewPager.javaClass.getMethod(
                        "setCurrentItem", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType
                    )
                    setCurrentItemMethod.invoke(viewPager, currentPosition - 1, true)
                    AnalyticsLogger.i("DramaHomeFragment", "tryRollback: 成功回退到第${currentPosition - 1}集")
                } catch (e: NoSuchFieldException) {
                    AppLogger.e("DramaHomeFragment", "tryRollback: 字段不存在(可能SDK版本更新)")
                } catch (e: NoSuchMethodException) {
                    AppLogger.e("DramaHomeFragment", "tryRollback: 方法不存在")
                } catch (e: IllegalAccessException) {
                    AppLogger.e("DramaHomeFragment", "tryRollback: 访问权限不足")
                } catch (e: Exception) {
                    AppLogger.e("DramaHomeFragment", "tryRollback: 反射失败")
                }
                return
            }
            retryCount++
        }
    }

    // 沿继承链向上查找声明的字段，找不到时返回null
    private fun findFieldInHierarchy(startClass: Class<*>, fieldName: String): Field? {
        var current: Class<*>? = startClass
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName)
            } catch (e: NoSuchFieldException) {
                // NoSuchFieldException is the signal to move up one class. Above Object,
                // superclass is null, so the loop ends and null is returned.
                current = current.superclass
            }
        }
        return null
    }
}
