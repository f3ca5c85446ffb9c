/*
 * Serializable holder for one Instagram post, with every field defaulting to empty or zero.
 */
package nl.talnotec.privateapp.info.models

import java.io.Serializable

data class InstagramData(
    var id: String = "",
    var image: String = "",
    var likes: Int = 0,
    var text: String = "",
    var url: String = ""
):Serializable
