package app.module.pos.printer.presentation.model

/**
 * A Bluetooth device paired with this one, that a receipt may be printed on.
 */
class PairedDevice(val name: String, val address: String)
