/*
 * Holds an androidx Pair made of a SpannableStringBuilder and an Integer. The pair is set at
 * construction and returned as it is, not copied.
 */
package com.bravano.vvportal.dict.holder;

import android.text.SpannableStringBuilder;

import androidx.core.util.Pair;

public class SpannedPairHolder {
    private Pair<SpannableStringBuilder, Integer> spannedPair;

    public SpannedPairHolder(Pair<SpannableStringBuilder, Integer> spannedPair) {
        this.spannedPair = spannedPair;
    }

    public Pair<SpannableStringBuilder, Integer> getSpannedPair() {
        return spannedPair;
    }
}
