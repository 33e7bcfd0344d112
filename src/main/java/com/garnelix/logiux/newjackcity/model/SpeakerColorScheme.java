/*
 * Describes how each speaker colour is drawn: a full-speaker drawable plus a foreground and a
 * background colour resource. The constants form two model lines of six colours each. The two
 * lines share colour resources and differ only in the image. The ...ResId getters return raw
 * resource ids, while getForegroundColor and getBackgroundColor resolve those ids to colour ints
 * through the application instance.
 */
package com.garnelix.logiux.newjackcity.model;

import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.R;

public enum SpeakerColorScheme {
    /**
     * Pale grey is the only scheme with a black foreground; every other colour uses white.
     */
    BROOKLYN_PALE_GREY(R.drawable.speaker_full_blast_pale_grey, R.color.black, R.color.pale_gray),
    BROOKLYN_SUPER_LEMON(R.drawable.speaker_full_blast_super_lemon, R.color.white, R.color.super_lemon),
    BROOKLYN_DEEP_SEA(R.drawable.speaker_full_blast_deep_sea, R.color.white, R.color.deep_sea),
    BROOKLYN_TIBETAN_RED(R.drawable.speaker_full_blast_tibetan_red, R.color.white, R.color.tibetan_red),
    BROOKLYN_TRUE_BLUE(R.drawable.speaker_full_blast_true_blue, R.color.white, R.color.true_blue),
    BROOKLYN_GRAPHITE(R.drawable.speaker_full_blast_graphite, R.color.white, R.color.graphite),

    MANHATTAN_PALE_GREY(R.drawable.speaker_full_mega_blast_pale_grey, R.color.black, R.color.pale_gray),
    MANHATTAN_SUPER_LEMON(R.drawable.speaker_full_mega_blast_super_lemon, R.color.white, R.color.super_lemon),
    MANHATTAN_DEEP_SEA(R.drawable.speaker_full_mega_blast_deep_sea, R.color.white, R.color.deep_sea),
    MANHATTAN_TIBETAN_RED(R.drawable.speaker_full_mega_blast_tibetan_red, R.color.white, R.color.tibetan_red),
    MANHATTAN_TRUE_BLUE(R.drawable.speaker_full_mega_blast_true_blue, R.color.white, R.color.true_blue),
    MANHATTAN_GRAPHITE(R.drawable.speaker_full_mega_blast_graphite, R.color.white, R.color.graphite);

    /**
     * Package-private and non-final, though only the constructor assigns them here.
     */
    int imageResId;
    int foregroundColorResId;
    int backgroundColorResId;

    SpeakerColorScheme(int imageResId, int foregroundColorResId, int backgroundColorResId) {
        this.imageResId = imageResId;
        this.foregroundColorResId = foregroundColorResId;
        this.backgroundColorResId = backgroundColorResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getBackgroundColor() {
        // Returns a resolved colour int rather than a resource id; APIs that expect an id need
        // getBackgroundColorResId instead.
        return ContextCompat.getColor(NJCApplication.getInstance(), getBackgroundColorResId());
    }

    public int getBackgroundColorResId() {
        return backgroundColorResId;
    }

    public int getForegroundColor() {
        return ContextCompat.getColor(NJCApplication.getInstance(), getForegroundColorResId());
    }

    public int getForegroundColorResId() {
        return foregroundColorResId;
    }
}
