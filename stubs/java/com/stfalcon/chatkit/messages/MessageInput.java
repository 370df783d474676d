// Stand-in for ChatKit (com.stfalcon.chatkit, not served by Maven): a small working replacement written from the app's callers.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A text field with an attach and a send button; send hands the text to the InputListener and clears it when accepted. */
public class MessageInput extends LinearLayout {

    private final EditText inputEditText;
    private final Button attachmentButton;
    private final Button sendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean typing;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        attachmentButton = new Button(context);
        attachmentButton.setText("+");
        attachmentButton.setVisibility(GONE);
        inputEditText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText(android.R.string.ok);
        addView(attachmentButton);
        addView(inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton);
        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
        sendButton.setOnClickListener(v -> {
            if (inputListener != null && inputListener.onSubmit(inputEditText.getText())) inputEditText.setText("");
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Typing stops here only when the field becomes empty, unlike ChatKit, which also
            // reports it after a pause in typing.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (typingListener != null && typing != s.length() > 0) {
                    typing = s.length() > 0;
                    if (typing) typingListener.onStartTyping(); else typingListener.onStopTyping();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    /**
     * A text Button here, unlike ChatKit, whose send button is an ImageButton.
     */
    public Button getButton() {
        return sendButton;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
        // The attach button shows whenever a listener is set here, unlike ChatKit, where a layout
        // attribute decides it.
        attachmentButton.setVisibility(attachmentsListener == null ? GONE : VISIBLE);
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
