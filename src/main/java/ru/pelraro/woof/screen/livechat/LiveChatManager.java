/*
 * Drives the creation of a live chat and passes its updates on to listeners. setPhotoDraft builds
 * a draft, and submit then asks for the location, uploads the draft's avatar if there is one, and
 * sends the create-chat request with the upload's id and any location found. Incoming chat events
 * are written to the recents store in one edit and then reported as a sender change. Listeners
 * added through addListener get the current ChatInfo2 at once, and later get the onUpdated and
 * onSenderChanged calls, which subclasses may override to choose the thread these run on.
 */
package ru.pelraro.woof.screen.livechat;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.robusto.RobustoCallback;
import ru.pelraro.jproto.robusto.methods.CreateChat;
import ru.pelraro.jproto.wim.WimResponse;
import ru.pelraro.jproto.wim.dto.request.CroppedAvatarUploadRequest;
import ru.pelraro.jproto.wim.dto.response.AvatarUploadResponse;
import ru.pelraro.jproto.wim.dto.response.events.ChatEventData;
import ru.pelraro.woof.chat.MemberRole;
import ru.pelraro.woof.controller.profile.Profile;
import ru.pelraro.woof.controller.profile.ProfileStore;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.editor.LocationCallback;
import ru.pelraro.woof.editor.LocationFinder;
import ru.pelraro.woof.util.BitmapUtils;

public class LiveChatManager
{
    /**
     * Callbacks fired through the listeners proxy; in this class onChatInfoChanged is only called
     * from addListener.
     */
    public static interface ChatListener
    {
        public void onChatInfoChanged(ChatInfo2 info);

        public void onUpdated();

        public void onSenderChanged(String sender);
    }

    /**
     * These collaborators start null and must be assigned before any method that uses them runs;
     * MainThreadLiveChatManager assigns all four.
     */
    ProtoClient protoController;

    RecentsController recentsController;

    ProfileStore profileController;

    LocationFinder editorController;

    /**
     * setChatTitle needs this to be non-null, while addListener skips the replay when it is null.
     */
    public ChatInfo2 chatInfo;

    /**
     * Created lazily by setPhotoDraft when no draft exists yet.
     */
    public ChatDraft chatDraft;

    public final Broadcaster<ChatListener> listeners = new ListenerList<>( ChatListener.class );

    /**
     * Holds the id returned by the latest createChat request; each new request overwrites it.
     */
    public final AtomicReference<String> createdChatId = new AtomicReference<>();

    final void createChat( String avatarId, final ChatDraft draft, CreateChat.Geo geo )
    {
        final CreateChat.RequestParams params = new CreateChat.RequestParams();

        params.name = draft.name;
        params.avatarId = avatarId;
        params.live = true;

        // Each draft member is sent by its recent's sn, and an empty member list gives an empty
        // list, not null.
        List<CreateChat.Member> list = new ArrayList<>( draft.members.size() );
        for ( UiRecent r : draft.members )
        {
            list.add( new CreateChat.Member( r.recent.sn ) );
        }

        params.members = list;
        params.geo = geo;
        // The chat is always created live and private, with no age restriction, control or join
        // moderation, and new members get the plain member role.
        params.isPublic = false;
        params.ageRestriction = false;
        params.controlled = false;
        params.defaultRole = MemberRole.member.name();
        params.joinModeration = false;

        // Stores the value returned by createChat right away, before the callback fires; the
        // callback body ignores the result itself.
        // The request may be sent on this thread, and its chat event read on another before
        // createChat returns: ProtoClient reads the id under this lock, so it waits for it.
        synchronized ( createdChatId )
        {
            createdChatId.set( protoController.createChat( params, new RobustoCallback()
            {
                @Override
                public void onResult( Object result )
                {
                }

                @Override
                public void onFinished( boolean success )
                {
                    // Listeners are told when the request finishes whether or not it succeeded, so
                    // the UI refreshes after a failure too.
                    onUpdated();
                }
            } ) );
        }
    }

    /**
     * Keeps the cropped photo chosen for the chat being created; it is uploaded as the chat's
     * avatar when the chat is made.
     */
    public final void setPhotoDraft( Bitmap photo, Rect rect )
    {
        // Starts a draft if none exists, so a photo can be picked before anything else is set.
        if ( chatDraft == null )
        {
            chatDraft = new ChatDraft();
        }
        chatDraft.avatar = photo;
        chatDraft.rect = rect;
        onUpdated();
    }

    /**
     * Creates the chat of a draft: with the current location when one is found, the draft's
     * avatar is uploaded first if it has one, then the chat is created.
     */
    final void submit( final ChatDraft draft )
    {
        // Both branches take the same upload-then-create path; only the geo differs, and it is
        // null when no location is available.
        editorController.requestLocation( new LocationCallback()
        {
            @Override
            public void onLocationUnavailable()
            {
                uploadAvatarAndCreateChat( draft, null );
            }

            @Override
            public void onLocationChanged( android.location.Location location )
            {
                uploadAvatarAndCreateChat( draft, new CreateChat.Geo( location.getLatitude(), location.getLongitude() ) );
            }
        } );
    }

    public final void setChatTitle( String title )
    {
        // Changes the title in place without notifying listeners, and throws NullPointerException
        // if chatInfo was never set.
        chatInfo.title = title;
    }

    public final Subscription addListener( LiveChatManager.ChatListener listener )
    {
        // A new listener first gets the current info synchronously, before it is subscribed, so it
        // sees state that was set earlier.
        if ( chatInfo != null )
        {
            listener.onChatInfoChanged( chatInfo );
        }

        return listeners.subscribe( listener );
    }

    public void onUpdated()
    {
        listeners.getProxy().onUpdated();
    }

    void onSenderChanged( String sender )
    {
        listeners.getProxy().onSenderChanged( sender );
    }

    final String buildTitle( List<UiRecent> members )
    {
        int num = members.size();

        StringBuilder builder = new StringBuilder();

        Profile profile = profileController.getProfile();

        // The user's nickname leads only when there are members and a profile is loaded; with no
        // profile, the first member starts the list without a leading comma.
        if ( profile != null && members.size() > 0 )
        {
            builder.append( profile.nickname );
        }

        for ( int i = 0; i < num; i++ )
        {
            if ( builder.length() > 0 )
            {
                builder.append( ", " );
            }

            builder.append( members.get( i ).getName() );
        }

        String title = builder.toString();

        // The title is cut to 32 characters, possibly in the middle of a name: nickname "Ann" with
        // members "Bob" and "Cy" gives "Ann, Bob, Cy" (12 characters, kept whole), and no members
        // gives an empty title.
        return title.length() > 32 ? title.substring( 0, 32 ) : title;
    }

    public void onChatEvent( ChatEventData event )
    {
        // The event is applied to recents and to chat sessions within one editor, and both are
        // committed before listeners hear of the sender.
        RecentsController.RecentsEditor d = recentsController.edit();

        d.applyChatEvent( event );

        d.editChatSessions().applyEvent( event );

        d.commit();

        onSenderChanged( event.sender );
    }

    // Uploads the draft's avatar, if any, and then creates the chat with it
    private void uploadAvatarAndCreateChat( final ChatDraft draft, final CreateChat.Geo geo )
    {
        // Without an avatar the upload step is skipped, and the chat is created with a null avatar
        // id.
        if ( draft.avatar == null )
        {
            createChat( null, draft, geo );
        }
        else
        {
            // The bitmap is JPEG-encoded at quality 80 and flagged as a live-chat avatar.
            CroppedAvatarUploadRequest.Builder builder = new CroppedAvatarUploadRequest.Builder( BitmapUtils.toJpegBytes( draft.avatar, 80 ) );
            builder.liveChat = 1;

            if ( draft.rect != null )
            {
                // The crop is given as left, top, width and height; with no rect, no crop is set
                // on the request.
                builder.crop( draft.rect.left, draft.rect.top, draft.rect.width(), draft.rect.height() );
            }

            protoController.sendRequestWithResult( builder.build(), new ProtoClient.ProtoCallback<AvatarUploadResponse>()
            {
                @Override
                public final void onResponse( AvatarUploadResponse wimResponse )
                {
                    AvatarUploadResponse res = wimResponse;
                    // The uploaded avatar's id becomes the new chat's avatar.
                    createChat( res.id, draft, geo );
                }

                @Override
                public final void onError2()
                {
                    // A failed upload creates no chat, and listeners only get an update.
                    onUpdated();
                }
            } );
        }
    }

    /**
     * Data for a chat that is not yet created; members defaults to an empty immutable list, so the
     * create path never sees null.
     */
    public static final class ChatDraft
    {
        String name;

        List<UiRecent> members = Collections.emptyList();

        boolean live;

        /** Set by the first send, so the chat is created once. */
        boolean submitted;

        public Bitmap avatar;

        /**
         * The Crop rectangle.
         */
        public Rect rect;
    }
}
