/*
 * Delegate whose hooks do nothing, so works are tracked but never transferred.
 */
package m.mifan.acase.core.downloader

class EmptyDelegate : DownloaderDelegate() {
    override fun internalAddWork(path: String, fileName: String) {
    }

    override fun internalCancelWork(path: String) {
    }

    override fun internalCancelAll() {
    }
}
