/*
 * Callbacks reporting an operation's success, failure and completion.
 */
package m.mifan.acase.core.preferences

interface ResultFeedback {

    fun success()
    fun failed()
    fun finish()
}
