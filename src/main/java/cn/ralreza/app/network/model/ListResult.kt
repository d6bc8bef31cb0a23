/*
 * Generic paged list payload in which every field is nullable, so callers must handle a missing
 * list or paging value.
 */
package cn.ralreza.app.network.model

data class ListResult<T>(
    val list: List<T>?,
    val total: Int?,
    val page: Int?,
    val pageSize: Int?
)
