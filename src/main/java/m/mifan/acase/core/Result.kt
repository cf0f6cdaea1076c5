/*
 * Outcome of an operation: a success flag plus a code, defaulting to failure and -1.
 */
package m.mifan.acase.core

class Result(val success: Boolean = false, val code: Int = -1)
