package ru.pelraro.woof.chatjoin;

import android.content.Context;

import org.androidannotations.api.b.i;
import org.androidannotations.api.b.k;

/**
 * Private preferences file (mode 0) named "LivechatPreferences".
 */
public final class LivechatPreferences extends k {

    public LivechatPreferences(Context context) {
        super(context.getSharedPreferences("LivechatPreferences", 0));
    }


    /**
     * Holds a deadline on the elapsedRealtime clock, which restarts at each boot.
     */
    public final i getLastUpdateTime() {
        return eK("lastLivechatUpdateTime");
    }
}
