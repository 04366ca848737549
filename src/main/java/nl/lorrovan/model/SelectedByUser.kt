/*
 * Holds a village string and an organisation string, both starting empty.
 */
package nl.lorrovan.model

class SelectedByUser {

    var village : String = ""
    var organisation : String  = ""
}
