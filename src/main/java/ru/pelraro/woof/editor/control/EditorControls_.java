/*
 * Subclass that inflates the editor button row into itself, binds the seven ImageButton fields by
 * id and wires their clicks. Each constructor registers it with its own OnViewChangedNotifier, and
 * the first onFinishInflate inflates the layout and triggers onViewChanged. Sticker, draw and
 * arrowBack change the mode before telling listeners, so a listener reading getMode sees the new
 * mode. Text, back, undo and audio only report the action.
 */
package ru.pelraro.woof.editor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditorControls_
        extends EditorControls
        implements HasViews, OnViewChangedListener {


    /**
     * Keeps the layout from being inflated and bound a second time.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();


    public EditorControls_(Context context) {
        super(context);
        init_();
    }

    public EditorControls_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EditorControls_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflation must come before the notification so the id lookups find the buttons.
            inflate(getContext(), R.layout.editor_controls, this);
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in as the current one only for the registration call, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null and its click unwired. The superclass's mode methods
        // expect all seven buttons to be present.
        stickerButton = ((ImageButton) hasViews.internalFindViewById(R.id.sticker));
        textButton = ((ImageButton) hasViews.internalFindViewById(R.id.text));
        audioButton = ((ImageButton) hasViews.internalFindViewById(R.id.audio));
        arrowBackButton = ((ImageButton) hasViews.internalFindViewById(R.id.arrow_back));
        undoButton = ((ImageButton) hasViews.internalFindViewById(R.id.undo));
        drawButton = ((ImageButton) hasViews.internalFindViewById(R.id.draw));
        backButton = ((ImageButton) hasViews.internalFindViewById(R.id.back));
        if (textButton != null) {
            textButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Text leaves the mode to the listeners: the editor starts editing from a
                    // normal mode and cycles the text style when already in text mode.
                    listeners.getProxy().onAction(EditorControls_.this, EditorControls.EditorControlType.text);
                }
            }
            );
        }
        if (backButton != null) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Back only reports the action. Unlike arrowBack, it does not change the mode.
                    listeners.getProxy().onAction(EditorControls_.this, EditorControls.EditorControlType.back);
                }
            }
            );
        }
        if (stickerButton != null) {
            stickerButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The mode is set before notifying, so listeners see sticker mode already
                    // applied with the other tools dimmed.
                    setMode(EditorControls.EditorMode.sticker);
                    listeners.getProxy().onAction(EditorControls_.this, EditorControls.EditorControlType.sticker);
                }
            }
            );
        }
        if (undoButton != null) {
            undoButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Undo only reports the action, and what it undoes is up to the listeners.
                    listeners.getProxy().onAction(EditorControls_.this, EditorControls.EditorControlType.undo);
                }
            }
            );
        }
        if (drawButton != null) {
            drawButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Entering draw hides the other tools before listeners are told.
                    setMode(EditorControls.EditorMode.draw);
                    listeners.getProxy().onAction(EditorControls_.this, EditorControls.EditorControlType.draw);
                }
            }
            );
        }
        if (audioButton != null) {
            audioButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Audio does not switch between audioOn and audioOff here. Listeners decide
                    // the next mode.
                    listeners.getProxy().onAction(EditorControls_.this, EditorControls.EditorControlType.audio);
                }
            }
            );
        }
        if (arrowBackButton != null) {
            arrowBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Returns to the saved normal mode first, so listeners handling arrowBack
                    // already see defaultMode, audioOn or audioOff.
                    resetMode();
                    listeners.getProxy().onAction(EditorControls_.this, EditorControls.EditorControlType.arrowBack);
                }
            }
            );
        }
    }
}
