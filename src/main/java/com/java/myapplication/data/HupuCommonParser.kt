package com.java.myapplication.data

import com.java.myapplication.data.HupuMatchParser.objects
import com.java.myapplication.data.HupuMatchParser.str

/** 通用评分（专题）的解析：评分首页的专题列表（网页）与一个专题的热榜（接口 JSON）。评分对象的格式同 [HupuMatchParser.item]。 */
object HupuCommonParser {
    /** 评分首页：pageProps.subjects[{bizType, bizNo, name, image, items[]}]，items 为卡片预览的前几名。 */
    fun parseScoreHome(html: String): List<HupuCommonSubject> =
        HupuParser.pageProps(html)?.optJSONArray("subjects").objects {
            HupuCommonSubject(it.optString("bizType"), it.optString("bizNo"), it.optString("name"), it.str("image"),
                it.optJSONArray("items").objects(HupuMatchParser::item))
        }

    /** 专题热榜：data {name, image, scorePersonCount, items[]}；没有 data（出错）时为 null。 */
    fun parseCommonTree(json: String): HupuCommonTree? {
        val d = HupuMatchParser.data(json)
        if (!d.has("name")) return null
        return HupuCommonTree(d.optString("name"), d.str("image"), d.optLong("scorePersonCount"),
            d.optJSONArray("items").objects(HupuMatchParser::item))
    }
}
