package com.drarovex.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarovex.activity.VerdeActivity;

public class MetaData {

    /**
     * The application's meta-data from the manifest; an empty Bundle when it has none.
     */
    public static Bundle getMetaData() {
        // Needs a VerdeActivity to have been created; before that, activity is null and the next
        // line throws.
        VerdeActivity activity = VerdeActivity.getActivity();
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, so callers always get a Bundle.
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
