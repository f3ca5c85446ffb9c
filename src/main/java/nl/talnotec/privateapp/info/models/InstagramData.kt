package nl.talnotec.privateapp.info.models

import java.io.Serializable

/**
 * Defaults allow a no-argument constructor; Serializable allows Bundle passing.
 */
data class InstagramData(
    val id: String = "",
    val image: String = "",
    val likes: Int = 0,
    val text: String = "",
    val url: String = ""
):Serializable
