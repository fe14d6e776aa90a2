// Stand-in for ExoPlayer 2, which no registry here serves.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, Object listener) {
    }
}
