/*
 * Reads the stored mask JSON, which Gson parses into a new MasksAnswer on every call, and the
 * jsonEtag value, and saves the last preview. preferences must be set first, as MasksStore does.
 */
package ru.pelraro.woof.controller.masks;

import com.google.gson.Gson;

public class MasksStorage
{
    public MaskPreferences preferences;
    private final Gson gson = new Gson();

    public final MasksAnswer getMasksAnswer()
    {
        String str = preferences.getMasksJsonPref().get();
        return this.gson.fromJson(str, MasksAnswer.class);
    }

    public final String getEtag()
    {
        return preferences.getEtagPref().get();
    }

    public final void setLastMaskPreview(String preview)
    {
        preferences.edit().lastPreviewKey().put(preview).apply();
    }
}
