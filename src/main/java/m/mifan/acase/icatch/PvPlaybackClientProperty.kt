package m.mifan.acase.icatch

// Bound reference to the pvPlaybackClient property.
private val IcatchProtocol.pvPlaybackClientProperty get() = this::pvPlaybackClient
