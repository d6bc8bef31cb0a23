/*
 * Reads and changes the user's points through one PointsApiService: the balance, goods, coupon
 * exchange, ad-reward reports and bill history. Each public method wraps one service call in
 * safeApiCall or safeApiCallUnit. It then checks the returned Result, writes a log, and returns
 * that Result unchanged. getPointsWithGoods chains two of these methods in order and stops at the
 * first failure. Before each CompositeHandler call, the tag on AppLogger.handler is set again to
 * the same value.
 */
package app.network.coroutine

import app.data.CompositeHandler
import app.network.extensions.ServiceLocator
import app.network.extensions.safeApiCall
import app.network.extensions.safeApiCallUnit
import app.util.AppLogger
import cn.ralreza.app.network.api.PointsApiService
import cn.ralreza.app.network.model.DramaUnlockRequest
import cn.ralreza.app.network.model.DramaUnlockResult
import cn.ralreza.app.network.model.ExchangeCouponRequest
import cn.ralreza.app.network.model.GoodsItem
import cn.ralreza.app.network.model.PointsAmountResult
import cn.ralreza.app.network.model.PointsBillRecord
import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.ShortVideoTaskCompleteRequest
import cn.ralreza.app.network.model.ShortVideoTaskResult

/**
 * 积分数据仓库
 * 负责积分数据的获取和管理
 */
class PointsRepository {
    
    /**
     * Assigned once in init and never reassigned, so every method of one instance talks to the
     * same service.
     */
    val apiService: PointsApiService
    
    init {
        // Taken from ServiceLocator when the repository is constructed and kept for the object's
        // whole life.
        apiService = ServiceLocator.pointsService
    }
    
    /**
     * 获得积分和商品（依次调用两个接口）
     */
    suspend fun getPointsWithGoods(): Result<Pair<PointsAmountResult, List<GoodsItem>>> {
        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        // The two requests run one after another: getGoodsList is called only after the amount has
        // loaded, so a failed amount never sends the goods request.
        val amountResult = getPointsAmount()
        
        // 检查积分结果是否有问题
        if (amountResult.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logWarning()

            // The failure's own exception is passed on; the ServerErrorException text is used only
            // when exceptionOrNull yields null.
            return Result.failure(amountResult.exceptionOrNull() ?: ServerErrorException("积分数据加载失败"))
        }
        
        // getOrThrow cannot throw here because the failure branch above has already returned.
        val amount = amountResult.getOrThrow()
        val goodsResult = getGoodsList()
        
        // 检查商品结果是否有问题
        if (goodsResult.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logWarning()

            return Result.failure(goodsResult.exceptionOrNull() ?: ServerErrorException("积分商品加载失败"))
        }
        
        val goods = goodsResult.getOrThrow()
        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        // Example: the amount loads and the goods call returns three items, so this is success
        // holding the amount and a list of 3. If the amount fails, its exception is returned and
        // no goods request is made.
        return Result.success(Pair(amount, goods))
    }
    
    /**
     * 获得积分数
     */
    suspend fun getPointsAmount(): Result<PointsAmountResult> {
        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        // The Result from safeApiCall is what this method returns; the branches below only log and
        // never alter it.
        val result = safeApiCall {
            apiService.getPointsAmount()
        }
        
        if (result.isSuccess) {
            val amount = result.getOrThrow()
            val successMsg = "Points amount loaded: current=${amount.amountCurrent}"
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logInfo()

        }
        
        // Only one of isSuccess and isFailure holds, so exactly one outcome log follows the start
        // log.
        if (result.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logError()

        }
        
        return result
    }
    
    /**
     * 获得积分商品列表
     */
    suspend fun getGoodsList(): Result<List<GoodsItem>> {
        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        val result = safeApiCall {
            apiService.getGoodsList()
        }
        
        // A successful empty list still counts as success; its count would be 0.
        if (result.isSuccess) {
            val goods = result.getOrThrow()
            val successMsg = "Goods list loaded: count=${goods.size}"
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logInfo()

        }
        
        if (result.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logError()

        }
        
        return result
    }
    
    /**
     * 兑换优惠券
     */
    suspend fun exchangeCoupon(goodsId: Int): Result<Unit> {
        val logMsg = "Exchanging coupon with $goodsId points"
        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        // The goods are named by their cost in points.
        val request = ExchangeCouponRequest(jifen = goodsId)
        // safeApiCallUnit fits here because the exchange returns no data, only success or failure
        // as Result<Unit>.
        val result = safeApiCallUnit {
            apiService.exchangeCoupon(request)
        }
        
        if (result.isSuccess) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logInfo()

        }
        
        if (result.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logError()

        }
        
        return result
    }

    suspend fun completeShortVideoTask(
        adType: Int,
        ecpm: String?,
        shortvideoPlacementId: String?,
        mediaExtra: String?,
        transId: String?
    ): Result<ShortVideoTaskResult> {
        // The request gets the nullable arguments exactly as passed; the <omitted> placeholder
        // exists only in the log text.
        val request = ShortVideoTaskCompleteRequest(adType, ecpm, shortvideoPlacementId, mediaExtra, transId)
        // Example: a null transId reads "transId=<omitted>" in the message, while the request
        // still carries null.
        val transIdValue = transId ?: "<omitted>"
        val logMsg = buildString {
            append("Completing short video task: adType=").append(adType)
                .append(", ecpm=").append(ecpm ?: "<omitted>")
                .append(", transId=").append(transIdValue)
        }
        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        val result = safeApiCall {
            apiService.completeShortVideoTask(request)
        }
        if (result.isSuccess) {
            val resultData = result.getOrThrow()
            // Combines the remaining short-video ad count with the change amount from the server's
            // result.
            val successMsg = "Short video task complete success, remain=" + resultData.shortVideoAdRemain + ", change=" + resultData.changeAmount
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logInfo()
        }
        if (result.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logError()
        }
        return result
    }

    suspend fun notifyDramaUnlock(ecpm: String?, transId: String?): Result<DramaUnlockResult> {
        // Trimming and then takeIf turn blank input into null: " 3.2 " is sent as "3.2", while "
        // " is sent as null.
        val trimmedEcpm = ecpm?.trim()
        val ecpmValue = trimmedEcpm?.takeIf { it.isNotEmpty() }
        // transId is passed on without trimming or blank checks, unlike ecpm.
        val request = DramaUnlockRequest(
            ecpm = ecpmValue,
            transId = transId
        )
        // The message uses trimmedEcpm, not ecpmValue, so a whitespace-only ecpm appears as an
        // empty value rather than <omitted>.
        val logMsg = buildString {
            append("Notifying drama unlock with ecpm=").append(trimmedEcpm ?: "<omitted>")
                .append(", transId=").append(transId ?: "<omitted>")
        }

        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        val result = safeApiCall {
            apiService.notifyDramaUnlock(request)
        }
        if (result.isSuccess) {
            // getOrThrow cannot throw inside the isSuccess branch.
            val successMsg = "Drama unlock notified: amountCurrent=" + result.getOrThrow().amountCurrent
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logInfo()

        }
        if (result.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logError()

        }
        return result
    }

    /**
     * 获得积分流水列表
     */
    suspend fun getPointsBillList(): Result<List<PointsBillRecord>> {
        AppLogger.handler.setLogTag("PointsRepository")
        CompositeHandler.logInfo()

        // The bill records are returned in the order the service gives them, with no filtering or
        // sorting here.
        val result = safeApiCall {
            apiService.getPointsBillList()
        }
        
        if (result.isSuccess) {
            val bills = result.getOrThrow()
            val successMsg = "Points bill list loaded: count=${bills.size}"
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logInfo()

        }
        
        if (result.isFailure) {
            AppLogger.handler.setLogTag("PointsRepository")
            CompositeHandler.logError()

        }
        
        return result
    }
    
}
