package ru.pelraro.woof.chat.memechat;

/**
 * The name the snap, sticker and round-video message views give the callbacks they are built with:
 * the same callbacks as MessageViewListener.
 */
interface MessageViewParams extends MessageViewListener {
}
