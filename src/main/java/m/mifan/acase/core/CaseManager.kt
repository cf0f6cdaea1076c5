/*
 * Keeps the single active Case, starting with a shared EmptyCase. getChip maps a device IP to a
 * Chip, and setCaseInstance releases the current case before swapping in the implementation for
 * that chip.
 */
package m.mifan.acase.core

import m.mifan.acase.icatch.IcatchCase

object CaseManager {
    private val emptyCase = EmptyCase()
    var activeCase : Case = emptyCase
        private set

    fun getChip(ip: String) : Chip {
        return when (ip) {
            "192.168.1.1" -> Chip.Icatch
            else -> Chip.None
        }
    }

    fun setCaseInstance(chip: Chip) {
        // When the chip is unchanged, the current instance is kept and is not released.
        if(activeCase.chip == chip) return
        activeCase.release()
        activeCase = when(chip) {
            Chip.Icatch -> IcatchCase()
            else -> emptyCase
        }
    }
}
