/*
 * Immutable record of one stored message: the constructor sets all five fields at once and only
 * getters follow, so a Message is built whole and never changed afterwards.
 */
package com.telvivo.anxincircle.android.db.model;

/**
 * A locally stored hardware message: type 1 battery, 2 safe distance; create_time in epoch ms.
 */
public class Message {

    /**
     * id is only carried here; nothing in this class checks it for range or uniqueness.
     */
    private int id;
    private int type;
    private String title;
    private String content;
    private long create_time;

    public Message(int id, int type, String title, String content, long create_time) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.content = content;
        this.create_time = create_time;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }
}
