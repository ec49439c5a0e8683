/*
 * Builds a receipt row from view_cancel_order with a title, an optional deadline line and a link
 * that cancels the order. setup must be called with the order's UUID before a tap does anything;
 * it stores the UUID and listener and fills in the deadline. A tap goes through cancelOrder to
 * MenuCoreModule.postCancelOrder. Until a callback resets them, the cancelling flag and the
 * disabled link keep only one request in flight at a time.
 */
package com.dorrifen.menuwhite.views.molecules.cancelorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.callbacks.OrderStatusListener;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.text.DateFormat;
import java.util.Date;

/**
 * Receipt row offering to cancel the order until its deadline. A tap sends the cancellation; on
 * success the row hides and the listener is told, on failure the error is shown.
 */
public class CancelOrderView extends LinearLayout {

    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewLink;

    private String orderUuid;
    private OrderStatusListener listener;
    /**
     * True from the tap until either callback runs; cancelOrder checks it first.
     */
    private boolean cancelling;

    public CancelOrderView(Context context) {
        super(context);
        init();
    }

    public CancelOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        inflate(getContext(), R.layout.view_cancel_order, this);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewLink = findViewById(R.id.text_view_link);
        // Style 3 gives a 16sp semibold title, style 7 a 14sp regular description in the COLOR_60
        // colour, and style 22 a 14sp semibold accent link.
        textViewTitle.setTextViewStyle(3);
        textViewDescription.setTextViewStyle(7);
        textViewLink.setTextViewStyle(22);

        StringResourceManager resources = StringResourceManager.get();
        textViewTitle.setText(resources.getString("cancel_order_title"));
        textViewLink.setText(resources.getString("cancel_order"));
        // Only the link receives taps, not the whole row.
        textViewLink.setOnClickListener(v -> cancelOrder());
    }

    /**
     * The listener is the receipt screen that shows this row.
     */
    public void setup(String uuid, @Nullable Date cancelUntil, @Nullable OrderStatusListener listener) {
        this.orderUuid = uuid;
        this.listener = listener;
        updateCancelDate(cancelUntil);
    }

    public void updateCancelDate(@Nullable Date cancelUntil) {
        // Without a deadline the description is hidden and its old text is left in place; a later
        // non-null date shows it again.
        if (cancelUntil == null) {
            textViewDescription.setVisibility(GONE);
            return;
        }
        // The time uses the SHORT style of the default locale, e.g. 14:30 or 2:30 PM, and fills
        // the "time" parameter of the cancel_order_until string.
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(cancelUntil);
        textViewDescription.setText(StringResourceManager.get().getString("cancel_order_until",
                new StringResourceParameter("time", time)));
        textViewDescription.setVisibility(VISIBLE);
    }

    private void cancelOrder() {
        // Ignores taps while a request is running, or before setup has supplied a UUID.
        if (cancelling || orderUuid == null) {
            return;
        }
        cancelling = true;
        textViewLink.setEnabled(false);
        MenuCoreModule.get().postCancelOrder(orderUuid, response -> {
            cancelling = false;
            // On success the whole row is hidden and the link stays disabled, so no second cancel
            // can be sent from it.
            setVisibility(GONE);
            if (listener != null) {
                listener.onOrderCanceled();
            }
        }, error -> {
            cancelling = false;
            // On failure the link is enabled again so the user can retry, and ErrorHelper shows
            // the error.
            textViewLink.setEnabled(true);
            ErrorHelper.handleError(getContext(), error);
        });
    }
}
