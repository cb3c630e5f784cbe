/*
 * Concrete subclass of AddMembersScreen that resolves its dependencies and wires its views. build
 * constructs an instance, which runs init_ to fill the presenter, chat data source, members
 * manager and profile manager. It then calls onFinishInflate to inflate the layout once. Inflation
 * notifies onViewChanged, which looks up the header, list and add button and attaches the back and
 * add click handlers. Only then does it call init and afterViews, so those base methods see bound
 * views.
 */
package ru.pelraro.woof.screen.livechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import life.o.R;

import ru.pelraro.woof.chat.ChatMembersManagerFactory;
import ru.pelraro.woof.chat.data.ChatDataSourceFactory;
import ru.pelraro.woof.chat.data.ChatKey;
import ru.pelraro.woof.controller.profile.ProfileFactory;
import ru.pelraro.woof.widget.SearchHeader;

@SuppressLint("ViewConstructor")
public final class AddMembersScreen_ extends AddMembersScreen
    implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated and bound only on the first call.
     */
    private boolean initialized = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private AddMembersScreen_(Context context, ChatKey chatKey) {
        super(context, chatKey);
        init_();
    }

    /**
     * Returns the base type. Instances must come from here because the constructor is private and
     * inflation happens in onFinishInflate rather than in the constructor.
     */
    public static AddMembersScreen build(Context context, ChatKey chatKey) {
        AddMembersScreen_ instance = new AddMembersScreen_(context, chatKey);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes this instance's notifier current while injection runs, so the listener
        // registration lands on it; the previous notifier is restored at the end of init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        profileManager = ProfileFactory.getInstance(getContext());
        Context presenterContext = getContext();
        AddMembersPresenter_ presenterInstance;
        // the presenter is either created and injected right away or obtained through a provider
        if (org.androidannotations.api.a_2.DJ()) {
            presenterInstance = AddMembersPresenter_.getInstance_(presenterContext);
            presenterInstance.afterInject_();
        } else {
            presenterInstance = org.androidannotations.api.f.e(new AddMembersPresenter_$1(presenterContext));
        }
        presenter = presenterInstance;
        chatManager = ChatDataSourceFactory.getInstance(getContext());
        chatMembersManager = ChatMembersManagerFactory.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onFinishInflate() {
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.add_members_screen, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the requested type does not match the view with this id, a
        // ClassCastException surfaces where the caller assigns the result.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        header = (SearchHeader) hasViews.internalFindViewById(R.id.header);
        membersList = (RecyclerView) hasViews.internalFindViewById(R.id.list);
        addButton = (Button) hasViews.internalFindViewById(R.id.add_button);

        {
            View view = hasViews.internalFindViewById(R.id.back_button);
            // The back button is optional in the layout; without it no close handler is attached.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddMembersScreen_.this.close();
                    }
                });
            }
        }
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddMembersScreen_.this.add_button();
                }
            });
        }
        // Runs after all fields and listeners are set, so init and afterViews can rely on them.
        init();
        afterViews();
    }
}
