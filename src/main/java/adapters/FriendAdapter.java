/*
 * Lists referral contacts in one of two forms, chosen by type. Type 0 shows pending invitations
 * with a resend button, and any other value shows registered friends with their placed-order and
 * sponsored-customer counts. The type is fixed at construction and decides three things: the
 * source list, the card layout that is inflated and the ids the holder looks up. These three must
 * stay in step. Button and count labels come from data.translate. Resending passes the friend's id
 * to the activity.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import app.ui.UiHelper;
import ir.torravel.prestashop.Activities.ReferralbyphoneActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.ViewStyler;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;

import java.util.ArrayList;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder>{
    private ReferralbyphoneActivity activity;
    private ReferralbyphoneCore.GetReferralbyphoneData data;
    private int type;
    private ArrayList<ReferralbyphoneCore.Friend> friends;

    public FriendAdapter(ReferralbyphoneActivity activity, ReferralbyphoneCore.GetReferralbyphoneData data, int type) {
        this.activity = activity;
        this.data = data;
        this.type = type;
        // Type 0 reads data.invitations and every other value reads data.friends. The chosen list
        // is kept by reference for all later binds.
        friends = type == 0 ? data.invitations : data.friends;
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        ReferralbyphoneCore.Friend friend = friends.get(position);

        UiHelper.setTextWithDefaultColor(holder.name, friend.name);
        // Text direction follows the localisation flag: an is_rtl of 1 gives right-to-left, and
        // any other value gives left-to-right. It is set on every bind because holders are reused.
        holder.name.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        UiHelper.setTextWithDefaultColor(holder.identityLabel, friend.identity_label);
        UiHelper.setTextWithDefaultColor(holder.identity, friend.identity);

        UiHelper.setTextWithDefaultColor(holder.dateLabel, friend.date_label);
        UiHelper.setTextWithDefaultColor(holder.date, friend.date_display);

        // Only the views looked up for this type are used, because the other type's fields stay
        // null in this holder.
        if (type == 0) {
            holder.resendButton.setLabel(data.translate("Resend invitation"), "\ue823");
            // The second argument to styleCustomButton is true only when can_send_invitations is
            // 1, and the click listener is attached in both cases.
            UiHelper.styleCustomButton(holder.resendButton, data.can_send_invitations == 1);
            holder.resendButton.setOnClickListener(view -> onResendClick(friend, view));
        } else {
            UiHelper.setTextWithDefaultColor(holder.ordersCountLabel, data.translate("Placed orders"));
            // Counts go through String.valueOf, so a count of 0 shows as "0" instead of being
            // hidden.
            UiHelper.setTextWithDefaultColor(holder.ordersCount, String.valueOf(friend.orders_count));

            UiHelper.setTextWithDefaultColor(holder.friendsCountLabel, data.translate("Sponsored customers"));
            UiHelper.setTextWithDefaultColor(holder.friendsCount, String.valueOf(friend.sponsored_friend_count));
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The layout is chosen by the same type test the holder uses, so the ids it looks up exist
        // in the inflated view.
        CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(type == 0 ? R.layout.pending_friend
                : R.layout.registered_friend, parent, false);
        ViewStyler.styleCard(view);

        // The type is passed in so the holder reads the ids that belong to the layout just
        // inflated.
        return new FriendViewHolder(view, type);
    }

    class FriendViewHolder extends RecyclerView.ViewHolder {
        // Both layouts
        TextView name;
        TextView identityLabel, identity;
        TextView dateLabel, date;
        // Pending only
        CustomButton resendButton;
        // Registered only
        TextView ordersCountLabel, ordersCount;
        TextView friendsCountLabel, friendsCount;

        FriendViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            if (type == 0) {
                name = itemView.findViewById(R.id.pendingFriendLabelName);
                identityLabel = itemView.findViewById(R.id.pendingFriendLabelIdentityLabel);
                identity = itemView.findViewById(R.id.pendingFriendLabelIdentity);
                dateLabel = itemView.findViewById(R.id.pendingFriendLabelDateLabel);
                date = itemView.findViewById(R.id.pendingFriendLabelDate);
                resendButton = itemView.findViewById(R.id.pendingFriendButtonResend);
            } else {
                name = itemView.findViewById(R.id.registeredFriendLabelName);
                identityLabel = itemView.findViewById(R.id.registeredFriendLabelIdentityLabel);
                identity = itemView.findViewById(R.id.registeredFriendLabelIdentity);
                dateLabel = itemView.findViewById(R.id.registeredFriendLabelDateLabel);
                date = itemView.findViewById(R.id.registeredFriendLabelDate);
                ordersCountLabel = itemView.findViewById(R.id.registeredFriendLabelOrdersCountLabel);
                ordersCount = itemView.findViewById(R.id.registeredFriendLabelOrdersCount);
                friendsCountLabel = itemView.findViewById(R.id.registeredFriendLabelFriendsCountLabel);
                friendsCount = itemView.findViewById(R.id.registeredFriendLabelFriendsCount);
            }
        }
    }

    private void onResendClick(ReferralbyphoneCore.Friend friend, View view) {
        activity.resendInvitation(friend.id_referralbyphone);
    }
}
