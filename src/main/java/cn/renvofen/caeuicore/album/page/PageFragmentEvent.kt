/*
 * Adds to item click and selection events a hook through which a page passes over its
 * PageFragmentController.
 */
package cn.renvofen.caeuicore.album.page

import cn.renvofen.caeuicore.album.MediaItem
import cn.renvofen.caeuicore.album.page.adapter.SelectionAdapter

interface PageFragmentEvent : SelectionAdapter.Event<MediaItem> {
    fun onSetPageFragmentController(pageFragmentController: PageFragmentController)
}
