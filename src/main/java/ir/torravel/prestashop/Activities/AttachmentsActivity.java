/*
 * Shows one card per attachment held in the static attachments list, each with a name, an optional
 * description and a download button that opens the attachment's link. onCreate finishes
 * immediately when the list is null and otherwise picks a layout. Both branches assign container
 * before populateAttachments fills it: the standard one through initContainer, the custom one
 * through setPage.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jamedad.R;

import app.ui.BaseActivity;
import app.ui.UiHelper;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ThemedActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AttachmentCore;

import java.util.ArrayList;

public class AttachmentsActivity extends BaseActivity
{
    static ArrayList<AttachmentCore.Attachment> attachments;
    static String title;

    private LinearLayout container;

    private void initContainer()
    {
        container = findViewById(R.id.activityAttachmentsContainer);
    }

    private void onAttachmentClick(AttachmentCore.Attachment attachment, View view)
    {
        openAttachment(attachment);
    }

    private void populateAttachments()
    {
        for (AttachmentCore.Attachment att : attachments)
        {
            // Inflated with attachToRoot false, so the card takes the container's layout params
            // without being added yet; addView at the end of the loop attaches it.
            CardView card = (CardView) getLayoutInflater().inflate(R.layout.attachment_item, container, false);
            TextView labelName = card.findViewById(R.id.attachmentItemLabelName);
            TextView labelDescription = card.findViewById(R.id.attachmentItemLabelDescription);
            CustomButton buttonDownload = card.findViewById(R.id.attachmentItemButtonDownload);
            UiHelper.setTextWithDefaultColor(labelName, att.name);
            // Null, blank or whitespace-only descriptions hide the label rather than leave an
            // empty line.
            if (ToolsCore.isNullOrWhiteSpace(att.description))
                labelDescription.setVisibility(View.GONE);
            else
                UiHelper.setTextWithDefaultColor(labelDescription, att.description);

            // The size is appended only when present. For example, a size of "2 MB" gives
            // "Download (2 MB)"; otherwise the plain translated word is used.
            buttonDownload.setLabel(ToolsCore.isNullOrEmpty(att.file_size_display) ? Tr.trans("Download") :
                    String.format("%s (%s)", Tr.trans("Download"), att.file_size_display), "\ue805");
            UiHelper.styleCustomButton(buttonDownload, true);
            // Each iteration captures its own att, so each button opens its own attachment.
            buttonDownload.setOnClickListener(v -> onAttachmentClick(att, v));

            container.addView(card);
        }
    }

    private void openAttachment(AttachmentCore.Attachment attachment)
    {
        // The url, target and name all come from the attachment; how target is handled is decided
        // inside openLink.
        ToolsCore.openLink(this, attachment.url, attachment.target, attachment.name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (attachments == null)
        {
            finish();
            return;
        }
        UiHelper.applyRtlLocale(this);
        if (G.isCustomApp())
        {
            setContentView(R.layout.activity_attachments_custom);
            setPage(ThemedActivity.PageType.Other);
        }
        else
        {
            setContentView(R.layout.activity_attachments);
            UiHelper.setupToolbar(this, title);
            initContainer();
        }
        populateAttachments();
    }

    @Override
    protected void setPage(ThemedActivity.PageType pageType)
    {
        // Replaces the base page setup for the custom layout, so the container lookup here is the
        // one populateAttachments relies on in that branch.
        applyPageHeader(pageType, title);
        container = findViewById(R.id.activityAttachmentsContainer);
    }
}
