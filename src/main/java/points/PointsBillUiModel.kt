package points

/**
 * 积分账单UI模型
 * 用于RecyclerView的数据展示
 */
data class PointsBillUiModel(
    val uniqueId: String,          // 唯一标识ID
    val time: String,              // 入账时间
    val typeLabel: String,          // 变动类型标签
    val amountLabel: String,        // 积分数量标签(带符号)
    val changeAmount: Int          // 原始数值
)
