/*
 * Builds the chat controls through AndroidAnnotations. Each constructor registers the view with
 * its own OnViewChangedNotifier, and the first onFinishInflate inflates R.layout.chat_controls
 * into the view and fires that notifier. The resulting onViewChanged call finds the child views,
 * stores them in the parent's fields and fills the click-type maps. It also configures the text
 * field's gradations and attaches the listeners that feed sendText, onControlClick,
 * onControlLongClick, the mode field and the send button's visibility. The parent's view fields
 * are null until onFinishInflate has run, so its panel methods need that step first.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.util.TextWatcherAdapter;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveEditText;
import ru.pelraro.woof.widget.adaptivetext.SingleSpanGradation;

public final class ChatControls_ extends ChatControls
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean inflated = false;
    /**
     * Per-instance notifier, so onViewChanged fires only for this view's own inflation.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public ChatControls_(Context context) {
        super(context);

        init_();
    }

    public ChatControls_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init_();
    }

    public ChatControls_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init_();
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflates the children directly into this view, then notifies the listeners
            // registered in init_, which triggers onViewChanged.
            inflate(getContext(), R.layout.chat_controls, this);

            viewNotifier.notifyViewChanged(this);
        }

        // The parent's onFinishInflate runs on every call, after the binding above.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this view's notifier is swapped
        // in for the call. The previous notifier is then restored, which leaves other views' setup
        // untouched.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);

        OnViewChangedNotifier.registerOnViewChangedListener(this);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type is not checked here, so a wrong type fails
        // where the result is cast or used.
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(HasViews hvp) {

        //noinspection ConstantConditions
        stickerButton = (ImageView) hvp.internalFindViewById(R.id.sticker);
        //noinspection ConstantConditions
        messageInput = (AdaptiveEditText) hvp.internalFindViewById(R.id.message_text);
        //noinspection ConstantConditions
        sendButton = hvp.internalFindViewById(R.id.chat_controls_send);
        //noinspection ConstantConditions
        bottomPanel = (ViewGroup) hvp.internalFindViewById(R.id.chat_bottom_panel);
        //noinspection ConstantConditions
        cameraButton = (ImageView) hvp.internalFindViewById(R.id.camera);
        //noinspection ConstantConditions
        galleryButton = (ImageView) hvp.internalFindViewById(R.id.gallery);

        // Each button is wired only if the layout contains it; a missing view is skipped.
        if (sendButton != null) {
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ChatControls_.this.sendText();
                }
            });
        }
        if (galleryButton != null) {
            galleryButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ChatControls_.this.onControlClick(v);
                }
            });
            // Long-click handlers return true so the press is consumed and no ordinary click
            // follows it.
            galleryButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    ChatControls_.this.onControlLongClick(v);
                    return true;
                }
            });
        }
        if (cameraButton != null) {
            cameraButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ChatControls_.this.onControlClick(v);
                }
            });
            cameraButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    ChatControls_.this.onControlLongClick(v);
                    return true;
                }
            });
        }
        if (stickerButton != null) {
            stickerButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ChatControls_.this.onControlClick(v);
                }
            });
            stickerButton.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    ChatControls_.this.onControlLongClick(v);
                    return true;
                }
            });
        }
        // The maps are filled even for views that came back null, which gives a null key that
        // HashMap accepts. Gallery has no long-click entry, so its long press reports null, and a
        // sticker long press reports PTS rather than STICKER.
        ChatControls_.super.clickTypes.put(galleryButton, ControlType.GALLERY);
        ChatControls_.super.clickTypes.put(cameraButton, ControlType.CAMERA);
        ChatControls_.super.clickTypes.put(stickerButton, ControlType.STICKER);
        ChatControls_.super.longClickTypes.put(cameraButton, ControlType.CAMERA);
        ChatControls_.super.longClickTypes.put(stickerButton, ControlType.PTS);
        // Converts 60 sp to pixels for this display, e.g. a scaled density of 2.0 gives 120 px.
        SingleSpanGradation gradation = new SingleSpanGradation(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                60,
                this.messageInput.getContext().getResources().getDisplayMetrics()));
        // The same gradation object is added to the sizer and set as the current gradation. The
        // values 40, 20 and 16 are then passed to AdaptiveEditText as plain floats.
        this.messageInput.sizer.addGradation(gradation);
        this.messageInput.setGradation(gradation, false);
        this.messageInput.addGradation(40.0f);
        this.messageInput.addGradation(20.0f);
        this.messageInput.addGradation(16.0f);
        this.messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the send action is consumed; any other action returns false so default
                // editor handling continues.
                boolean handled = false;
                switch (i) {
                    case EditorInfo.IME_ACTION_SEND:
                        ChatControls_.this.sendText();
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        this.messageInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // On finger lift, a visible panel is removed and mode becomes typing whatever it
                // was before. Returning false lets the text field still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (ChatControls_.this.mode == ru.pelraro.woof.chat.controls.ChatControls.PanelMode.MODE_GALLERY || ChatControls_.this.mode == ru.pelraro.woof.chat.controls.ChatControls.PanelMode.MODE_STICKERS) {
                        ChatControls_.this.hidePanel();
                    }
                    ChatControls_.this.mode = ru.pelraro.woof.chat.controls.ChatControls.PanelMode.MODE_TYPING;
                }
                return false;
            }
        });
        this.messageInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // Runs after every change, including programmatic ones such as sendText's clear
                // and emoji insertion.
                super.afterTextChanged(editable);
                if (ChatControls_.this.messageChangedListener != null) {
                    ChatControls_.this.messageChangedListener.onMessageChanged();
                }
                // 0 and 4 are View.VISIBLE and View.INVISIBLE. The send button shows only when
                // endsWithEmoji holds, and otherwise keeps its layout space while hidden. Example:
                // after sendText clears the field the text is empty, so the button turns
                // invisible.
                ChatControls_.this.sendButton.setVisibility((endsWithEmoji(editable.toString()) ? 0 : 4));
            }
        });
    }
}
