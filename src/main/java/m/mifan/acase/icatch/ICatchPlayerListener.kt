/*
 * Callbacks for a player's start, ongoing playback, stop and error.
 */
package m.mifan.acase.icatch

interface ICatchPlayerListener{
	fun onPlayStart()
	fun onPlaying()
	fun onStop()
	fun onPlayError()
}
