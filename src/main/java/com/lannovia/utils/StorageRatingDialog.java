/*
 * Only gives RatingDialog its own prefs name and package to rate; every rule and button comes from
 * the parent.
 */
package com.lannovia.utils;

import android.content.Context;

/**
 * The rating prompt for the sister app Storage Booster: same rules as RatingDialog, its own
 * launch counter, and Rate opens that app's store listing.
 */
public class StorageRatingDialog extends RatingDialog {

    public StorageRatingDialog(Context context) {
        super(context, "StorageRatingDialog", "com.ksharkapps.storage.cleanerlite");
    }
}
