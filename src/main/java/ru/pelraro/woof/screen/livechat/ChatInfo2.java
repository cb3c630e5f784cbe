/*
 * Holds a live chat's avatar bitmap and title, which are handed to chat listeners.
 */
package ru.pelraro.woof.screen.livechat;

import android.graphics.Bitmap;

public final class ChatInfo2
{
    /**
     * The Avatar.
     */
    public Bitmap avatar;

    /**
     * The Title.
     */
    String title;

    ChatInfo2()
    {
    }
}
