package nl.lorrovan.model

/**
 * Class to save the user's push configuration in
 */
class PushState {
    /**
     * Both push flags start false and organisations starts empty, so a new PushState opts into
     * nothing.
     */
    var receives_village_news_push : Boolean = false
    var receives_village_activity_push : Boolean = false
    var organisations : List<String> = emptyList()
}
