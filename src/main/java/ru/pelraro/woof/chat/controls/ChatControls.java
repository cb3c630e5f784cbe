/*
 * Hosts the chat input bar: a text field, a send button, gallery, camera and sticker buttons, and
 * a bottom container that shows at most one gallery or sticker panel. The subclass binds the views
 * and routes their events into sendText, onControlClick and onControlLongClick. Those methods pass
 * results to the listeners set through the setters. The public mode field tracks what occupies the
 * bar (idle, a panel, or typing), and every show, hide and close method updates it so that later
 * clicks and touches can decide whether to open or remove a panel. setContact must run before
 * showGalleryPanel for the gallery panel to receive the contact.
 */
package ru.pelraro.woof.chat.controls;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.woof.dao.StickerPipe;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.stickers.Sticker;
import ru.pelraro.woof.stickers.StickerPack;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveEditText;

public class ChatControls extends FrameLayout {

    /**
     * Container whose children are cleared on each panel switch, so it holds either the gallery
     * panel or the sticker panel, never both.
     */
    ViewGroup bottomPanel;

    /**
     * Bound by the subclass; sendText reads and clears it, and emoji stickers are appended to it.
     */
    AdaptiveEditText messageInput;

    ImageView galleryButton;

    ImageView cameraButton;

    View sendButton;

    ImageView stickerButton;

    private CameraTapListener clickListener;
    private CameraLongTapListener longClickListener;

    /**
     * Filled by the subclass after view binding and maps each button to the ControlType reported
     * on click; a view with no entry yields null from get.
     */
    final Map<View, ControlType> clickTypes = new HashMap<View, ControlType>();
    /**
     * Separate long-press mapping that can differ from clickTypes, e.g. the sticker button reports
     * PTS on a long press.
     */
    final Map<View, ControlType> longClickTypes = new HashMap<View, ControlType>();

    private TextSendListener textSendListener;
    private StickerSendListener stickerListener;

    /**
     * Package-visible so the subclass's text watcher can call it after every edit, including the
     * clear done by sendText.
     */
    TypingListener messageChangedListener;

    public ChatControls(Context context) {
        super(context);
    }

    public ChatControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface TypingListener {
        void onMessageChanged();
    }

    /**
     * Does nothing without a TextSendListener. Whitespace-only input is not sent, but non-empty
     * text goes out untrimmed, e.g. "  hi " keeps its spaces. The listener's boolean result is not
     * used and the field is cleared either way, which fires the text watcher again.
     */
    final void sendText() {
        if (textSendListener != null) {
            boolean hasText = !messageInput.getText().toString().trim().isEmpty();
            if (hasText) {
                textSendListener.onTextSend(messageInput.getText().toString());
                messageInput.setText("");
            }
        }
    }

    /**
     * Scans text for single characters from a fixed character class and compares the last char of
     * each match with the text's last char. Because matches is overwritten on every find, only the
     * final match decides the result. Empty or null text returns false. The pattern is compiled
     * anew on each call.
     */
    static boolean endsWithEmoji(String text) {
        boolean matches = false;
        if (!TextUtils.isEmpty(text)) {
            Pattern pattern = Pattern.compile("([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])");
            Matcher matcher = pattern.matcher(text);
            char emoji = text.charAt(text.length() - 1);
            while (matcher.find()) {
                matches = matcher.group().charAt(matcher.group().length() - 1) == emoji;
            }
        }
        return matches;
    }

    /**
     * Needs a click listener; without one, no panel opens either. A gallery or sticker click opens
     * its panel unless that panel is already up. The listener hears every click, repeats included,
     * with the mapped type, or null for an unmapped view.
     */
    final void onControlClick(View v) {
        if (clickListener != null) {
            ControlType control = clickTypes.get(v);
            if (control == ControlType.GALLERY && mode != PanelMode.MODE_GALLERY) {
                showGalleryPanel();
            } else if (control == ControlType.STICKER && mode != PanelMode.MODE_STICKERS) {
                showStickerPanel();
            }
            clickListener.onControlClick(control);
        }
    }

    /**
     * Only forwards the long-press mapping to the listener; it never opens or closes a panel.
     */
    final void onControlLongClick(View v) {
        if (longClickListener != null) {
            ControlType control = longClickTypes.get(v);
            longClickListener.onControlLongClick(control);
        }
    }

    public void setOnControlClickListener(CameraTapListener listener) {
        clickListener = listener;
    }

    public void setOnControlLongClickListener(CameraLongTapListener listener) {
        longClickListener = listener;
    }

    public void setOnTextSendListener(TextSendListener listener) {
        textSendListener = listener;
    }

    public void setOnOnStickerClickedListener(StickerSendListener listener) {
        stickerListener = listener;
    }

    public void setOnMessageChangedListener(TypingListener listener) {
        messageChangedListener = listener;
    }

    public interface StickerSendListener {
        void onStickerClicked(int packId, int stickerId);
    }

    public interface TextSendListener {
        boolean onTextSend(String text);
    }

    public interface CameraTapListener {

        void onControlClick(ControlType control);
    }

    public interface CameraLongTapListener {

        void onControlLongClick(ControlType control);
    }

    public enum ControlType {
        GALLERY,
        CAMERA,
        STICKER,
        PTS
    }

    /**
     * Holds one of the PanelMode constants and starts idle. It is public so the subclass's touch
     * handler and outside callers can read and change it.
     */
    public int mode = PanelMode.MODE_IDLE;

    /**
     * Define finite list of panel modes
     */
    public static final class PanelMode {
        protected PanelMode() {
            // avoid construction
        }

        /**
         * Plain int codes rather than an enum; mode is compared against them with ==.
         */
        public static final int MODE_IDLE     = 1;
        public static final int MODE_STICKERS = 2;
        public static final int MODE_GALLERY  = 3;
        public static final int MODE_TYPING   = 4;

        private static final int[] MODES = new int[] {
            MODE_IDLE,
            MODE_STICKERS,
            MODE_GALLERY,
            MODE_TYPING
        };
    }

    /**
     * Shows gallery panel and close sticker panel
     */
    public final void showGalleryPanel() {
        // The keyboard is hidden first so the panel replaces it on screen.
        ViewUtils.hideSoftKeyboard(messageInput);
        // A fresh panel is built on every call and gets the current contact, which is null unless
        // setContact ran earlier.
        GalleryPanel galleryPanel = GalleryPanel_.create(getContext());
        galleryPanel.setContact(mUiContact);
        // Clearing first keeps a single panel in the container, so a sticker panel that was
        // showing is dropped.
        bottomPanel.removeAllViews();
        bottomPanel.setVisibility(VISIBLE);
        bottomPanel.addView(galleryPanel);
        this.mode = PanelMode.MODE_GALLERY;
    }

    /**
     * Shows sticker panel and close gallery panel
     */
    public final void showStickerPanel() {
        ViewUtils.hideSoftKeyboard(messageInput);
        // The callback reads the stickerListener field at selection time, so a listener set after
        // the panel opened is still used.
        final StickerPanel stickerPanel = StickerPanel_.create(getContext(), new StickerPanel.StickerSelectionListener() {
            @Override
            public void onStickerSelected(StickerPack pack, Sticker sticker) {
                // With no sticker listener, even emoji are not inserted into the text.
                if (stickerListener != null) {
                    // Emoji stickers are typed rather than sent: the getImageUrl value is appended
                    // to the current input and the caret is moved to the end. The setText call
                    // also fires the text watcher.
                    if (sticker.getType() == Sticker.StickerType.TYPE_EMOJI) {
                        String newMessageText = messageInput.getText() + sticker.getImageUrl();
                        messageInput.setText(newMessageText);
                        messageInput.setSelection(messageInput.getText().length());
                    } else {
                        // the StickerPipe tab holds all its packs: each sticker goes out under its own
                        stickerListener.onStickerClicked(sticker instanceof StickerPipe ? ((StickerPipe) sticker).packId : pack.id, sticker.getId());
                    }
                }
            }
        });
        bottomPanel.removeAllViews();
        bottomPanel.setVisibility(VISIBLE);
        bottomPanel.addView(stickerPanel);
        this.mode = PanelMode.MODE_STICKERS;
    }

    /**
     * Hides sticker and gallery panel
     */
    public final void hidePanel() {
        // The container is hidden and emptied, and mode returns to idle.
        bottomPanel.setVisibility(GONE);
        bottomPanel.removeAllViews();
        this.mode = PanelMode.MODE_IDLE;
    }

    private UiContact mUiContact;

    /**
     * Read only when the gallery panel is built, so a new contact reaches the panel on the next
     * showGalleryPanel call.
     */
    public void setContact(UiContact contact) {
        this.mUiContact = contact;
    }

    /**
     * Closes the gallery and the sticker panel
     */
    public final void closePanels() {
        // Typing mode only closes the keyboard, panel modes remove the panel, and idle does
        // nothing. In each case mode ends as idle, and the typed text is left in place.
        if (this.mode == PanelMode.MODE_TYPING) {
            ViewUtils.hideSoftKeyboard(this.messageInput);
        } else if (this.mode == PanelMode.MODE_GALLERY
                || this.mode == PanelMode.MODE_STICKERS) {
            this.hidePanel();
        }

        this.mode = PanelMode.MODE_IDLE;
    }

    /**
     * Gets global rect of {@link #cameraButton} {@link View}
     */
    public Rect getCameraVisibleRect() {
        // getGlobalVisibleRect fills the rect with the visible part of the camera button in global
        // coordinates. Its boolean result is dropped.
        Rect rect = new Rect();
        cameraButton.getGlobalVisibleRect(rect);
        return rect;
    }
}
