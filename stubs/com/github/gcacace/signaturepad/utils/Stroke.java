// Stand-in for Stroke of an older version of the signature-pad library (com.github.gcacace): the
// served 1.3.1 has no such class. One stroke of a signature: the points drawn in order, iterated as
// PointF, the only use the app makes of it.
package com.github.gcacace.signaturepad.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Stroke implements Iterable<PointF> {

    private final List<PointF> points = new ArrayList<>();

    @Override
    public Iterator<PointF> iterator() {
        return points.iterator();
    }
}
