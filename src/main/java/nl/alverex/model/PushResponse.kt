/*
 * Response whose Data holds response and insertID text, both empty by default.
 */
package nl.alverex.model

class PushResponse {
    val data = Data()

    inner class Data {
        val response: String = ""
        val insertID: String = ""

    }
}
