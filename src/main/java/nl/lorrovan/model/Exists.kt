/*
 * Holds a single flag that stays true until set false.
 */
package nl.lorrovan.model

class Exists {
    var exists  = true

}
