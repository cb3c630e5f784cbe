/*
 * Presenter variant that keeps loadMembers, refreshList and onContactUpdated on the main thread.
 * Each method compares the current thread with the main looper's thread. On the main thread it
 * runs the base method directly; otherwise it posts that method to a main-thread Handler. Member
 * and contact callbacks may therefore arrive on any thread.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ru.pelraro.jproto.robusto.ChatMember;
import ru.pelraro.woof.dao.Contact;

// Forwards list updates to the main thread
public final class MemberListScreen2 extends MemberListPresenter {
    Context context_;

    /**
     * Handler on the main looper; posted work runs in posting order.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    MemberListScreen2(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    @Override
    public final void loadMembers(final List<ChatMember> members) {
        // On the main thread the list updates before this call returns; from any other thread the
        // update happens later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.loadMembers(members);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The qualified super call reaches MemberListPresenter's version, whereas
                    // calling loadMembers here would enter this override again.
                    MemberListScreen2.super.loadMembers(members);
                }
            });
        }
    }

    @Override
    public final void refreshList() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.refreshList();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    MemberListScreen2.super.refreshList();
                }
            });
        }
    }

    @Override
    public final void onContactUpdated(final Contact contact) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onContactUpdated(contact);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    MemberListScreen2.super.onContactUpdated(contact);
                }
            });
        }
    }

}
