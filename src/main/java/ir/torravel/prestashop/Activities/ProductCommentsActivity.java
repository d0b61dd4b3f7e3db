/*
 * Shows a product's reviews, fetched from a web service, with a summary card that holds the info
 * text and average rating. It also lets the user add a review, reply to one, report one and vote
 * on one. onCreate reads the product id and title from the intent, picks a layout, binds views and
 * sends "get_product_comments". handleResponse routes each reply by action; a valid comments reply
 * is kept in commentsResponse and drawn by renderPage. Report and vote replies patch one comment
 * in that stored list and redraw its row, while add and reply results arrive in onActivityResult
 * and are spliced into the list. The methods that read commentsResponse.data assume a comments
 * reply has already been accepted.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import adapters.CommentListAdapter;

import app.ui.BaseActivity;
import app.ui.WebServiceClient;
import app.ui.UiHelper;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ProductCommentsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CommentListAdapter commentsAdapter;
    private ViewGroup commentsContainer;

    private TextView infoLabel;
    private CardView infoContainer;
    private SimpleRatingBar ratingAverage;
    /**
     * Last accepted comments reply. Its comments list is handed to the adapter in setupList, and
     * every later edit to that list is followed by an adapter notify call.
     */
    private Productcomments.GetProductCommentsResponse commentsResponse;
    private String title;
    /**
     * Stays null unless renderPage finds the button for add style 1 or 2, which is why the
     * empty-state overrides check it for null.
     */
    private Button addButton;
    /**
     * Defaults to 0 when the extra is missing, and the request is still sent with that id.
     */
    private int productId;

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, title stays null and productId stays 0.
        if (intent == null)
            return;
        title = intent.getStringExtra("title");
        productId = intent.getIntExtra("id_product", 0);
    }

    /**
     * In the custom-layout path setPage has already run both binds, so they run a second time
     * here.
     */
    private void setupViews() {
        bindViews();
        bindCommonViews();
    }

    private void loadComments() {
        // When offline, no request is sent and the retry empty state is shown instead.
        // onEmptyButtonClick then calls this method again from that button.
        if (WebServiceClient.isOffline(this)) {
            showEmptyWithRetry(Tr.trans("Please check your internet connection."));
            return;
        }

        // Hides the content and any empty state and shows the spinner until the reply arrives;
        // renderPage hides the spinner and shows the container again.
        commentsContainer.setVisibility(View.GONE);
        hideEmptyContainer();
        showProgressBar();

        HashMap<String, String> params = new HashMap<>();
        params.put("id_product", String.valueOf(productId));

        // Sent without a progress dialog, since the page's own spinner is showing; the reply comes
        // back through handleResponse under this action name.
        currentRequest = WebServiceClient.requestSilently(this, "get_product_comments", params);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.commonRecyclerView);
        commentsContainer = findViewById(R.id.productCommentsContainer);
        // progressBar is a base-class field, and renderPage hides it once the list is drawn.
        progressBar = findViewById(R.id.commonProgressBar);
        infoContainer = findViewById(R.id.productCommentsInfoContainer);
        ratingAverage = findViewById(R.id.productCommentsRatingAverage);

        infoLabel = findViewById(R.id.productCommentsLabelInfo);

        UiHelper.applyDefaultTextColor(infoLabel);

        ViewStyler.styleCard(infoContainer);
    }

    /**
     * Replaces a null comments list with an empty one, so the size check in renderPage and the
     * later splicing never see null. Each call builds a new adapter, so a reload after a retry
     * shows only the new reply's comments.
     */
    private void setupList() {
        if (commentsResponse.data.comments == null)
            commentsResponse.data.comments = new ArrayList<>();
        commentsAdapter = new CommentListAdapter(this, commentsResponse.data, commentsResponse.data.comments);

        recyclerView.setAdapter(commentsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void updateInfoVisibility() {
        // The card is hidden only when both values are blank: info "" with average 0 hides it,
        // while info "" with average 4 shows an empty label and a rating of 4.
        if (ToolsCore.isNullOrEmpty(commentsResponse.data.info) && commentsResponse.data.averageTotal == 0) {
            infoContainer.setVisibility(View.GONE);
            return;
        }
        infoLabel.setText(commentsResponse.data.info);
        ratingAverage.setRating(commentsResponse.data.averageTotal);
        infoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideEmptyContainer() {
        super.hideEmptyContainer();

        // Restores the info card, list and add button that showEmptyContainer hides; the info card
        // is made visible whatever its content.
        infoContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        if (addButton != null)
            addButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyContainer() {
        super.showEmptyContainer();

        infoContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (addButton != null)
            addButton.setVisibility(View.GONE);
    }

    @Override
    protected void bindCommonViews() {
        super.bindCommonViews();
        // The empty-state button's meaning depends on viewState; see onEmptyButtonClick.
        emptyButton.setOnClickListener(this::onEmptyButtonClick);
    }

    @Override
    protected void setPage(ThemedActivity.PageType page) {
        // Uses title, so readIntentExtras must run before this method; the collapsing toolbar is
        // then padded by twice the action bar height.
        super.setPageHeader(page, title, "product_comments");
        bindViews();
        bindCommonViews();

        findViewById(R.id.collapsingToolbarLayout).setPadding(0, UiHelper.getActionBarHeight() * 2, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiHelper.applyRtlLocale(this);
        // Must come before the layout branch, because both setPage and setupToolbar use title.
        readIntentExtras();

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_product_comments_custom);
            setPage(ThemedActivity.PageType.Other);
        } else {
            setContentView(R.layout.activity_product_comments);
            UiHelper.setupToolbar(this, title);
        }

        setupViews();
        loadComments();
    }

    private void renderPage() {
        // button_add_style selects where the add entry appears: 0 puts it in the toolbar, 1 gives
        // the separate add button, and 2 gives both; any other value shows neither. The toolbar
        // button gets a translated caption only in the custom app and null otherwise.
        if (commentsResponse.data.button_add_style == 0 || commentsResponse.data.button_add_style == 2) {
            CustomButton button = findViewById(R.id.toolbarButton1);
            String caption = G.isCustomApp() ? commentsResponse.data.translate("Write a review") : null;
            button.setLabel(caption, "\ue800");
            button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
            button.setOnClickListener(this::onToolbarWriteClick);
            button.setVisibility(View.VISIBLE);
        }

        ViewStyler.styleRatingBar(ratingAverage, commentsResponse.data, -1);

        if (commentsResponse.data.button_add_style == 1 || commentsResponse.data.button_add_style == 2) {
            addButton = findViewById(R.id.productCommentsButtonAdd);
            if (addButton != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_bg));
                addButton.setBackground(drawable);
                addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
                addButton.setOnClickListener(this::onAddButtonClick);
                addButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs whether or not there are comments, so the adapter exists before any later notify
        // call.
        setupList();

        // An empty list shows the server's empty message, with its action label on the empty-state
        // button; the info card is updated only when there are comments.
        if (commentsResponse.data.comments.size() == 0)
            showEmptyWithButton(commentsResponse.data.empty_message, commentsResponse.data.empty_action, "\ue800");
        else
            updateInfoVisibility();
        // Reached in both branches, so the spinner is always replaced by the content container.
        progressBar.setVisibility(View.GONE);
        commentsContainer.setVisibility(View.VISIBLE);
    }

    // Empty-state button: state 0 opens the add form, state 1 reloads the list
    private void onEmptyButtonClick(View view) {
        // viewState comes from the base class; any value other than 0 or 1 makes the button do
        // nothing.
        if (viewState == 0) {
            startAddComment();
        } else if (viewState == 1) {
            loadComments();
        }
    }

    private void onToolbarWriteClick(View view) {
        startAddComment();
    }

    private void onAddButtonClick(View view) {
        startAddComment();
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String responseText) {
        // The base class decides whether the reply is usable, and only then is it dispatched by
        // action; an unmatched action still returns true.
        if (super.handleResponse(success, requestId, action, responseText)) {
            switch (action) {
                case "get_product_comments":
                    handleCommentsResponse(responseText);
                    break;

                case "report_product_comments":
                    handleReportResponse(responseText);
                    break;

                case "vote_product_comments":
                    handleVoteResponse(responseText);
                    break;
            }
            return true;
        }

        // Only a failed list load switches to the retry state; failed report or vote requests
        // leave the list on screen as it is.
        if (action.equals("get_product_comments"))
            showEmptyWithRetry(Tr.trans("Operation failed."));
        return false;
    }

    /**
     * Checks run in order: undecodable reply, top-level error, missing data, then an error inside
     * data. Each failure shows the retry state, and the error cases also list the server's errors.
     * Only a reply that passes all four checks replaces commentsResponse, so a failed reload keeps
     * the previous data.
     */
    private void handleCommentsResponse(String responseText) {
        Productcomments.GetProductCommentsResponse response = ToolsCore.jsonDecode(responseText, Productcomments.GetProductCommentsResponse.class);
        if (response == null) {
            showEmptyWithRetry(Tr.trans("Operation failed."));
            return;
        }

        if (response.hasError) {
            showEmptyWithRetry(Tr.trans("Operation failed."));
            ToolsCore.displayErrors(this, response.errors);
            return;
        }

        if (response.data == null) {
            showEmptyWithRetry(Tr.trans("Operation failed."));
            return;
        }

        if (response.data.hasError) {
            showEmptyWithRetry(Tr.trans("Operation failed."));
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        commentsResponse = response;
        renderPage();
    }

    /**
     * Uses the same four checks as the list load but shows no retry state; on success the comment
     * loses its report option and the server message is shown.
     */
    private void handleReportResponse(String responseText) {
        Productcomments.ReportProductCommentsResponse response = ToolsCore.jsonDecode(responseText, Productcomments.ReportProductCommentsResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }

        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        markReported(response.data.id_product_comment);
        ToolsCore.displayInfo(response.data.message);
    }

    /**
     * Uses the same checks as the report handler; on success the vote fields of one comment are
     * refreshed and the server message is shown.
     */
    private void handleVoteResponse(String responseText) {
        Productcomments.VoteProductCommentsResponse response = ToolsCore.jsonDecode(responseText, Productcomments.VoteProductCommentsResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }

        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        applyVote(response.data);
        ToolsCore.displayInfo(response.data.message);
    }

    private void startAddComment() {
        // A can_add_comment of 0 blocks the form and shows the server's warning instead.
        if (commentsResponse.data.can_add_comment == 0) {
            ToolsCore.displayWarning(commentsResponse.data.add_warning);
            return;
        }

        // The add screen receives the data through a static field; request code 1 is matched in
        // onActivityResult.
        AddProductCommentActivity.productData = commentsResponse.data;
        startActivityForResult(new Intent(this, AddProductCommentActivity.class), 1);
    }

    public void openReply(int id_product_comment, String reply_to) {
        // Writes the reply target into the shared data object before handing it over, so these
        // fields always hold the last target opened; request code 2 comes back to
        // onActivityResult.
        commentsResponse.data.id_product_comment = id_product_comment;
        commentsResponse.data.reply_to = reply_to;
        ReplyProductCommentActivity.comment = commentsResponse.data;
        startActivityForResult(new Intent(this, ReplyProductCommentActivity.class), 2);
    }

    public void confirmReport(int commentId) {
        // The report request is sent only from the dialog's confirm callback.
        ToolsCore.showDialogYesNo(this, commentsResponse.data.report_confirmation_text, (dialog, which) -> reportComment(commentId, dialog, which));
    }

    private void reportComment(int commentId, DialogInterface dialog, int which) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_product_comment", String.valueOf(commentId));
        currentRequest = WebServiceClient.requestWithProgress(this, "report_product_comments", params);
    }

    public void voteComment(int commentId, boolean isUp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_product_comment", String.valueOf(commentId));
        // An up-vote is sent as "1" and a down-vote as "0"; the reply is handled in
        // handleVoteResponse.
        params.put("value", isUp ? "1" : "0");
        currentRequest = WebServiceClient.requestWithProgress(this, "vote_product_comments", params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen or a result without an intent changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;

        // Both the add and reply screens return the same JSON shape under the "data" extra.
        if (requestCode == 1 || requestCode == 2) {
            Bundle extras = data.getExtras();
            // Throws if the result intent carries no extras.
            Objects.requireNonNull(extras);
            Productcomments.AddProductCommentsData addResponse = ToolsCore.jsonDecode(extras.getString("data"), Productcomments.AddProductCommentsData.class);
            if (addResponse == null)
                return;

            // The add permission and warning are updated even under moderation, so the next add
            // attempt uses the new values.
            commentsResponse.data.can_add_comment = addResponse.can_add_comment;
            commentsResponse.data.add_warning = addResponse.add_warning;

            // When moderation is active the comment is not inserted and only the message at the
            // end is shown.
            if (addResponse.moderation_active == 0) {
                commentsResponse.data.info = addResponse.info;
                commentsResponse.data.averageTotal = addResponse.averageTotal;
                updateInfoVisibility();

                // Compared in lowercase, so "DESC" also counts as descending; any other value is
                // treated as ascending.
                String order = commentsResponse.data.order_way.toLowerCase();
                int index;

                // A top-level comment goes first in descending order and last otherwise.
                if (addResponse.comment.id_parent < 1) {
                    if (!order.equals("desc"))
                        commentsResponse.data.comments.add(addResponse.comment);
                    else
                        commentsResponse.data.comments.add(0, addResponse.comment);
                } else {
                    // A reply goes right after its parent (desc) or after the parent's last reply (asc)
                    if (order.equals("desc")) {
                        // Inserts straight after the first comment whose id equals the parent. For
                        // example, with [A(id 5), B(id 7)] a reply to 5 gets index 1, giving [A,
                        // reply, B].
                        index = -1;

                        for (int i = 0; i < commentsResponse.data.comments.size(); i++) {
                            if (commentsResponse.data.comments.get(i).id_product_comment == addResponse.comment.id_parent) {
                                index = i + 1;
                                break;
                            }
                        }
                    } else {
                        // Follows the contiguous run made of the parent and its replies, keeping
                        // the slot after the run's last row and stopping at the first row outside
                        // the run. For example, with [P(id 3), R1(parent 3), R2(parent 3), Q(id
                        // 9)] the index goes 1, 2, 3, then Q ends the scan and the reply lands
                        // before Q.
                        index = -1;

                        for (int i = 0; i < commentsResponse.data.comments.size(); i++) {
                            Productcomments.Comment comment = commentsResponse.data.comments.get(i);
                            if (comment.id_product_comment == addResponse.comment.id_parent || comment.id_parent == addResponse.comment.id_parent)
                                index = i + 1;
                            else if (index > -1)
                                break;
                        }
                    }

                    // If the parent is not in the list, the reply is not inserted, but its message
                    // is still shown.
                    if (index > -1) {
                        commentsResponse.data.comments.add(index, addResponse.comment);
                    }
                }

                // A full refresh is used because the insert shifts the rows after it;
                // hideEmptyContainer replaces the empty state when the first comment is added.
                commentsAdapter.notifyDataSetChanged();
                hideEmptyContainer();
            }

            ToolsCore.displayInfo(addResponse.message);
        }
    }

    private void markReported(int commentId) {
        // An id not found in the list is ignored; otherwise only that row is redrawn, now without
        // its report option.
        int index = findCommentIndex(commentId);
        if (index > -1) {
            commentsResponse.data.comments.get(index).can_report = 0;
            commentsAdapter.notifyItemChanged(index);
        }
    }

    private void applyVote(Productcomments.VoteProductCommentsData voteResponse) {
        // Copies the server's vote permission and both displayed counts into the matching comment
        // and redraws that row; an unknown id is ignored.
        int index = findCommentIndex(voteResponse.id_product_comment);
        if (index > -1) {
            commentsResponse.data.comments.get(index).can_vote = voteResponse.can_vote;
            commentsResponse.data.comments.get(index).vote_down_display = voteResponse.vote_down_display;
            commentsResponse.data.comments.get(index).vote_up_display = voteResponse.vote_up_display;
            commentsAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Linear search that returns the first comment with the id, or -1 if there is none.
     */
    private int findCommentIndex(int commentId) {
        for (int i = 0; i < commentsResponse.data.comments.size(); i++) {
            if (commentsResponse.data.comments.get(i).id_product_comment == commentId)
                return i;
        }
        return -1;
    }
}
