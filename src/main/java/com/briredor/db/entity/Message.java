/*
 * A push message held in three forms: a database row built through the full constructor, a Gson
 * object whose trade and game ids come from snake_case keys, and a Parcelable passed between
 * screens. Every field has a getter and a setter, so one instance can be filled, stored and passed
 * on. The Parcel format writes the fields in declaration order, with a presence byte in front of
 * the id.
 */
package com.briredor.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 推送消息实体 (table "MESSAGE", see MessageDao). Also passed to MessageDetailActivity as the
 * Parcelable extra "message".
 */
public class Message implements Parcelable {

    /**
     * A boxed Long so the id may be null, a case the Parcel code keeps intact rather than turning
     * it into zero.
     */
    private Long id;
    private String title;
    private String message;
    private String time;
    /**
     * type and category are plain ints, so when Gson finds no key for them they stay 0.
     */
    private int type;
    private int category;
    private String url;
    private String image;
    @SerializedName("trade_id")
    private String tradeId;
    @SerializedName("game_id")
    private String gameId;

    /**
     * Arguments in MessageDao's column order.
     */
    public Message(Long id, String title, String message, String time, int type, int category, String url,
            String image, String tradeId, String gameId) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.time = time;
        this.type = type;
        this.category = category;
        this.url = url;
        this.image = image;
        this.tradeId = tradeId;
        this.gameId = gameId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Message(Parcel in) {
        // The id travels as a flag byte followed by the value, so a null id reads back as null.
        this.id = in.readByte() == 0 ? null : in.readLong();
        this.title = in.readString();
        this.message = in.readString();
        this.time = in.readString();
        this.type = in.readInt();
        this.category = in.readInt();
        this.url = in.readString();
        this.image = in.readString();
        this.tradeId = in.readString();
        this.gameId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Worked example: id 42 writes byte 1 and then the long 42; a null id writes only byte 0
        // and no long, which is why the reader must test the byte before calling readLong.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // From here on the order must match the reading constructor exactly; a Parcel carries no
        // field names, so a swap would silently put, say, the url into the image.
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.time);
        dest.writeInt(this.type);
        dest.writeInt(this.category);
        dest.writeString(this.url);
        dest.writeString(this.image);
        dest.writeString(this.tradeId);
        dest.writeString(this.gameId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a Message from a Parcel through this creator, so it must stay a public
     * static final field named CREATOR.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
