/*
 * Row view for a single group member. bindMember stores the member, shows its formatted name and
 * registers the avatar target with the avatar loader. A subclass assigns the views and helpers
 * before init() creates the avatar target, and bindMember needs that target.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.woof.adapter.ItemBinder;
import ru.pelraro.woof.avatar.AvatarLoader;
import ru.pelraro.woof.avatar.AvatarTarget;
import ru.pelraro.woof.controller.contacts.NameFormatter;

public class MemberItemView extends FrameLayout implements ItemBinder {

    ImageView avatarView;
    TextView nameView;

    NameFormatter nameFormatter;
    AvatarLoader avatarLoader;

    private AvatarTarget avatarTarget;
    /**
     * The member bound most recently; click handlers read it to find out which row was tapped.
     */
    GroupMember member;

    public MemberItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    final void init() {
        avatarTarget = new AvatarTarget(avatarView);
    }

    @Override
    public void accept(Object item) {
        // Items must be GroupMember instances, or the cast throws ClassCastException.
        bindMember((GroupMember) item);
    }

    public void bindMember(GroupMember item) {
        member = item;
        nameView.setText(nameFormatter.getDisplayName(item.sn, item.getName()));
        avatarLoader.addCallback(item, avatarTarget);
    }
}
