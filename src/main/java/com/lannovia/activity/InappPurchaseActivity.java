/*
 * Shows the purchase notice, logs the premium click and closes when the close button is tapped.
 */
package com.lannovia.activity;

import android.os.Bundle;
import android.view.View;

import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.explorer.ultimate.R;

/**
 * Stand-in for the in-app billing screen: no billing service exists here. The screen says that
 * purchases are not available and reports the purchase as unpaid (result RESULT_CANCELED). Nothing
 * in it sets the premium flag (AppState.premiumKey).
 */
public class InappPurchaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h2_inapp);
        setTitle(R.string.h2_inapp_title);
        AnalyticsTracker.trackBuyPremiumClick(this);
        // Set before anything else, so leaving by any route, back included, returns
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        findViewById(R.id.h2_inapp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
