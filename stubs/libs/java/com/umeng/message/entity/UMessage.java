package com.umeng.message.entity;

import java.util.HashMap;

// Stand-in for the Umeng push SDK: a small working replacement with only the members this app calls.

/** One push message. */
public class UMessage {
    /** "custom" for a message that is handed to the app only; anything else shows a notification. */
    public String display_type;
    public String title;
    public String text;
    public String custom;
    public HashMap<String, String> extra;
}
