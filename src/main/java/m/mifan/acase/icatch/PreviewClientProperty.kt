package m.mifan.acase.icatch

// Bound reference to the previewClient property.
private val IcatchProtocol.previewClientProperty get() = this::previewClient
