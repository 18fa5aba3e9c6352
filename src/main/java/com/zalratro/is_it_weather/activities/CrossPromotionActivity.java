package com.zalratro.is_it_weather.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalratro.is_it_weather.R;
import com.zalratro.is_it_weather.crosspromo.IIWPackageData;
import com.zalratro.is_it_weather.crosspromo.LinkViewAdapter;

/**
 * This activity is responsible for allowing users to jump to the Google Play
 * store's page for other Is It Weather applications that are not installed.
 */
public class CrossPromotionActivity extends FragmentActivity {

	public static final String CROSS_PROMOTED_PACKAGE = "cross_promo_package_key";
	TextView txDetails;
	Button btnCancel = null;
	GridView grid;

	private static final String TAG = "CrossPromotionActivity";

	private IIWPackageData iiwPackageData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cross_promotion);
	

		iiwPackageData = new IIWPackageData(this);

		
		// With nothing left to promote, the activity closes at once and none of the views below
		// are set up.
		if (!iiwPackageData.missingApps()) {
			finish();
			return;
		}

		final Resources res = getResources();
		txDetails = (TextView) findViewById(R.id.txt_cross_promo_details);
		// The format string expects the current application name as its argument.
		final String details = String.format(res.getString(R.string.cross_promo_details),iiwPackageData.currentApplication());
		Log.d(TAG, "THE DETAILS: " + details);
		txDetails.setText(details);

		grid = (GridView) findViewById(R.id.PromoLinks);

		final LinkViewAdapter adapter = new LinkViewAdapter(this,
				R.layout.cross_promo_link, R.id.txt_cross_promo_link,
				iiwPackageData);

		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// use the tag of the text label to know which package was
				// clicked
				final TextView txt = (TextView) view
						.findViewById(R.id.txt_cross_promo_link);
				// Each link label carries its package name as a tag under the cross_promo_link_tag
				// key, set by the adapter.
				final String packageName = (String) txt
						.getTag(R.string.cross_promo_link_tag);

				int resultCode = RESULT_OK;
				// open google play store.
				final Intent data = new Intent();

				// CROSS_PROMOTE_LINK_CLICK tells the caller that the user was sent to the store, and
				// the package goes in the extra; clicking an app that is already installed returns
				// RESULT_OK with no extra.
				if (iiwPackageData.missingApp(packageName)) {

					resultCode = IIWABaseActivity.CROSS_PROMOTE_LINK_CLICK;
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(iiwPackageData
							.getReferralLink(packageName)));
					startActivity(intent);
					// we clicked a package that we didn't have installed and
					// took the user to the play store.
					data.putExtra(CROSS_PROMOTED_PACKAGE, packageName);
				}

				setResult(resultCode, data);
				finish();

			}
		});

		btnCancel = (Button) findViewById(R.id.btn_cross_promo_cancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "cross promo cancelled");
				CrossPromotionActivity.this.setResult(RESULT_OK);
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		// Package data is rebuilt on start and resume so that apps installed while the user was
		// away are reflected.
		iiwPackageData = new IIWPackageData(this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		iiwPackageData = new IIWPackageData(this);
		super.onResume();
	}

}
