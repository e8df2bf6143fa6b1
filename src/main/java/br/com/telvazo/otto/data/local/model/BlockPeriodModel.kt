/*
 * Maps each period to its server string; ALL_DAY sends "day".
 */
package br.com.telvazo.otto.data.local.model

enum class BlockPeriodModel(val serverName: String) {
    MORNING("morning"), AFTERNOON("afternoon"),ALL_DAY("day")
}
