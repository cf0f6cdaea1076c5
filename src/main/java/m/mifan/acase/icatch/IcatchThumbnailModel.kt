/*
 * Glide cache key for one camera file handle. Keys with the same handle are equal, but a handle of
 * -1 equals nothing, not even itself.
 */
package m.mifan.acase.icatch

class IcatchThumbnailModel(val fid: Int = -1) {

    override fun toString(): String {
        return "icatch_key_${fid}"
    }

    override fun equals(other: Any?): Boolean {
        if (fid == -1) return false
        return (other as? IcatchThumbnailModel)?.fid == this.fid
    }

    override fun hashCode(): Int {
        if (fid == -1) return 0
        return this.toString().hashCode()
    }
}
