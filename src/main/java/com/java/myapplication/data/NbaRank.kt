/*
 * Lists eight player stat metrics, each built from a short code and a Chinese label, in a fixed
 * order.
 */
package com.java.myapplication.data

val NBA_PLAYER_METRICS = listOf(
    NbaStatMetric("pts", "得分"),
    NbaStatMetric("reb", "篮板"),
    NbaStatMetric("asts", "助攻"),
    NbaStatMetric("stl", "抢断"),
    NbaStatMetric("blk", "盖帽"),
    NbaStatMetric("fgp", "投篮"),
    NbaStatMetric("tpp", "三分"),
    NbaStatMetric("ftp", "罚球")
)
