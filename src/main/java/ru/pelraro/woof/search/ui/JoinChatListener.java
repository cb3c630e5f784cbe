/*
 * Receives the Chat whose join button was tapped in a group row.
 */
package ru.pelraro.woof.search.ui;

import ru.pelraro.woof.chatjoin.Chat;

abstract interface JoinChatListener
{
  public abstract void onJoinChat(Chat paramChat);
}
