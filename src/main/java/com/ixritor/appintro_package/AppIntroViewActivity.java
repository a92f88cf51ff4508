/*
 * Runs the introduction slider. A ViewPager takes its pages from three parallel resource arrays, a
 * CirclePageIndicator tracks it, and a page transformer slides and fades each page's text and
 * image. The sign-in button is hidden on the first page and opens EnterNumberActivity when the
 * internet is available. Each onResume posts message 0 to uiHandler, which starts a NetworkTask to
 * check connectivity off the main thread. The task finishes the activity when no connection is
 * reported. isSliderAnimation turns the transformer's effects off, and it survives recreation
 * through the saved instance state.
 */
package com.ixritor.appintro_package;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixritor.R;
import com.ixritor.ui.BaseActivity;
import com.ixritor.ui.EnterNumberActivity;
import com.ixritor.util.NetworkDetector;
import com.ixritor.util.Utility;

public class AppIntroViewActivity extends BaseActivity {
    private static final DecelerateInterpolator DECELERATE;
    private Button SignInApp;
    RelativeLayout appIntroView;
    /**
     * While true, setAlpha and setTranslationX do nothing; it starts false and only
     * onRestoreInstanceState can change it.
     */
    private boolean isSliderAnimation;
    Typeface tf;
    /**
     * Created in the constructor, which runs on the main thread, so messages are handled there,
     * and NetworkTask can be started from it.
     */
    private final Handler uiHandler;

    /**
     * position is the page's offset from the centre in page widths: -1 to 0 means leaving to the
     * left, 0 to 1 means entering or leaving on the right.
     */
    public class CustomPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            View imageView = view.findViewById(R.id.iv_content_image);
            View contentView = view.findViewById(R.id.tv_intro_hint);
            View txt_title = view.findViewById(R.id.tv_introtitle);
            // Pages more than one width to the left, like those beyond 1 on the right, are not
            // touched, so they keep their last transform.
            if (position < -1.0f) {
                return;
            }
            if (position <= 0.0f) {
                // Shifting the page by pageWidth * -position cancels the pager's own scroll, so
                // the page appears fixed while its text moves. Example: width 1000, position -0.5
                // gives page +500, text -500, alpha 0.5, so the image fades in place while the
                // text slides left.
                AppIntroViewActivity.this.setTranslationX(view, pageWidth * -position);
                // The title is transformed under the hint's null check, so the layout must contain
                // both or neither.
                if (contentView != null) {
                    AppIntroViewActivity.this.setTranslationX(contentView, pageWidth * position);
                    AppIntroViewActivity.this.setTranslationX(txt_title, pageWidth * position);
                    AppIntroViewActivity.this.setAlpha(contentView, 1.0f + position);
                    AppIntroViewActivity.this.setAlpha(txt_title, 1.0f + position);
                }
                if (imageView != null) {
                    AppIntroViewActivity.this.setAlpha(imageView, 1.0f + position);
                }
            } else if (position <= 1.0f) {
                AppIntroViewActivity.this.setTranslationX(view, pageWidth * -position);
                if (contentView != null) {
                    AppIntroViewActivity.this.setTranslationX(contentView, pageWidth * position);
                    AppIntroViewActivity.this.setTranslationX(txt_title, pageWidth * position);
                    AppIntroViewActivity.this.setAlpha(contentView, 1.0f - position);
                    AppIntroViewActivity.this.setAlpha(txt_title, 1.0f - position);
                }
                if (imageView != null) {
                    AppIntroViewActivity.this.setAlpha(imageView, 1.0f - position);
                }
            }
        }
    }

    private class NetworkTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            return NetworkDetector.getNetworkStatus();
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Only statuses 2 and 3 count as connected; any other value shows the toast and closes
            // the intro.
            if (2 != status && 3 != status) {
                Utility.customToast(AppIntroViewActivity.this.getResources().getString(R.string.mobile_internet_is_not_connected), AppIntroViewActivity.this);
                AppIntroViewActivity.this.finish();
            }
        }
    }

    /**
     * Each page uses the same position in the icon, title and hint arrays, so the title and hint
     * arrays must be at least as long as the icon array.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private int hintArrayResId;
        private int iconResId;
        private int titleArrayResId;

        public ViewPagerAdapter(int iconResId, int titleArrayResId, int hintArrayResId) {
            this.iconResId = iconResId;
            this.titleArrayResId = titleArrayResId;
            this.hintArrayResId = hintArrayResId;
        }

        @Override
        public int getCount() {
            // The page count is the icon array's length, read again from resources on every call.
            return AppIntroViewActivity.this.getResources().getIntArray(this.iconResId).length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The TypedArray is recycled as soon as the drawable is read, because it must not be
            // used after recycle.
            TypedArray icons = AppIntroViewActivity.this.getResources().obtainTypedArray(this.iconResId);
            Drawable icon = icons.getDrawable(position);
            icons.recycle();
            String title = AppIntroViewActivity.this.getResources().getStringArray(this.titleArrayResId)[position];
            String hint = AppIntroViewActivity.this.getResources().getStringArray(this.hintArrayResId)[position];
            View itemView = AppIntroViewActivity.this.getLayoutInflater().inflate(R.layout.item_app_into, container, false);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_content_image);
            TextView titleView = (TextView) itemView.findViewById(R.id.tv_introtitle);
            titleView.setTypeface(AppIntroViewActivity.this.tf);
            TextView hintView = (TextView) itemView.findViewById(R.id.tv_intro_hint);
            hintView.setTypeface(AppIntroViewActivity.this.tf);
            iconView.setImageDrawable(icon);
            titleView.setText(title);
            hintView.setText(hint);
            // Returning the added view itself lets isViewFromObject match pages by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires item_app_into's root to be a RelativeLayout, or page removal
            // throws ClassCastException.
            container.removeView((RelativeLayout) object);
        }
    }

    static {
        DECELERATE = new DecelerateInterpolator();
    }

    public AppIntroViewActivity() {
        this.isSliderAnimation = false;
        // Only message 0 does anything; the case falls into an empty default, so other values are
        // ignored.
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // A new task is created each time because an AsyncTask instance can be
                        // executed only once.
                        new NetworkTask().execute();
                    default:
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tf = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.otf");
        Window window = getWindow();
        // Set before the content view is inflated.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_app_intro_view);
        this.SignInApp = (Button) findViewById(R.id.btn_sign_in);
        this.SignInApp.setTypeface(this.tf);
        this.appIntroView = (RelativeLayout) findViewById(R.id.rl_bg);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_slider);
        // Icons, titles and descriptions are passed as three separate array resources that are
        // read by index.
        viewPager.setAdapter(new ViewPagerAdapter(R.array.title_icons, R.array.info_title, R.array.info_description));
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        // The true argument draws pages in reverse order, which the overlapping transforms rely
        // on.
        viewPager.setPageTransformer(true, new CustomPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                View landingBGView = AppIntroViewActivity.this.findViewById(R.id.rl_bg);
                int[] colorBg = AppIntroViewActivity.this.getResources().getIntArray(R.array.color_bg);
                // Colour indexes wrap with modulo: with three colours, position 2 blends from
                // colorBg[2] to colorBg[0].
                new ColorShades().setFromColor(colorBg[position % colorBg.length]).setToColor(colorBg[(position + 1) % colorBg.length]).setShade(positionOffset);
                // The first background is kept while the scroll starts on page 0, and the second
                // is used from page 1 on.
                if (position == 0) {
                    landingBGView.setBackgroundResource(R.drawable.app_intro_view_bg1);
                } else {
                    landingBGView.setBackgroundResource(R.drawable.app_intro_view_bg3);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The sign-in button appears from the second page on; before any page is selected,
                // its visibility comes from the layout.
                if (position == 0) {
                    AppIntroViewActivity.this.SignInApp.setVisibility(View.GONE);
                } else {
                    AppIntroViewActivity.this.SignInApp.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        this.SignInApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isInternetAvailable(AppIntroViewActivity.this)) {
                    Intent myIntent = new Intent(AppIntroViewActivity.this, EnterNumberActivity.class);
                    AppIntroViewActivity.this.startActivity(myIntent);
                    // Finishing the intro after starting EnterNumberActivity means Back does not
                    // return to it.
                    AppIntroViewActivity.this.finish();
                    return;
                }
                Utility.customToast(AppIntroViewActivity.this.getResources().getString(R.string.mobile_internet_is_not_connected), AppIntroViewActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity is checked again each time the activity returns to the foreground, not just
        // at creation.
        this.uiHandler.sendEmptyMessage(0);
    }

    private void setAlpha(View view, float alpha) {
        // Both transforms need Honeycomb and are skipped entirely while isSliderAnimation is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !this.isSliderAnimation) {
            view.setAlpha(alpha);
        }
    }

    private void setTranslationX(View view, float translationX) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !this.isSliderAnimation) {
            view.setTranslationX(translationX);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        if (outstate != null) {
            // Stored under "SliderAnimationSavingState" and read back with a default of false in
            // onRestoreInstanceState.
            outstate.putBoolean("SliderAnimationSavingState", this.isSliderAnimation);
        }
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            this.isSliderAnimation = inState.getBoolean("SliderAnimationSavingState", false);
        }
        super.onRestoreInstanceState(inState);
    }
}
