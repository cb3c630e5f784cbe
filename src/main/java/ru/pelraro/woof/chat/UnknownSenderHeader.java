/*
 * Frame layout that shows an add button and a progress indicator in one of three states and reacts
 * to the result of adding a contact. Views, clicks and the contacts controller are supplied by a
 * subclass. While attached it subscribes to contactController's add results, switching to ADDED
 * and calling the add listener on success, or back to IDLE with a toast on failure. The context
 * must be an ActivityHost, since the constructor casts it.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.widget.TintTextView;
import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.controller.contacts.ContactsController;
import ru.pelraro.woof.controller.spam.SpamReportQueue;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.SmallProgressIndicator;

public class UnknownSenderHeader extends FrameLayout {

    final ActivityHost host;

    TintTextView addButton;
    SmallProgressIndicator progressIndicator;

    /**
     * Both listeners start as the objects CallbackHolder.getDefault returns instead of null.
     */
    private UnknownSenderListener addListener = CallbackHolder.getDefault(UnknownSenderListener.class);

    UnknownSenderCloseListener rejectListener = CallbackHolder.getDefault(UnknownSenderCloseListener.class);

    SpamReportQueue contactEvents;

    ContactsController contactController;

    /**
     * Holds one of the AddState values once setAddState has run and 0 before that, which the
     * subclass's click handlers treat as not IDLE.
     */
    int addState;

    UiContact contact;

    /**
     * Non-null only while a contact listener is registered; cleared on detach so the next attach
     * registers again.
     */
    private Subscription contactListenerRegistration;

    public UnknownSenderHeader(final Context context) {
        this(context, null);
    }

    public UnknownSenderHeader(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException if the context is not an ActivityHost.
        this.host = (ActivityHost) context;
    }

    public interface UnknownSenderListener {

        void onAdd();

    }

    public interface UnknownSenderCloseListener {

        void onReject();

    }

    public void setOnContactAddListener(final UnknownSenderListener listener) {
        this.addListener = listener;
    }

    public void setOnContactRejectListener(UnknownSenderCloseListener rejectListener) {
        this.rejectListener = rejectListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerContactListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.contactListenerRegistration != null) {
            this.contactListenerRegistration.unregister();
            this.contactListenerRegistration = null;
        }
    }

    /**
     * Only stores the contact; no view is updated.
     */
    public void setContact(UiContact contact) {
        this.contact = contact;
    }

    /**
     * Plain int constants instead of an enum; values() returns a copy so callers cannot change
     * VALUES.
     */
    final static class AddState {
        public static final int IDLE = 1, ADDING = 2, ADDED = 3;

        private static final int[] VALUES = {IDLE, ADDING, ADDED};

        protected AddState() {
        }

        public static int[] values() {
            return VALUES.clone();
        }

    }

    void setAddState(final int state) {
        this.addState = state;
        // The state is stored before the views change, and a value outside AddState is stored but
        // changes no view; addButton and progressIndicator must already be bound.
        switch (state) {
            case AddState.ADDING :
                // INVISIBLE keeps the button's space, so the header layout does not shift while
                // adding.
                this.addButton.setVisibility(View.INVISIBLE);
                this.progressIndicator.setVisibility(View.VISIBLE);
                break;
            case AddState.ADDED :
                this.addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_check_big, 0, 0);
                this.addButton.setVisibility(View.VISIBLE);
                this.progressIndicator.setVisibility(View.INVISIBLE);
                break;
            case AddState.IDLE :
                this.addButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_add_button, 0, 0);
                this.addButton.setVisibility(View.VISIBLE);
                this.progressIndicator.setVisibility(View.INVISIBLE);
                break;
        }
    }

    void showAddError() {
        ViewUtils.showToast(getContext(), R.string.unknown_sender_add_error);
    }

    void notifyAdded() {
        this.addListener.onAdd();
    }

    final void registerContactListener() {
        // Registers at most once and only after contactController is set, so calls from both
        // onAttachedToWindow and the subclass's binding leave a single registration.
        if (this.contactListenerRegistration == null && this.contactController != null) {
            this.contactListenerRegistration = this.contactController.addAddContactListener(new ContactsController.ContactAddListener() {

                @Override
                public final void onContactAdded(final ContactAddInfo info) {
                    // Success shows the check icon before telling the add listener.
                    setAddState(AddState.ADDED);
                    notifyAdded();
                }

                @Override
                public final void onContactAddFailed(final ContactAddInfo info) {
                    setAddState(AddState.IDLE);
                    showAddError();
                }

            });
        }
    }
}
