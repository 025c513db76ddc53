/*
 * Lists users with a round letter icon, a name and a radio button, and allows a single selected
 * row, whose position is kept in selectedIndex. Checking a row's radio button, directly or by
 * tapping the row, stores that position and sends a false payload to the previously selected row.
 * The partial bind then unchecks only that row's radio button. The onBind flag marks setChecked
 * calls made during binding, so that the change listener does not treat them as user selections.
 */
package com.milelor.keyon.ui.main.call;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.milelor.keyon.R;
import com.quickblox.users.model.QBUser;

import java.util.List;

public class AdminRecyclerAdapter extends RecyclerView.Adapter<AdminRecyclerAdapter.MyViewHolder> {
    private static final String TAG = "AdminRecyclerAdapter";
    private List<QBUser> mQBUsers;
    /**
     * -1 means no row is selected; getSelectedIndex returns it unchanged.
     */
    private int selectedIndex = -1;
    /**
     * True only around setChecked calls made while binding.
     */
    private boolean onBind;

    public AdminRecyclerAdapter(List<QBUser> users) {
        this.mQBUsers = users;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recycler_call_admin,
                                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final QBUser user = mQBUsers.get(position);

        // A user without a full name shows the login instead; the first letter and a color picked
        // from the name build the round icon.
        final String fullName = TextUtils.isEmpty(user.getFullName()) ? user.getLogin() : user.getFullName();
        // The same name always maps to the same color, so a user keeps one icon color across
        // rebinds.
        final int color = ColorGenerator.MATERIAL.getColor(fullName);
        // The chosen name must be non-empty, as charAt(0) throws on an empty string.
        final String firstLetter = String.valueOf(fullName.charAt(0));

        final TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .endConfig()
                .round()
                .build(firstLetter, color);

        holder.ivIcon.setBackground(drawable);
        holder.tvFullName.setText(fullName);

        onBind = true;
        // Recycled holders keep the old check state, so it is set from selectedIndex on every full
        // bind.
        holder.rbSelected.setChecked(position == selectedIndex);
        onBind = false;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() > 0) {
            final Object data = payloads.get(0);

            // Any Boolean payload unchecks the radio button without rebinding the icon or the
            // name.
            if (data instanceof Boolean) {
                onBind = true;
                holder.rbSelected.setChecked(false);
                onBind = false;
            }
        } else {
            // With no payload, the superclass delegates to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return mQBUsers.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivIcon;
        private TextView tvFullName;
        private RadioButton rbSelected;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvFullName = itemView.findViewById(R.id.tv_full_name);
            rbSelected = itemView.findViewById(R.id.chb_selected);

            itemView.setOnClickListener(this);

            rbSelected.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked && !onBind) {
                    // For example, with row 2 selected, checking row 5 sets selectedIndex to 5 and
                    // sends the false payload to row 2, which then unchecks.
                    final int previousIndex = selectedIndex;
                    selectedIndex = getAdapterPosition();
                    notifyItemChanged(previousIndex, false);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // If the button is already checked, setChecked(true) raises no change event, so the
            // selection stays the same.
            rbSelected.setChecked(true);
        }
    }

}
