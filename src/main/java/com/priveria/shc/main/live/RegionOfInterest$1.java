package com.priveria.shc.main.live;

import android.content.DialogInterface;

/**
 * Dialog button listener that keeps the region but takes no action on click.
 */
final class RegionOfInterest$1 implements DialogInterface.OnClickListener {
    final RegionOfInterest region;

    RegionOfInterest$1(RegionOfInterest region) {
        this.region = region;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
