/*
 * Shows a fixed banner layout as a row on a preference screen: onCreateView inflates it in place
 * of the default preference view, and the two-argument constructor lets preference XML declare it.
 */
package com.norbetor.PSUtils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbetor.lwp.geometro.lite.R;

public class PSBannerViewPreference extends Preference {

	  @Override
	    protected View onCreateView(ViewGroup parent) {
	        return LayoutInflater.from(getContext()).inflate(R.layout.psbannerviewlayout, null);
	    }

	    public PSBannerViewPreference(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
}
