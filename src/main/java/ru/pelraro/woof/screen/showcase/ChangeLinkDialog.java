/*
 * Dialog for changing a channel's link, built on the shared name-change dialog. The chat's sn is
 * kept so each save request is sent to the link controller for that chat, and the status and error
 * messages are link-specific string resources.
 */
package ru.pelraro.woof.screen.showcase;

import android.annotation.SuppressLint;
import android.content.Context;

import life.o.R;

import ru.pelraro.woof.chat.info.ChangeLinkArgs;
import ru.pelraro.woof.controller.link.LinkController;
import ru.pelraro.woof.controller.proto.ProtoCallbacks;
import ru.pelraro.woof.widget.BaseChangeNameDialog;

@SuppressLint("ViewConstructor")
public class ChangeLinkDialog extends BaseChangeNameDialog {

    LinkController linkController;

    private final String sn;

    public ChangeLinkDialog(final Context context, final ChangeLinkArgs changeLinkArgs) {
        // The chat's stamp goes to the base dialog, and sn is kept for requestChange.
        super(context, changeLinkArgs.chat.stamp);
        this.sn = changeLinkArgs.chat.sn;
    }

    /**
     * Swaps the input label for the channel URL prefix; the setup path calls it after init().
     */
    final void setUrlPrefixLabel() {
        setInputLabel(R.string.channel_url_prefix);
    }

    @Override
    protected final void requestChange(final String value, final ProtoCallbacks.ResponseCallback callback) {
        // linkController is assigned after construction, so this works only once injection has
        // run.
        linkController.changeLink(this.sn, value, callback);
    }

    @Override
    protected final int getAvailableStatusRes() {
        return R.string.showcase_status_available;
    }

    @Override
    protected final int getExistStatusRes() {
        return R.string.showcase_status_exist;
    }

    @Override
    protected final int getUnavailableErrorRes() {
        return R.string.showcase_error_unavailable_link;
    }

    @Override
    protected final int getShortStatusRes() {
        return R.string.showcase_status_short;
    }
}
