/*
 * Passes each page the badge pager binds to every EditorViewListener through the editor's listener
 * proxy, so listeners get badge pages through the same callback as filter pages.
 */
package ru.pelraro.woof.editor.containers;

import ru.pelraro.woof.editor.swipe.SwipeItem;
import ru.pelraro.woof.pager.PageBoundListener;
import ru.pelraro.woof.pager.PageView;

public final class BadgePageBoundForwarder implements PageBoundListener {
  final EditorView editorView;

  public BadgePageBoundForwarder(final EditorView view) {
    editorView = view;
  }

  @Override
  public final void onPageBound(PageView pageView, Object object) {
    // The pager hands over an untyped item; it is cast to SwipeItem, and any other type fails
    // here.
    final SwipeItem swipeItem = (SwipeItem) object;
    final EditorView.EditorViewListener editorViewListener = editorView.listeners.getProxy();
    editorViewListener.onPageBound(pageView, swipeItem);
  }
}
