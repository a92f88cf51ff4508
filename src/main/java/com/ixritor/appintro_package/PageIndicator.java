/*
 * A package-private page-indicator type that adds nothing to ViewPager's page-change callbacks.
 */
package com.ixritor.appintro_package;

import android.support.v4.view.ViewPager;

interface PageIndicator extends ViewPager.OnPageChangeListener {
}
