/*
 * Binds each Review in the list to one inflated row, writing its nickname, date, title and comment
 * into text views and its rating into the stars. Heading and text styles are applied once, when a
 * holder is created, so bind only sets values.
 */
package com.jaldeza.magento2genericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.models.product.Review;

import java.util.ArrayList;

/**
 * One row per product review: nickname, date, rating, title and comment.
 */
public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {

    private ArrayList<Review> reviews;
    private Context context;
    /**
     * Rows are inflated with the activity, while the holder's styling uses the context.
     */
    private Activity activity;

    public ReviewsAdapter(ArrayList<Review> reviews, Context context, Activity activity) {
        this.reviews = reviews;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_review_row, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.nickView.setText(review.getNick());
        holder.dateView.setText(review.getDate_added());
        holder.titleView.setText(review.getTitle());
        holder.commentView.setText(review.getComment());
        // A missing or blank rating shows no stars.
        if (review.getRating() != null && !review.getRating().trim().isEmpty()) {
            holder.ratingBar.setRating(Float.parseFloat(review.getRating().trim()));
        } else {
            // Holders are recycled, so the stars are reset here; otherwise a row without a rating
            // would keep the stars of the review it showed before.
            holder.ratingBar.setRating(0);
        }
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView nickView, dateView, titleView, commentView;
        RatingBar ratingBar;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            nickView = (TextView) itemView.findViewById(R.id.textViewReviewNick);
            dateView = (TextView) itemView.findViewById(R.id.textViewReviewDate);
            titleView = (TextView) itemView.findViewById(R.id.textViewReviewTitle);
            commentView = (TextView) itemView.findViewById(R.id.textViewReviewComment);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBarReview);
            // Styles do not depend on the review, so they are applied once per holder rather than
            // on every bind.
            AppUtils.applyHeadingStyle(context, titleView);
            AppUtils.applyTextStyle(context, nickView);
            AppUtils.applyTextStyle(context, dateView);
            AppUtils.applyTextStyle(context, commentView);
        }
    }
}
