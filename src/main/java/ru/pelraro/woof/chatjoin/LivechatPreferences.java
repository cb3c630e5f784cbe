/*
 * Wraps the private SharedPreferences file "LivechatPreferences". Its lastLivechatUpdateTime value
 * defaults to 0 and is set by onChatHomeLoaded to elapsedRealtime plus five minutes.
 */
package ru.pelraro.woof.chatjoin;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class LivechatPreferences extends SharedPreferencesHelper {

    public LivechatPreferences(Context context) {
        super(context.getSharedPreferences("LivechatPreferences", Context.MODE_PRIVATE));
    }


    public final LongPrefField getLastUpdateTime() {
        return longField("lastLivechatUpdateTime", 0L);
    }
}
