/*
 * Lists the kinds of transform report; `ZalviRoTransformReport.report` gives null for `Unknown`.
 */
package com.elephantmobi.gameshell.sdk.zalviro

/**
 * 买量上报类型
 */
enum class ZalviRoTransformType {
    FullTransform,
    ControlledTransform,
    Unknown
}
