package com.java.myapplication.data

/** 发现的一台设备：IP、端口与名称。 */
data class DiscoveredDevice(val ip: String, val port: Int, val name: String)
