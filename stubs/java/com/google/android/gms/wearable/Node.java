// Stand-in for com.google.android.gms.wearable.Node (wearable API, not served): a connected device.
package com.google.android.gms.wearable;

public interface Node {
}
