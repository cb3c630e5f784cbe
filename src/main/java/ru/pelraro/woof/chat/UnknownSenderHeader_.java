/*
 * Concrete header that inflates its layout, gets the contacts controller and spam queue, binds
 * views and wires the add, close and report buttons. init_ runs in each constructor with this
 * view's own OnViewChangedNotifier made current, so onViewChanged is registered there.
 * onFinishInflate inflates the layout once and fires that notifier, whose callback binds views,
 * sets click handlers, registers the contact listener and sets state IDLE. setAddState,
 * showAddError and notifyAdded run at once on the main thread and are otherwise posted to it, so
 * calls from any thread update views on the main thread.
 */
package ru.pelraro.woof.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.widget.TintTextView;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.spam.ChatType;
import ru.pelraro.woof.controller.spam.SpamReportQueueDao;
import ru.pelraro.woof.widget.RoundChoiceDialogScreen;
import ru.pelraro.woof.widget.RoundChoiceDialogScreen_;
import ru.pelraro.woof.widget.SmallProgressIndicator;

public final class UnknownSenderHeader_ extends UnknownSenderHeader implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice if onFinishInflate is called again.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UnknownSenderHeader_(Context context) {
        super(context);
        init_();
    }

    public UnknownSenderHeader_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.unknown_sender_header, this);
            // Fires onViewChanged on this view, which init_ registered with viewNotifier.
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // viewNotifier is current only for the registration and lookups below, then the previous
        // notifier is restored so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        contactController = ContactsControllerImpl.getInstance(getContext());
        contactEvents = SpamReportQueueDao.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type throws ClassCastException where the result is
        // assigned.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // progressIndicator is used below without a null check, so the layout must contain
        // R.id.add_progress.
        progressIndicator = (SmallProgressIndicator) hasViews.internalFindViewById(R.id.add_progress);
        addButton = (TintTextView) hasViews.internalFindViewById(R.id.add);
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Acts only in IDLE with a contact set; switching to ADDING first,
                    // synchronously on the main thread, makes further taps do nothing until the
                    // result comes back through the contact listener.
                    if (contact != null && addState == AddState.IDLE) {
                        setAddState(AddState.ADDING);
                        contactController.addContact(ContactAddInfo.fromSn(contact.getKey()));
                    }
                }
            });
        }
        View view = hasViews.internalFindViewById(R.id.close);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Close is refused while adding or after ADDED; it records the chat time
                    // before telling the reject listener.
                    if (contact != null && addState == AddState.IDLE) {
                        contactController.updateLastChatTime(contact);
                        rejectListener.onReject();
                    }
                }
            });
        }
        view = hasViews.internalFindViewById(R.id.report);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Both choices hide the contact and then call the reject listener; the report
                    // choice also queues a spam report of type CHAT in between.
                    host.createDialog(RoundChoiceDialogScreen_.create(getContext())
                        .addChoice(R.drawable.ic_block, R.string.unknown_sender_block_choice, new RoundChoiceDialogScreen.ChoiceListener() {

                            @Override
                            public final void onChoiceClicked() {
                                contactController.hideContact(contact);
                                rejectListener.onReject();
                            }
                        })
                        .addChoice(R.drawable.ic_report, R.string.report, new RoundChoiceDialogScreen.ChoiceListener() {

                            @Override
                            public final void onChoiceClicked() {
                                contactController.hideContact(contact);
                                contactEvents.reportSpam(contact, ChatType.CHAT);
                                rejectListener.onReject();
                            }
                        }));
                }
            });
        }
        // Registration needs contactController, which init_ has already set; if onAttachedToWindow
        // already registered, this does nothing.
        super.registerContactListener();
        progressIndicator.setIndeterminate(true);
        // 1 is AddState.IDLE, which shows the add icon and lets the add and close handlers act.
        setAddState(1);
    }

    @Override
    public final void showAddError() {
        // All three overrides share this check: called directly on the main thread, otherwise
        // posted to mainHandler and run later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAddError();
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public final void run() {
                    UnknownSenderHeader_.super.showAddError();
                }
            });
        }
    }

    @Override
    public final void setAddState(final int state) {
        // When posted, addState changes only once the Runnable runs, so a read of addState right
        // after this call can still see the old value.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setAddState(state);
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public final void run() {
                    UnknownSenderHeader_.super.setAddState(state);
                }
            });
        }
    }

    @Override
    public final void notifyAdded() {
        // A posted call runs after an ADDED update posted just before it through the same handler,
        // keeping the icon change ahead of the add listener.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyAdded();
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public final void run() {
                    UnknownSenderHeader_.super.notifyAdded();
                }
            });
        }
    }
}
