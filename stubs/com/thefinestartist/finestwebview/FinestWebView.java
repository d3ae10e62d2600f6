/*
 * Stand-in for the FinestWebView library (no registry serves it). The Builder takes each call the
 * app makes; show(url) opens FinestWebViewActivity on that url under the default title, in the
 * given theme and with the given enter animations. The colour, menu and divider options are taken
 * and not applied.
 */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {
        private Activity mActivity;
        private int mTheme;
        private String mTitle;
        private int mEnterAnimation;
        private int mExitAnimation;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder theme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder titleDefault(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Dropped here. The library uses it to show or hide the url line under the title, and the
         * same goes for the swipe-refresh and clipboard-message options below.
         */
        public Builder showUrl(boolean showUrl) {
            return this;
        }

        public Builder statusBarColorRes(int color) {
            return this;
        }

        public Builder toolbarColorRes(int color) {
            return this;
        }

        public Builder titleColorRes(int color) {
            return this;
        }

        public Builder urlColorRes(int color) {
            return this;
        }

        public Builder iconDefaultColorRes(int color) {
            return this;
        }

        public Builder progressBarColorRes(int color) {
            return this;
        }

        public Builder stringResCopiedToClipboard(int string) {
            return this;
        }

        public Builder showSwipeRefreshLayout(boolean show) {
            return this;
        }

        public Builder swipeRefreshColorRes(int color) {
            return this;
        }

        public Builder menuSelector(int selector) {
            return this;
        }

        public Builder menuTextGravity(int gravity) {
            return this;
        }

        public Builder menuTextPaddingRightRes(int padding) {
            return this;
        }

        public Builder dividerHeight(int height) {
            return this;
        }

        public Builder gradientDivider(boolean gradient) {
            return this;
        }

        /**
         * Only the first two animations are used here. The library plays the last two when the web
         * page closes, and this stub ignores them.
         */
        public Builder setCustomAnimations(int enterIn, int enterOut, int exitIn, int exitOut) {
            mEnterAnimation = enterIn;
            mExitAnimation = enterOut;
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(mActivity, FinestWebViewActivity.class)
                    .putExtra(FinestWebViewActivity.EXTRA_URL, url)
                    .putExtra(FinestWebViewActivity.EXTRA_TITLE, mTitle)
                    .putExtra(FinestWebViewActivity.EXTRA_THEME, mTheme);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(mEnterAnimation, mExitAnimation);
        }
    }
}
