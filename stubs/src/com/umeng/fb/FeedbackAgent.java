// Stand-in for Umeng's feedback service, which no registry here serves: a plain form whose send
// button logs the text, as there is no feedback server to take it.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        final EditText text = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(text)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only logged here, whereas Umeng's agent sends the feedback to its
                        // server.
                        Log.i("FeedbackAgent", "feedback: " + text.getText());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
