package ru.pelraro.jproto.wim.dto.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.response.AvatarUploadResponse;

/**
 * Uploads an avatar as raw JPEG bytes to "expressions/upload". The image goes out as the HTTP
 * body, while the type, livechat and t fields are available to the request builder for the query
 * string. Values come from a Builder whose self-referencing type parameter lets subclass builders
 * return their own type.
 */
public class AvatarUploadRequest extends ApiBasedRequest<AvatarUploadResponse> {
    private final String type = "largeBuddyIcon";
    private final transient byte[] data;
    private final Integer livechat;
    private final String t;

    /**
     * Protected, so instances are created only through subclasses such as the cropped variant.
     */
    protected AvatarUploadRequest(Builder builder) {
        super("expressions/upload");
        this.data = builder.jpeg;
        this.livechat = builder.liveChat;
        this.t = builder.conferenceId;
    }

    /**
     * Returns a body that writes the whole byte array each time it is written, labelled with the
     * media type image/jpg.
     */
    @Override
    public final RequestBody createRequest(WimNetwork wimNetwork) {
        return new RequestBody() {
            @Override
            public final MediaType contentType() {
                return MediaType.parse("image/jpg");
            }

            @Override
            public final void writeTo(BufferedSink sink) throws IOException {
                sink.write(data);
            }
        };
    }

    /**
     * Collects the image bytes and the optional live-chat flag and conference id, and serves as
     * the base for subclass builders.
     */
    public static class Builder<T extends Builder<T>>{
        private final byte[] jpeg;
        public Integer liveChat;
        private String conferenceId;

        public Builder(byte[] bytes) {
            this.jpeg = bytes;
        }
    }
}
