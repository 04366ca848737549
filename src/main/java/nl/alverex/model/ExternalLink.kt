package nl.alverex.model

/**
 * The data of a link block: the text shown and the address it opens.
 */
class ExternalLink {
    var alias: String = ""
    /**
     * Opened when the block is tapped; an address that is not a valid link shows a snackbar
     * instead.
     */
    var link: String = ""
}
