package ru.pelraro.woof;

import android.view.View;

import ru.pelraro.woof.chat.AbstractTelechatScreen;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.lifecycle.LifecycleContainer;
import ru.pelraro.woof.widget.dialog.DialogContent;
import ru.pelraro.woof.widget.dialog.DialogController;

/**
 * What screens ask of the activity that hosts them (life.o.ContainerHost): stacking and removing
 * screens, the main graph's moves and the touch routing.
 */
public interface ActivityHost {
    void addLifecycleContainer(LifecycleContainer screen);

    void removeLifecycleContainer(LifecycleContainer screen);

    DialogController createDialog(DialogContent content);

    LifecycleContainer createScreenContainer(AbstractTelechatScreen screen);

    /** Opens the chat with the contact. */
    void addContact(UiContact contact);

    /** Opens the contact's profile. */
    void removeContact(UiContact contact);

    void openCamera();

    void resetSwipe();

    /** Swipes to the own profile. */
    void showStack();

    /** Opens the search. */
    void hideStack();

    void setLoading(boolean loading);

    void setSwipeContainerTouchTargetView(View delegate);

    void setStackContainerTouchTargetView(View delegate);
}
