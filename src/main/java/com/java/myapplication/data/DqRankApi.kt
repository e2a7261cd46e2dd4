package com.java.myapplication.data

/**
 * 懂球帝数据接口客户端 —— 积分表 / 球员榜 / 球队榜。
 * 复用 HupuApi.fetchDongqiuJson，返回原始 JSON。
 */
object DqRankApi {
    /**
     * Starts with "&", so it must follow an existing query parameter. competitionId and metric are
     * inserted as given, without URL encoding.
     */
    private const val SUFFIX = "&app=dqd&version=853&platform=ios&language=zh-cn&app_type="

    /** /biz/data/standing —— 积分表。 */
    suspend fun standing(competitionId: String): String =
        HupuApi.fetchDongqiuJson("/soccer/biz/data/standing?competition_id=$competitionId$SUFFIX")

    /** /biz/data/person_ranking —— 球员榜，metric 作为 type 参数。返回原始 JSON。 */
    suspend fun personRanking(competitionId: String, metric: String): String =
        HupuApi.fetchDongqiuJson("/soccer/biz/data/person_ranking?competition_id=$competitionId&type=$metric$SUFFIX")

    /** /biz/data/team_ranking —— 球队榜，metric 作为 type 参数。返回原始 JSON。 */
    suspend fun teamRanking(competitionId: String, metric: String): String =
        HupuApi.fetchDongqiuJson("/soccer/biz/data/team_ranking?competition_id=$competitionId&type=$metric$SUFFIX")
}
