package m.mifan.acase.core

/**
 * Only Icatch is mapped to an implementation in CaseManager; the rest fall back to EmptyCase.
 */
enum class Chip {
    None, Ly, Jl, MStart, AllwV5, Icatch, Hisi
}
