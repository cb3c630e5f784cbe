package ru.pelraro.woof;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.b.e;
import org.androidannotations.api.b.f;

public final class VersionPreferences extends org.androidannotations.api.b.k {
    public VersionPreferences(Context context) {
        super(context.getSharedPreferences("VersionPreferences", 0));
    }

    public final org.androidannotations.api.b.m versionHistory() {
        return ak("versionHistory", "");
    }

    public static final class Editor extends e<Editor> {
        public Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public final org.androidannotations.api.b.l<Editor> versionHistory() {
            return eG("versionHistory");
        }

        public final f<Editor> lastVersion() {
            return eF("lastVersion");
        }
    }
}
