/*
 * Sets the inherited audioAssetUsage to quizz_question_audio when made; all other behaviour comes
 * from StopAudioComponent.
 */
package com.aldenor.orpheodroidui.stop.quizz

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent

/**
 * The audio of a quiz's question.
 */
class StopQuizzAudioComponent(dataPersistence: IDataPersistence) : StopAudioComponent(dataPersistence) {
    init {
        audioAssetUsage = "quizz_question_audio"
    }
}
