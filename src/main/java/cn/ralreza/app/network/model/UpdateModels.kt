package cn.ralreza.app.network.model
