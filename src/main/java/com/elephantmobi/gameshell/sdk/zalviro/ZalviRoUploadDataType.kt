/*
 * Lists the kinds of data uploaded; `UploadDataPayload.create` gives null for `Unknown`.
 */
package com.elephantmobi.gameshell.sdk.zalviro

/**
 * 上报数据类型
 */
enum class ZalviRoUploadDataType {
    Unknown,
    UserInfo,
    UserDuration,
    UserPlayVideo,
    UserVideo
}
