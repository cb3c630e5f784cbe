/*
 * Wraps the private SharedPreferences file named "MaskPreferences". Two getters read the masksJson
 * and jsonEtag strings. The nested editor writes those two keys plus lastMaskPreview,
 * engineVersion and lastUpdated. Both sides reach values only by key string, so a key spelled
 * differently in a getter and in the editor would make writes invisible to reads.
 */
package ru.pelraro.woof.controller.masks;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class MaskPreferences
        extends SharedPreferencesHelper
{
    public MaskPreferences(Context context)
    {
        super(context.getSharedPreferences("MaskPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a new editor over the same preferences. Nothing is stored until the chain
     * ends in apply, as MasksStorage does.
     */
    public MaskPreferencesEditor edit()
    {
        return new MaskPreferencesEditor(getSharedPreferences());
    }

    public StringPrefField getMasksJsonPref()
    {
        return stringField("masksJson", "");
    }

    public StringPrefField getEtagPref()
    {
        return stringField("jsonEtag", "");
    }

    public static final class MaskPreferencesEditor
            extends org.androidannotations.api.sharedpreferences.EditorHelper<MaskPreferencesEditor>
    {
        MaskPreferencesEditor(SharedPreferences preferences)
        {
            super(preferences);
        }

        public StringPrefEditorField<MaskPreferencesEditor> masksJsonKey()
        {
            return stringField("masksJson");
        }

        public StringPrefEditorField<MaskPreferencesEditor> etagKey()
        {
            return stringField("jsonEtag");
        }

        /**
         * This key and the two below have no getter in this class, unlike masksJson and jsonEtag.
         */
        public StringPrefEditorField<MaskPreferencesEditor> lastPreviewKey()
        {
            return stringField("lastMaskPreview");
        }

        public org.androidannotations.api.sharedpreferences.IntPrefEditorField<MaskPreferencesEditor> engineVersionKey()
        {
            return intField("engineVersion");
        }

        public org.androidannotations.api.sharedpreferences.LongPrefEditorField<MaskPreferencesEditor> lastUpdatedKey()
        {
            return longField("lastUpdated");
        }
    }
}
