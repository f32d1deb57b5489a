// Stand-in for the protobuf-lite runtime bundled with the IM SDK: the messages have no
// extensions, so the registry is only passed along.
package com.google.protobuf.jpush;

public class ExtensionRegistryLite {
    private static final ExtensionRegistryLite EMPTY = new ExtensionRegistryLite();

    public static ExtensionRegistryLite getEmptyRegistry() {
        return EMPTY;
    }
}
