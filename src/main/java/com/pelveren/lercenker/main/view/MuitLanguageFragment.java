/*
 * Lets the user pick an app language from a list of item views, marking the chosen one with a
 * check icon. Taps only change selectedLanguage and the mark. onBackPressed saves the choice when
 * it differs from the stored setting and asks a HomeActivity host to recreate. Both values are
 * reloaded from MultiLanguageUtil whenever the fragment starts or is unhidden. Codes are 1
 * English, 2 Simplified Chinese, 3 Traditional Chinese, 4 Russian and 5 Japanese.
 */
package com.pelveren.lercenker.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.MultiLanguageUtil;
import com.pelveren.lercenker.common.view.MenuItemView;
import com.umeng.analytics.MobclickAgent;

public class MuitLanguageFragment extends Fragment implements View.OnClickListener {
    private LinearLayout mRootLinearLayout;
    /**
     * selectedLanguage holds the pending choice, and savedLanguage the saved setting;
     * onBackPressed compares the two.
     */
    private int selectedLanguage = 0;
    private int savedLanguage = 0;
    private MenuItemView mItemViewEn;
    private MenuItemView mItemViewHans;
    private MenuItemView mItemViewHanz;
    private MenuItemView mItemViewJapanese;
    private MenuItemView mItemViewRussian;

    private void initData() {
        // Any stored value other than 1, 3, 4 or 5, including 2 or an unknown code, marks the
        // Simplified Chinese item.
        savedLanguage = MultiLanguageUtil.getInstance().getLanguageSetting();
        selectedLanguage = savedLanguage;
        if (savedLanguage == 3) {
            setDrawable(mItemViewHanz);
        } else if (savedLanguage == 1) {
            setDrawable(mItemViewEn);
        } else if (savedLanguage == 4) {
            setDrawable(mItemViewRussian);
        } else if (savedLanguage == 5) {
            setDrawable(mItemViewJapanese);
        } else {
            setDrawable(mItemViewHans);
        }
    }

    /**
     * Mark the given item as selected and clear the mark on the others
     *
     * @param itemView the selected item
     */
    private void setDrawable(MenuItemView itemView) {
        // Matches by view id across direct children only, so just the MenuItemView children of the
        // root layout gain or lose the mark.
        int count = mRootLinearLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = mRootLinearLayout.getChildAt(i);
            if (childView instanceof MenuItemView) {
                if (childView.getId() == itemView.getId()) {
                    ((MenuItemView) childView).setContentDrawableRight(R.mipmap.ic_confirm);
                } else {
                    ((MenuItemView) childView).setContentDrawableRight(null);
                }
            }
        }
    }

    /**
     * Save the selected language if it changed
     *
     * @return true if the language changed
     */
    public boolean onBackPressed() {
        // Returns false with nothing saved when the choice equals the stored one. savedLanguage is
        // not updated here; initData rereads it the next time the fragment starts or is shown.
        if (savedLanguage != selectedLanguage) {
            MobclickAgent.onEvent(getActivity(), "appLanguage");
            MultiLanguageUtil.getInstance().saveLanguageSetting(selectedLanguage);
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.changeFragment("recreate");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps change only the pending choice and its mark; saving waits for onBackPressed.
        switch (v.getId()) {
            case R.id.iv_muit_language_back:
                requireActivity().onBackPressed();
                break;
            case R.id.miv_menu_item_english://english
                this.selectedLanguage = 1;
                setDrawable(mItemViewEn);
                break;
            case R.id.miv_menu_item_hans://chinese_Simp
                this.selectedLanguage = 2;
                setDrawable(mItemViewHans);
                break;
            case R.id.miv_menu_item_hanz://Chinese traditional
                this.selectedLanguage = 3;
                setDrawable(mItemViewHanz);
                break;
            case R.id.miv_menu_item_ja://Japanese
                // Japanese is 5 and Russian is 4, the same codes initData maps back to these
                // items.
                this.selectedLanguage = 5;
                setDrawable(mItemViewJapanese);
                break;
            case R.id.miv_menu_item_russian://Russian
                this.selectedLanguage = 4;
                setDrawable(mItemViewRussian);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muit_language, container, false);
        // The root must be found before initData runs, since setDrawable walks its children.
        mRootLinearLayout = view.findViewById(R.id.ll_root_mult_language);
        // Find View
        mItemViewEn = view.findViewById(R.id.miv_menu_item_english);
        mItemViewHans = view.findViewById(R.id.miv_menu_item_hans);
        mItemViewHanz = view.findViewById(R.id.miv_menu_item_hanz);
        mItemViewRussian = view.findViewById(R.id.miv_menu_item_russian);
        mItemViewJapanese = view.findViewById(R.id.miv_menu_item_ja);
        ImageView mBackImageView = view.findViewById(R.id.iv_muit_language_back);
        // Set up listening
        mBackImageView.setOnClickListener(this);
        mItemViewEn.setOnClickListener(this);
        mItemViewHans.setOnClickListener(this);
        mItemViewHanz.setOnClickListener(this);
        mItemViewRussian.setOnClickListener(this);
        mItemViewJapanese.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again by a page switch (no onStart): reload the check mark as onStart does.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so every item view exists when the mark is set.
        initData();
    }
}
