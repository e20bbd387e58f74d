package com.zenbenex.squaredance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * An easy adapter to map static data to views defined in an XML file. You can
 * specify the data backing the list as a List of Maps. Each entry in the
 * List corresponds to one row in the list. The Maps contain the data for
 * each row, and should include all the entries specified in "from".
 * <p>
 * Image views are filled from a drawable resource id or loaded from the
 * value's string form with Picasso; click listeners in the Map are set on
 * the matching views.
 * </p>
 */
@SuppressLint("DefaultLocale")
public class QuickAdapter extends BaseAdapter implements Filterable {
    /**
     * mFrom and mTo are parallel: view to[i] receives the value under key from[i]. from must be at
     * least as long as to.
     */
    private int[] mTo;
    private String[] mFrom;
    private ViewBinder mViewBinder;

    private List<? extends Map<String, ?>> mData;

    private int mResource;
    private int mDropDownResource;
    private LayoutInflater mInflater;

    private SimpleFilter mFilter;
    /**
     * Copy of the rows taken on the first filter call. Every later filter works from this copy,
     * not from mData.
     */
    private ArrayList<Map<String, ?>> mUnfilteredData;

    private Context mContext;

    /**
     * Constructor
     *
     * @param context  The context where the View associated with this adapter
     *                 is running
     * @param data     A List of Maps. Each entry in the List corresponds to one row in
     *                 the list. The Maps contain the data for each row, and should include
     *                 all of the entries specified in "from"
     * @param resource Id of the layout used for both the item views and the drop down views
     * @param from     A String[] containing the names of the entries in the Map that
     *                 contain the data for each row
     * @param to       An int[] w/ the ids of the views you want the info from each row
     *                 to be bound to.
     */
    public QuickAdapter(Context context, List<? extends Map<String, ?>> data,
                        int resource, String[] from, int[] to) {

        mContext = context;
        mData = data;
        // One layout serves both item and drop-down views until setDropDownViewResource changes
        // the drop-down one.
        mDropDownResource = resource;
        mResource = mDropDownResource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return mData.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The id is the position, so ids shift when filtering replaces mData.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent,
                mResource);
    }

    /**
     * Reuses convertView when given, so bindView must overwrite everything a previous row set.
     */
    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        View v;
        if (convertView == null) {
            v = mInflater.inflate(resource, parent, false);
        } else {
            v = convertView;
        }

        bindView(parent, position, v);

        // The hook runs after default binding, so subclasses see a fully bound view. It is called
        // even when the row map is null.
        onBoundedView(parent, v, mData.get(position), position);

        return v;
    }

    /**
     * <p>
     * Sets the layout resource to create the drop down views.
     * </p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, View, ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * @see android.widget.BaseAdapter#getDropDownView(int, View, ViewGroup)
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent,
                mDropDownResource);
    }

    private void bindView(View parent, int position, View view) {
        final Map dataSet = mData.get(position);
        // A null row map leaves the reused view exactly as it was.
        if (dataSet == null) {
            return;
        }

        final ViewBinder binder = mViewBinder;
        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // text is null for null data. It is used for the TextView and Picasso paths.
                String text = data == null ? null : data.toString();

                // A ViewBinder gets the first chance; returning true skips the default binding for
                // that view.
                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(parent, v, data, position);
                }

                if (!bound) {
                    // Listener values are checked before the view type, so a listener aimed at a
                    // TextView sets a click handler, not text.
                    if(data instanceof View.OnClickListener){
                        v.setOnClickListener((View.OnClickListener) data);
                    }else if (v instanceof TextView) {
                        ((TextView) v).setText(text);
                    } else if (v instanceof ImageView) {
                        ImageView imageView = (ImageView) v;
                        // An Integer is treated as a drawable resource id. Any other value is
                        // loaded by Picasso from its string form.
                        if (data instanceof Integer) {
                            imageView.setImageResource((Integer) data);
                        } else {
                            Picasso.with(x.app()).load(text).into(imageView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty by default; subclasses override it to adjust a row after binding.
     */
    public void onBoundedView(ViewGroup parent, View boundedView, Map binder, int position) {

    }

    /**
     * Returns the {@link ViewBinder} used to bind data to views.
     *
     * @return a ViewBinder or null if the binder does not exist
     * @see #setViewBinder(ViewBinder)
     */
    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * Sets the binder used to bind data to views.
     *
     * @param viewBinder the binder used to bind data to views, can be null to remove the
     *                   existing binder
     * @see #getViewBinder()
     */
    public QuickAdapter setViewBinder(ViewBinder viewBinder) {
        this.mViewBinder = viewBinder;
        return this;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every filter request.
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    /**
     * This class can be used by external clients of QuickAdapter to bind
     * values to views.
     * <p>
     * You should use this class to bind values to views that are not directly
     * supported by QuickAdapter or to change the way binding occurs for views
     * supported by QuickAdapter.
     * </p>
     */
    public static interface ViewBinder {
        /**
         * Binds the specified data to the specified view.
         * <p>
         * When binding is handled by this ViewBinder, this method must return
         * true. If this method returns false, QuickAdapter will attempt to
         * handle the binding on its own.
         * </p>
         *
         * @param parent   the parent of the row view
         * @param view     the view to bind the data to
         * @param data     the data to bind to the view
         * @param position the position of the row
         * @return true if the data was bound to the view, false otherwise
         */
        boolean setViewValue(View parent, View view, Object data,
                             int position);
    }

    @SuppressLint("DefaultLocale")
    @SuppressWarnings("unchecked")
    private class SimpleFilter extends Filter {

        @Override
        @SuppressLint("DefaultLocale")
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The snapshot keeps the full data once publishResults replaces mData with a filtered
            // list.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(mData);
            }

            // A null or empty prefix restores every unfiltered row.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Map<String, ?>> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is case-insensitive at word starts: prefix "da" matches "Square dance"
                // because "dance" starts with "da".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(
                        count);
                int toLength = mTo.length;

                for (int i = 0; i < count; i++) {
                    Map<String, ?> h = unfilteredValues.get(i);
                    if (h != null) {
                        columns: for (int j = 0; j < toLength; j++) {
                            // Only String values are matched; drawable ids, listeners and
                            // missing keys are skipped.
                            if (!(h.get(mFrom[j]) instanceof String)) {
                                continue;
                            }
                            String str = (String) h.get(mFrom[j]);
                            String[] words = str.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                final String word = words[k];
                                if (word.toLowerCase().startsWith(prefixString)) {
                                    newValues.add(h);
                                    break columns;
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // noinspection unchecked
            mData = (List<Map<String, ?>>) results.values;
            // An empty result invalidates the list; any other result just refreshes it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
