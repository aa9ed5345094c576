/*
 * Manages the app's header: it sizes the header, slides and fades it as a list scrolls, fills its
 * title and branding images, and shows either a logo or a title in the toolbar. The four
 * constructors each pick a layout and set the static flags hasTitleImage and marginMultiplicator,
 * which getActionBarHeight reads. All instances therefore share one height, and the most recent
 * constructor or hideTitleImage call decides it. The height is cached in static fields, where 0
 * means "not yet computed", and each constructor and each hideTitleImage change clear that cache.
 * Scroll input arrives through onTappScroll, and new background images arrive through the EventBus
 * subscription onBackgroundImageUpdate.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.animation.ActionBarShowAnimation;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.navigation.SwipeNavigationManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * The list fragments drive this class through the OnTappScroll callbacks: scroll deltas, requests
 * to show the header again, and the header's current offset.
 */
public class ActionBarManager implements BaseListFragment.OnTappScroll {

	/**
	 * The header view that is resized and translated; it may be null, in which case getScrollY and
	 * showActionBar do nothing.
	 */
	private View														m_rlActionBar;

	/**
	 * A view whose alpha follows how far the header has collapsed (0 when fully shown, 1 when
	 * fully collapsed).
	 */
	private View														m_vActionBarBackgroundHolder;

	private Toolbar														m_toolbar;

	private ImageView													m_ivTitleImage;

	private ImageView													m_ivBrandingImageView;

	/**
	 * This flag is static, so it is shared by all instances, and each constructor overwrites it;
	 * it selects which formula getActionBarHeight uses.
	 */
	private static boolean												hasTitleImage;

	/**
	 * True while hideTitleImage has hidden the title image; it makes onBackgroundImageUpdate skip
	 * loading and getActionBarHeight use the toolbar formula.
	 */
	private static boolean												titleImageToggled;

	/**
	 * This is changed only by the toolbar-only constructor and by hiding the title image, so it
	 * keeps whatever value the last of those left; 1.9 applies until then.
	 */
	private static double												marginMultiplicator	= 1.9;

	/**
	 * This is the cached header height in pixels, and 0 forces getActionBarHeight to recompute it;
	 * a computed 0 is therefore never cached.
	 */
	private static int													m_actionBarHeight;

	/**
	 * Cached value of pxToDp2 applied to the header height, filled either with the height or
	 * lazily by getActionBarHeightForWebView.
	 */
	private static int													m_actionBarHeightForWebView;

	/**
	 * This is typed as View so that it can hold either a PagerSlidingTabStrip or a plain view; the
	 * tab-strip constructors set it, and it changes both the collapse distance and the text-shadow
	 * updates.
	 */
	private View														m_ptsTabNameStrip;

	private ImageView													m_ivToolbarLogo;

	/**
	 * Toolbar-only variant: no header view, so the title image is off and the height multiplier
	 * becomes 1.0; like every constructor, it clears the cached heights, which follow the new flags.
	 */
	public ActionBarManager(	Toolbar _toolbar,
								ImageView _ivToolbarLogo) {
		this.m_toolbar = _toolbar;
		this.m_ivToolbarLogo = _ivToolbarLogo;
		ActionBarManager.hasTitleImage = false;
		ActionBarManager.marginMultiplicator = 1.0;
		ActionBarManager.m_actionBarHeight = ActionBarManager.m_actionBarHeightForWebView = 0;
	}

	/**
	 * Header-with-toolbar variant: it looks up both image views, sizes the header once it is
	 * attached, loads the current images, and registers for background-image events.
	 */
	public ActionBarManager(	View _actionBar,
								Toolbar _toolbar,
								View _backgroundHolder,
								ImageView _ivToolbarLogo) {

		this.m_rlActionBar = _actionBar;
		this.m_toolbar = _toolbar;
		this.m_ivToolbarLogo = _ivToolbarLogo;
		this.m_vActionBarBackgroundHolder = _backgroundHolder;
		ActionBarManager.hasTitleImage = true;
		ActionBarManager.m_actionBarHeight = ActionBarManager.m_actionBarHeightForWebView = 0;

		if (this.m_rlActionBar != null) {
			this.m_ivTitleImage = (ImageView) this.m_rlActionBar.findViewById(R.id.ivMainImageView);
			this.m_ivBrandingImageView = (ImageView) this.m_rlActionBar.findViewById(R.id.ivBrandingImageView);

			// The header's parent must use RelativeLayout.LayoutParams, or the cast fails; the
			// resize is posted so it runs on the UI thread after the current message.
			this.m_rlActionBar.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ActionBarManager.this.m_rlActionBar.getLayoutParams();
					params.height = getActionBarHeight();
					ActionBarManager.this.m_rlActionBar.setLayoutParams(params);
				}
			});

			// The event argument is never read, so passing null simply forces an immediate image
			// load.
			onBackgroundImageUpdate(null);
		}

		// Only the two constructors that load images register with the bus, so instances built by
		// the other two never receive OnBackgroundImageUpdate.
		EventBus.getInstance().register(this);
	}

	/**
	 * Tab-strip variant without a background holder: it sizes the header but does not load images
	 * or register with the EventBus, and hasTitleImage is false, so the height comes from the
	 * toolbar formula.
	 */
	public ActionBarManager(	final View _actionBar,
								PagerSlidingTabStrip _tabStrip,
								ImageView _ivToolbarLogo) {

		this.m_rlActionBar = _actionBar;
		this.m_ptsTabNameStrip = _tabStrip;
		this.m_ivToolbarLogo = _ivToolbarLogo;
		ActionBarManager.hasTitleImage = false;
		ActionBarManager.m_actionBarHeight = ActionBarManager.m_actionBarHeightForWebView = 0;

		if (this.m_rlActionBar != null) {
			this.m_ivTitleImage = (ImageView) this.m_rlActionBar.findViewById(R.id.ivMainImageView);
			this.m_ivBrandingImageView = (ImageView) this.m_rlActionBar.findViewById(R.id.ivBrandingImageView);

			this.m_rlActionBar.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ActionBarManager.this.m_rlActionBar.getLayoutParams();
					params.height = getActionBarHeight();
					ActionBarManager.this.m_rlActionBar.setLayoutParams(params);
				}
			});
		}
	}

	/**
	 * Header with tab strip and background holder: it is set up like the header-with-toolbar
	 * variant, but the tab strip's height limits how far the header can collapse.
	 */
	public ActionBarManager(	final View _actionBar,
								View _tabStrip,
								View _backgroundHolder,
								ImageView _ivToolbarLogo) {

		this.m_rlActionBar = _actionBar;
		this.m_ptsTabNameStrip = _tabStrip;
		this.m_vActionBarBackgroundHolder = _backgroundHolder;
		this.m_ivToolbarLogo = _ivToolbarLogo;
		ActionBarManager.hasTitleImage = true;
		ActionBarManager.m_actionBarHeight = ActionBarManager.m_actionBarHeightForWebView = 0;

		if (this.m_rlActionBar != null) {
			this.m_ivTitleImage = (ImageView) this.m_rlActionBar.findViewById(R.id.ivMainImageView);
			this.m_ivBrandingImageView = (ImageView) this.m_rlActionBar.findViewById(R.id.ivBrandingImageView);

			this.m_rlActionBar.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ActionBarManager.this.m_rlActionBar.getLayoutParams();
					params.height = getActionBarHeight();
					ActionBarManager.this.m_rlActionBar.setLayoutParams(params);
				}
			});

			onBackgroundImageUpdate(null);
		}

		EventBus.getInstance().register(this);
	}

	@Override
	public void onTappScroll(	int _scrollY,
								boolean _up) {

		// The collapse limit lets the header slide up until only the tab strip (plus 10%) and the
		// toolbar stay visible; for example, header 400, strip 48 and toolbar 56 give -(400 -
		// 52.8) + 56 = -291.2.
		float endTranslationY = -(this.m_rlActionBar.getHeight() - (this.m_ptsTabNameStrip != null ? this.m_ptsTabNameStrip.getHeight() + this.m_ptsTabNameStrip.getHeight() * 0.1f : 0));

		if (this.m_toolbar != null) {
			endTranslationY += this.m_toolbar.getHeight();
		}

		// Moves the header only while it is between fully shown and the limit, or while the list
		// is scrolling back down and the header is not pushed below its rest position.
		if ((this.m_rlActionBar.getTranslationY() > endTranslationY && this.m_rlActionBar.getTranslationY() <= 0)
			|| (_scrollY > 0 && this.m_rlActionBar.getTranslationY() <= 0)) {

			// A single delta larger than the whole travel range is ignored; with the limit -291.2,
			// a _scrollY of 300 gives -300 < -291.2, so nothing moves.
			if ( !(-_scrollY < endTranslationY)) {
				// The new offset is clamped to [endTranslationY, 0]: 0 is fully shown, and the
				// limit is fully collapsed.
				float translationY = this.m_rlActionBar.getTranslationY() + _scrollY;

				if (translationY > 0) {
					translationY = 0;
				}

				if (translationY < endTranslationY) {
					translationY = endTranslationY;
				}

				this.m_rlActionBar.setTranslationY(translationY);

				if (this.m_vActionBarBackgroundHolder != null) {
					// Collapse fraction: with limit -291.2 and translation -145.6 it is 0.5, so
					// the toolbar shadow is removed (above 0.2) but the tab text shadow stays on
					// (at most 0.7).
					float percent = (translationY * -1) / (endTranslationY * -1);

					this.m_vActionBarBackgroundHolder.setAlpha(percent);

					if (this.m_toolbar != null) {
						if (percent > 0.2) {
							this.m_toolbar.setBackground(null);
						} else {
							this.m_toolbar.setBackgroundResource(R.drawable.drop_shadow);
						}

					}

					if (this.m_ptsTabNameStrip != null) {
						if (percent > 0.7) {
							SwipeNavigationManager.getINSTANCE().setTabStripTextShadowVisible(false);
						} else {
							SwipeNavigationManager.getINSTANCE().setTabStripTextShadowVisible(true);
						}

					}
				}
			}
		}
	}

	/**
	 * Shows actionBar
	 */
	@Override
	public void showActionBar() {
		// This acts only when the header has been pushed up; an already fully shown header is not
		// animated again.
		if (this.m_rlActionBar != null && this.m_rlActionBar.getTranslationY() < 0) {
			ActionBarShowAnimation anim = new ActionBarShowAnimation(this.m_rlActionBar, this.m_vActionBarBackgroundHolder);
			this.m_rlActionBar.startAnimation(anim);

			if (ActionBarManager.hasTitleImage && this.m_ptsTabNameStrip != null) {
				SwipeNavigationManager.getINSTANCE().setTabStripTextShadowVisible(true);
			}
		}
	}

	@Override
	public float getScrollY() {
		// The header's translation doubles as the scroll position the lists read back; it is
		// always at most 0 after onTappScroll.
		return this.m_rlActionBar != null ? this.m_rlActionBar.getTranslationY() : 0;
	}

	@Subscribe
	public void onBackgroundImageUpdate(OnBackgroundImageUpdate _event) {

		// Nothing loads while the title image is hidden; hideTitleImage calls this again after
		// un-hiding it.
		if (this.m_ivTitleImage != null && this.m_ivBrandingImageView != null && !ActionBarManager.titleImageToggled) {

			WindowManager wm = (WindowManager) SlitteApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// The screen width in pixels becomes the target width for down-sampling.
			final int width = size.x;

			final File fileBackground = new File(FileManager.getImagePath(	SlitteApp.getAppContext(),
																			FileManager.eImageTypes.BackgroundImage,
																			"background_image.png"));

			if (fileBackground != null && fileBackground.exists()) {
				// Decoding happens inside the posted Runnable, so it runs on the UI thread when
				// the view's message queue processes it.
				this.m_ivTitleImage.post(new Runnable() {
					@Override
					public void run() {
						ActionBarManager.this.m_ivTitleImage.setImageBitmap(decodeSampledBitmap(fileBackground.getAbsolutePath(),
																								width,
																								(int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height)));
					}
				});
			} else {
				this.m_ivTitleImage.post(new Runnable() {
					@Override
					public void run() {
						// The bundled fallback is decoded against half the width and height, so
						// calculateInSampleSize may choose a coarser factor than it would for a
						// downloaded image.
						ActionBarManager.this.m_ivTitleImage.setImageBitmap(decodeSampledBitmapFromResource(R.drawable.background,
																											width / 2,
																											(int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height) / 2));
					}
				});
			}

			final File fileBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(),
																		FileManager.eImageTypes.BackgroundBranding,
																		"background_branding_image"));

			// The branding image is shown only when its file exists; otherwise it is set to GONE
			// so that it takes no space.
			if (fileBranding != null && fileBranding.exists()) {
				this.m_ivBrandingImageView.post(new Runnable() {
					@Override
					public void run() {
						ActionBarManager.this.m_ivBrandingImageView.setVisibility(View.VISIBLE);
						ActionBarManager.this.m_ivBrandingImageView.setImageBitmap(decodeSampledBitmap(	fileBranding.getAbsolutePath(),
																										width,
																										(int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height)));
					}
				});
			} else {
				this.m_ivBrandingImageView.post(new Runnable() {
					@Override
					public void run() {
						ActionBarManager.this.m_ivBrandingImageView.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	public void setLogo(final ActionBar _actionBar) {
		// This does nothing without a logo view or an ActionBar; the logo data comes from a JSON
		// Image saved earlier in the preferences.
		if (this.m_ivToolbarLogo != null && _actionBar != null) {
			Image logoImage = null;
			// Load info from preferences, if this info was loaded before
			String strLogoImage = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);

			if (strLogoImage != null) {
				logoImage = new Gson().fromJson(strLogoImage, Image.class);
			}

			if (logoImage != null && logoImage.getUrl() != null && logoImage.getUrl().length() > 0) {
				// The timestamp is appended as a query string, so each new timestamp produces a
				// different URL for the same image.
				final String url = logoImage.getUrl() + "?" + logoImage.getTimestamp();

				this.m_ivToolbarLogo.post(new Runnable() {
					@Override
					public void run() {
						// The title is hidden only in the load callback, so the title stays
						// visible until the logo has loaded.
						NewImageLoader.getINSTANCE().loadImage(url, ActionBarManager.this.m_ivToolbarLogo, new ICallback() {
							@Override
							public void callback() {
								ActionBarManager.this.m_ivToolbarLogo.setVisibility(View.VISIBLE);
								_actionBar.setDisplayShowTitleEnabled(false);
								_actionBar.setTitle(null);
							}
						});
					}
				});

			} else {
				// Without stored logo data, it falls back to showing the location name as the
				// title.
				this.m_ivToolbarLogo.post(new Runnable() {
					@Override
					public void run() {
						ActionBarManager.this.m_ivToolbarLogo.setVisibility(View.GONE);
						_actionBar.setDisplayShowTitleEnabled(true);
						_actionBar.setTitle(R.string.location_name);
					}
				});
			}
		}
	}

	public static int getActionBarHeight() {

		// 0 means the value is stale; the constructors and hideTitleImage reset it, so the next
		// call picks up the new flags.
		if (ActionBarManager.m_actionBarHeight == 0) {

			// Large header with title image: height relative to the display size
			if (ActionBarManager.hasTitleImage && !ActionBarManager.titleImageToggled) {

				WindowManager wm = (WindowManager) SlitteApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int height = 0;

				// is portrait?
				if (SlitteApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait uses the display width and landscape uses the display height, so
					// the header scales with that edge of the screen.
					height = size.x;
				} else {
					height = size.y;
				}

				// Example: a display 1080 px wide in portrait gives (int)(1080 ×
				// 0.3701527614571093) = (int)399.77 = 399 px.
				ActionBarManager.m_actionBarHeight = (int) (height * 0.3701527614571093);
				// The WebView value is filled here only in the title-image branch; in the other
				// branch it is computed lazily on first request.
				ActionBarManager.m_actionBarHeightForWebView = StaticMethods.pxToDp2(ActionBarManager.m_actionBarHeight);
			} else {
				// This is the default material action bar height times the multiplier; for
				// example, 168 px × 1.9 = 319 px, or 168 px once the multiplier is 1.0.
				ActionBarManager.m_actionBarHeight = (int) (SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * ActionBarManager.marginMultiplicator);
			}
		}

		return ActionBarManager.m_actionBarHeight;
	}

	public static int getActionBarHeightForWebView() {

		if (ActionBarManager.m_actionBarHeightForWebView == 0) {
			// This derives the value from the current pixel height, computing that height first if
			// needed.
			ActionBarManager.m_actionBarHeightForWebView = StaticMethods.pxToDp2(getActionBarHeight());
		}

		return ActionBarManager.m_actionBarHeightForWebView;
	}

	public boolean hideTitleImage(boolean _hide) {
		boolean retval = false;

		// This returns true only when a header with a title image actually changes state; repeated
		// calls with the same value are ignored and return false.
		if (ActionBarManager.hasTitleImage && ActionBarManager.titleImageToggled != _hide) {
			// This must be set before onBackgroundImageUpdate and getActionBarHeight below,
			// because both branch on it.
			ActionBarManager.titleImageToggled = _hide;

			if (_hide) {
				this.m_ivTitleImage.setVisibility(View.GONE);
				this.m_ivBrandingImageView.setVisibility(View.GONE);
				this.m_vActionBarBackgroundHolder.setVisibility(View.GONE);
				if (this.m_toolbar != null) {
					this.m_toolbar.setBackgroundResource(R.color.Percent100);
				}
				// Hiding sets the multiplier to 1.0, and un-hiding does not restore 1.9; with the
				// title image visible, the height comes from the display-size formula instead.
				ActionBarManager.marginMultiplicator = 1.0;
			} else {
				this.m_ivTitleImage.setVisibility(View.VISIBLE);
				this.m_vActionBarBackgroundHolder.setVisibility(View.VISIBLE);
				if (this.m_toolbar != null) {
					this.m_toolbar.setBackgroundResource(R.drawable.drop_shadow);
				}
				onBackgroundImageUpdate(null);
			}

			// Both caches are cleared so the header is resized for the new state.
			ActionBarManager.m_actionBarHeightForWebView = 0;
			ActionBarManager.m_actionBarHeight = 0;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.m_rlActionBar.getLayoutParams();
			params.height = getActionBarHeight();
			this.m_rlActionBar.setLayoutParams(params);

			// The header is brought back fully into view, because its old translation may not fit
			// the new height.
			this.showActionBar();

			retval = true;
		}

		return retval;
	}

	private int calculateInSampleSize(	BitmapFactory.Options options,
										int reqWidth,
										int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 2000×1200 image with a 540×199 target has halves of 1000×600; at 2, 1000/2 >
		// 540 fails, so 2 is returned and a roughly 1000×600 bitmap is decoded.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
				// The factor stays a power of two, and it grows only while both halved dimensions
				// remain above the target.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private Bitmap decodeSampledBitmap(	String _fileName,
										int reqWidth,
										int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions

		Bitmap retval;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels; if the
		// file cannot be decoded, they stay unset and the factor is 1.
		BitmapFactory.decodeFile(_fileName, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// This second pass returns null when the file cannot be decoded, and the caller then sets
		// a null bitmap.
		retval = BitmapFactory.decodeFile(_fileName, options);

		return retval;
	}

	private Bitmap decodeSampledBitmapFromResource(	int _resID,
													int reqWidth,
													int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions

		Bitmap retval;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This reads the resource's size the same way as decodeSampledBitmap, but from the app's
		// own resources.
		BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), _resID, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		retval = BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), _resID, options);

		return retval;
	}
}
