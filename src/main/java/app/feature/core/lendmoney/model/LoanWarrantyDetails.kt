package app.feature.core.lendmoney.model

/** The collateral as filled in the form: its type (for a house, its certificate's) and, for a vehicle, its registration year. */
data class LoanWarrantyDetails(val houseCertificate: String, val vehicleRegistration: String)
