/*
 * Shows the referral code screen, driven by ReferralCodeViewModel. onCreateView binds and styles
 * the views. onViewCreated builds the view model through a custom factory, subscribes every
 * LiveData in observeData and only then calls setupData, so the observers are in place when loaded
 * values are posted. Observers are tied to the view lifecycle owner, so they stop with the view
 * while the view model lives on. The copy and share actions are wired in showCode, and only once a
 * non-empty code arrives.
 */
package com.dorrifen.menuwhite.fragments.referrals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.activities.SettingsActivity;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.viewmodels.referrals.ReferralCodeViewModel;
import com.dorrifen.menuwhite.views.custom.MenuToast;
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.models.ReferralsCode;
import com.dorrifen.sdk.resources.StringResourceParameter;

/**
 * The customer's own referral code: tapping it copies it, the share button hands it to the system
 * share sheet, and the invite history lists the friends who joined with it.
 */
public class ReferralCodeFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated and read later by the copy and share click handlers.
     */
    private ReferralCodeViewModel viewModel;

    private MenuTextView tvHeading;
    private MenuTextView tvBody;
    private MenuTextView tvCode;
    private MenuButton buttonShare;
    private MenuButton buttonInviteHistory;
    private View progressBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_code, container, false);
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        tvHeading = view.findViewById(R.id.tvHeading);
        tvHeading.setTextViewStyle(0);
        tvBody = view.findViewById(R.id.tvBody);
        tvBody.setTextViewStyle(16);
        // Needed for clickable spans in the body text to react to taps; without it, links render
        // but do nothing.
        tvBody.setMovementMethod(LinkMovementMethod.getInstance());
        tvCode = view.findViewById(R.id.tvCode);
        tvCode.setTextViewStyle(1);
        progressBar = view.findViewById(R.id.progress_bar);
        buttonShare = view.findViewById(R.id.button_share);
        buttonShare.setTitle(getString("share_referral_code"));
        buttonInviteHistory = view.findViewById(R.id.button_invite_history);
        buttonInviteHistory.setTitle(getString("invite_history"));
        buttonInviteHistory.setButtonSecondary();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A custom factory is needed because ReferralCodeViewModel takes constructor arguments
        // (the application, coreModule and the accent colour) that the default factory cannot
        // supply. Scoped to this fragment, the provider returns the existing instance when there
        // is one, and create runs only when none exists yet.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The cast is unchecked but holds, since get only ever asks this factory for
                // ReferralCodeViewModel.
                return (T) new ReferralCodeViewModel(requireActivity().getApplication(), coreModule,
                        ResourceManager.getAccentDefault(requireContext()));
            }
        }).get(ReferralCodeViewModel.class);
        observeData();
        // Runs on every onViewCreated, including after a configuration change that kept the view
        // model.
        viewModel.setupData();
    }

    private void observeData() {
        // The posted value is ignored: any emission hides the spinner, and nothing here shows it
        // again.
        viewModel.hideProgressBar.observe(getViewLifecycleOwner(), o -> progressBar.setVisibility(View.GONE));
        viewModel.showResponseErrorMessage.observe(getViewLifecycleOwner(), error -> ErrorHelper.handleError(getContext(), error));
        viewModel.headingText.observe(getViewLifecycleOwner(), tvHeading::setText);
        viewModel.bodyText.observe(getViewLifecycleOwner(), tvBody::setText);
        viewModel.showInviteHistoryButton.observe(getViewLifecycleOwner(), show -> buttonInviteHistory.setVisibility(show ? View.VISIBLE : View.GONE));
        // Opens SettingsActivity on its terms page whenever the view model posts this event; the
        // posted value is ignored.
        viewModel.openTermsLink.observe(getViewLifecycleOwner(), o -> startActivity(new Intent(getContext(), SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_LEGAL_PAGE, SettingsActivity.LEGAL_PAGE_TERMS)));
        viewModel.referralCode.observe(getViewLifecycleOwner(), this::showCode);
        // The history screen is added on top of this one in the same container (this view's
        // parent) instead of replacing it, and the back stack entry lets Back remove it. Because
        // this view stays underneath, ReferralHistoryFragment makes its root clickable so that
        // taps do not fall through to this view.
        buttonInviteHistory.setOnClickListener(v -> {
            String tag = ReferralHistoryFragment.class.getName();
            getParentFragmentManager().beginTransaction()
                    .add(((View) requireView().getParent()).getId(), new ReferralHistoryFragment(), tag)
                    .addToBackStack(tag)
                    .commit();
        });
    }

    /**
     * A null model, or a null or empty code, leaves the code view and the share button without
     * handlers, so copy and share do nothing until a usable code arrives. A later code replaces
     * the listeners, and the lambdas capture that code.
     */
    private void showCode(ReferralsCode referralsCode) {
        String code = referralsCode != null ? referralsCode.getCode() : null;
        if (code == null || code.isEmpty()) {
            return;
        }
        tvCode.setText(code);
        tvCode.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label comes from the localized referral_code string; the clip text is the
            // code itself.
            clipboard.setPrimaryClip(ClipData.newPlainText(getString("referral_code"), code));
            viewModel.logCopyCodeEvent();
            MenuToast.LENGTH_SHORT.makeText(getContext(), getString("code_copied"), Gravity.BOTTOM, ResourceManager.getSystemSuccess(getContext()));
        });
        buttonShare.setOnClickListener(v -> {
            viewModel.logShareCodeEvent();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The message template receives the code through its code parameter. createChooser
            // makes the system picker appear every time instead of going to a remembered default
            // app.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString("share_referral_code_message", new StringResourceParameter("code", code)));
            startActivity(Intent.createChooser(sendIntent, getString("share")));
        });
    }
}
