package m.mifan.acase.icatch

/**
 * 判断两个 [PREVIEW_MODE] 是否在当前图传协议中有共同之处
 * @param oneMode 协议当前的工作模式
 * @param twoMode 需要判断的模式
 */
fun isCommonMode(oneMode: Int, twoMode: Int): Boolean {
    // Modes 1, 17 and 42 form one group, and 7/9 and 8/10 form pairs; any other mode matches only
    // itself.
    return when (oneMode) {
        1, 17, 42 -> {
            twoMode == 17 || twoMode == 42 || twoMode == 1
        }

        2 -> {
            twoMode == 2
        }

        3 -> {
            twoMode == 3
        }

        4 -> {
            twoMode == 4
        }

        65471 -> {
            twoMode == 65471
        }

        43 -> {
            twoMode == 43
        }

        7 -> {
            twoMode == 7 || twoMode == 9
        }

        8 -> {
            twoMode == 8 || twoMode == 10
        }

        9 -> {
            twoMode == 9 || twoMode == 7
        }

        10 -> {
            twoMode == 10 || twoMode == 8
        }

        else -> {
            oneMode == twoMode
        }
    }
}
