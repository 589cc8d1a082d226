/*
 * Holds one quiz proposition: its slot index, its text and an optional image. Equality and hashing
 * use only the index, so two propositions with the same index are equal even when their text
 * differs.
 */
package com.aldenor.orpheodroidui.stop.quizz.text

import com.aldenor.orpheodroidmodel.tourml.Asset

data class TextProposition(val index: Int, val answer: String, val image: Asset?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TextProposition

        if (index != other.index) return false

        return true
    }

    override fun hashCode(): Int {
        return index
    }
}
