/*
 * Shows a dropdown list of international dialing codes with a search box and reports the country
 * the user taps. The constructor copies the given list into allCountries, builds the views, then
 * wires up the adapter. initView must run first because setupList and updateList use the list and
 * empty views it looks up. Typing is debounced and then filters allCountries into
 * filteredCountries, and updateList copies that result into the adapter and toggles the
 * empty-state view. Tapping a row passes the country and its flag resource id to the listener and
 * dismisses the popup.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.common.utils.IntlDialingCodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CountryNumberPopup extends PopupWindow {

    /**
     * The full source list, filled once in the constructor.
     */
    private final ArrayList<IntlDialingCode> allCountries = new ArrayList<>();
    /**
     * The current search result, cleared and refilled on each search; it is kept apart from the
     * adapter's own items list.
     */
    private final ArrayList<IntlDialingCode> filteredCountries = new ArrayList<>();

    private OnCountrySelectListener listener;
    private CountryAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    public CountryNumberPopup(Context context, List<IntlDialingCode> countries, int minWidth) {
        super(context);
        this.allCountries.addAll(countries);
        this.initView(context, minWidth);
        this.setupList();
    }

    private void setupList() {
        Context context = getContentView().getContext();
        this.adapter = new CountryAdapter();
        // Set before the adapter is attached, so every row bound later gets this click listener.
        this.adapter.setItemClickListener(country -> {
            LogUtil.d(SdkConstants.sdkTag, "选择国家：" + country.getName() + "，简码：" + country.getIso2() + "，区号：" + country.getDialCode());
            if (listener != null) {
                listener.onCountrySelected(country, IntlDialingCodeUtils.getFlagResId(context, country.getIso2()));
            }
            dismiss();
        });

        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        filteredCountries.addAll(allCountries);
        updateList(filteredCountries);
    }

    private void initView(Context context, int minWidth) {
        View view = View.inflate(context, R.layout.wa_sdk_popup_country_number, null);
        setContentView(view);
        LogUtil.w(SdkConstants.sdkTag, "WAIntlDialingCodePopup: widthInParent:" + minWidth);
        // The width is minWidth plus getOffset; for example, minWidth 600 at density 2 gives 610
        // px.
        setWidth(minWidth + getOffset());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Made focusable so the search field inside the popup can take keyboard input.
        setFocusable(true);

        // 搜索框监听
        EditText edtSearch = view.findViewById(R.id.wa_edt_search);
        edtSearch.addTextChangedListener(new TextWatcher() {

            // Bound to the main looper, so filtering and adapter updates run on the UI thread.
            private final Handler searchHandler = new Handler(Looper.getMainLooper(), (msg) -> {
                filterCountries((String) msg.obj);
                return true;
            });

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                scheduleSearch(s);
            }

            private void scheduleSearch(Editable s) {
                // Drops any pending search (what 100), so a search runs only once the text has
                // stayed unchanged for 1000 ms; typing "ab" quickly searches "ab" once.
                searchHandler.removeMessages(100);
                final Message msg = new Message();
                msg.what = 100;
                msg.obj = s.toString();
                searchHandler.sendMessageDelayed(msg, 1000);
            }

            private void filterCountries(String query) {
                filteredCountries.clear();
                // An empty query restores the full list.
                if (TextUtils.isEmpty(query)) {
                    filteredCountries.addAll(allCountries);
                    updateList(filteredCountries);
                    return;
                }
                IntlDialingCode country;
                String countryName;
                String countrySimpleName;
                String countryCode;
                // Number mode is an optional plus followed by 1 to 5 digits, matched as a
                // substring of "+" plus the dial code; "+44" and "44" both match dial code 44, and
                // "44" also matches any code that contains those digits.
                boolean isNumberMode = Pattern.matches("^[+]?\\d{1,5}$", query);
                // Char mode is exactly two letters, either both lower or both upper case; mixed
                // case such as "Us", and longer text, fall through to a case-insensitive name
                // search.
                boolean isCharMode = Pattern.matches("^[a-z]{2}$|^[A-Z]{2}$", query);
                for (int i = 0; i < allCountries.size(); i++) {
                    country = allCountries.get(i);
                    countryName = country.getName();
                    countrySimpleName = country.getIso2();
                    countryCode = "+" + country.getDialCode();
                    if (isNumberMode) {
                        if (countryCode.contains(query)) {
                            filteredCountries.add(country);
                        }
                    } else if (isCharMode) {
                        // The query is lowercased before it is compared with iso2.
                        if (countrySimpleName.contains(query.toLowerCase())) {
                            filteredCountries.add(country);
                        }
                    } else {
                        if (countryName.toLowerCase().contains(query.toLowerCase())) {
                            filteredCountries.add(country);
                        }
                    }
                }
                updateList(filteredCountries);
            }
        });
        recyclerView = view.findViewById(R.id.wa_recv_country_number);
        emptyView =  view.findViewById(R.id.wa_tv_empty_data);
    }

    private void updateList(ArrayList<IntlDialingCode> countries) {
        adapter.items.clear();
        adapter.items.addAll(countries);
        // Rebinds the whole list after each change, and the empty view takes the list's place when
        // nothing matched.
        adapter.notifyDataSetChanged();

        if (countries.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private int getOffset() {
        // Converts 5 dp to pixels with rounding: density 1.5 gives (int)(7.5 + 0.5) = 8.
        return (int)(5 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void showAnchoredTo(View anchor, ViewGroup decorView) {
        Rect location = new Rect();
        anchor.getDrawingRect(location);
        // Converts the anchor's bounds into decorView coordinates.
        decorView.offsetDescendantRectToMyCoords(anchor, location);

        // showAsDropDown offsets from the anchor's left edge, so subtracting the anchor's left in
        // decorView coordinates moves the popup to the decorView's left edge, then half the offset
        // further left; an anchor at 40 px with offset 10 gives -45.
        int xOffset = -location.left - getOffset() /2;
        int yOffset = 0;
        showAsDropDown(anchor, xOffset, yOffset);
    }

    public void setOnCountrySelectListener(OnCountrySelectListener listener) {
        this.listener = listener;
    }

    private static class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {
        private final List<IntlDialingCode> items = new ArrayList<>();
        private ItemClickListener itemClickListener;

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wa_sdk_item_country_number, parent, false);
            return new CountryViewHolder(view);
        }

        @Override public void onBindViewHolder(CountryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override public int getItemCount() { return items.size(); }

        public void setItemClickListener(ItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public interface ItemClickListener {
            void onCountryClick(IntlDialingCode country);
        }

        /**
         * Passes the adapter's current listener into each row when it is bound.
         */
        public void bindItem(CountryViewHolder holder, final int position) {
            holder.bind(items.get(position), this.itemClickListener);
        }

    }

    private static class CountryViewHolder extends RecyclerView.ViewHolder {
        private ImageView flagView;
        private TextView nameView;
        private TextView numberView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            this.initView(itemView);
        }

        private void initView(View itemView) {
            this.flagView = itemView.findViewById(R.id.wa_iv_flag);
            this.nameView = itemView.findViewById(R.id.wa_tv_name);
            this.numberView = itemView.findViewById(R.id.wa_tv_number);
        }

        public void bind(IntlDialingCode country, CountryAdapter.ItemClickListener itemClickListener) {
            Context context = itemView.getContext();
            String countryName = country.getName();
            String countrySimpleName = country.getIso2();
            String countryCode = "+" + country.getDialCode();
            flagView.setImageResource(IntlDialingCodeUtils.getFlagResId(context, countrySimpleName));
            nameView.setText(countryName);
            numberView.setText(countryCode);

            // The click captures the country bound to this row; recycled holders get a new
            // listener on each bind.
            itemView.setOnClickListener(v -> itemClickListener.onCountryClick(country));
        }
    }

    public interface OnCountrySelectListener {
        void onCountrySelected(IntlDialingCode country, int flagResId);
    }
}
