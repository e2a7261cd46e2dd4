package com.java.myapplication.data

// 赛事 id 与中文名。
internal val DQ_COMPETITIONS: List<DqCompetition> = listOf(
    DqCompetition("43", "中超"),
    DqCompetition("4", "英超"),
    DqCompetition("3", "西甲"),
    DqCompetition("5", "德甲"),
    DqCompetition("9", "意甲"),
    DqCompetition("12", "法甲"),
    DqCompetition("6", "欧冠"),
    DqCompetition("14", "欧联"),
    DqCompetition("18", "欧洲杯"),
    DqCompetition("262", "美洲杯"),
    DqCompetition("225", "亚洲杯"),
    DqCompetition("258", "世俱杯"),
    DqCompetition("197", "沙特联"),
    DqCompetition("26", "美职联"),
    DqCompetition("2442", "欧国联"),
    DqCompetition("97", "日职联"),
    DqCompetition("117", "K联赛"),
    DqCompetition("351", "非洲杯"),
)

// 球员维度 slug 与中文标签。
internal val DQ_PERSON_METRICS: List<DqMetric> = listOf(
    DqMetric("goals", "射手"), DqMetric("assists", "助攻"),
    DqMetric("shots", "射门"), DqMetric("shots_on_target", "射正"),
    DqMetric("rating", "评分"), DqMetric("appearances", "出场"),
    DqMetric("saves", "扑救"), DqMetric("tackles", "抢断"),
    DqMetric("interceptions", "拦截"), DqMetric("clearances", "解围"),
    DqMetric("fouls", "犯规"), DqMetric("yellow_cards", "黄牌"),
    DqMetric("red_cards", "红牌"),
)

// 球队维度 slug 与中文标签。
internal val DQ_TEAM_METRICS: List<DqMetric> = listOf(
    DqMetric("goals", "进球"), DqMetric("assists", "助攻"),
    DqMetric("shots", "射门"), DqMetric("shots_on_target", "射正"),
    DqMetric("possession", "控球"),
)
