/*
 * Bundles everything one ad instance needs, each value paired with a text label under its own
 * final field. The static factory builds it from an ad and its host activity, and derives the
 * rest: the ad's runtime type, the trimmed unit id, the application context and the ad type. b()
 * and a() report a boolean read from the stored ad type.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class m extends com.google.ads.util.i {
	public final b a;
	public final b f;
	public final b g;
	public final b h_2;
	public final b i;
	public final b b;
	public final d c;
	public final b d;
	public final b e;
	public final c j;

	public m(l appState, Ad ad, AdView adView,
			InterstitialAd interstitialAd, String adUnitId, Activity activity,
			Context applicationContext, ViewGroup bannerContainer,
			com.google.ads.internal.h adType) {
		// The listener field is built from its label alone; no constructor argument is stored in
		// it.
		this.j = new c("adListener");
		this.a = new b("appState", appState);
		this.f = new b("ad", ad);
		this.g = new b("adView", adView);
		this.i = new b("adType", adType);
		this.b = new b("adUnitId", adUnitId);
		this.c = new d("activity", activity);
		this.h_2 = new b("interstitialAd", interstitialAd);
		this.e = new b("bannerContainer", bannerContainer);
		this.d = new b("applicationContext",
				applicationContext);
	}

	public static m a(Ad ad, String adUnitId,
			Activity activity, ViewGroup bannerContainer, AdSize adSize) {
		// Example: an AdView with unit id " abc " yields adView set, interstitialAd null and
		// adUnitId "abc". A null adSize selects the constant h.a; otherwise the type is computed
		// from the size and application context. A null adUnitId or activity throws
		// NullPointerException here.
		return new m(l.a(), ad, ad instanceof AdView ? (AdView) ad
				: null,
				ad instanceof InterstitialAd ? (InterstitialAd) ad : null,
				adUnitId.trim(), activity, activity.getApplicationContext(),
				bannerContainer,
				(adSize == null) ? com.google.ads.internal.h.a : com.google.ads.internal.h.a(adSize,
						activity.getApplicationContext()));
	}

	/**
	 * Always the inverse of b().
	 */
	public boolean a() {
		return !b();
	}

	public boolean b() {
		// The cast holds because the constructor stored the adType argument in this field.
		return ((com.google.ads.internal.h) this.i.a()).a();
	}
}
