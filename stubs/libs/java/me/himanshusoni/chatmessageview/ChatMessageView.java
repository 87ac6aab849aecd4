package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the chat-bubble layout of the unserved chatmessageview library: a plain frame that
 * holds one chat row. The app only uses it as a row's root view and sets a long-click listener.
 */
public class ChatMessageView extends FrameLayout {

    public ChatMessageView(Context context) {
        super(context);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
