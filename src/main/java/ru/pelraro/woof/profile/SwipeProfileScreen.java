/*
 * Shows a contact's profile inside a swipe container, with the mini profile as one page and a page
 * below it that leads to the contact's snaps. Between onStart and onStop it holds two
 * subscriptions: one to contact syncs and one to contact-removal results. The menu actions run
 * through the contact controller. Delete asks for confirmation, then removes the contact, closes
 * this screen and notifies the DeleteListener. Control clicks and camera long taps from the mini
 * profile are passed on to the listeners that callers register.
 */
package ru.pelraro.woof.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import life.o.ContainerHost;
import life.o.R;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.controls.ChatControls;
import ru.pelraro.woof.controller.contacts.ContactsControllerImpl;
import ru.pelraro.woof.controller.contacts.ChatSessionController.ActionCallback;
import ru.pelraro.woof.controller.contactsync.ContactSyncListener;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;
import ru.pelraro.woof.screen.Screen;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.dialog.MenuItem;
import ru.pelraro.woof.widget.dialog.MenuItem_;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog;
import ru.pelraro.woof.widget.dialog.SimpleChoiceDialog_;
import ru.pelraro.woof.widget.dialog.SwitchMenuItem;
import ru.pelraro.woof.widget.dialog.SwitchMenuItem_;

@SuppressLint("ViewConstructor")
public class SwipeProfileScreen extends Screen {

    SwipeScreenContainer contentContainer;

    MiniProfileScreen miniProfileScreen;

    BackgroundProfileScreen backgroundProfileScreen;

    /**
     * Starting top margin of the snap area; the slide listener subtracts the swipe distance from
     * it.
     */
    int snapMarginTop;

    int snapMarginStart;

    final UiContact contact;

    /**
     * Comes from casting the constructor's Context, so the screen must be built with a
     * ContainerHost context or construction throws ClassCastException.
     */
    final ContainerHost activity;

    ContactsControllerImpl contactController;

    /**
     * Vertex the swipe-end listener moves to before it opens the snap viewer; the slide listener
     * only adjusts the margin when a swipe starts from it.
     */
    ViewNode snapScreenLifecycle;

    Screen contentScreen;

    public static final class ViewMode {
        public static final int SNAP_VIEW = 1;
        public static final int CLOSE = 2;
        private static final int[] VALUES = {SNAP_VIEW, CLOSE};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }
    }

    ViewNode contactScreenLifecycle;

    /**
     * The two pages of the swipe container: the mini profile and the empty page below it, whose
     * reaching opens the user's snaps.
     */
    ViewNode miniNode;
    ViewNode contentNode;

    /**
     * True once this contact is blocked from the menu here; the menu then offers Unblock.
     */
    boolean blocked;

    /**
     * Created in onStart and released in onStop, so onStop expects an earlier onStart to have set
     * it.
     */
    private Subscription contactsSubscription;

    private Subscription contactActionSubscription;

    /**
     * Read by the swipe-end listener: SNAP_VIEW opens the contact's snaps and CLOSE removes this
     * screen.
     */
    public int mode = ViewMode.SNAP_VIEW;

    boolean hasPendingChange;

    @Override
    public void onStart() {
        super.onStart();

        contactsSubscription = contactController.contactsAccess.addListener(new ContactSyncListener() {
            @Override
            public void onContactSynced(String contactId) {
                // Any synced contact id sets the flag, not only this screen's contact.
                hasPendingChange = true;
            }
        });

        contactActionSubscription = contactController.addRemoveContactListener(new ContactsControllerImpl.ContactRemoveListener() {
            @Override
            public void onContactRemoved(UiContact contact) {
                hasPendingChange = false;
            }

            @Override
            public void onContactRemoveFailed(UiContact contact) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        contactsSubscription.unregister();
        contactActionSubscription.unregister();
    }

    /**
     * Area that the outside-tap listener treats as inside; while it is null, taps never close the
     * menu.
     */
    View anchorView;


    /**
     * Installed on the container at every onResume, because the SNAP_VIEW branch of the listener
     * removes itself from the container.
     */
    SwipeScreenContainer.SwipeEndListener swipeEndListener;

    public SwipeProfileScreen(final Context context, final UiContact contact) {
        super(context);
        this.contact = contact;
        this.activity = (ContainerHost) context;
    }

    void closeMenu() {
        // Swipes the container back to the contact page.
        contentContainer.swipeToVertex(contactScreenLifecycle);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops any subscription left from a delete that is still pending, so no result is
        // delivered to a detached screen.
        unregisterContactListener();
    }

    /**
     * Holds the subscription that removeContact returns for the latest delete; it is null when
     * none is pending.
     */
    Subscription contactListener;

    /**
     * Nulls the field after unregistering, so calling this again does nothing.
     */
    final void unregisterContactListener() {
        if (contactListener != null) {
            contactListener.unregister();

            contactListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the profile-screen statistics event on every resume, not only the first.
        St.send(Statistics.Screen.class).yourProfile();

        contentContainer.setOnSwipeEndListener(swipeEndListener);
    }

    public interface DeleteListener {
        void onContactDeleted();
    }

    DeleteListener listener;

    public void setListener(final DeleteListener listener) {
        this.listener = listener;
    }

    public interface ControlsClickListener {
        void onControlClick(final ChatControls.ControlType action, final View anchorView);
    }

    public void setOnControlsClickListener(final ControlsClickListener cou) {

        // Each click goes through a wrapper that passes the action and anchor unchanged to the
        // given listener.
        miniProfileScreen.setOnControlsClickListener(new ControlsClickListener() {

            @Override
            public void onControlClick(final ChatControls.ControlType action, final View anchorView) {
                cou.onControlClick(action, anchorView);
            }
        });
    }

    public void setCameraLongTap(final View.OnLongClickListener listener) {
        // On a long click, closes this screen first, then passes the click on to the given listener.
        miniProfileScreen.setCameraLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.removeLifecycleContainer(SwipeProfileScreen.this);

                // The view gets the wrapped listener's return value, so that listener decides
                // whether the long click is consumed.
                return listener.onLongClick(v);
            }
        });
    }

    /**
     * Menu entries of the profile screen. Each has a label and an icon resource, builds its own
     * menu row, and runs perform when SwipeProfileScreenMenuItemListener reports a click on that
     * row.
     */
    enum SwipeMenuAction {
        EDIT(R.string.edit, R.drawable.ic_draw) {
            @Override
            void perform(SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem) {
            }
        },
        /**
         * Builds a switch row instead of a plain one; perform casts the row it gets to
         * SwitchMenuItem, so the row must come from this constant's createMenuItem.
         */
        NOTIFICATIONS(R.string.menu_notifications, R.drawable.ic_notifications) {
            @Override
            void perform(SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem) {
                ((SwitchMenuItem)menuItem).toggle.isChecked();
            }


            @Override
            MenuItem<SwipeMenuAction> createMenuItem(Context context) {
                return SwitchMenuItem_.newSwitchMenuItem(context, this, textRes, iconRes);
            }
        },
        IGNORE(R.string.block, R.drawable.ic_block) {
            @Override
            void perform(SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem) {
                screen.contactController.hideContact(screen.contact);
                // Recorded on the screen so later menu handling can tell that this contact was
                // blocked from here.
                screen.blocked = true;
            }
        },
        UNBLOCK(R.string.unblock, R.drawable.ic_block) {
            @Override
            void perform(SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem) {
                screen.contactController.deleteContact(screen.contact);
                screen.blocked = false;
            }
        },
        REPORT(R.string.report, R.drawable.ic_report) {
            @Override
            void perform(SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem) {
            }
        },
        CLOSE(R.string.close, R.drawable.ic_close) {
            @Override
            void perform(SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem) {
            }
        },
        DELETE(R.string.delete, R.drawable.ic_trash) {
            @Override
            void perform(final SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem) {
                // The confirmation dialog is built now, and nothing is removed until the user
                // answers it.
                final SimpleChoiceDialog.Builder builder = new SimpleChoiceDialog.Builder(screen.getContext())
                        .setMessage(R.string.contact_confirm_delete);

                builder.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Only the positive button starts removal; the dialog is dismissed
                        // whichever button was pressed.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // An earlier pending removal's subscription is released before the
                            // field is overwritten, so it does not stay registered.
                            screen.unregisterContactListener();
                            screen.contactListener = screen.contactController.removeContact(screen.contact, CallbackHolder.createAsync(ActionCallback.class, new ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    // On success the screen is removed first, and then the
                                    // optional delete listener is told.
                                    screen.activity.removeLifecycleContainer(screen);

                                    if (screen.listener != null)
                                        screen.listener.onContactDeleted();
                                }

                                @Override
                                public void onError() {
                                    // On failure the screen stays open and only a toast is shown.
                                    ViewUtils.showToast(screen.getContext(), R.string.contact_remove_error);
                                }
                            }));
                        }
                        dialog.dismiss();
                    }
                };
                // The host shows the dialog; perform returns at once, and the rest happens in the
                // click listener.
                screen.activity.createDialog(SimpleChoiceDialog_.newSimpleChoiceDialog(builder));
            }
        },;

        protected final int textRes;
        protected final int iconRes;

        SwipeMenuAction(final int nameId, final int iconId) {
            this.textRes = nameId;
            this.iconRes = iconId;
        }

        abstract void perform(SwipeProfileScreen screen, MenuItem<SwipeMenuAction> menuItem);

        /**
         * Default row: a plain menu item with this constant's label and icon.
         */
        MenuItem<SwipeMenuAction> createMenuItem(Context context) {
            return MenuItem_.newMenuItem(context, this, textRes, iconRes);
        }
    }

}
