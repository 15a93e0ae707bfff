/*
 * Keeps just a child-directed tag and content rating; Builder starts them at -1 and an empty
 * string.
 */
package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, only what the app calls. */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    private final int tag;
    private final String rating;

    private RequestConfiguration(int tag, String rating) {
        this.tag = tag;
        this.rating = rating;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tag).setMaxAdContentRating(rating);
    }

    public static class Builder {
        private int tag = -1;
        private String rating = "";

        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            this.rating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tag, rating);
        }
    }
}
