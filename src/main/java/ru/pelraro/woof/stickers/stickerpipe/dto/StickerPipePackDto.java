/*
 * Gson model of a sticker pack as the service returns it, mapping snake_case keys such as pack_id,
 * updated_at and main_icon onto fields. Only id, name and stickers are public; the other fields
 * are read here only by toString. The collections stay immutable empty ones when their key is
 * absent.
 */
package ru.pelraro.woof.stickers.stickerpipe.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.woof.util.Gsonable;

public class StickerPipePackDto implements Gsonable {

    @SerializedName("pack_id")
    public int id;

    private String title;

    private String description;

    @SerializedName("updated_at")
    private String lastModifyDate;

    @SerializedName("pack_name")
    public String name;

    public List<StickerPipeDto> stickers = Collections.emptyList();

    @SerializedName("user_status")
    private String userStatus;

    @SerializedName("main_icon")
    private Map<String, String> mainIconLinks = Collections.emptyMap();

    @SerializedName("tab_icon")
    private Map<String, String> tabIconLinks = Collections.emptyMap();


    /**
     * Builds debug text that shows stickers as a count: three entries print as stickers=3 item(s),
     * and a null list prints null instead of throwing.
     */
    @Override
    public String toString() {
        return "PipeStickerPack{" +
                "id = " + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", lastModifyDate='" + lastModifyDate + '\'' +
                ", name='" + name + '\'' +
                ", stickers=" + (stickers != null ? stickers.size() + " item(s)" : "null") +
                ", userStatus='" + userStatus + '\'' +
                ", mainIconLinks=" + mainIconLinks +
                ", tabIconLinks=" + tabIconLinks +
                '}';
    }
}
