/*
 * Lists the customer's referrals as numbered rows, driven by ReferralHistoryViewModel.
 * onCreateView binds the title, the empty message and the row container. onViewCreated builds the
 * view model with a custom factory and observes the spinner, the empty state and the referrals on
 * the view lifecycle. Loading is triggered from onResume, so coming back to the screen asks again,
 * and each delivered list rebuilds the rows from scratch.
 */
package com.dorrifen.menuwhite.fragments.referrals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.viewmodels.referrals.ReferralHistoryViewModel;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.models.Referral;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.List;

/**
 * The friends who joined with the customer's referral code, one row each.
 */
public class ReferralHistoryFragment extends BaseFragment {

    private ReferralHistoryViewModel viewModel;

    private LinearLayout layoutReferrals;
    private MenuTextView tvEmpty;
    private View progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_history, container, false);
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        // This fragment is added over the code screen, so a clickable root consumes taps that
        // would otherwise reach the views underneath.
        view.setClickable(true);
        MenuTextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setTextViewStyle(0);
        tvTitle.setText(getString("invite_history"));
        layoutReferrals = view.findViewById(R.id.layout_referrals);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        tvEmpty.setTextViewStyle(16);
        tvEmpty.setText(getString("invite_history_empty"));
        progressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The custom factory supplies the application and coreModule to the view model, which is
        // scoped to this fragment.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new ReferralHistoryViewModel(requireActivity().getApplication(), coreModule);
            }
        }).get(ReferralHistoryViewModel.class);
        viewModel.hideProgressBar.observe(getViewLifecycleOwner(), o -> progressBar.setVisibility(View.GONE));
        viewModel.showEmptyMessage.observe(getViewLifecycleOwner(), empty -> tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE));
        viewModel.referrals.observe(getViewLifecycleOwner(), this::showReferrals);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so the observers are attached before this asks the
        // view model to load.
        viewModel.onResume();
    }

    private void showReferrals(List<Referral> referrals) {
        // Clearing first keeps repeated deliveries from stacking rows.
        layoutReferrals.removeAllViews();
        for (int i = 0; i < referrals.size(); i++) {
            MenuTextView row = new MenuTextView(getContext());
            row.setTextViewStyle(16);
            // Each row shows only its 1-based position and no detail of the Referral. For three
            // referrals, the number parameter receives 1, 2 and 3.
            row.setText(getString("referral_history_item", new StringResourceParameter("number", String.valueOf(i + 1))));
            layoutReferrals.addView(row);
        }
    }
}
