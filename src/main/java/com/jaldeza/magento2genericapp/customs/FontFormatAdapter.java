/*
 * Shows font formats in a dropdown, using the same row for the closed view and for each entry in
 * the open list. Each row reuses the language dropdown layout with its flag image hidden. The row
 * title is set in that format's own typeface. Rows are built once and reused through a view holder
 * stored in the row's tag.
 */
package com.jaldeza.magento2genericapp.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick2door.androidapp.R;
import com.jaldeza.magento2genericapp.classes.AppUtils;
import com.jaldeza.magento2genericapp.models.FontFormat;

import java.util.ArrayList;
import java.util.List;

public class FontFormatAdapter extends ArrayAdapter<FontFormat> {

    /**
     * Rows are read from this copy by position, so it must keep the same order and size as the
     * adapter's own data.
     */
    private ArrayList<FontFormat> formats = new ArrayList<FontFormat>();

    LayoutInflater inflater;

    public FontFormatAdapter(Context context, int textViewResourceId,
                                 List<FontFormat> formats) {
        super(context, textViewResourceId, formats);

        // Adding the formats to our local array
        this.formats.addAll(formats);
    }

    // Hold views of the ListView to improve its scrolling performance
    private static class FontViewHolder {
        ImageView flagView;
        TextView titleView;
    }

    private View bindView(View convertView, int position) {
        FontViewHolder holder = null;
        FontFormat rowItem = formats.get(position);

        if (convertView == null) {
            holder = new FontViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout params from the layout file are not
            // applied.
            convertView = inflater.inflate(R.layout.language_dropdown, null,
                    false);

            holder.titleView = (TextView) convertView
                    .findViewById(R.id.textViewLanguageName);
            holder.flagView = (ImageView) convertView
                    .findViewById(R.id.imageViewFlag);
            // The flag is hidden only when the row is first built. Reused rows keep it hidden
            // because nothing shows it again.
            holder.flagView.setVisibility(View.GONE);

            convertView.setTag(holder);

        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        holder.titleView.setText(rowItem.getTitle());
        // Every bind sets the typeface again, because a reused row may have shown a different
        // format.
        AppUtils.applyFontType(getContext(), holder.titleView, rowItem.getFontType());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

}
