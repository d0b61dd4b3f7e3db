/*
 * Lets the user write a reply to a product comment, which is handed in through the static comment
 * field, and posts it to the web service. onCreate picks a layout, then initViews finds the
 * widgets and wires the send button, and fillViews sets translated labels and hides the name
 * fields for logged-in commenters. The send button calls sendReply, which issues an
 * "add_product_comments" request. handleResponse routes the answer to handleReplyResponse, which
 * either reports errors or returns the result to the caller and closes the page.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jamedad.R;

import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

import java.util.HashMap;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import app.ui.WebServiceClient;

public class ReplyProductCommentActivity extends BaseActivity {

    /**
     * Static so the caller can set it before starting the activity; onCreate closes the page at
     * once if it is still null, and every other method assumes it is set.
     */
    static Productcomments.GetProductCommentsData comment;

    private EditText textBoxTo, textBoxContent, textBoxCustomerName;
    private TextView labelTo, labelContent, labelCustomerName;

    /**
     * Builds the POST fields from the target comment's ids and the typed reply.
     */
    private void sendReply() {
        final HashMap<String, String> data = new HashMap<>();
        data.put("id_product", String.valueOf(comment.id_product));
        data.put("id_product_comment", String.valueOf(comment.id_product_comment));
        data.put("content", textBoxContent.getText().toString());
        // The name is sent only when logged is 0. fillViews hides the name box only when logged is
        // 1, so any other value shows the box but leaves its text out of the request.
        if (comment.logged == 0)
            data.put("customer_name", textBoxCustomerName.getText().toString());

        // The answer comes back through handleResponse under the same action name.
        currentRequest = WebServiceClient.requestWithProgress(this, "add_product_comments", data);
    }

    private void initViews() {
        labelTo = findViewById(R.id.replyProductCommentLabelTo);
        labelContent = findViewById(R.id.replyProductCommentLabelContent);
        labelCustomerName = findViewById(R.id.replyProductCommentLabelCustomerName);
        textBoxTo = findViewById(R.id.replyProductCommentTextBoxTo);
        textBoxContent = findViewById(R.id.replyProductCommentTextBoxContent);
        textBoxCustomerName = findViewById(R.id.replyProductCommentTextBoxCustomerName);
        Button buttonSendReply = findViewById(R.id.replyProductCommentButtonAdvance);
        buttonSendReply.setText(comment.translate("Send reply"));
        ViewStyler.styleButton(buttonSendReply, true);
        buttonSendReply.setOnClickListener(this::onSendClicked);
    }

    private void onSendClicked(View view) {
        sendReply();
    }

    private void fillViews() {
        UiHelper.setTextWithDefaultColor(labelTo, comment.translate("Reply to"));
        UiHelper.setTextWithDefaultColor(labelContent, comment.translate("Reply"));
        textBoxTo.setText(comment.reply_to);
        if (comment.logged == 1) {
            labelCustomerName.setVisibility(View.GONE);
            textBoxCustomerName.setVisibility(View.GONE);
        } else
            UiHelper.setTextWithDefaultColor(labelCustomerName, comment.translate("Your name"));
    }

    /**
     * Errors can arrive at two levels: the outer response flag and the flag inside data. Each is
     * shown with displayErrors. If the JSON cannot be decoded, or has no error flag and no data,
     * the code falls through to operationFailed.
     */
    private void handleReplyResponse(String response) {
        Productcomments.AddProductCommentsResponse addProductCommentsResponse = ToolsCore.jsonDecode(response, Productcomments.AddProductCommentsResponse.class);
        if (addProductCommentsResponse != null) {
            if (addProductCommentsResponse.hasError) {
                ToolsCore.displayErrors(this, addProductCommentsResponse.errors);
                return;
            }
            if (addProductCommentsResponse.data != null) {
                if (!addProductCommentsResponse.data.hasError) {
                    // Success...
                    Intent resultIntent = new Intent();
                    // The caller gets the decoded data again as JSON in the "data" extra, along
                    // with RESULT_OK.
                    resultIntent.putExtra("data", ToolsCore.jsonEncode(addProductCommentsResponse.data));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // Errors occurred!
                    ToolsCore.displayErrors(this, addProductCommentsResponse.data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (comment == null) {
            finish();
            return;
        }

        UiHelper.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_reply_product_comment_custom);
            applyPageHeader(ThemedActivity.PageType.Other, comment.translate("Write a reply"));
        } else {
            setContentView(R.layout.activity_reply_product_comment);
            UiHelper.setupToolbar(this, comment.translate("Write a reply"));
        }

        // initViews must run first because fillViews writes to the fields it assigns.
        initViews();
        fillViews();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class rejects the response, it is not handled here and false is passed on.
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        if ("add_product_comments".equals(action))
            handleReplyResponse(response);

        return true;
    }
}
