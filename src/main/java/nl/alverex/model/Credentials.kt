package nl.alverex.model

/**
 * The data of a credentials block; nothing reads its fields, so it has none.
 */
class Credentials
