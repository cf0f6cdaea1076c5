/*
 * Keeps one shared Case chosen by chip type. It rebuilds the Case when a different chip is
 * requested and clears it when a device check finds no chip. buildCase stores each new instance in
 * case_, and release frees it and clears the field.
 */
package m.mifan.acase.core

import android.content.Context

import kotlin.jvm.JvmStatic

import m.mifan.acase.icatch.IcatchCase

object CameraCompat {
    private val lock = Any()


    private var case_: Case? = null
    private val emptyCase = EmptyCase()


    @JvmStatic
    var isNeedCompat = false

    private fun buildCase(chip: Chip, context: Context?): Case {
        synchronized(lock) {
            return when (chip) {
                Chip.Icatch -> IcatchCase()
                else -> emptyCase
            }.apply {
                case_ = this
            }
        }
    }

    @JvmStatic
    fun getCase(): Case {
        return case_ ?: emptyCase
    }


    @JvmStatic
    fun getCase(
        chip: Chip,
        context: Context? = null
    ): Case {
        // A cached case for another chip is released and replaced. Any chip other than Icatch gets
        // the shared emptyCase.
        val case = case_ ?: buildCase(chip, context)
        if (case.chip != chip) {
            case.release()
            return buildCase(chip, context)
        }
        return case
    }

    @JvmStatic
    fun release() {
        getCase().release()
        case_ = null
    }


    @JvmStatic
    fun checkDevice(ip: String): Chip? {
        // Only one fixed address maps to a chip. Any other address returns null, turns compat off
        // and releases the current case.
        val chip = when (ip) {
            "192.168.1.1" -> Chip.Icatch
            else -> null
        }

        println("================Chip:$chip ,ip:$ip")
        isNeedCompat = chip != null
        if (chip == null) {
            release()
        }
        return chip
    }
}
