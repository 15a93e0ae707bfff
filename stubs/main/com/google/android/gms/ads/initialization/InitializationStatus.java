package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, only what the app calls. */
public interface InitializationStatus {
}
