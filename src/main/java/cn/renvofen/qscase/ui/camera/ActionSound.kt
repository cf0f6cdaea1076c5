/*
 * Plays the photo and video shutter clips through one SoundPool that is built on first use. Each
 * clip is loaded on its first request. The load listener plays the clip once it is ready, so a
 * first call sounds after loading and later calls play it directly. release frees the pool.
 */
package cn.renvofen.qscase.ui.camera

import android.content.Context
import android.media.SoundPool

import cn.renvofen.qscase.R

class ActionSound {

    private var soundPool: SoundPool? = null
    private var loadFinished: Boolean = false
    private var vLoadFinished: Boolean = false

    private fun getSoundPool(): SoundPool {
        if (soundPool == null) {
            soundPool = SoundPool.Builder().build().apply {
                // One listener serves both clips, so it plays and marks the clip that has loaded.
                setOnLoadCompleteListener { pool, sampleId, _ ->
                    if (sampleId == pid) loadFinished = true else vLoadFinished = true
                    pool.play(sampleId, 1f, 1f, 1, 0, 1f)
                }
            }
        }
        return soundPool!!
    }

    /**
     * -1 means the clip was never requested; load replaces it with the sample id that the listener
     * compares against.
     */
    private var pid = -1
    private var vPid = -1

    fun capture(context: Context) {
        val sound = getSoundPool()
        if (pid == -1) {
            loadFinished = false
            pid = sound.load(context, R.raw.photo_sound, 0)
        }
        // On the first call the clip is still loading, so nothing plays here and the load listener
        // plays it instead.
        if (loadFinished) {
            sound.play(pid, 1f, 1f, 1, 0, 1f)
        }
    }

    fun rec(context: Context) {
        val sound = getSoundPool()
        if (vPid == -1) {
            vLoadFinished = false
            vPid = sound.load(context, R.raw.video_sound, 0)
        }
        if (vLoadFinished) {
            sound.play(vPid, 1f, 1f, 1, 0, 1f)
        }
    }

    fun release() {
        soundPool?.release()
    }
}
