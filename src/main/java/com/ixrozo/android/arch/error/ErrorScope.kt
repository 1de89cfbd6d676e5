package com.ixrozo.android.arch.error

/** What a full-screen error says, and what its button does ([onClick]). */
object ErrorScope {
    class Config(
        val title: String = "Terjadi Kesalahan",
        val description: String = "Periksa koneksi Anda, lalu coba lagi.",
        val buttonText: String = "COBA LAGI",
        val onClick: () -> Unit
    )
}
