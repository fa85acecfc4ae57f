// Stand-in for Mobile Vision's text.Text (play-services-vision, not served): a recognized piece of text.
package com.google.android.gms.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

public interface Text {
    String getValue();

    Rect getBoundingBox();

    Point[] getCornerPoints();
}
