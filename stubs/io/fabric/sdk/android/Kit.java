// Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android), which no Maven registry serves:
// the base type of what Fabric.with starts. It does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
