// Stand-in for ExoPlayer 2, which no registry here serves.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
