package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Formatter;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrevia.fileslib.download.dto.FileInfo;
import com.google.gson.Gson;

import java.io.IOException;

import life.o.R;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import ru.pelraro.woof.chat.message.BinaryMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.widget.UriAwareTextView;

@SuppressLint("ViewConstructor")
public class BinaryMessageView extends BaseMessageView {

    UriAwareTextView textView;

    public BinaryMessageView(Context context, MessageViewListener actionListener) {
        super(context, actionListener);
    }

    // Adds the link text to the message container once the views are bound.
    protected void init() {
        textView = new UriAwareTextView(getContext());
        // Size is in sp, the unit setTextSize(float) uses.
        textView.setTextSize(16);
        textView.setOnLinkClickListener(new UriAwareTextView.LinkClickListener() {
            @Override
            public boolean onLinkClick(String url) {
                return actionListener.shouldOpenUrl(url);
            }
        });
        // Emails and web URLs become links. Link clicks ask actionListener.shouldOpenUrl, and its
        // answer is returned to the text view.
        textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        container.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void setBoundMessage(ChatMessage message) {
        // Both entry points go through bindMessage, so the base binding runs before the text is
        // updated.
        bindMessage((BinaryMessage) message);
    }

    private void bindMessage(final BinaryMessage message) {
        super.setBoundMessage(message);
        if (!textView.getText().equals(message.media.url)) {
            textView.setText(message.media.url);
        }
        // The files service's getinfo names the file and its size, shown above the link.
        MaskStatsTracker.getInstance(getContext()).client.newCall(new Request.Builder()
                .url(getResources().getString(R.string.files_download_url) + message.getFileId()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                final FileInfo info = response.code() == 200 ? new Gson().fromJson(json, FileInfo.class) : null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && info.isValid() && getBoundMessage() == message) {
                            FileInfo.FileData file = info.file_list.get(0);
                            textView.setText(file.filename + ", " + Formatter.formatShortFileSize(getContext(), file.filesize) + "\n" + message.media.url);
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void accept(Object object) {
        bindMessage((BinaryMessage) object);
    }
}
