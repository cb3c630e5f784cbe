package ru.pelraro.woof.controller.masks;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.b.k;
import org.androidannotations.api.b.l;
import org.androidannotations.api.b.m;

public final class MaskPreferences
        extends k
{
    public MaskPreferences(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE, so the file "MaskPreferences" is visible only to this
        // app.
        super(context.getSharedPreferences("MaskPreferences", 0));
    }

    public MaskPreferencesEditor edit()
    {
        return new MaskPreferencesEditor(bng);
    }

    /**
     * Defaults to "" when the key is unset.
     */
    public m getMasksJsonPref()
    {
        return ak("masksJson", "");
    }

    public m getEtagPref()
    {
        return ak("jsonEtag", "");
    }

    public static final class MaskPreferencesEditor
            extends org.androidannotations.api.b.e<MaskPreferencesEditor>
    {
        MaskPreferencesEditor(SharedPreferences preferences)
        {
            super(preferences);
        }

        /**
         * These key names must match the ones read by getMasksJsonPref and getEtagPref; renaming
         * one side orphans the data already stored.
         */
        public l<MaskPreferencesEditor> masksJsonKey()
        {
            return eG("masksJson");
        }

        public l<MaskPreferencesEditor> etagKey()
        {
            return eG("jsonEtag");
        }

        public l<MaskPreferencesEditor> lastPreviewKey()
        {
            return eG("lastMaskPreview");
        }

        public org.androidannotations.api.b.f<MaskPreferencesEditor> engineVersionKey()
        {
            return eF("engineVersion");
        }

        public org.androidannotations.api.b.h<MaskPreferencesEditor> lastUpdatedKey()
        {
            return eI("lastUpdated");
        }
    }
}
