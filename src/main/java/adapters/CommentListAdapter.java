/*
 * Binds a list of product comments into card rows for a RecyclerView and sends each row's vote,
 * report and reply taps back to the owning ProductCommentsActivity. onCreateViewHolder inflates
 * and styles the card once per holder. onBindViewHolder then sets the indentation, header, texts
 * and four buttons from the comment and the shared productData. productData supplies the colours
 * and labels and decides whether the vote buttons appear. The constructor keeps the given comment
 * list by reference, so later changes to it show only after the usual RecyclerView notify calls.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import ir.torravel.prestashop.Activities.ProductCommentsActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

import java.util.ArrayList;

import app.ui.HomeLayoutBuilder;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder>
{
    /**
     * Shared inner padding for all four buttons, converted from 8dp once when the adapter is
     * built.
     */
    private final int padding = ToolsCore.dpToPx(8);
    private final ArrayList<Productcomments.Comment> comments;
    private ProductCommentsActivity activity;
    /**
     * Product-wide settings that apply to every row: button colours, the report and reply labels,
     * and the can_display_vote_up and can_display_vote_down flags.
     */
    private Productcomments.GetProductCommentsData productData;

    public CommentListAdapter(ProductCommentsActivity activity, Productcomments.GetProductCommentsData productData, ArrayList<Productcomments.Comment> comments)
    {
        this.activity = activity;
        this.productData = productData;
        this.comments = comments;
    }

    /**
     * Each click handler passes only the comment's id_product_comment to the activity, plus the
     * author name for replies; the clicked view is not used.
     */
    private void onVoteUpClicked(Productcomments.Comment comment, View view)
    {
        this.activity.voteComment(comment.id_product_comment, true);
    }

    private void onVoteDownClicked(Productcomments.Comment comment, View view)
    {
        this.activity.voteComment(comment.id_product_comment, false);
    }

    private void onReportClicked(Productcomments.Comment comment, View view)
    {
        this.activity.confirmReport(comment.id_product_comment);
    }

    private void onReplyClicked(Productcomments.Comment comment, View view)
    {
        this.activity.openReply(comment.id_product_comment, comment.name);
    }

    @Override
    public int getItemCount()
    {
        return this.comments.size();
    }

    /**
     * The id is the position itself, so the same comment gets a different id after rows before it
     * are inserted or removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, int position)
    {
        Productcomments.Comment comment = this.comments.get(position);
        // Worked example: level 0 gives an 8dp start margin, and level 2 gives 8dp + 32dp = 40dp;
        // a negative level also takes the 8dp base case. Casting the root's params to
        // RecyclerView.LayoutParams works because onCreateViewHolder inflates with the
        // RecyclerView as parent.
        int basePadding = ToolsCore.dpToPx(8);
        // Replies are indented by their nesting level
        int marginStart = comment.level > 0 ? basePadding + ToolsCore.dpToPx(comment.level * 16) : basePadding;
        ((RecyclerView.LayoutParams) commentViewHolder.root.getLayoutParams()).setMarginStart(marginStart);
        // The header shows when there is a title or a non-zero grade. A graded comment with an
        // empty title still shows the rating bar.
        if (!ToolsCore.isNullOrEmpty(comment.title) || comment.grade != 0f) {
            HomeLayoutBuilder.setHeadingText(commentViewHolder.titleLabel, comment.title);
            // Only an is_rtl value of exactly 1 selects right-to-left; the direction is applied
            // again on every bind.
            commentViewHolder.titleLabel.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            // The grade is passed even when it is 0, which happens when only a title made the
            // header visible.
            ViewStyler.styleRatingBar(commentViewHolder.ratingBar, this.productData, comment.grade);
            commentViewHolder.head.setVisibility(View.VISIBLE);
        } else {
            // Hiding it here also clears a header left visible by the comment a recycled holder
            // showed before.
            commentViewHolder.head.setVisibility(View.GONE);
        }
        HomeLayoutBuilder.setTextWithDefaultColor(commentViewHolder.nameLabel, comment.name);
        HomeLayoutBuilder.setTextWithDefaultColor(commentViewHolder.dateAddLabel, comment.date_add_display);
        HomeLayoutBuilder.setTextWithDefaultColor(commentViewHolder.contentLabel, comment.content);
        // A reply made only of spaces counts as empty and hides the label.
        if (!ToolsCore.isNullOrWhiteSpace(comment.reply)) {
            HomeLayoutBuilder.setTextWithDefaultColor(commentViewHolder.replyLabel, comment.reply);
            commentViewHolder.replyLabel.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.replyLabel.setVisibility(View.GONE);
        }
        commentViewHolder.nameLabel.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // A vote button is governed by two flags. productData decides whether it appears at all
        // for this product, and comment.can_vote decides whether it is enabled. A disabled button
        // may keep the listener from an earlier bind, but it delivers no clicks, so it cannot vote
        // for the wrong comment.
        if (this.productData.can_display_vote_up == 1) {
            if (comment.can_vote == 1) {
                commentViewHolder.voteUpButton.setOnClickListener(view -> this.onVoteUpClicked(comment, view));
                commentViewHolder.voteUpButton.setEnabled(true);
            } else {
                commentViewHolder.voteUpButton.setEnabled(false);
            }
            commentViewHolder.voteUpButton.setLabel(comment.vote_up_display, "\ue81d");
            commentViewHolder.voteUpButton.setPadding(this.padding, this.padding, this.padding, this.padding);
            commentViewHolder.voteUpButton.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(this.productData.vote_up_bg));
            commentViewHolder.voteUpButton.setTextColor(ToolsCore.fromHtml(this.productData.vote_up_fg));
            commentViewHolder.voteUpButton.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.voteUpButton.setVisibility(View.GONE);
        }

        // The down button follows the same pattern as the up button, gated by
        // can_display_vote_down.
        if (this.productData.can_display_vote_down == 1) {
            if (comment.can_vote == 1) {
                commentViewHolder.voteDownButton.setOnClickListener(view -> this.onVoteDownClicked(comment, view));
                commentViewHolder.voteDownButton.setEnabled(true);
            } else {
                commentViewHolder.voteDownButton.setEnabled(false);
            }
            commentViewHolder.voteDownButton.setLabel(comment.vote_down_display, "\ue81e");
            commentViewHolder.voteDownButton.setPadding(this.padding, this.padding, this.padding, this.padding);
            commentViewHolder.voteDownButton.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(this.productData.vote_down_bg));
            commentViewHolder.voteDownButton.setTextColor(ToolsCore.fromHtml(this.productData.vote_down_fg));
            commentViewHolder.voteDownButton.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.voteDownButton.setVisibility(View.GONE);
        }

        // Report and reply depend only on per-comment flags, and their labels and colours come
        // from productData; any value other than 1 hides the button.
        if (comment.can_report == 1) {
            commentViewHolder.reportButton.setLabel(this.productData.report_text, "\ue81f");
            commentViewHolder.reportButton.setPadding(this.padding, this.padding, this.padding, this.padding);
            commentViewHolder.reportButton.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(this.productData.report_bg));
            commentViewHolder.reportButton.setTextColor(ToolsCore.fromHtml(this.productData.report_fg));
            // The listener is set again on every bind because the lambda captures this row's
            // comment.
            commentViewHolder.reportButton.setOnClickListener(view -> this.onReportClicked(comment, view));
            commentViewHolder.reportButton.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.reportButton.setVisibility(View.GONE);
        }

        if (comment.can_reply == 1) {
            commentViewHolder.replyButton.setLabel(this.productData.reply_text, "\uf112");
            commentViewHolder.replyButton.setPadding(this.padding, this.padding, this.padding, this.padding);
            commentViewHolder.replyButton.setBackground(HomeLayoutBuilder.createDefaultCornerBackground(this.productData.reply_bg));
            commentViewHolder.replyButton.setTextColor(ToolsCore.fromHtml(this.productData.reply_fg));
            commentViewHolder.replyButton.setOnClickListener(view -> this.onReplyClicked(comment, view));
            commentViewHolder.replyButton.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.replyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with the parent but not attached, so RecyclerView supplies the layout params
        // that onBindViewHolder casts. The card, separator and minimum widths do not depend on the
        // comment, so they are styled once per holder.
        CardView view = (CardView)LayoutInflater.from(parent.getContext()).inflate(R.layout.product_comment_item, parent, false);
        ViewStyler.styleCard(view);
        CommentViewHolder viewHolder = new CommentViewHolder(view);
        viewHolder.voteUpButton.setMinimumWidth(ToolsCore.dpToPx(50));
        viewHolder.voteDownButton.setMinimumWidth(ToolsCore.dpToPx(50));
        ViewStyler.styleSeparator(viewHolder.separator);
        return viewHolder;
    }

    /**
     * Caches the lookups in product_comment_item so binding does not search the view tree each
     * time; root is the card itself.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        View root;
        View head;
        View separator;
        TextView titleLabel;
        TextView nameLabel;
        TextView dateAddLabel;
        TextView contentLabel;
        TextView replyLabel;
        CustomButton voteDownButton;
        CustomButton voteUpButton;
        CustomButton replyButton;
        CustomButton reportButton;
        SimpleRatingBar ratingBar;

        CommentViewHolder(View view) {
            super(view);
            this.root = view;
            this.head = view.findViewById(R.id.productCommentItemHead);
            this.separator = view.findViewById(R.id.productCommentItemSeparator);
            this.titleLabel = view.findViewById(R.id.productCommentItemLabelTitle);
            this.nameLabel = view.findViewById(R.id.productCommentItemLabelName);
            this.dateAddLabel = view.findViewById(R.id.productCommentItemLabelDateAdd);
            this.contentLabel = view.findViewById(R.id.productCommentItemLabelContent);
            this.replyLabel = view.findViewById(R.id.productCommentItemLabelReply);
            this.voteDownButton = view.findViewById(R.id.productCommentItemButtonVoteDown);
            this.voteUpButton = view.findViewById(R.id.productCommentItemButtonVoteUp);
            this.replyButton = view.findViewById(R.id.productCommentItemButtonReply);
            this.reportButton = view.findViewById(R.id.productCommentItemButtonReport);
            this.ratingBar = view.findViewById(R.id.productCommentItemRatingBar);
        }
    }
}
