/*
 * Exercises the comments screen of product 1, opened from its product page, against the test
 * shop's stored comments. setUp waits until the list adapter is set, because the comments load
 * after the screen opens. The tests cover voting, reporting, writing a review and replying. Voting
 * and reporting are checked both on the row and in the shop's Comment records. The review and
 * reply forms are started for a result, so each test finishes the form and then passes its result
 * back by hand with `returnResult`, which makes the list reload.
 */
package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.TestShop;
import shopserver.Shop;

/** Jobs C20-C22: a product's comments (list, vote, report), a new review and a reply. */
@RunWith(RobolectricTestRunner.class)
public class ProductCommentsTest {
    private Shop shop;
    private ProductCommentsActivity comments;
    private RecyclerView list;

    @Before
    public void setUp() {
        shop = TestShop.start();
        ProductPageActivity page = ProductPageTest.open(TestShop.launchMain(), 1);
        page.findViewById(R.id.productPageComments).performClick();
        comments = TestShop.follow(page, ProductCommentsActivity.class);
        list = comments.findViewById(R.id.commonRecyclerView);
        // The list is filled only after the comments response arrives, so the tests must not read
        // it before this.
        TestShop.waitFor(() -> list.getAdapter() != null);
    }

    private Shop.Comment stored(int id) {
        // Linear search by id; returns null when no stored comment has that id.
        for (Shop.Comment comment : shop.comments)
            if (comment.id == id)
                return comment;
        return null;
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when there is no dialog, when it is not showing, or when it has
        // no message. Polling callers can then call contains safely, and an old dismissed dialog
        // never matches.
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    /** Hands the finished form's result back to the comments screen, as the host would. */
    private void returnResult(android.app.Activity form) {
        ShadowActivity shadow = shadowOf(form);
        // Robolectric does not deliver activity results by itself. This takes the intent the
        // comments screen started for a result and passes it back with the form's result code and
        // intent.
        shadowOf(comments).receiveResult(shadowOf(comments).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void listVoteAndReport() {
        assertEquals(3, list.getAdapter().getItemCount());
        String texts = TestShop.texts(comments.findViewById(R.id.productCommentsContainer));
        assertTrue(texts, texts.contains("Runs small") && texts.contains("3 comments"));

        View first = ProductPageTest.item(list, 0);
        first.findViewById(R.id.productCommentItemButtonVoteUp).performClick();
        // Row 0 shows stored comment 3. One vote up raises its count to 1 and disables the button,
        // which prevents a second vote.
        TestShop.waitFor(() -> stored(3).up == 1 && !ProductPageTest.item(list, 0).findViewById(R.id.productCommentItemButtonVoteUp).isEnabled());

        ProductPageTest.item(list, 0).findViewById(R.id.productCommentItemButtonReport).performClick();
        // Reporting asks for confirmation first, and only the positive button sends the report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.waitFor(() -> ProductPageTest.item(list, 0).findViewById(R.id.productCommentItemButtonReport).getVisibility() == View.GONE);
        // The report is recorded as one reporter on the stored comment.
        assertEquals(1, stored(3).reporters.size());
    }

    @Test
    public void writeAReview() {
        comments.findViewById(R.id.toolbarButton1).performClick();
        AddProductCommentActivity form = TestShop.follow(comments, AddProductCommentActivity.class);
        ((EditText) form.findViewById(R.id.addProductCommentTextBoxTitle)).setText("Nice");
        ((EditText) form.findViewById(R.id.addProductCommentTextBoxContent)).setText("Good shirt.");
        ((EditText) form.findViewById(R.id.addProductCommentTextBoxCustomerName)).setText("Mina");
        form.findViewById(R.id.addProductCommentButtonAdvance).performClick();
        TestShop.waitFor(form::isFinishing);
        returnResult(form);

        // Three rows become four, and the new review appears at the top.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(TestShop.texts(ProductPageTest.item(list, 0)).contains("Good shirt."));
        Shop.Comment added = shop.comments.get(shop.comments.size() - 1);
        assertEquals("Mina", added.name);
        // No rating was touched in the form, so the stored grade is 5.
        assertEquals(5f, added.grade, 0);
    }

    @Test
    public void reviewWithoutContentIsRefused() {
        comments.findViewById(R.id.toolbarButton1).performClick();
        AddProductCommentActivity form = TestShop.follow(comments, AddProductCommentActivity.class);
        form.findViewById(R.id.addProductCommentButtonAdvance).performClick();
        // Nothing in the form is filled, so the missing content is reported in an alert and not
        // sent.
        TestShop.waitFor(() -> alertMessage().contains("Comment content is required."));
        assertFalse(form.isFinishing());
        // The shop still holds its seeded 4 comments, one more than the 3 rows shown.
        assertEquals(4, shop.comments.size());
    }

    @Test
    public void replyToAComment() {
        ProductPageTest.item(list, 1).findViewById(R.id.productCommentItemButtonReply).performClick();
        ReplyProductCommentActivity form = TestShop.follow(comments, ReplyProductCommentActivity.class);
        // The reply form is prefilled with the name of the comment being answered.
        assertEquals("Sara K.", ((EditText) form.findViewById(R.id.replyProductCommentTextBoxTo)).getText().toString());
        ((EditText) form.findViewById(R.id.replyProductCommentTextBoxContent)).setText("Agreed.");
        ((EditText) form.findViewById(R.id.replyProductCommentTextBoxCustomerName)).setText("Mina");
        form.findViewById(R.id.replyProductCommentButtonAdvance).performClick();
        TestShop.waitFor(form::isFinishing);
        returnResult(form);

        assertEquals(4, list.getAdapter().getItemCount());
        // The reply is placed at row 2, right below the comment it answers at row 1.
        View reply = ProductPageTest.item(list, 2);
        CharSequence date = ((TextView) reply.findViewById(R.id.productCommentItemLabelDateAdd)).getText();
        String texts = TestShop.texts(reply);
        // The reply's text must start with the author's name followed by its date, and the date
        // must not be empty.
        assertTrue(texts, date.length() > 0 && texts.startsWith("Mina\n" + date + "\n") && texts.contains("Agreed."));
        // The new comment's parent is comment 1, the one shown at row 1.
        assertEquals(1, shop.comments.get(shop.comments.size() - 1).id_parent);
    }
}
