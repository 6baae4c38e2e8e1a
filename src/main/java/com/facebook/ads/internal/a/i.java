/*
 * An ad action that opens the URI carried in the "link" query parameter of the stored URI, and
 * reports its type as OPEN_LINK. f() first runs c() to attempt the open, then hands the extra
 * parameters and that outcome to the inherited a(...).
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Map;

class i extends h {
    private static final String e = i.class.getSimpleName();
    private final Map<String, String> g;
    private final Uri f;

    i(Context context, com.facebook.ads.internal.o.c clientToken, String analyticsContext,
      Uri uri, Map<String, String> extraParams, l interstitialAdCallback) {
        super(context, clientToken, analyticsContext, interstitialAdCallback);
        this.f = uri;
        this.g = extraParams;
    }

    @Override
    public com.facebook.ads.internal.l.a.a_2 a() {
        return com.facebook.ads.internal.l.a.a_2.OPEN_LINK;
    }

    @Override
    @Nullable
    public a c() {
        try {
            // Any exception while reading, parsing or opening the link is caught and turned into
            // CANNOT_OPEN.
            com.facebook.ads.internal.s.c.g.a(new com.facebook.ads.internal.s.c.g(), this.a_3, Uri.parse(this.f.getQueryParameter("link")), this.c);
            // Null signals that the link was opened.
            return null;
        } catch (Exception e) {
            Log.d(i.e, "Failed to open link url: " + this.f.toString(), e);
            return a.CANNOT_OPEN;
        }
    }

    @Override
    void f() {
        this.a(this.g, this.c());
    }
}
