/*
 * Receives the verdict after a typed or picked answer is compared.
 */
package com.beldaria.geomaster.typing;

public interface AnswerListener {
    void onAnswerChecked(boolean correct);
}
