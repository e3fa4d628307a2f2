package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

/**
 * Stand-in for the Zopim chat SDK's chat screen (no package registry here serves that SDK): a plain
 * chat screen that says which account key it was started with and lists what the user sends.
 */
public class ZopimChatActivity extends Activity {

    private TextView transcript;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Chat");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView header = new TextView(this);
        header.setText("Chat account key: " + ZopimChat.getAccountKey());
        root.addView(header);

        transcript = new TextView(this);
        transcript.setText("");
        root.addView(transcript, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        input = new EditText(this);
        input.setHint("Message");
        root.addView(input);

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    transcript.append("You: " + text + "\n");
                    input.setText("");
                }
            }
        });
        root.addView(send);

        setContentView(root);
    }
}
