/*
 * Immutable data record pairing an appID with an appSecret string.
 */
package com.briveno.mingxintai.model.bean

data class AppConfigInfo(
    val appID: String,
    val appSecret: String
)
