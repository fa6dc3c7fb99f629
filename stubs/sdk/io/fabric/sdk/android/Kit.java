// Stand-in for the Fabric SDK's Kit: the base type of the kits handed to Fabric.with (here only
// com.twitter.sdk.android.Twitter). It holds nothing.
package io.fabric.sdk.android;

/**
 * Empty here; Fabric's Kit declares abstract methods.
 */
public abstract class Kit
{
}
