/*
 * Turns a speaker model's display name into the content shown for it: a title and description
 * string resource, an image drawable and an optional link. The constructor compares the name with
 * localized strings from the given context, so matching follows the current locale. The getters
 * only return what the constructor set. A name that matches no model gets generic content.
 */
package com.garnelix.logiux.newjackcity.model;

import android.content.Context;

import com.garnelix.logiux.newjackcity.R;

public class SpeakerModelType {

    private String name;
    private String link;
    private int imageID;
    private int titleID;
    private int descriptionID;
    private Context context;


    /**
     * A null name throws NullPointerException at the first comparison; every branch stores the
     * name exactly as given.
     */
    public SpeakerModelType(Context context, String name) {
        // Blast
        if (name.equals(context.getString(R.string.speaker_models_blast))) {
            this.name = name;
            titleID = R.string.blast_help_title;
            descriptionID = R.string.blast_help_description;
            imageID = R.drawable.image_help_blast;
            link = "https://support.vendor.example/blast";

        } else if (name.equals(context.getString(R.string.speaker_models_megablast))) {
            // Megablast
            this.name = name;
            titleID = R.string.megablast_help_ttile;
            descriptionID = R.string.megablast_help_description;
            imageID = R.drawable.image_help_megablast;
            link = "https://support.vendor.example/megablast";

        } else if (name.equals(context.getString(R.string.speaker_models_boom_boom2))) {
            // Boom Boom 2
            this.name = name;
            titleID = R.string.boom_boom2_help_title;
            descriptionID = R.string.boom_boom2_help_description;
            imageID = R.drawable.image_help_boom;
            // This model and Mega Boom share the same store link, so getLink alone cannot tell
            // them apart, though their title, description and image ids differ.
            link = "http://play.google.com/store/apps/details?id=com.garnelix.ueboom";

        } else if (name.equals(context.getString(R.string.speaker_models_mega_boom))) {
            // Mega Boom
            this.name = name;
            titleID = R.string.megaboom_help_title;
            descriptionID = R.string.megaboom_help_description;
            imageID = R.drawable.image_help_megaboom;
            link = "http://play.google.com/store/apps/details?id=com.garnelix.ueboom";

        } else if (name.equals(context.getString(R.string.speaker_models_wonderboom))) {
            // Wonderboom
            this.name = name;
            titleID = R.string.wonderboom_help_title;
            descriptionID = R.string.wonderboom_help_description;
            imageID = R.drawable.image_help_wonderboom;
            // The link is null for this model, so callers of getLink must handle having no link.
            link = null;

        } else if (name.equals(context.getString(R.string.speaker_models_roll))) {
            // Roll
            this.name = name;
            titleID = R.string.roll_help_title;
            descriptionID = R.string.roll_help_description;
            imageID = R.drawable.image_help_roll;
            link = "http://play.google.com/store/apps/details?id=com.garnelix.ueroll";

        } else {
            // A name that matches no model reuses Blast's title and description but gets the
            // graphite full-speaker image and no link, so a name from another locale shows Blast's
            // text.
            this.name = name;
            titleID = R.string.blast_help_title;
            descriptionID = R.string.blast_help_description;
            imageID = R.drawable.speaker_full_blast_graphite;
            link = null;
        }
    }

    public String getName() {
        return this.name;
    }

    public int getTitleID() {
        return this.titleID;
    }

    public int getDescriptionID() {
        return this.descriptionID;
    }

    public int getImageID() {
        return this.imageID;
    }

    public String getLink() {
        return this.link;
    }
}
