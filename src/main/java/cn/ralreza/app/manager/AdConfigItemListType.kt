package cn.ralreza.app.manager

import cn.ralreza.app.network.model.AdConfigItem

import com.google.gson.reflect.TypeToken

/**
 * TypeToken 用于 Gson List 反序列化
 */
class AdConfigItemListType : TypeToken<List<AdConfigItem>>()
