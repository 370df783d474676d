/*
 * Shows a bottom sheet offering one, six and twelve month subscriptions and starts the matching
 * billing flow when one is tapped. When the view is built, prices come from the SKU details that
 * BillingUtils returns, and each matching entry is kept in a static field. Each option's click
 * handler closes the sheet, starts a purchase through BillingManager if its SKU was found, and
 * records the tapped option under the PURCHASE_BUTTON setting.
 */
package app.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnetia.app.R;

import java.util.List;

import com.telnetia.app.billing.BillingManager;
import com.telnetia.app.billing.BillingUtils;

import app.util.SettingStore;

public class PurchaseBottomSheet extends BottomSheetDialogFragment {
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog comes from the superclass, so the cast holds only while
		// BottomSheetDialogFragment keeps creating a BottomSheetDialog.
		final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The sheet container exists only once the dialog is shown, which is why it is
				// looked up in the show listener; if it is not found, the sheet keeps the
				// library's default state.
				FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
				if (bottomSheet != null) {
					BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
					// Skipping the collapsed state opens the sheet fully, and a downward drag
					// hides it rather than stopping half open.
					behavior.setSkipCollapsed(true);
					behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			}
		});
		return dialog;
	}

	private BillingManager billingManager;

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// Inflates with the activity's inflater rather than the parameter, and passes false for
		// attachToRoot because the fragment framework attaches the returned view itself.
		final LayoutInflater lInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = lInflater.inflate(R.layout.bottom_sheet_purchase, container, false);

		// A new BillingManager is made each time the view is built, tied to the activity that
		// requireActivity above has already shown is present.
		billingManager = new BillingManager(getActivity());
		final LinearLayout oneMonthLayout = view.findViewById(R.id.oneMonthBlock);
		final TextView oneMonthPriceTextView = view.findViewById(R.id.month1price);
		final LinearLayout oneMonthBadgeLayout = view.findViewById(R.id.oneMonthBadgeLayout);
		final TextView oneMonthBadgeTextView = view.findViewById(R.id.oneMonthBadge);
		final LinearLayout oneMonthSaveExtraLayout = view.findViewById(R.id.oneMonthSaveLayout);
		final TextView oneMonthSaveExtra = view.findViewById(R.id.oneMonthSaveExtra);
		oneMonthPriceTextView.setClickable(false);

		final LinearLayout sixMonthLayout = view.findViewById(R.id.sixMonthBlock);
		final TextView sixMonthPriceTextView = view.findViewById(R.id.month6price);
		final LinearLayout sixMonthBadgeLayout = view.findViewById(R.id.sixMonthBadgeLayout);
		final TextView sixMonthBadgeTextView = view.findViewById(R.id.sixMonthBadge);
		final LinearLayout sixMonthSaveExtraLayout = view.findViewById(R.id.sixMonthSaveLayout);
		final TextView sixMonthSaveExtra = view.findViewById(R.id.sixMonthSaveExtra);
		sixMonthPriceTextView.setClickable(false);

		final LinearLayout twelveMonthLayout = view.findViewById(R.id.twelveMonthBlock);
		final TextView twelveMonthPriceTextView = view.findViewById(R.id.month12price);
		final LinearLayout twelveMonthBadgeLayout = view.findViewById(R.id.twelveMonthBadgeLayout);
		final TextView twelveMonthBadgeTextView = view.findViewById(R.id.twelveMonthBadge);
		final LinearLayout twelveMonthSaveExtraLayout = view.findViewById(R.id.twelveMonthSaveLayout);
		final TextView twelveMonthSaveExtra = view.findViewById(R.id.twelveMonthSaveExtra);
		twelveMonthPriceTextView.setClickable(false);

		List<SkuDetails> skuDetails = BillingUtils.getSkuDetails(getContext());
		// SKU ids not in the switch are ignored; if the list is null or empty, the price texts
		// stay as the layout defines them and the static SKU fields keep any values from an
		// earlier showing.
		if (skuDetails != null && skuDetails.size() > 0) {
			for (SkuDetails sku : skuDetails) {
				switch (sku.getSku()) {
					case "sku_premium_live_1":
						oneMonthSku = sku;
						oneMonthPriceTextView.setText(sku.getPrice());
						break;
					case "sku_premium_live_6":
						sixMonthSku = sku;
						sixMonthPriceTextView.setText(sku.getPrice());
						break;
					case "sku_premium_live_12":
						twelveMonthSku = sku;
						twelveMonthPriceTextView.setText(sku.getPrice());
						break;
				}
			}
		}
		final List<Purchase> purchases = BillingUtils.getPurchases(getContext());
		int purchasesLength = 0;
		if (purchases != null) {
			purchasesLength = purchases.size();
		}


		oneMonthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The sheet is dismissed on every tap, even when no SKU is available and no
				// purchase starts.
				PurchaseBottomSheet.this.dismiss();
				// The stored label records what was tapped; for example, with sku_premium_live_1
				// loaded it becomes that id and the purchase launches, otherwise it stays
				// empty_1_month and only the setting is saved.
				String priceString = "empty_1_month";
				if (PurchaseBottomSheet.this.oneMonthSku != null) {
					PurchaseBottomSheet.this.billingManager.launchPurchase(PurchaseBottomSheet.this.oneMonthSku);
					priceString = PurchaseBottomSheet.this.oneMonthSku.getSku();
				}
				SettingStore.saveSetting(PurchaseBottomSheet.this.getContext(), "PURCHASE_BUTTON", priceString);
			}
		});
		sixMonthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PurchaseBottomSheet.this.dismiss();
				// Same flow as the one month option, using the six month SKU and the empty_6_month
				// fallback label.
				String priceString = "empty_6_month";
				if (PurchaseBottomSheet.this.sixMonthSku != null) {
					PurchaseBottomSheet.this.billingManager.launchPurchase(PurchaseBottomSheet.this.sixMonthSku);
					priceString = PurchaseBottomSheet.this.sixMonthSku.getSku();
				}
				SettingStore.saveSetting(PurchaseBottomSheet.this.getContext(), "PURCHASE_BUTTON", priceString);
			}
		});
		twelveMonthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PurchaseBottomSheet.this.dismiss();
				// Same flow again for twelve months, with the empty_12_month fallback label.
				String priceString = "empty_12_month";
				if (PurchaseBottomSheet.this.twelveMonthSku != null) {
					PurchaseBottomSheet.this.billingManager.launchPurchase(PurchaseBottomSheet.this.twelveMonthSku);
					priceString = PurchaseBottomSheet.this.twelveMonthSku.getSku();
				}
				SettingStore.saveSetting(PurchaseBottomSheet.this.getContext(), "PURCHASE_BUTTON", priceString);
			}
		});

		return view;
	}

	@Override
	public void onDismiss(@NonNull final DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * These SKUs are static, so all instances share them and they outlive the fragment; only the
	 * loop in onCreateView sets them, and nothing clears them.
	 */
	private static SkuDetails oneMonthSku;
	private static SkuDetails sixMonthSku;
	private static SkuDetails twelveMonthSku;
}
