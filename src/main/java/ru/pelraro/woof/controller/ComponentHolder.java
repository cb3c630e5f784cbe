/*
 * Holds five controllers for other code to reach and offers two batch calls: stopComponents stops
 * the contacts, recents and stats controllers, and initWim initializes wimController before
 * mediaController.
 */
package ru.pelraro.woof.controller;

import android.content.Context;

import ru.pelraro.woof.controller.contacts.ChatSessionController;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.snap.SnapAccessChecker;
import ru.pelraro.woof.chatjoin.ChatStore;

public class ComponentHolder {

    public SnapAccessChecker mediaController;

    public ChatSessionController contactsController;

    public RecentsController recentsController;

    public ProtoClient wimController;
    public ChatStore statsController;

    Context context;

    /**
     * Each field is used with no null check, so all must be assigned before these calls.
     */
    public void stopComponents() {
        contactsController.stop();
        recentsController.stop();
        statsController.stop();
    }

    public void initWim() {
        wimController.init();
        mediaController.init();
    }
}
