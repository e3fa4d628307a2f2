/*
 * Shows countdown banners in a RecyclerView, each with an image, a tap target and a ticking hours,
 * minutes and seconds timer. The constructor keeps only banners whose upto time is above zero, and
 * reports "hide" to the context's BannerCallback when none are left. Binding starts one
 * CountDownTimer per row. A finished timer fades its row out, lowers the active count and removes
 * its banner; "hide" is reported when the count reaches zero. Timers are tracked on each holder
 * and in a shared list, so recycling stops one row's timer and detaching cancels all of them.
 */
package com.jaldeza.magento2genericapp.customs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.magento2genericapp.CategoryProductsActivity;
import com.jaldeza.magento2genericapp.ProductActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.BannerCallback;
import com.jaldeza.magento2genericapp.models.home.CountdownBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CountdownBannerAdapter extends RecyclerView.Adapter {

    /**
     * Passed back with each banner event so the callback can tell which section the event
     * concerns.
     */
    private int sectionId;

    private Context context;

    /**
     * Obtained by casting the context, so the context must implement BannerCallback or the
     * constructor throws ClassCastException.
     */
    private BannerCallback listener;

    /**
     * Holds only the banners with time left. The constructor copies them from the list it is given
     * and leaves that list as it is.
     */
    private ArrayList<CountdownBanner> banners;

    /**
     * Image width in pixels. The height is three quarters of it, so 400 gives 300.
     */
    private int bannerSize;

    private List<CountDownTimer> timers;

    /**
     * Number of banners not yet finished. getItemCount returns this value, and it drops by one
     * each time a banner ends.
     */
    private int activeCount;

    // When the banners' times started counting, so a row bound later shows the time that is left.
    private long startTime = SystemClock.elapsedRealtime();

    public CountdownBannerAdapter(int sectionId, Context context, ArrayList<CountdownBanner> banners, int size) {
        this.sectionId = sectionId;
        this.context = context;
        this.banners = new ArrayList<>();
        this.bannerSize = size;
        this.listener = (BannerCallback) context;

        timers = new ArrayList<>();

        for (int i = 0; i < banners.size(); i++) {
            CountdownBanner banner = banners.get(i);
            // The upto time is numeric text in seconds. A value that is not a number throws
            // NumberFormatException here.
            long uptoTime = Long.parseLong(banner.getUptoTime());
            if (uptoTime > 0) {
                this.banners.add(banner);
            }
        }

        activeCount = this.banners.size();

        if (activeCount == 0) {
            listener.onBannerEvent("hide", sectionId);
        }
    }

    public class CountdownBannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView timerView;
        CountDownTimer timer;

        public CountdownBannerViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.countdown_banner_iv);
            timerView = (TextView) itemView.findViewById(R.id.countdown_banner_timer_tv);
        }
    }

    public CountdownBannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.countdown_banner_single_item_layout, parent, false);
        return new CountdownBannerViewHolder(v);
    }

    /**
     * Called once for each banner that ends, either when its timer's fade completes or when it is
     * bound with no time left. The section is hidden when the count reaches zero.
     */
    public void onBannerFinished() {
        activeCount--;

        if (activeCount == 0) {
            listener.onBannerEvent("hide", sectionId);
        }
    }

    public void bindBanner(final CountdownBannerViewHolder holder, final int position) {
        final CountdownBanner banner = banners.get(position);

        Picasso.with(context)
                .load(banner.getSrc())
                .error(R.drawable.error)
                .into(holder.imageView);
        // The image view is resized, not the row.
        holder.imageView.getLayoutParams().width = bannerSize;
        holder.imageView.getLayoutParams().height = bannerSize * 3 / 4;
        holder.imageView.requestLayout();
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Any other content mode keeps the layout's adjustViewBounds setting. Centre-crop scaling
        // applies in every case.
        if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFit")) {
            holder.imageView.setAdjustViewBounds(true);
        } else if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFill")) {
            holder.imageView.setAdjustViewBounds(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other click target makes the tap do nothing. The target id is sent as a
                // string extra under the matching AppConstants key.
                if (banner.getClickTarget().equalsIgnoreCase("category")) {
                    Intent intent = new Intent(context, CategoryProductsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraCategoryId, banner.getTargetId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (banner.getClickTarget().equalsIgnoreCase("product")) {
                    Intent intent = new Intent(context, ProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(AppConstants.extraProductId, banner.getTargetId());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        // Colours arrive as hex without the leading hash. A malformed value makes parseColor
        // throw, and the exception is swallowed. A bad text colour therefore also skips the
        // background. An empty background value keeps the layout's background.
        try {
            holder.timerView.setTextColor(Color.parseColor("#" + banner.getTimerTextColor()));
            if (!banner.getTimerBackgroundColor().isEmpty()) {
                holder.timerView.setBackgroundColor(Color.parseColor("#" + banner.getTimerBackgroundColor()));
            }
        } catch (Exception e) { }

        // Stops any timer this holder still runs for the banner it showed before.
        stopTimer(holder);

        // For example, an upto time of 90 bound 5 seconds after the start gives 85000 ms. The
        // first tick then shows 00, 01 and 25 as the hours, minutes and seconds.
        if (Long.parseLong(banner.getUptoTime()) > 0) {
            // Seconds become milliseconds, less the time gone since the start, ticking once per
            // second. A banner whose time ran out while its row was away finishes at once.
            CountDownTimer timer = new CountDownTimer(Long.parseLong(banner.getUptoTime()) * 1000
                    - (SystemClock.elapsedRealtime() - startTime), 1000) {
                @Override
                public void onFinish() {
                    // Fades over one second, then hides the row, updates the count and removes the
                    // banner at the holder's current position.
                    holder.itemView.animate().alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            holder.itemView.setVisibility(View.GONE);
                            onBannerFinished();
                            // The position is read when the fade ends, not at bind time, because
                            // earlier removals shift rows. A holder no longer in the adapter gives
                            // NO_POSITION, and nothing is removed.
                            int current = holder.getAdapterPosition();
                            if (current != RecyclerView.NO_POSITION) {
                                banners.remove(current);
                                notifyItemRemoved(current);
                            }
                        }
                    });
                }

                @Override
                public void onTick(long millis) {
                    // Shows whole hours, then the minutes and seconds left after whole hours and
                    // minutes are taken off. For example, 3725000 ms shows 01, 02 and 05.
                    String timerString = String.format("%02d " + AppUtils.getLocalizedString(context, R.string.app_text_hour) + " %02d " + AppUtils.getLocalizedString(context, R.string.app_text_min) + " %02d " + AppUtils.getLocalizedString(context, R.string.app_text_sec),
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                    holder.timerView.setText(timerString);
                }
            };
            // A row's timer is kept in this list while the row shows its banner, so the timers
            // still running can be stopped together.
            timers.add(timer);
            // Kept on the holder so that stopTimer can find and cancel it when the row is rebound
            // or recycled.
            holder.timer = timer;
            timer.start();
        } else {
            // A banner with no time left at binding is hidden and counted as finished at once.
            holder.itemView.setVisibility(View.GONE);
            onBannerFinished();
        }
    }

    // A row rebound or recycled stops the timer of the banner it showed, so one timer drives a row
    // and a banner's time goes on from where it is when its row is bound again.
    private void stopTimer(CountdownBannerViewHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
            timers.remove(holder.timer);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        stopTimer((CountdownBannerViewHolder) holder);
    }

    // Replacing the adapter or closing the screen stops the timers still running.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Only cancels the timers; the list itself is not cleared.
        for (CountDownTimer timer : timers) {
            timer.cancel();
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return activeCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBanner((CountdownBannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createBannerViewHolder(parent, type);
    }
}
