package com.solvito.sports.data.service.base

/**
 * 解析JSON公用解析类
 */
data class BaseModel<out Data>(
    val code: Int,
    val msg: String,
    val data: Data
)
