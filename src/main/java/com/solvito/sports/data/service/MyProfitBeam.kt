package com.solvito.sports.data.service

import java.io.Serializable
import java.math.BigDecimal

/**
 * 我的页面收益梁
 */
data class MyProfitBeam(
        val scReferProfitAmount: Double?= null,// 累计获取直推推荐奖,91SC
        val scSocialProfitAmount: Double?= null,// 累计获取社区分红奖,91sc
        val scSocialStaticAmount: Double?= null,// 核心推广静态收益,91SC
        val scStaticProfitAmount: Double?= null,// 累计获取的静态收益时sc，没算手续费的
        val scTeamProfitAmount: Double?= null, // 累计奖励级差奖和加权奖,91SC
        val scTeamStaticAmount: Double?= null,// 合作商静态收益,91SC
        val scTotalProfitAmount: Double?= null,// 累计总收益,91SC
        val scYesterdayProfitAmount: Double?= null, // 昨日目前总收益
        val selfActualSASAmount: Double?= null,// 自己持仓sc数量
        val socialLevel: Int?= null,// 核心最大层级
        val socialPeopleNun: Double?= null, // 直推合作商人数（社区）
        val teamPeopleNum: Double?= null,// 直推分享商人数（团队）
        val usdtTotalProfitAmount: BigDecimal?= null,// 累计总收益,usdt
) : Serializable
