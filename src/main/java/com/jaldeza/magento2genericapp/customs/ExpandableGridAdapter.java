/*
 * Binds each MenuItemData to a product card: image, new and sale labels, prices, rating, a
 * wishlist heart and an add-to-cart button that turns into a quantity stepper. Cart quantity and
 * wishlist state live in two arrays indexed by list position. The constructor seeds them from the
 * items, taps update them, and each change calls notifyDataSetChanged so getView redraws the card
 * from the arrays. Quantity changes go to the host activity through CartQuantityListener, and
 * wishlist changes go through AppUtils with success and failure callbacks. A card tap, or an add
 * on a product with attributes, opens the product page class the item names.
 */
package com.jaldeza.magento2genericapp.customs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quick2door.androidapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.magento2genericapp.LoginSignupActivity;
import com.jaldeza.magento2genericapp.classes.AppConstants;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.classes.GlobalClass;
import com.jaldeza.magento2genericapp.classes.MenuItemData;
import com.jaldeza.magento2genericapp.classes.PreferenceHelper;
import com.jaldeza.magento2genericapp.listeners.CartQuantityListener;
import com.jaldeza.magento2genericapp.listeners.WishlistAddListener;
import com.jaldeza.magento2genericapp.listeners.WishlistRemoveListener;

import java.util.ArrayList;

/**
 * Product cards of a grid section, filled by ExpandableGridFragment.
 */
public class ExpandableGridAdapter extends ArrayAdapter<MenuItemData> {

    private Context context;
    private Activity hostActivity;
    private int layoutRes;
    /**
     * The two arrays are sized from this list once, in the constructor. They line up with
     * positions only while the list keeps that size.
     */
    private ArrayList<MenuItemData> items;
    /**
     * The cart quantity and wishlist state change on taps; MenuItemData has no setters for them.
     */
    private int[] quantities;
    private boolean[] inWishlist;

    public ExpandableGridAdapter(Context context, Activity hostActivity, int layoutRes, ArrayList<MenuItemData> items) {
        super(context, layoutRes, items);
        this.context = context;
        this.hostActivity = hostActivity;
        this.layoutRes = layoutRes;
        this.items = items;
        quantities = new int[items.size()];
        inWishlist = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            quantities[i] = items.get(i).getCartQuantity();
            // Accepts "true" in any case, or "1". Anything else, including null, counts as not in
            // the wishlist: "TRUE" gives true and "0" gives false.
            inWishlist[i] = "true".equalsIgnoreCase(items.get(i).getInWishlist()) || "1".equals(items.get(i).getInWishlist());
        }
    }

    private static class CardViewHolder {
        ImageView imageView, wishlistView;
        TextView newLabelView, saleLabelView, nameView, priceView, oldPriceView, discountView, ratingView;
        Button addToCartButton;
        LinearLayout stepperLayout;
        TextView minusView, quantityView, plusView;
    }

    private static String valueOf(String text) {
        // A null-safe trim used for every text field: null gives "" and " 1 " gives "1". This lets
        // the "1" and "0" checks below ignore surrounding spaces.
        return text == null ? "" : text.trim();
    }

    //Opens the product page of the card at the position
    private void openProduct(int position) {
        MenuItemData item = items.get(position);
        try {
            // The page class is looked up at run time from the item's activity name. An unknown
            // name lands in the catch, and nothing opens.
            Intent intent = new Intent(hostActivity, Class.forName(item.getActivityName()));
            intent.putExtra(AppConstants.extraProductId, item.getProductId());
            // The ids of the section let the product page swipe to its neighbours.
            ArrayList<String> productIds = new ArrayList<>();
            for (MenuItemData data : items) {
                productIds.add(data.getProductId());
            }
            // The list follows the section's order, so the tapped product's position also indexes
            // it in this list.
            intent.putStringArrayListExtra("productIdsList", productIds);
            hostActivity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            AppUtils.handleException(hostActivity, e);
        }
    }

    //Adds the product to the wishlist or removes it
    private void toggleWishlist(final int position) {
        GlobalClass globalClass = (GlobalClass) context.getApplicationContext();
        // A guest is sent to the login and signup screen instead, and the card's wishlist state
        // stays as it was.
        if (!globalClass.isLoggedIn()) {
            hostActivity.startActivity(new Intent(hostActivity, LoginSignupActivity.class));
            return;
        }
        String productId = items.get(position).getProductId();
        if (!inWishlist[position]) {
            AppUtils.addToWishlist(context, hostActivity, productId, new WishlistAddListener() {
                @Override
                public void onSuccess() {
                    // The flag changes only on success, so a failed request leaves the heart
                    // unchanged; onFailure does nothing.
                    inWishlist[position] = true;
                    Toast.makeText(context, AppUtils.getString(context, R.string.app_text_wishlist_item_added), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            AppUtils.removeFromWishlist(context, hostActivity, productId, "", "", new WishlistRemoveListener() {
                @Override
                public void onSuccess() {
                    inWishlist[position] = false;
                    Toast.makeText(context, AppUtils.getString(context, R.string.app_text_wishlist_item_removed), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    //Sends the new cart quantity of the card to the host
    private void changeQuantity(int position, int quantity) {
        MenuItemData item = items.get(position);
        // The cast holds because getView sets up the cart controls only when hostActivity
        // implements CartQuantityListener.
        CartQuantityListener listener = (CartQuantityListener) hostActivity;
        // The direction is judged against the stored quantity. From 2, plus gives 3 and calls
        // onUpdateQuantity, while minus gives 1 and calls onDecreaseQuantity. The add button's
        // change from 0 to 1 counts as an increase.
        if (quantity > quantities[position]) {
            listener.onUpdateQuantity(item.getProductId(), String.valueOf(quantity));
        } else {
            // A decrease to "0" removes the product from the cart.
            listener.onDecreaseQuantity(item.getProductId(), String.valueOf(quantity));
        }
        // The stored quantity changes at once, without waiting for the host. The card redraws with
        // the new number, and the next plus or minus starts from it.
        quantities[position] = quantity;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        // Views are looked up once for each inflated card and kept in its tag. A recycled card
        // reuses them, so every view below is set again on each bind to clear the previous
        // product's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new CardViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewProduct);
            holder.wishlistView = (ImageView) convertView.findViewById(R.id.imageViewWishlist);
            holder.newLabelView = (TextView) convertView.findViewById(R.id.textViewNewLabel);
            holder.saleLabelView = (TextView) convertView.findViewById(R.id.textViewSaleLabel);
            holder.nameView = (TextView) convertView.findViewById(R.id.textViewProductName);
            holder.priceView = (TextView) convertView.findViewById(R.id.textViewProductPrice);
            holder.oldPriceView = (TextView) convertView.findViewById(R.id.textViewOriginalPrice);
            holder.discountView = (TextView) convertView.findViewById(R.id.textViewDiscountPercentage);
            holder.ratingView = (TextView) convertView.findViewById(R.id.textViewRating);
            holder.addToCartButton = (Button) convertView.findViewById(R.id.buttonAddToCart);
            holder.stepperLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutQuantityStepper);
            holder.minusView = (TextView) convertView.findViewById(R.id.textViewDecreaseQuantity);
            holder.quantityView = (TextView) convertView.findViewById(R.id.textViewQuantity);
            holder.plusView = (TextView) convertView.findViewById(R.id.textViewIncreaseQuantity);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        final MenuItemData item = items.get(position);

        // The image is square, as wide as the column.
        int imageWidth = item.getImageWidth();
        holder.imageView.getLayoutParams().width = imageWidth;
        holder.imageView.getLayoutParams().height = imageWidth;
        // Only "scaleAspectFit", in any case, fits the whole image in the square. Any other mode,
        // null included, crops to fill it.
        holder.imageView.setScaleType("scaleAspectFit".equalsIgnoreCase(item.getImageContentMode()) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // A null or blank url shows the placeholder directly without calling Picasso. Otherwise
        // Picasso shows the placeholder while loading and the error drawable if loading fails.
        if (!valueOf(item.getImageUrl()).isEmpty()) {
            Picasso.with(context).load(item.getImageUrl()).placeholder(R.drawable.placeholder).error(R.drawable.error).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.placeholder);
        }

        holder.nameView.setText(valueOf(item.getName()));
        AppUtils.applyFont(context, holder.nameView);

        holder.newLabelView.setText(AppUtils.getString(context, R.string.app_text_new));
        // Each label shows only when its flag is exactly "1" after trimming. Any other value, null
        // included, hides it.
        holder.newLabelView.setVisibility("1".equals(valueOf(item.getNewProduct())) ? View.VISIBLE : View.GONE);
        holder.saleLabelView.setText(AppUtils.getString(context, R.string.app_text_sale));
        holder.saleLabelView.setVisibility("1".equals(valueOf(item.getOnSale())) ? View.VISIBLE : View.GONE);

        // Prices are hidden when the store does not show them.
        String discountPrice = valueOf(item.getDiscountPrice());
        String discountPercentage = valueOf(item.getDiscountPercentage());
        // Each of the three branches sets the visibility of all three price views, so a recycled
        // card never keeps a price view from the product it showed before.
        if ("0".equals(valueOf(item.getShowPrice()))) {
            holder.priceView.setVisibility(View.GONE);
            holder.oldPriceView.setVisibility(View.GONE);
            holder.discountView.setVisibility(View.GONE);
        } else if (AppUtils.isDiscountApplicable(discountPrice, discountPercentage)) {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(discountPrice);
            holder.oldPriceView.setVisibility(View.VISIBLE);
            holder.oldPriceView.setText(valueOf(item.getPrice()));
            // The strike-through flag is added here and never removed. The other branches hide
            // this view, so the flag does not show on a recycled card.
            holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.discountView.setVisibility(View.VISIBLE);
            // The raw percentage is followed by the translated suffix: "20" gives "20" and then
            // the percent-off text.
            holder.discountView.setText(discountPercentage + AppUtils.getString(context, R.string.app_text_percent_off));
        } else {
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(valueOf(item.getPrice()));
            holder.oldPriceView.setVisibility(View.GONE);
            holder.discountView.setVisibility(View.GONE);
        }
        AppUtils.applyFont(context, holder.priceView);

        if (item.getReviewCount() > 0) {
            holder.ratingView.setVisibility(View.VISIBLE);
            // For example, rating "4.5" with 12 reviews gives "★ 4.5 (12)".
            holder.ratingView.setText("\u2605 " + valueOf(item.getRating()) + " (" + item.getReviewCount() + ")");
        } else {
            // Kept in the layout so that every card of a grid row has one height.
            holder.ratingView.setVisibility(View.INVISIBLE);
        }

        // The heart shows only while the store has the wishlist switched on.
        if ("1".equals(PreferenceHelper.getWishlistEnabled(context))) {
            holder.wishlistView.setVisibility(View.VISIBLE);
            // The icon comes from the adapter's array, not the item: a pink heart while the
            // product is in the wishlist, grey otherwise.
            holder.wishlistView.setImageResource(inWishlist[position] ? R.drawable.ic_favorite_pink_500_24dp : R.drawable.ic_favorite_grey_400_24dp);
            holder.wishlistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleWishlist(position);
                }
            });
        } else {
            holder.wishlistView.setVisibility(View.GONE);
        }

        // The cart stepper needs a host that sends quantity changes, and a product that can be
        // ordered.
        if (hostActivity instanceof CartQuantityListener && !"0".equals(valueOf(item.getAvailableForOrder()))) {
            // A quantity of zero shows the add button. A positive quantity shows the stepper with
            // that number instead.
            final int quantity = quantities[position];
            holder.addToCartButton.setText(AppUtils.getString(context, R.string.app_text_add_to_cart));
            AppUtils.applyFont(context, holder.addToCartButton);
            holder.addToCartButton.setVisibility(quantity > 0 ? View.GONE : View.VISIBLE);
            holder.stepperLayout.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
            holder.quantityView.setText(String.valueOf(quantity));
            holder.addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A product with attributes needs its options chosen on the product page.
                    if ("1".equals(valueOf(item.getHasAttributes()))) {
                        openProduct(position);
                    } else {
                        // A product without attributes goes straight to quantity 1 through the
                        // host.
                        changeQuantity(position, 1);
                    }
                }
            });
            holder.plusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeQuantity(position, quantities[position] + 1);
                }
            });
            holder.minusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Minus can only be tapped while the stepper is visible, that is at quantity 1
                    // or more. So a tap goes no lower than 0, and at 0 the card switches back to
                    // the add button.
                    changeQuantity(position, quantities[position] - 1);
                }
            });
        } else {
            // Hiding both controls also covers recycled cards, whose earlier listeners stay
            // attached but cannot be reached while the views are gone.
            holder.addToCartButton.setVisibility(View.GONE);
            holder.stepperLayout.setVisibility(View.GONE);
        }

        // A tap on the card's free area opens the product. The heart, add button and stepper have
        // click listeners of their own, so they handle their own taps.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProduct(position);
            }
        });
        return convertView;
    }
}
