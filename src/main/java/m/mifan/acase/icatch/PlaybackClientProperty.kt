package m.mifan.acase.icatch

// Bound reference to the playbackClient property.
private val IcatchProtocol.playbackClientProperty get() = this::playbackClient
