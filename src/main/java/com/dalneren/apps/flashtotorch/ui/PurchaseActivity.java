/*
 * Lists the subscription offers and the user's purchased products, and starts a purchase or opens
 * subscription management when a row's button is tapped. onCreate and onPurchasesUpdated each set
 * a flag and call refreshIfReady, so whichever of the two finishes last shows the spinner and
 * calls queryPurchases. queryPurchases checks two billing features, then loadProducts asks the
 * billing manager for product details and turns them into ListItem rows, which reach
 * PurchaseAdapter on the UI thread. The purchase list stored by onPurchasesUpdated is read while
 * building rows to mark products that were already bought. PurchaseViewHolder passes buy-button
 * taps back to the adapter by row position.
 */
package com.dalneren.apps.flashtotorch.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.safedk.android.utils.Logger;
import com.dalneren.apps.flashtotorch.R;
import com.dalneren.apps.flashtotorch.classes.AnalyticsLogger;
import com.dalneren.apps.flashtotorch.classes.BaseConsentActivity;
import com.dalneren.apps.flashtotorch.classes.BillingManager;
import com.dalneren.apps.flashtotorch.classes.RateAppHelper;

import billing.ProductQueryListener;

import java.util.ArrayList;
import java.util.List;

import app.torch.UiLabels;
import app.torch.PriceFormatter;

public class PurchaseActivity extends BaseConsentActivity {

    /**
     * Used as the tag for the AnalyticsLogger built in onCreate.
     */
    private static String TAG = "PurchaseActivity";

    private AnalyticsLogger logger;

    private PurchaseAdapter adapter;

    private TextView errorView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Kept so the inner classes and the Runnable in queryPurchases can pass the activity wherever
     * a Context is needed, such as the layout manager, the toast and startActivitySafely.
     */
    Context context = this;

    /**
     * Set by onPurchasesUpdated; together with created it gates refreshIfReady, so the list is
     * built only after both the views and the purchase list exist.
     */
    private boolean purchasesLoaded = false;
    private boolean created = false;

    /**
     * Raw list of Purchase objects from the last onPurchasesUpdated; loadProducts casts each
     * element and compares its product IDs with each product's details. refreshIfReady does not
     * reach loadProducts before this has been assigned.
     */
    private List purchases;

    // ------------------------------ EVENTS START --------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        logger = new AnalyticsLogger(TAG, this);

        errorView = findViewById(R.id.tV_purchaseError);
        progressBar = findViewById(R.id.pB_purchaseWait);
        recyclerView = findViewById(R.id.rV_purchaseList);

        getSharedPreferences(getString(R.string.sharedPreferences_backup), Context.MODE_PRIVATE);

        Toolbar mActionBar = (Toolbar) findViewById(R.id.a_toolbar);
        setSupportActionBar(mActionBar);
        ActionBar mActionBarActionBar = getSupportActionBar();
        if (null != mActionBarActionBar) {
            mActionBarActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The adapter exists before created is set, so refreshIfReady can never run the load with
        // a null adapter, even if purchases arrived first.
        adapter = new PurchaseAdapter();

        created = true;

        // If the purchases arrived before the layout was ready, this call starts the load;
        // otherwise the later onPurchasesUpdated will.
        refreshIfReady();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // the Up arrow goes back to MainActivity, the only screen that opens this one
        finish();
        return true;
    }

    @Override
    public void onPurchasesUpdated(List p_purchases) {

        // The parent's handling runs first; the list is then kept for loadProducts, and every call
        // here triggers a full rebuild of the list.
        super.onPurchasesUpdated(p_purchases);

        purchases = p_purchases;

        purchasesLoaded = true;

        refreshIfReady();

    }

    // ------------------------------ EVENTS ENDS --------------------------------------

    // ------------------------------ COMMANDS START -----------------------------------

    // region help functions

    public void refreshIfReady () {

        // loads the list only once both the layout and the purchases are available
        if ( created && purchasesLoaded &&
                recyclerView != null)
        {
            // The spinner stays until loadProducts ends in showList or showError; each refresh
            // starts a new query with a new item list.
            showLoading();
            queryPurchases();
        }
    }

    /**
     * Adds card_single_padding of bottom space to the last row in the adapter only, so the final
     * card is not flush with the list's bottom edge; all other rows keep zero offsets.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter<?> itemCount = parent.getAdapter();

            if (itemCount != null && itemPosition == itemCount.getItemCount() - 1) {
                outRect.bottom = (int) PurchaseActivity.this.getResources().getDimension(R.dimen.card_single_padding);
            }
        }
    }

    // endregion

    // ------------------------------ COMMANDS ENDS --------------------------------------

    // ------------------------------ PRIVATE METHODS START -----------------------------------
    private void showLoading() {
        // showLoading, showList and showErrorState each leave exactly one of the list, spinner and
        // error text visible.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorState() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a list of items with title and description from a list of sku details. Skips null
     * items in the list.
     *
     * @param items The list the created items are added to
     * @param skuDetailsList The list of skus
     * @param source String label holding the source of the skus: "subs" or "inapp".
     * @param doAfterLoad Runs on the UI thread after the items were added
     */
    private void loadProducts(final List items,
                              List skuDetailsList,
                              final String source,
                              final Runnable doAfterLoad)
    {
        // Rows are appended to the caller's items list inside the listener, and the caller reads
        // that same list in doAfterLoad, so the list must stay the same object from this call
        // until the callback.
        billingManager.queryProductDetails(skuDetailsList, new ProductQueryListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List productDetailsList) {

                // The value of result.b() is treated as the response code: 0 with a non-empty
                // details list builds rows; any other code, or a null or empty list, goes to
                // showError with that code, so code 0 with an empty list shows the default error
                // text.
                final int responseCode = result.b();

                if (responseCode == 0 &&
                        productDetailsList != null &&
                        productDetailsList.size() > 0) {

                    // Each successful load starts with a readme row of type ITEM_FOOTER and then a
                    // section header, so items holds at least two entries whenever doAfterLoad
                    // runs.
                    items.add(new ListItem(ListItem.ITEM_FOOTER));

                    // Any source other than "inapp" gets the subscriptions header.
                    int titleResId = "inapp".equals(source) ? R.string.purchase_header_inapp : R.string.purchase_header_subs;
                    String title = PurchaseActivity.this.getString(titleResId);

                    items.add(new ListItem(ListItem.ITEM_HEADER, title));

                    for (Object detailsObject: productDetailsList) {

                        ProductDetails productDetails = (ProductDetails)detailsObject;

                        if (productDetails != null) {

                            // A product counts as purchased if any product ID in any stored
                            // Purchase equals productDetails.c(); the loops keep scanning after a
                            // match, so repeated IDs change nothing.
                            boolean productIsInPurchase = false;

                            for (Object purchaseObject: purchases) {

                                Purchase purchase = (Purchase) purchaseObject;

                                for (String productIDInPurchase: (List<String>) purchase.b()) {

                                    if (productIDInPurchase.equals(productDetails.c()))
                                        productIsInPurchase = true;
                                }
                            }

                            // A purchased product becomes one ITEM_PRODUCT_DETAILS row, titled
                            // with f() and described with a(), with subscribed true so its button
                            // shows the manage label; its offers are not listed.
                            if (productIsInPurchase) {
                                final ListItem purchaseItem = new ListItem(
                                        ListItem.ITEM_PRODUCT_DETAILS,
                                        productDetails.f(),
                                        productDetails.a(),
                                        productDetails,
                                        source,
                                        productIsInPurchase
                                );

                                items.add(purchaseItem);
                            } else {
                                // Products that were not purchased are listed only for the "subs"
                                // source; for any other source they add no rows.
                                if ("subs".equals(source)) {
                                        List subscriptionOfferDetails = productDetails.e();

                                        if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {

                                            List subscriptionItems = new ArrayList<>();

                                            for (Object subscriptionOfferDetailsObject: subscriptionOfferDetails) {

                                                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail = (ProductDetails.SubscriptionOfferDetails)subscriptionOfferDetailsObject;

                                                // Each offer's pricing phases come from
                                                // subscriptionOfferDetail.b().a() and are folded
                                                // into one offer text, one micros sum and one token.
                                                List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetail
                                                        .b()
                                                        .a();

                                                // sum up and create offer text

                                                String offerText = null;
                                                // The micros of all phases are summed, e.g. phases
                                                // of 990000 and 4990000 give 5980000, which
                                                // onItemClick later divides by 1000000 to log 5.98.
                                                long priceMicros = 0;
                                                // Keeps the first non-empty e() value among the
                                                // phases; later phases do not replace it.
                                                String offerToken = null;

                                                for(ProductDetails.PricingPhase pricePhase : pricingPhases) {

                                                    // Phases are joined by line breaks, one line per
                                                    // phase, so an offer with two phases shows two lines
                                                    // of offer text.
                                                    if (offerText == null) {
                                                        offerText = "";
                                                    } else {
                                                        offerText += "\n";
                                                    }

                                                    // Each line starts with the phase's c() text, then "
                                                    // / " and the duration from b(), formatted by
                                                    // PriceFormatter.parseDuration or, if that throws,
                                                    // the raw b() value after the exception is logged.
                                                    offerText += pricePhase.c();

                                                    priceMicros += pricePhase.d();

                                                    if (offerToken == null && !pricePhase.e().equals(""))
                                                        offerToken = pricePhase.e();

                                                    try {
                                                        String price = PriceFormatter.parseDuration(pricePhase.b());
                                                        offerText += " / " + price;
                                                    } catch (Exception ex){
                                                        logger.logException(ex);
                                                        offerText += " / " + pricePhase.b();
                                                    }

                                                    // A positive a() appends a count phrase: 1 uses
                                                    // purchase_offer_for_time, while e.g. 3 uses
                                                    // purchase_offer_for_times formatted with 3.
                                                    // Otherwise f() picks the suffix: 1 adds the
                                                    // auto-renew text, 3 the only-once text, and 2 or
                                                    // any other value adds nothing.
                                                    if (pricePhase.a() > 0) {
                                                        offerText += " " + PurchaseActivity.this.getString((pricePhase.a() == 1) ? R.string.purchase_offer_for_time : R.string.purchase_offer_for_times, pricePhase.a());
                                                    } else {
                                                        switch (pricePhase.f()){
                                                            case 1:
                                                                offerText += " " + PurchaseActivity.this.getString(R.string.purchase_offer_autorenew);
                                                                break;
                                                            case 2:
                                                                break;
                                                            case 3:
                                                                offerText += " " + PurchaseActivity.this.getString(R.string.purchase_offer_only_once);
                                                                break;
                                                        }
                                                    }
                                                }

                                                // offerText stays null only when the offer has no
                                                // pricing phases, and then no row is made for that
                                                // offer.
                                                if (offerText != null) {
                                                    // Offer rows carry no title or description, so
                                                    // bindViewHolder hides those views; price holds
                                                    // subscriptionOfferDetail.a(), which onItemClick
                                                    // needs to be non-null before it launches a
                                                    // purchase.
                                                    ListItem subscriptionItem = new ListItem(
                                                            ListItem.ITEM_SUBSCRIPTION_INAPP,
                                                            null,
                                                            null,
                                                            offerText,
                                                            subscriptionOfferDetail.a(),
                                                            priceMicros,
                                                            offerToken,
                                                            productDetails,
                                                            source,
                                                            productIsInPurchase
                                                    );

                                                    subscriptionItems.add(subscriptionItem);
                                                }
                                            }

                                            // The parent ITEM_SUBSCRIPTION row with the product's
                                            // f() and a() is added only when at least one offer
                                            // row exists, and is followed directly by those offer
                                            // rows.
                                            if (subscriptionItems.size() > 0) {

                                                final ListItem subscriptionItem = new ListItem(
                                                        ListItem.ITEM_SUBSCRIPTION,
                                                        productDetails.f(),
                                                        productDetails.a()
                                                );

                                                items.add(subscriptionItem);

                                                items.addAll(subscriptionItems);
                                            }
                                        }
                                }
                            }
                        }
                    }

                    // Only the success path runs doAfterLoad; it is posted to the UI thread
                    // because it changes views.
                    if (doAfterLoad != null)
                        PurchaseActivity.this.runOnUiThread(doAfterLoad);

                } else {
                    // Errors are posted to the UI thread too, since showError changes view
                    // visibility and text.
                    PurchaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            PurchaseActivity.this.showError(responseCode);
                        }
                    });
                }
            }
        });
    }

    private void showError(int responseCode) {

        showErrorState();

        int resourceID = R.string.purchase_listError_default;

        // For example, queryPurchases passes -2 when a feature check fails, which shows
        // purchase_listError_noSupport; codes without a case, including 0, keep the default
        // message.
        switch (responseCode) {
            case 3:
                // Billing API version is not supported for the type requested.
                resourceID = R.string.purchase_listError_noBilling;
                break;
            case 6:
                // A fatal error occurred and this transaction is aborted.
                resourceID = R.string.purchase_listError_fatal;
                break;
            case -2:
                // Requested feature is not supported by Play Store on the current device.
                resourceID = R.string.purchase_listError_noSupport;
                break;
            case -1:
                // The connection to the Play Store service is lost.
                resourceID = R.string.purchase_listError_playDisconnected;
                break;
            // Code 2 has no break, so it falls through and shares the no-internet message with 12.
            case 2:
                // The service is currently unavailable.
            case 12:
                // A network error occurred.
                resourceID = R.string.purchase_listError_noInternet;
                break;
            default:
                break;
        }

        errorView.setText(getText(resourceID));
    }

    private void queryPurchases() {

        // A new list is made for each query and handed to the adapter, so a later refresh never
        // changes the list shown by an earlier one.
        List items = new ArrayList<>();

        // Both feature checks must pass; otherwise no query runs and the no-support error is shown
        // at once.
        if (billingManager.isFeatureSupported("subscriptions") &&
                billingManager.isFeatureSupported("fff"))
        {

            loadProducts(items, BillingManager.subscriptionProducts, "subs", new Runnable() {

                @Override
                public void run() {


                    // On success the readme row and header already make the size at least 2.
                    if (items.size() > 1) {
                        // The adapter, spacing decoration and layout manager are attached only on
                        // the first successful load, so later refreshes do not add a second
                        // SpacingDecoration.
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(adapter);
                            recyclerView.addItemDecoration(new SpacingDecoration());
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));

                        }

                        // setItems swaps in the new list and calls notifyDataSetChanged, so every
                        // row is bound again.
                        adapter.setItems(items);

                        showList();
                    }
                }

            });
        } else {
            showError(-2);
        }
    }

    // -----------------------------------------------------------------------------------------
    public class ListItem {
        /**
         * These codes are returned by getItemViewType and pick the layout in onCreateViewHolder: 0
         * uses the header layout, 2 the readme layout, and 1, 3 and 4 share item_purchase.
         */
        static final int ITEM_HEADER = 0;
        static final int ITEM_PRODUCT_DETAILS = 1;
        static final int ITEM_FOOTER = 2;
        static final int ITEM_SUBSCRIPTION = 3;
        static final int ITEM_SUBSCRIPTION_INAPP = 4;

        private int type = 0;

        private String source;

        /**
         * A null title, description or offerText hides the matching view in bindViewHolder.
         */
        String title = null;
        String description = null;
        String offerText = null;
        /**
         * Only offer rows set price; onItemClick starts a purchase only when it is non-null.
         */
        String price = null;
        long priceMicros = 0;
        String offerToken = null;

        public ProductDetails getProductDetails() {
            return productDetails;
        }

        private ProductDetails productDetails = null;

        /**
         * True when the product appears in a stored purchase; it switches the button label to
         * manage and makes a tap open the store's subscription page instead of buying.
         */
        private boolean subscribed = false;

        public int getType() {
            return type;
        }

        public ListItem(int type) {
            this.type = type;
        }

        public ListItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public ListItem(int type, String title, String description) {
            this.type = type;
            this.title = title;
            this.description = description;
        }

        /**
         * Used for purchased products, so offerText, price and offerToken keep their null or zero
         * defaults.
         */
        public ListItem(int type, String title, String description, ProductDetails productDetails, String source, boolean subscribed){
            this.type = type;
            this.title = title;
            this.description = description;
            this.productDetails = productDetails;
            this.source = source;
            this.subscribed = subscribed;
        }

        /**
         * Used for subscription offer rows, which fill every field.
         */
        public ListItem(int type, String title, String description, String offerText, String price, long priceMicros, String offerToken, ProductDetails productDetails, String source, boolean subscribed) {
            this.type = type;
            this.title = title;
            this.description = description;
            this.offerText = offerText;
            this.price = price;
            this.priceMicros = priceMicros;
            this.offerToken = offerToken;
            this.productDetails = productDetails;
            this.source = source;
            this.subscribed = subscribed;
        }
    }

    public class PurchaseAdapter extends RecyclerView.Adapter implements PurchaseViewHolder.ItemClickListener {

        /**
         * Null until setItems; until then getItemCount reports 0 and getItem returns null.
         */
        private List items;

        // the callbacks
        @androidx.annotation.NonNull
        @Override
        public PurchaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view;

            switch (viewType) {
                case ListItem.ITEM_HEADER:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_header, parent, false);
                    break;
                case ListItem.ITEM_FOOTER: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_readme, parent, false);
                    break;
                }
                // Types 1, 3 and 4, and any unknown code, use item_purchase.
                default: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, parent, false);
                }
            }
            // The adapter itself is the click listener, so taps come back to onItemClick with the
            // row's position.
            return new PurchaseViewHolder(view, this);
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {

            bindViewHolder((PurchaseViewHolder) holder, position);
        }

        public void bindViewHolder(PurchaseViewHolder holder, int position) {

            ListItem item = getItem(position);

            if (item != null) {
                // The readme row is shown from its layout alone; none of the fields below apply to
                // it.
                if (item.getType() == ListItem.ITEM_FOOTER)
                    return;

                // Each lookup returns null when a layout lacks that view, and the null checks let
                // this one method serve every layout.
                TextView title = holder.rootView.findViewById(R.id.tV_purchaseItemTitle);
                if (title != null){
                    if (item.title == null)
                        title.setVisibility(View.GONE);
                    else
                        title.setText(item.title);
                }

                TextView description = holder.rootView.findViewById(R.id.tV_purchaseItemDescription);
                if (description != null){
                    if (item.description == null)
                        description.setVisibility(View.GONE);
                    else
                        description.setText(item.description);
                }

                TextView offerView = holder.rootView.findViewById(R.id.tV_purchaseItemOffer);
                if ( offerView != null){

                    if (item.offerText == null){

                        offerView.setVisibility(View.GONE);

                    } else {

                        offerView.setText(item.offerText);

                        // When neither title nor description is shown, as in offer rows, the offer
                        // text's top margin is set to 0 so it starts at the top of the card.
                        if (title == null || item.title == null){
                            if (description == null || item.description == null){

                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) offerView.getLayoutParams();
                                marginLayoutParams.setMargins(marginLayoutParams.leftMargin,
                                        0,
                                        marginLayoutParams.rightMargin,
                                        marginLayoutParams.bottomMargin);
                                offerView.setLayoutParams(marginLayoutParams);

                            }
                        }
                    }
                }

                // The parent subscription row only groups its offers, so its buy button is hidden;
                // purchases start from the offer rows below it.
                if (item.getType() == ListItem.ITEM_SUBSCRIPTION){

                    holder.getBuyButton().setVisibility(View.GONE);
                }

                // Rows with product details get an enabled button, labelled manage if subscribed
                // and buy otherwise.
                if (item.getType() == ListItem.ITEM_PRODUCT_DETAILS || item.getType() == ListItem.ITEM_SUBSCRIPTION_INAPP){
                    if( null != item.getProductDetails()) {
                        holder.getBuyButton().setEnabled(true);

                        if (item.subscribed)
                            holder.getBuyButton().setText(R.string.btn_purchaseSubsManage);
                        else
                            holder.getBuyButton().setText(R.string.btn_purchaseItemBuy);

                    }
                }

                if (item.getType() == ListItem.ITEM_SUBSCRIPTION_INAPP){

                    CardView card = holder.rootView.findViewById(R.id.cV_purchaseItemCard);

                    if (card != null){

                        // Offer rows get a top card margin of 1 dp converted to pixels for the
                        // screen density, e.g. 2 px at density 2.0.
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                1f,
                                getResources().getDisplayMetrics());

                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin,
                                margin,
                                marginLayoutParams.rightMargin,
                                marginLayoutParams.bottomMargin);
                        card.setLayoutParams(marginLayoutParams);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With no list yet, type 0 is reported; getItemCount is 0 then, so no row asks for it.
            return items == null ? 0 : getItem(position).getType();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onItemClick(int position) {

            // position comes from getBindingAdapterPosition at tap time; only product and offer
            // rows react.
            ListItem item = getItem(position);

            if (item != null)
            if (item.getType() == ListItem.ITEM_PRODUCT_DETAILS || item.getType() == ListItem.ITEM_SUBSCRIPTION_INAPP) {
                ProductDetails productDetails = item.getProductDetails();

                if (productDetails != null) {
                    if (item.subscribed) {
                        logger.logContentSelected(AnalyticsLogger.UiElementTypes.buttonType, UiLabels.btnPurchaseSubsManage, UiLabels.subscriptionsManage);
                        // The user has already subscribed to this item, so take them to the Google Play
                        // subscription settings page to view their info/cancel-renew the subscription.
                        try {
                            try {
                                // The store intent points at the Play Store subscriptions page
                                // with productDetails.c() as the product; any exception other than
                                // ActivityNotFoundException, from building or starting the intent,
                                // is only logged by the outer catch.
                                startActivitySafely(context, RateAppHelper.buildStoreIntent("https://play.google.com/store/account/subscriptions?sku=" +
                                        productDetails.c() +
                                        "&package="));
                            } catch (ActivityNotFoundException ex) {
                                // no Google Play installed
                                Toast.makeText(context, R.string.purchase_listManage_notFound, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            logger.logException(ex);
                        }
                    } else {

                        // Only offer rows reach this with a price; purchased rows take the branch
                        // above, and a row without a price leaves the tap without effect.
                        if (item.price != null) {

                            // For example, 5980000 micros gives 5.98; a zero sum logs 0.
                            Double priceValue = (item.priceMicros == 0) ? 0 : (double)item.priceMicros / (double)1000000;

                            // Logs the product's d(), f() and c(), the price and the offer token,
                            // using "" when no phase had a token, before the billing flow starts.
                            logger.logAddToCart(
                                    productDetails.d(),
                                    productDetails.f(),
                                    productDetails.c(),
                                    priceValue,
                                    (item.offerToken != null) ? item.offerToken: ""
                                    );

                            // The offer's price field, holding subscriptionOfferDetail.a(), is
                            // what identifies the chosen offer to launchSubscriptionFlow.
                            billingManager.launchSubscriptionFlow(productDetails, item.price);
                        }
                    }
                }
            }
        }

        private ListItem getItem(int position) {
            if (items == null)
                return null;

            // The element is cast to ListItem, so the position must lie within the list.
            return (ListItem) items.get(position);
        }

        /**
         * The list is stored by reference, and notifyDataSetChanged rebinds all rows.
         */
        void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void startActivitySafely(Context ctx, Intent intent) {
            // Logger.d writes a fixed debug line first; a null intent is then skipped, and any
            // other intent is started on the given context.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null){
                return;
            }
            ctx.startActivity(intent);
        }
    }

    // -----------------------------------------------------------------------------------------
    public static final class PurchaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * The inflated row; bindViewHolder and getBuyButton look views up from it on every call.
         */
        View rootView;

        public PurchaseViewHolder(View itemView, ItemClickListener listener) {

            super(itemView);
            this.listener = listener;

            rootView = itemView;

            // Only layouts that contain btn_purchaseItemBuy get a click handler.
            AppCompatButton btn_upgrade = itemView.findViewById(R.id.btn_purchaseItemBuy);

            if (btn_upgrade != null)
                btn_upgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time rather than at construction, since a
                        // recycled holder can show a different row.
                        listener.onItemClick(getBindingAdapterPosition());
                    }
                });
        }

        /**
         * Looked up again on each call; bindViewHolder calls it only for types 1, 3 and 4, which
         * all inflate item_purchase.
         */
        public AppCompatButton getBuyButton() {
            return rootView.findViewById(R.id.btn_purchaseItemBuy);
        }

        ItemClickListener listener;

        public interface ItemClickListener {
            void onItemClick(int position);
        }
    }
}
