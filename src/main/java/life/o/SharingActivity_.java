/*
 * Supplies FileSharingActivity's share intent factory, intent handler and permission manager
 * before the parent onCreate, which uses them immediately. Like MainActivity_, it swaps in its own
 * view-change notifier during onCreate, restores the previous one and then sets the sharing
 * layout. Each setContentView overload notifies view-change listeners.
 */
package life.o;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.BackgroundIntentHandler;
import ru.pelraro.woof.controller.PermissionManagerInstance;
import ru.pelraro.woof.mute.AppIntentFactory;

public final class SharingActivity_
    extends FileSharingActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The factory is built either directly or through AppIntentFactoryCallable, depending on
        // the condition in this ternary.
        shareIntentFactory = org.androidannotations.api.a_2.Ay()
    ? AppIntentFactory.create(this)
    : org.androidannotations.api.f.e(new ru.pelraro.woof.mute.AppIntentFactoryCallable(this));
        sharingHandler = BackgroundIntentHandler.getInstance(this);
        permissionController = PermissionManagerInstance.getInstance(this);
        // Must follow the assignments, because the parent onCreate calls permissionController or
        // startSharing at once.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the previous notifier is restored; the overridden setContentView still
        // notifies this activity's own notifier.
        setContentView(R.layout.activity_sharing);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's target type; a view of another class fails with
        // ClassCastException at the assignment.
        return (T) findViewById(id);
    }
}
