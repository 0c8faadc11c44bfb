package com.solvito.sports.data.bean

/**
 * 切换账号时的事件
 *
 */
class AccountChangeEvent
