/*
 * Adds a crop rectangle to the avatar upload: a builder collects the image bytes and the x, y,
 * width and height values, and build() creates the request, whose constructor copies them into the
 * fields x, y, w and h next to the inherited upload fields.
 */
package ru.pelraro.jproto.wim.dto.request;

public class CroppedAvatarUploadRequest extends AvatarUploadRequest {
    private final int x;
    private final int y;
    private final int w;
    private final int h;

    /**
     * If crop() was never called, all four values stay at the int default of 0.
     */
    protected CroppedAvatarUploadRequest(Builder builder) {
        super(builder);
        this.x = builder.x;
        this.y = builder.y;
        this.w = builder.width;
        this.h = builder.height;
    }

    public static class Builder extends AvatarUploadRequest.Builder<Builder>{
        private int x;
        private int y;
        private int width;
        private int height;

        public Builder(byte[] bytes) {
            super(bytes);
        }

        /**
         * Stores the rectangle and returns the same builder for chaining, for example crop(10, 20,
         * 100, 100) and then build().
         */
        public final Builder crop(int x, int y, int width, int height){
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public final CroppedAvatarUploadRequest build(){
            return new CroppedAvatarUploadRequest(this);
        }
    }
}
