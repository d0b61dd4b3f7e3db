/*
 * Reply shapes for listing, voting on, reporting and adding product reviews. Each Response class
 * extends ResponseCore and keeps its payload in a data field whose type extends DataCore. The list
 * payload holds the Comment rows, the Criterion list and the texts and settings of the review
 * screen. The vote, report and add payloads carry only what concerns one comment: its id, its vote
 * fields or the newly added Comment.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

/**
 * Product reviews with votes, reports and replies.
 */
public class Productcomments {
    public static class GetProductCommentsResponse extends ResponseCore {
        public GetProductCommentsData data;
    }

    /**
     * Besides the comments, it holds the text and the bg and fg strings of the vote, report and
     * reply buttons, and int flags such as can_add_comment and logged.
     */
    public static class GetProductCommentsData extends DataCore {
        public int id_product;
        public ArrayList<Comment> comments;
        public String info;
        /**
         * A float, so an average such as 3.5 keeps its fraction.
         */
        public float averageTotal;
        public int button_add_style;
        public String empty_message;
        public String empty_action;
        public String add_warning;
        public String report_confirmation_text;
        /**
         * "desc" lists the newest comments first.
         */
        public String order_way;
        public int can_add_comment;
        public int can_display_vote_up;
        public int can_display_vote_down;
        public String vote_up_bg;
        public String vote_up_fg;
        public String vote_down_bg;
        public String vote_down_fg;
        public String report_text;
        public String report_bg;
        public String report_fg;
        public String reply_text;
        public String reply_bg;
        public String reply_fg;
        public int need_title;
        public int logged;
        public String reward_message;
        /**
         * Criterion rows carry only an id and a name.
         */
        public ArrayList<Criterion> criterions;
        public float default_criterion_value;
        /**
         * Set by the app when the data is handed to the reply screen: the comment replied to.
         */
        public int id_product_comment;
        public String reply_to;
    }

    /**
     * One review row. Replies use the same type and point at the comment they answer through
     * id_parent. Vote counts come as ready display strings, not as numbers.
     */
    public static class Comment {
        public int id_product_comment;
        /**
         * Below 1 for a top-level comment.
         */
        public int id_parent;
        public int level;
        public String title;
        public float grade;
        public String name;
        public String date_add_display;
        public String content;
        public String reply;
        public int can_vote;
        public String vote_up_display;
        public String vote_down_display;
        public int can_report;
        public int can_reply;
    }

    public static class Criterion {
        public int id_product_comment_criterion;
        public String name;
    }

    public static class VoteProductCommentsResponse extends ResponseCore {
        public VoteProductCommentsData data;
    }

    /**
     * Repeats the vote fields of Comment (can_vote, vote_up_display, vote_down_display) for the
     * comment named by id_product_comment.
     */
    public static class VoteProductCommentsData extends DataCore {
        public int id_product_comment;
        public int can_vote;
        public String vote_up_display;
        public String vote_down_display;
    }

    public static class ReportProductCommentsResponse extends ResponseCore {
        public ReportProductCommentsData data;
    }

    /**
     * Holds only the id of the reported comment.
     */
    public static class ReportProductCommentsData extends DataCore {
        public int id_product_comment;
    }

    public static class AddProductCommentsResponse extends ResponseCore {
        public AddProductCommentsData data;
    }

    /**
     * Repeats can_add_comment, add_warning, info and averageTotal under the same names as in
     * GetProductCommentsData, and adds the added comment and moderation_active.
     */
    public static class AddProductCommentsData extends DataCore {
        public int can_add_comment;
        public String add_warning;
        public int moderation_active;
        public String info;
        public float averageTotal;
        public Comment comment;
    }
}
