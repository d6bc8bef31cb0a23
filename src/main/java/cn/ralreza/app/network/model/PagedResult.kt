package cn.ralreza.app.network.model

/**
 * 分页结果
 */
data class PagedResult<T>(
    val data: List<T>?,
    val currentPage: Int,
    val totalPages: Int,
    val totalCount: Int,
    val pageSize: Int
)
