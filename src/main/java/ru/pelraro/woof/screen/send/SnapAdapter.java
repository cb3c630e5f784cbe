/*
 * List screen that holds a single row for the current user's story and falls back to a shared
 * placeholder when there is none. onAttached builds the row and subscribes to story events, and
 * onDetached unregisters. refreshSnap wraps the snap in an anonymous ChatItem at index 0, and
 * addSnapItem swaps it in as the only row. The row's checked state reads the adapter's field each
 * time it is asked.
 */
package ru.pelraro.woof.screen.send;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.adapter.BaseListScreen;
import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.dao.SnapStory;
import ru.pelraro.woof.screen.snap.PlaceholderSnapItem;
import ru.pelraro.woof.screen.snap.SnapItem;

public class SnapAdapter
  extends BaseListScreen<ChatItem<SnapItem>>
{
  /**
   * Used whenever getCurrentUserSnap returns null.
   */
  static final SnapItem placeholderSnap = new PlaceholderSnapItem();
  ProfileStore profileController;
  /**
   * Read live by the row's isChecked, so changing it affects the current row without rebuilding
   * it.
   */
  boolean checked = true;
  /** The one row, which shows the current story. */
  ChatItem<SnapItem> selectedItem;
  SnapDaoController storyController;
  /**
   * Kept so onDetached can unregister; null while not attached.
   */
  private Subscription storyListenerRegistration;
  
  SnapAdapter() {}
  
  @Override
  protected final void onAttached()
  {
    super.onAttached();
    // The first row is built before subscribing.
    refreshSnap();
    this.storyListenerRegistration = this.storyController.subscribeStories(new SnapDaoController.SnapEventListener()
    {
      @Override
      public void onStoriesChanged() {}
      
      @Override
      public void onStoryUpdated(SnapStory paramAnonymousSnapStory)
      {
        Profile localProfile = SnapAdapter.this.profileController.getProfile();
        // Only events for the logged-in user's own story trigger a refresh; with no profile, or for
        // a story no longer stored (null), events are ignored.
        if ((localProfile != null) && paramAnonymousSnapStory != null && (paramAnonymousSnapStory.sn.equals(localProfile.credentials.getLogin()))) {
          SnapAdapter.this.refreshSnap();
        }
      }
    });
  }
  
  /**
   * Every refresh replaces the one row.
   */
  void addSnapItem(ChatItem<SnapItem> paramChatItem)
  {
    selectedItem = paramChatItem;
    LoadResult<ChatItem<SnapItem>> row = new LoadResult<>(1);
    row.add(paramChatItem);
    // setAll with a one-element result leaves just this row.
    setAll(row);
  }
  
  void refreshSnap()
  {
    SnapItem localSnapItem = this.storyController.getCurrentUserSnap();
    if (localSnapItem == null) {
      localSnapItem = placeholderSnap;
    }
    // Final copy so the anonymous ChatItem can capture it.
    final SnapItem snap = localSnapItem;
    addSnapItem(new ChatItem()
    {
      @Override
      public Object getData()
      {
        return snap;
      }
      
      @Override
      public int getIndex()
      {
        return 0;
      }
      
      @Override
      public boolean isChecked()
      {
        return SnapAdapter.this.checked;
      }
    });
  }
  
  @Override
  protected final void onDetached()
  {
    super.onDetached();
    // The null check and reset make a second onDetached do nothing.
    if (this.storyListenerRegistration != null)
    {
      this.storyListenerRegistration.unregister();
      this.storyListenerRegistration = null;
    }
  }
}
