/*
 * Gives the main album page delegate and view holder names that resolve to the default types.
 */
package cn.renvofen.qscase

typealias MainAlbumPageDelegate = DefaultPageDelegate
typealias MainAlbumViewHolder = DefaultAlbumViewHolder
