/*
 * Holds an optional payload with a success flag and a code; by default success is false and code
 * is -1.
 */
package m.mifan.acase.core

class DataResult<T>(val data: T?, val success: Boolean = false, val code: Int = -1)
