package com.lorsara.utils

import java.text.Normalizer

object StringUtils {
    /** "Café Déjà" gives "Cafe Deja": letters keep their base form without the accent. */
    fun unaccent(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
}
