/*
 * Reverses date order by passing second before first to compareValues.
 */
package m.mifan.acase.icatch

import m.mifan.acase.core.Media

// Orders media newest first.
internal class MediaDateComparator : Comparator<Media> {
    override fun compare(first: Media, second: Media): Int {
        // compareValues ranks null below any date, so undated media sort last.
        return compareValues(second.date, first.date)
    }
}
