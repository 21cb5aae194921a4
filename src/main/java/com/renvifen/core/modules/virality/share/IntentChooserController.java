/*
 * Builds a ranked grid of share targets, shows it in a dialog, and shares a picture plus a
 * tracking link through the target the user picks. The constructor merges stored ShareApplication
 * records with the resolved share activities and adds a synthetic Facebook entry if none is
 * stored. It then gives unranked entries bonuses and sorts the list by rank, highest first. The
 * list is the single shared state: the grid adapter reads it by position, clicks raise and store
 * an entry's rank, and analytics report its package names. A click shortens a URL tagged with the
 * package and context, then either hands off to the Facebook helper or fills and starts the share
 * intent.
 */
package com.renvifen.core.modules.virality.share;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.Sharing;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.UrlShortener;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class IntentChooserController {

	private static final String ADVERTISER_SUB_CAMPAIGN = "advertiser_sub_campaign";
	private static final String ADVERTISER_SUB_PUBLISHER = "advertiser_sub_publisher";
	private BaseActivity activity;
	/**
	 * Sorted by rank, highest first; grid positions index straight into this list, so it must not
	 * be re-sorted while a dialog is showing.
	 */
	private List<ShareApplication> applicationList;
	private Picture pictureToShare;
	private Intent shareIntent;
	private Map<String, Integer> whiteListPackageNames;
	private String memo;
	private List<String> loggedInAccounts;
	private String subCampaign;
	/**
	 * Set by the save button and reported to analytics as SavedToPhone.
	 */
	private boolean saved;
	private static final String SHARE_TYPE_PHOTO = "photo";
	/**
	 * Maps each entry to its package name for the Handlers analytics value.
	 */
	private static final Function<ShareApplication, String> SHARE_APPLICATION_PACKAGE_NAME_FUNCTION = new Function<ShareApplication, String>() {

		@Override
		public String evaluate(ShareApplication obj) {
			return obj.getPackageName();
		}
	};

	public IntentChooserController(BaseActivity activity, List<ResolveInfo> targetedShareActivities, Picture pictureToShare, Intent shareIntent, String memo, ViralityManager.ShareContext context) {
		this.activity = activity;
		this.pictureToShare = pictureToShare;
		this.shareIntent = shareIntent;
		this.subCampaign = context.getString();
		this.saved = false;
		this.memo = memo;
		// The order matters: ranking reads the whitelist, the account list and the built list, and
		// sorting must come after ranking.
		buildWhiteList();
		buildLoggedInAccountList();
		buildApplicationList(targetedShareActivities);
		determineInitialRanks();
		Collections.sort(applicationList);
	}

	public void show() {
		// Ranks raised by clicks in an earlier dialog take effect here, before the adapter
		// captures the list order.
		Collections.sort(applicationList);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.intent_chooser_fragment);
		// Colour 0 is fully transparent ARGB, so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Application.getAnalytics().log(Analytics.VIRAL_intent_share, getAnalyticsParameters().put("Action", "cancel"));
			}
		});

		TextView saveButton = (TextView) dialog.findViewById(R.id.saveButton);
		int saveToText;

		if (Preferences.getInstance().isTablet()) {
			saveToText = R.string.save_to_tablet;
		} else {
			saveToText = R.string.save_to_phone;
		}

		saveButton.setText(activity.getResources().getString(saveToText));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The flag is set before the write, so analytics report true even if the file
				// could not be written.
				saved = true;
				saveToExternalStorage(pictureToShare, pictureToShare.getFileNameExternalStorage());
				v.setEnabled(false);
				((TextView) v).setText(activity.getResources().getString(R.string.saved));
			}
		});

		GridView gridView = (GridView) dialog.findViewById(R.id.gridview);
		gridView.setSelector(R.drawable.gridview_selector);
		gridView.setAdapter(new IntentChooserAdapter(activity, applicationList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				final String packageName = applicationList.get(position).getPackageName();

				ShareApplication app = applicationList.get(position);
				// The rank changes in memory and is stored under the package name, so the next
				// controller reads it back from storage. The list is not re-sorted until the next
				// show().
				app.increaseRank(Settings.getMutableInt(R.integer.general_share_last_used_rank_increase));
				Application.getStorage().put(packageName, applicationList.get(position));

				Uri fullUrl = Uri.parse(Settings.getMutableString(R.string.general_share_url));
				Uri.Builder builderFullUrl = fullUrl.buildUpon();

				// With base URL U and package com.twitter.android, this yields
				// U?advertiser_sub_publisher=com.twitter.android&advertiser_sub_campaign=<context
				// string>. Uri.Builder encodes both values.
				builderFullUrl.appendQueryParameter(ADVERTISER_SUB_PUBLISHER, packageName);
				builderFullUrl.appendQueryParameter(ADVERTISER_SUB_CAMPAIGN, subCampaign);

				SpinnerHelper.showSpinner(activity, activity.getResources().getString(R.string.sharing));

				UrlShortener.shortenUrl(builderFullUrl.build().toString(), new UrlShortener.UrlShortenListener() {
					@Override
					public void onSuccess(String shortenedUrl) {

						Application.getAnalytics()
								.log(Analytics.VIRAL_intent_share,
										getAnalyticsParameters()
												.put("Action", "share")
												.put("Medium", packageName)
												.put("Link", shortenedUrl)
												.put("Position", position));

						SpinnerHelper.hideSpinner();
						// For Facebook, the dialog is closed and the helper shares the picture, so
						// the share intent is not used.
						if (packageName.equals("com.facebook.katana")) {
							dialog.dismiss();
							shareToFacebook(packageName, position, shortenedUrl);
						} else {
							// The text is the caption, one space, then the link. A caption "Hi"
							// gives "Hi " followed by the short URL.
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, pictureToShare.getCaption() + " " + shortenedUrl);
							shareIntent.setPackage(packageName);
							// The picture is written again on every share. If the write fails,
							// EXTRA_STREAM is null and the target receives no attachment.
							Uri uri = saveToExternalStorage(pictureToShare, pictureToShare.getFileNameExternalStorage());
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.join_me_on_game, Config.GAME_NAME));
							try {
								activity.startActivity(shareIntent);
							} catch (ActivityNotFoundException e) {
								// A missing target is only logged, and the dialog is still
								// dismissed below.
								Timber.e(e, "No activity found for package name: %s", packageName);
							}
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure() {
						// Runs the same flow as onSuccess, but uses the configured fallback link
						// in place of a shortened one.
						Application.getAnalytics().log(Analytics.VIRAL_intent_share, getAnalyticsParameters()
								.put("Action", "share")
								.put("Medium", packageName)
								.put("Link", Settings.getMutableString(R.string.bitly_default_url))
								.put("Position", position));
						SpinnerHelper.hideSpinner();
						if (packageName.equals("com.facebook.katana")) {
							dialog.dismiss();
							shareToFacebook(packageName, position, Settings.getMutableString(R.string.bitly_default_url));
						} else {
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, pictureToShare.getCaption() + " " + Settings.getMutableString(R.string.bitly_default_url));
							shareIntent.setPackage(packageName);
							Uri uri = saveToExternalStorage(pictureToShare, pictureToShare.getFileNameExternalStorage());
							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.join_me_on_game, Config.GAME_NAME));
							try {
								activity.startActivity(shareIntent);
							} catch (ActivityNotFoundException e) {
								Timber.e(e, "No activity found for package name: %s", packageName);
							}
							dialog.dismiss();
						}
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * Maps each listed package to a configured rank bonus, which determineInitialRanks adds once
	 * to entries whose rank is still 0.
	 */
	private void buildWhiteList() {
		whiteListPackageNames = new HashMap<String, Integer>();
		whiteListPackageNames.put("com.android.mms", Settings.getMutableInt(R.integer.general_share_whitelist_mms_rank_increase));
		whiteListPackageNames.put("com.google.android.gm", Settings.getMutableInt(R.integer.general_share_whitelist_gmail_rank_increase));
		whiteListPackageNames.put("com.facebook.orca", Settings.getMutableInt(R.integer.general_share_whitelist_facebook_messenger_rank_increase));
		whiteListPackageNames.put("com.instagram.android", Settings.getMutableInt(R.integer.general_share_whitelist_instagram_rank_increase));
		whiteListPackageNames.put("com.facebook.katana", Settings.getMutableInt(R.integer.general_share_whitelist_facebook_rank_increase));
		whiteListPackageNames.put("com.twitter.android", Settings.getMutableInt(R.integer.general_share_whitelist_twitter_rank_increase));
	}

	/**
	 * Collects account types, not account names. Ranking compares them as prefixes of package
	 * names.
	 */
	private void buildLoggedInAccountList() {
		loggedInAccounts = new ArrayList<String>();
		for (Account account : AccountManager.get(activity).getAccounts()) {
			loggedInAccounts.add(account.type);
		}
	}

	private void buildApplicationList(List<ResolveInfo> targetedShareActivities) {
		// Stored entries come first and keep their earned ranks, even if they are not among the
		// resolved activities.
		applicationList = Application.getStorage().getAll(ShareApplication.class);
		for (ResolveInfo resolveInfo : targetedShareActivities) {
			ShareApplication app = new ShareApplication(activity, resolveInfo);
			// equals compares package names only, so a resolved activity whose package is already
			// listed is skipped. Two activities from one package collapse into a single entry.
			if (!applicationList.contains(app)) {
				applicationList.add(app);
				Application.getStorage().put(app.getPackageName(), app);
			}
		}

		// The fallback Facebook entry uses a bundled icon sized to this app's launcher icon. If
		// that lookup fails, width and height stay 0 and getIcon returns the resource unscaled.
		if (Application.getStorage().get("com.facebook.katana", ShareApplication.class) == null) {
			int width = 0;
			int height = 0;
			try {
				Drawable drawable = Application.getContext().getPackageManager().getApplicationIcon(Application.getInstance().getPackageName());
				height = drawable.getIntrinsicHeight();
				width = drawable.getIntrinsicWidth();
			} catch (PackageManager.NameNotFoundException e) {
				// keep the icon unscaled
			}
			ShareApplication app = new ShareApplication("com.facebook.katana", "Facebook", R.drawable.facebook_icon, width, height);
			applicationList.add(app);
			Application.getStorage().put(app.getPackageName(), app);
		}

	}

	/**
	 * Only entries at rank 0 get bonuses, so entries ranked in earlier sessions are not boosted
	 * again. This method does not write the new ranks to storage.
	 */
	private void determineInitialRanks() {

		for (ShareApplication application : applicationList) {
			if (application.getRank() == 0) {
				if (whiteListPackageNames.get(application.getPackageName()) != null) {
					application.increaseRank(whiteListPackageNames.get(application.getPackageName()));
				}
				// Example: the account type com.google is a prefix of com.google.android.gm, so
				// that entry gets the logged-in bonus on top of its whitelist bonus. The break
				// limits each entry to one logged-in bonus.
				for (String accountType : loggedInAccounts) {
					if (application.getPackageName().startsWith(accountType)) {
						application.increaseRank(Settings.getMutableInt(R.integer.general_share_logged_in_rank_increase));
						break;
					}
				}

			}
		}

	}

	/**
	 * Compresses the bitmap to PNG in memory, where the quality value has no effect. It then
	 * writes the bytes to the named file in the public Pictures directory. Returns the file's Uri,
	 * or null if creating or writing the file throws.
	 */
	@Nullable
	private Uri saveToExternalStorage(Picture picture, String imageName) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		picture.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + imageName);

		FileOutputStream out = null;
		try {
			// When the file already exists this returns false, and the stream below overwrites the
			// file.
			f.createNewFile();

			out = new FileOutputStream(f);
			out.write(stream.toByteArray());

			return Uri.fromFile(f);
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Timber.e(e, "Could not close %s", imageName);
				}
			}
		}
	}

	/**
	 * Returns a fresh Params on each call so callers can chain their own keys. Handlers lists the
	 * package names in the list's current order.
	 */
	private Params getAnalyticsParameters() {
		return new Params().put("Context", subCampaign)
				.put("SavedToPhone", saved)
				.put("Text", pictureToShare.getCaption())
				.put("Memo", memo)
				.put("Handlers", FP.map(SHARE_APPLICATION_PACKAGE_NAME_FUNCTION, applicationList));
	}

	/**
	 * An authenticated user shares at once. Otherwise the connect flow runs first and the share
	 * starts only in onConnect, and cancelling does nothing. A successful share logs shareconfirm;
	 * a failure is only logged to Timber.
	 */
	private void shareToFacebook(final String packageName, final int position, final String shortenedUrl) {
		if (FacebookHelper.getInstance().isAuthenticated()) {
			FacebookHelper.getInstance().share(activity, pictureToShare, shortenedUrl, new Sharing.OnShareSuccessListener() {
				@Override
				public void onShareSuccess() {
					Application.getAnalytics()
							.log(Analytics.VIRAL_intent_share,
									getAnalyticsParameters()
											.put("Action", "shareconfirm")
											.put("Medium", packageName)
											.put("ShareType", SHARE_TYPE_PHOTO)
											.put("SaveToPhone", true)
											.put("Position", position)
											.put("Link", shortenedUrl));
				}
			}, new Sharing.OnShareFailureListener() {

				@Override
				public void onShareFailure() {
					Timber.e("Facebook Photo Share Failed");
				}
			});
		} else {
			FacebookConnectHelper.connect(activity, new FacebookConnectHelper.OnConnectListener() {
						@Override
						public void onConnect() {
							FacebookHelper.getInstance().share(activity, pictureToShare, shortenedUrl, new Sharing.OnShareSuccessListener() {
								@Override
								public void onShareSuccess() {
									Application.getAnalytics()
											.log(Analytics.VIRAL_intent_share,
													getAnalyticsParameters()
															.put("Action", "shareconfirm")
															.put("Medium", packageName)
															.put("SaveToPhone", true)
															.put("Position", position)
															.put("Link", shortenedUrl));
								}
							}, new Sharing.OnShareFailureListener() {

								@Override
								public void onShareFailure() {
									Timber.e("Facebook Photo Share Failed");
								}
							});
						}

						@Override
						public void onCancel() {}
					}, ConnectContext.GENERAL_SHARE
			);
		}

	}

}
