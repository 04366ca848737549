package nl.alverex.model

/**
 * The play_store_version setting: the versionCode of the newest release, 0 when none is set.
 */
class PlayStoreStatus {
    /**
     * Parsed by Gson from the reply; stays 0 when the reply has no value.
     */
    var value: Int = 0
}
