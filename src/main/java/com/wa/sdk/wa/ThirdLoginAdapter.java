/*
 * Feeds a RecyclerView with one tile per third-party login type. Items are added through addItem,
 * which skips null. On each bind, GUEST, GOOGLE and FACEBOOK start with a bundled icon, while
 * other platforms start with a spinner. The logo URL is then loaded through ImageUtils, and the
 * row switches between icon and channel name depending on the outcome. Taps go to the
 * ItemClickListener with the bound login type, and repeats within one second are ignored.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginAdapter extends RecyclerView.Adapter<ThirdLoginAdapter.ThirdLoginViewHolder> {

    /**
     * Kept in insertion order. getItems returns this list itself, so changes made through it
     * change what the adapter shows.
     */
    private final List<WASdkLoginType> items = new ArrayList<>();
    private ItemClickListener listener;

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ThirdLoginAdapter() {
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ThirdLoginViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wa_sdk_item_third_login_rect,
                parent, false);
        return new ThirdLoginViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThirdLoginViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * A null argument is skipped without error.
     */
    public void addItem(@Nullable WASdkLoginType loginType) {
        if (loginType == null) {
            return;
        }
        items.add(loginType);
    }

    public List<WASdkLoginType> getItems() {
        return items;
    }

    /**
     * Passes the listener current at bind time, so a listener set later reaches only rows bound
     * after that.
     */
    public void bindItem(@NonNull ThirdLoginViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    public interface ItemClickListener {
        void onItemClick(WASdkLoginType loginType);
    }

    public static class ThirdLoginViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextView nameView;
        private final ProgressBar progressBar;

        public ThirdLoginViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.wa_sdk_iv_icon);
            nameView = itemView.findViewById(R.id.wa_sdk_tv_name);
            progressBar = itemView.findViewById(R.id.wa_sdk_pb_progress);
        }

        public void bind(WASdkLoginType loginType, ItemClickListener clickListener) {
            Context context = itemView.getContext();
            String platform = loginType.getPlatform();
            String logoUrl = loginType.getLogoUrl();
            @DrawableRes
            int channelIconId = getIconRes(platform);
            // A zero id means no bundled icon. For example, GOOGLE maps to ic_login_google and
            // starts with the icon shown. An unlisted platform starts with the spinner, with icon
            // and name invisible until loading reports back.
            boolean iconVisible = channelIconId != 0;
            if (iconVisible) {
                iconView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.INVISIBLE);
            }
            // 取渠道显示名称
            nameView.setText(WASdkProperties.getInstance().getChannelDisplayName(platform));
            // On failure, a row with a bundled icon keeps the icon visible, while a row without
            // one hides the spinner and shows the channel name set above. On success the icon is
            // shown.
            ImageUtils.ImageLoadCallback loadCallback = new ImageUtils.ImageLoadCallback() {
                @Override
                public void fail(Exception e) {
                    // 只有图片资源渲染失败情况下再显示名称
                    if (iconVisible) {
                        iconView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.GONE);
                    } else {
                        iconView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        nameView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void success() {
                    iconView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                }
            };
            // Only rows with a bundled icon pass its resource id to loadImage; other rows use the
            // overload without one.
            if (iconVisible) {
                ImageUtils.loadImage(context, logoUrl, channelIconId, iconView, loadCallback);
            } else {
                ImageUtils.loadImage(context, logoUrl, iconView, loadCallback);
            }

            // 水波纹样式背景
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.wa_sdk_ripple_login_dialog_btn);
            itemView.setBackground(drawable);

            itemView.setOnClickListener(new View.OnClickListener() {

                // Stored per listener, and a new listener is made on every bind, so the one-second
                // window restarts when a row is rebound.
                private long lastClickTime = 0L;

                @Override
                public void onClick(View v) {
                    // 防止连续点击造成的问题
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    clickListener.onItemClick(loginType);
                }
            });
        }

        @DrawableRes
        private int getIconRes(@NonNull String platform) {
            switch (platform) {
                // 渠道本地图标
                case "GUEST":
                    return R.drawable.ic_login_guest;
                case "GOOGLE":
                    return R.drawable.ic_login_google;
                case "FACEBOOK":
                    return R.drawable.ic_login_facebook;
            }
            return 0;
        }
    }

}
